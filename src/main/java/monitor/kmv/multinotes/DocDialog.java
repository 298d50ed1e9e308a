/*
 * Shows one document attached to a note and lets the user open, delete or leave it. onCreate looks
 * up the Media row named by the "media_id" argument, and onCreateView builds the file name label
 * and the three buttons from that row's path. Opening hands a content URI to an outside viewer.
 * Deleting first asks for confirmation through MNDialog; the Yes listener then removes the row and
 * closes both the question and this dialog.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/**
 * A document of a note (argument "media_id"): open it with a viewer app, delete it, or go back.
 * Deleting removes the row only; NoteDialog deletes the files of removed rows when the note is
 * saved.
 */
public class DocDialog extends DialogFragment {

    /**
     * The row loaded in onCreate; onCreateView reads its path for the label and for the file to
     * open.
     */
    private Media mMedia;

    private MNViewModel mViewModel;

    public DocDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this dialog, not the activity, unlike the settings and sort dialogs.
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

        Bundle args = getArguments();
        if (args != null) {
            mMedia = mViewModel.getMediaById(args.getLong("media_id"));
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        // Dims the screen behind the dialog by half.
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.5f);
        View v = inflater.inflate(R.layout.doc_dialog, null);
        // Touching outside does not close it, so Back and the confirmed delete are the ways out.
        dialog.setCanceledOnTouchOutside(false);

        File file = new File(mMedia.path);
        TextView name = v.findViewById(R.id.doc_name);
        // Only the last path segment is shown, so "/files/docs/report.pdf" appears as
        // "report.pdf".
        name.setText(file.getName());

        ImageButton backButton = v.findViewById(R.id.doc_button_back);
        ImageButton openButton = v.findViewById(R.id.doc_button_open);
        ImageButton deleteButton = v.findViewById(R.id.doc_button_del);

        backButton.setOnClickListener(view -> dialog.dismiss());

        // The viewer reads the file through the app's FileProvider; the chooser also copes with
        // no viewer being installed.
        openButton.setOnClickListener(view -> {
            // The authority must match the FileProvider declared by the app, and the file must lie
            // under one of that provider's configured paths, otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(requireContext(),
                    "monitor.kmv.multinotes.provider", file);
            // Lowered because the MIME lookup is case-sensitive: "Report.PDF" gives "PDF", lowered
            // to "pdf", which maps to "application/pdf".
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type != null ? type : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, file.getName()));
        });

        deleteButton.setOnClickListener(view -> {
            MNDialog aDialog = new MNDialog(getContext());
            aDialog.setMessage(R.string.warm_del_doc);
            // Order matters: the row is deleted before both dialogs close, so the document dialog
            // never outlives its row.
            aDialog.setPositiveButton("yes", view1 -> {
                mViewModel.delete(mMedia);
                aDialog.dismiss();
                dialog.dismiss();
            });
            aDialog.setNegativeButton("no", view1 -> aDialog.dismiss());
            aDialog.show();
        });
        return v;
    }

}
