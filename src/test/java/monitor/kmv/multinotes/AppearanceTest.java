package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.GridFrame;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Note appearance: Settings → note panel (sizes) → colours (ColorsNoteDialog with its picker). */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {

    @Before
    public void setUp() throws Exception {
        BoardsTest.reset();
    }

    @After
    public void tearDown() throws Exception {
        BoardsTest.finish();
    }

    /** Closes the panel and shows the first board's grid again; returns the first note's cell. */
    private static GridFrame backToFirstBoard(MainActivity a, DialogFragment panel, Note note) throws InterruptedException {
        panel.requireView().findViewById(R.id.back_arrow).performClick();
        BoardsTest.settle();
        TabLayout tabs = a.findViewById(R.id.tabs);
        tabs.getTabAt(0).getCustomView().performClick();
        BoardsTest.settle();
        return PasswordTest.cell(a.findViewById(R.id.view_pager), note.id);
    }

    /** One app session: later tests in one JVM do not get the Settings page back, so the steps
     *  share a run. */
    @Test
    public void sizesAndPaletteUsedByGrid() throws Exception {
        MainActivity a = BoardsTest.start();
        MNViewModel vm = new MNViewModel(a.getApplication());
        Note note = PasswordTest.firstNote(vm);
        int old = vm.getNoteColors(note.color).colorBase;

        // larger note font and note size: stored, and the board grid is rebuilt with them
        DialogFragment panel = BoardsTest.openSetting(a, R.id.set_note, "note");
        ((SeekBar) panel.requireView().findViewById(R.id.note_font_seek)).setProgress(5);
        ((SeekBar) panel.requireView().findViewById(R.id.note_size_seek)).setProgress(6);
        assertEquals(6, vm.getFontSize());
        assertEquals(7, vm.getNoteSize());
        GridFrame cell = backToFirstBoard(a, panel, note);
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals((6 + 7) * sp, ((TextView) cell.findViewById(R.id.cell_text)).getTextSize(), 0.01);
        assertEquals(vm.getNoteSizeW(6), cell.findViewById(R.id.cell_cell).getLayoutParams().width);

        // palette: pick the note's colour, turn its hue to green in the picker, save
        panel = BoardsTest.openSetting(a, R.id.set_note, "note");
        panel.requireView().findViewById(R.id.set_colors_button).performClick();
        BoardsTest.settle();
        DialogFragment colors = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ColorsNoteDialog) colors = (DialogFragment) f;
        View cv = colors.requireView();
        LinearLayout samples = cv.findViewById(R.id.note_conteiner);
        ImageButton sample = samples.getChildAt(note.color).findViewById(R.id.cell_image);
        sample.performClick();
        BoardsTest.settle();
        // opening and picking change no colour
        assertEquals(old, ((PorterDuffColorFilter) sample.getColorFilter()).getColor());
        ((SeekBar) cv.findViewById(R.id.color_seek)).setProgress(120);
        BoardsTest.settle();
        cv.findViewById(R.id.doc_button_open).performClick();
        BoardsTest.settle();

        int saved = new MNViewModel(a.getApplication()).getNoteColors(note.color).colorBase;
        assertNotEquals(old, saved);
        float[] hsv = new float[3];
        Color.colorToHSV(saved, hsv);
        assertEquals(120f, hsv[0], 1f);
        cell = backToFirstBoard(a, panel, note);
        ImageButton image = cell.findViewById(R.id.cell_image);
        assertEquals(saved, ((PorterDuffColorFilter) image.getColorFilter()).getColor());

        // editor font size: the note text in the editor takes the smallest and the largest size
        float[] editor = new float[2];
        for (int i = 0; i < 2; i++) {
            panel = BoardsTest.openSetting(a, R.id.set_note, "note");
            ((SeekBar) panel.requireView().findViewById(R.id.note_edit_font_seek)).setProgress(i * 7);
            backToFirstBoard(a, panel, note);
            DialogFragment editorDialog = PasswordTest.openNote(a, note.id);
            editor[i] = ((TextView) editorDialog.requireView().findViewById(R.id.text_note)).getTextSize();
            editorDialog.dismiss();
            BoardsTest.settle();
        }
        assertEquals(7 * sp, editor[1] - editor[0], 0.01);

        // date on notes: none for "No date", the modified date for "Date modified"
        note = PasswordTest.firstNote(vm);
        note.date -= 3 * 24 * 3600_000L;
        vm.update(note);
        for (int show : new int[]{0, 2}) {
            panel = BoardsTest.openSetting(a, R.id.set_note, "note");
            ((Spinner) panel.requireView().findViewById(R.id.show_date)).setSelection(show);
            BoardsTest.settle();
            TextView date = backToFirstBoard(a, panel, note).findViewById(R.id.cell_date);
            assertEquals(show == 0 ? View.GONE : View.VISIBLE, date.getVisibility());
            String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMddyy");
            if (show == 2) assertEquals(DateFormat.format(pattern, note.datemod).toString(), date.getText().toString());
        }
    }
}
