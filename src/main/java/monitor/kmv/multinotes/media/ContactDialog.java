/*
 * Dialog fragment that shows a contact stored as a media item on a note. It reads the contact's
 * photo, id and display name from the content URI kept in the media path, can open the contact in
 * the system viewer, lets the user delete the item, and edits its description. onCreate loads the
 * Media record, taking the id and description from saved state after recreation and from the
 * arguments otherwise. onCreateView queries the contacts provider and wires the buttons. onDestroy
 * writes back a changed description, and onSaveInstanceState stores the id and the unsaved text
 * for the next onCreate.
 */
package monitor.kmv.multinotes.media;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import monitor.kmv.multinotes.MNDialog;
import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class ContactDialog extends DialogFragment {

    private MNViewModel mViewModel;
    private Media mMedia;
    private String mContactID;
    private String mContactName;
    private long mMediaId;
    private long mNoteId;
    private EditText mDesc;
    private boolean mLock;
    private ImageButton mBackButton;
    private ImageButton mDeleteButton;
    private ImageButton mOpenButton;
    private TextView mTextName;
    private ImageView mImage;

    /**
     * Bundle key that marks a rebuild from saved state, so onCreate skips the record from the
     * arguments and keeps the text typed before.
     */
    private static final String RET_FROM_CONTACT = "ret_contact";
    private boolean retFromContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

        // After recreation the record is reloaded by its saved id, and its description is replaced
        // with the edit box text, which may not be stored yet.
        if (savedInstanceState != null) {
            retFromContact = savedInstanceState.getBoolean(RET_FROM_CONTACT, false);
            mMediaId = savedInstanceState.getLong("media_id");
            mMedia = mViewModel.getMediaById(mMediaId);
            mMedia.description = savedInstanceState.getString("media_desc", "");
        }

        Bundle arg = getArguments();
        if (arg != null) {
            // The arguments supply the record only on a first creation, while mLock is read from
            // them every time.
            if (!retFromContact) {
                mMediaId = arg.getLong("media_id");
                mMedia = mViewModel.getMediaById(mMediaId);
                if (mMedia.description == null)
                    mMedia.description = "";
            }
            mLock = arg.getBoolean("note_lock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        final Dialog dialog = requireDialog();
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.5f);
        View v = inflater.inflate(R.layout.contact_dialog, parent);
        dialog.setCanceledOnTouchOutside(false);

        mBackButton = v.findViewById(R.id.contact_button_back);
        mDeleteButton = v.findViewById(R.id.contact_button_del);
        mOpenButton = v.findViewById(R.id.contact_button_open);
        mDesc = v.findViewById(R.id.contact_desc);
        mDesc.setText(mMedia.description);
        mTextName = v.findViewById(R.id.contact_name);
        mImage = v.findViewById(R.id.contact_img);

        // mutate gives this fragment its own copy of the drawable, so tinting it grey does not
        // change the shared icon.
        final Drawable ic_account = Objects.requireNonNull(AppCompatResources
                .getDrawable(requireContext(), R.drawable.ic_account)).mutate();
        DrawableCompat.setTint(ic_account, Color.GRAY);

        // With no stored URI the image stays as the layout defines it, and the name and id stay
        // null.
        if (mMedia.path != null) {
            Cursor c = null;
            try {
                // A failing query is logged and treated as no result, which falls back to the grey
                // account icon.
                c = requireActivity().getContentResolver().query(Uri.parse(mMedia.path), null, null, null, null);
            } catch (Exception e) {
                Log.e("", e.toString());
            }
            if (c != null && c.moveToFirst()) {
                String photo_uri = null;
                int column_index = c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                // A -1 result means the column is absent; index 0 is a real column.
                if (column_index >= 0)
                    photo_uri = c.getString(column_index);
                column_index = c.getColumnIndex(ContactsContract.Contacts._ID);
                if (column_index >= 0)
                    mContactID = c.getString(column_index);
                column_index = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                if (column_index >= 0)
                    mContactName = c.getString(column_index);
                // The contact's own photo is used when the provider has one; otherwise the tinted
                // placeholder is shown.
                if (photo_uri != null) {
                    mImage.setImageURI(Uri.parse(photo_uri));
                } else {
                    mImage.setImageDrawable(ic_account);
                }
            } else {
                mImage.setImageDrawable(ic_account);
            }
            if (c != null)
                c.close();
        }

        // When the contact was not found mContactName is null, and the label shows empty text.
        mTextName.setText(mContactName);

        // Opens the contact by appending the id to the contacts content URI; the button does
        // nothing when no id was found.
        mOpenButton.setOnClickListener((v1) -> {
            if (mContactID != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(mContactID));
                intent.setData(uri);
                requireContext().startActivity(intent);
            }
        });

        if (mLock) {
            mDeleteButton.setVisibility(View.INVISIBLE);
            v.findViewById(R.id.textView11).setVisibility(View.INVISIBLE);
        }

        // The delete runs only after confirmation and then closes both the prompt and this dialog.
        mDeleteButton.setOnClickListener((v12) -> {
            MNDialog confirmDelete = new MNDialog(getContext());
            confirmDelete.setMessage(R.string.warn_del_contact);
            confirmDelete.setPositiveButton("yes", view -> {
                mViewModel.delete(mMedia);
                confirmDelete.dismiss();
                dialog.dismiss();
            });
            confirmDelete.setNegativeButton("no", view -> confirmDelete.dismiss());
            confirmDelete.show();
        });

        mBackButton.setOnClickListener((v13) -> dialog.dismiss());

        return v;
    }

    @Override
    public void onDestroy() {
        if (!mMedia.description.equals(String.valueOf(mDesc.getText()))) {
            mMedia.description = String.valueOf(mDesc.getText());
            mViewModel.update(mMedia);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int orientation = requireActivity().getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            width = (int) (width/1.3);

        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(RET_FROM_CONTACT, true);
        outState.putLong("media_id", mMediaId);
        outState.putString("media_desc", String.valueOf(mDesc.getText()));
    }
}
