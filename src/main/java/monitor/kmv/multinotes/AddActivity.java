/*
 * Shows a note dialog, launched by an intent action, either for an existing note looked up by id
 * or for a blank note that is inserted first. onCreate gets the view model, runs the color
 * conversion and ads setup, then branches on the intent action. noteDialog passes only the note id
 * and flags to NoteDialog. onSaveInstanceState stores a flag that onCreate checks, so a recreated
 * activity does not open a second dialog next to the one the fragment manager restores.
 */
package monitor.kmv.multinotes;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class AddActivity extends AppCompatActivity {
    /**
     * Argument key that noteDialog always sets to true.
     */
    public static final String FROM_EMPTY = "from_empty";
    /**
     * Saved-state key written in onSaveInstanceState and read at the start of onCreate.
     */
    private static final String ROTATE = "rotate";
    private MNViewModel mViewModel;
    private Note mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);
        MNRepository repository = new MNRepository(getApplicationContext());
        MainActivity.convertNotesColors(repository, this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        if (savedInstanceState != null && savedInstanceState.getBoolean(ROTATE, false))
            return; //чтобы не создавалось диалоговое окно при повороте экрана
        Intent intent = getIntent();
        if (intent != null) {
            // An intent with no action throws NullPointerException here instead of reaching the
            // default branch.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "monitor.kmv.multinotes.ACTION.OPEN_NOTE":
                    long id = intent.getLongExtra("monitor.kmv.multinotes.NOTEID", -1);
                    // The -1 default marks a missing extra; then no dialog is shown and the
                    // activity is not finished.
                    if (id >= 0) {
                        mNote = mViewModel.getNoteById(id);
                        noteDialog(mNote, false, null);
                    }
                    break;
                case "monitor.kmv.multinotes.ACTION.ADD_NOTE":
                case "monitor.kmv.multinotes.ACTION.ADD_NOTE_PHOTO":
                case "monitor.kmv.multinotes.ACTION.ADD_NOTE_AUDIO":
                case "monitor.kmv.multinotes.ACTION.ADD_NOTE_VIDEO":
                    Note note = new Note();
                    // New notes go to the board whose order number is 1.
                    note.boardid = mViewModel.getByNumOrd(1).id;
                    note.color = mViewModel.getColorDefault();
                    note.date = new Date().getTime();
                    note.timer = 0;
                    note.sellist = 0;
                    note.notetxt = "";
                    note.widget = -1;
                    note.timer_type = -1;
                    note.timer_val = 1;
                    note.text_span = "";
                    note.title_span = "";
                    // Appends the note after the board's existing notes, e.g. a board with 4 notes
                    // gives numord 5.
                    note.numord = mViewModel.getNoteCount(note.boardid) + 1;
                    // Insert happens before the dialog opens because the dialog gets only the id
                    // returned here.
                    note.id = mViewModel.insert(note);
                    noteDialog(note, true, intent.getAction());

                    break;
                default:
                    finish();
            }
        }
        else finish();
    }

    public void noteDialog(Note note, boolean add, String action) {
        DialogFragment fr = new NoteDialog();
        // The dialog cannot be dismissed by back or outside taps, so it must close itself.
        fr.setCancelable(false);
        Bundle b = new Bundle();
        b.putBoolean("add_action", add);
        b.putBoolean(FROM_EMPTY, true);
        b.putLong("note_id", note.id);
       // Only new notes pass the action, which carries the photo, audio or video variant.
       if (action != null) b.putString("monitor.kmv.multinotes.EXT_ADD_NOTE", action);
        fr.setArguments(b);

        fr.show(getSupportFragmentManager(), "note");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any saved state marks the next onCreate as a recreation.
        outState.putBoolean(ROTATE, true);
    }
}
