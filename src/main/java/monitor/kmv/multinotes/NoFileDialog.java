/*
 * Shows a modal dialog for one media record, loaded in onCreate from the "media_id" argument
 * through a view model scoped to this dialog. The back button only closes it; the delete button
 * asks for confirmation in an MNDialog and, on yes, deletes the record and closes both dialogs.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class NoFileDialog extends DialogFragment {


    private long mMediaId;
    private Media mMedia;

    private MNViewModel mViewModel;

    private ImageButton mBackButton;
    private ImageButton mDeleteButton;

    public NoFileDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

        Bundle args = getArguments();
        if (args != null) {
            mMediaId = args.getLong("media_id");
            mMedia = mViewModel.getMediaById(mMediaId);
        } else {
            // With no arguments there is no record to act on, so the dialog closes at once.
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.5f);
        View v = inflater.inflate(R.layout.no_file_dialog, null);
        // Touches outside the dialog do not close it, leaving the two buttons as the way out.
        dialog.setCanceledOnTouchOutside(false);

        mBackButton = v.findViewById(R.id.doc_button_back);
        mDeleteButton = v.findViewById(R.id.doc_button_del);

        mBackButton.setOnClickListener(view -> dialog.dismiss());

        mDeleteButton.setOnClickListener(view -> {
            MNDialog aDialog = new MNDialog(getContext());
            aDialog.setMessage(R.string.warm_del_doc);
            aDialog.setPositiveButton("yes", view1 -> {
                mViewModel.delete(mMedia);
                aDialog.dismiss();
                // The outer dialog is closed as well, since its record no longer exists.
                dialog.dismiss();
            });
            aDialog.setNegativeButton("no", view1 -> aDialog.dismiss());
            aDialog.show();
        });
        return v;
    }

}
