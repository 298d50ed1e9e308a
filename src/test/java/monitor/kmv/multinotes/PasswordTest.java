/*
 * Drives one Robolectric session of the app password feature through the real UI: set a password
 * on the Settings panel, change it, turn fingerprint use on through the check-password dialog,
 * lock a note in the editor, reopen it with a wrong and then the right password, and finally
 * remove the password. The helpers find a note's grid cell by walking the view tree and open its
 * editor from there. BoardsTest supplies start, reset, finish, settle and openSetting, so setUp
 * and tearDown must bracket the test. A separate MNViewModel on the same application checks the
 * stored state after each UI step.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.GridFrame;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** App password and locked notes: Settings → password panel; NoteDialog lock → PassDialog. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared state through BoardsTest before the activity starts, so the run begins
        // from the seeded boards and notes.
        BoardsTest.reset();
    }

    @After
    public void tearDown() throws Exception {
        // BoardsTest's counterpart to the reset in setUp, run after the test whether it passed or
        // failed.
        BoardsTest.finish();
    }

    /**
     * setText fires any text watchers on the field just as typing would, so the panel's enable and
     * disable rules react to each call.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void clickDialog(int id) {
        // Answers the most recently shown Dialog, which is how the app's message dialogs, both
        // confirmations and the saved notice, are clicked here.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The seeded text note of the first board. */
    static Note firstNote(MNViewModel vm) {
        String text = RuntimeEnvironment.getApplication().getString(R.string.example_note_text1);
        // Returns the first note whose whole text equals the seeded string, or null when none
        // does.
        for (Note n : vm.getNotes()) if (text.equals(n.notetxt)) return n;
        return null;
    }

    static GridFrame cell(View root, long noteId) {
        // The isShown check skips cells that exist but are hidden, such as those on other pages of
        // the pager, so only a visible cell is returned.
        if (root instanceof GridFrame && ((GridFrame) root).getNoteId() == noteId && root.isShown())
            return (GridFrame) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child order, so the first shown match wins; a null result makes
                // openNote throw NullPointerException.
                GridFrame f = cell(((ViewGroup) root).getChildAt(i), noteId);
                if (f != null) return f;
            }
        return null;
    }

    static DialogFragment openNote(MainActivity a, long id) throws InterruptedException {
        // Clicking the cell image opens the editor as a fragment tagged note; settle lets that
        // transaction run before the lookup.
        cell(a.findViewById(R.id.view_pager), id).findViewById(R.id.cell_image).performClick();
        BoardsTest.settle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("note");
    }

    /** One app session: later tests in one JVM do not get the Settings page back, so the steps
     *  share a run. */
    @Test
    public void setChangeLockUnlockAndRemove() throws Exception {
        MainActivity a = BoardsTest.start();
        // a device with a usable fingerprint sensor
        ShadowBiometricManager bio = Shadow.extract(a.getApplication().getSystemService(BiometricManager.class));
        bio.setCanAuthenticate(true);
        // Reads the same database and settings the activity writes, so the asserts see what the UI
        // stored.
        MNViewModel vm = new MNViewModel(a.getApplication());
        Note note = firstNote(vm);
        String body = note.notetxt;
        // a text note in a colour that older versions used for lists
        note.color = 8;
        vm.update(note);

        // set: too short and mismatched entries are refused
        DialogFragment panel = BoardsTest.openSetting(a, R.id.set_pass, "pass");
        View v = panel.requireView();
        // With no password stored, the panel is in set mode: its title says Set password and the
        // old-password row is hidden.
        assertEquals("Set password", ((TextView) v.findViewById(R.id.pass_set)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.old_layout).getVisibility());
        type(v, R.id.pass_edit2, "123");
        // The three-character entry 123 is refused as too short, so the confirmation field stays
        // disabled until 1234 is typed.
        assertFalse("too short: no confirmation", v.findViewById(R.id.pass_edit3).isEnabled());
        type(v, R.id.pass_edit2, "1234");
        type(v, R.id.pass_edit3, "1243");
        // 1234 against 1243 differs in the last two digits, so Save stays disabled until the
        // confirmation is retyped to 1234.
        assertFalse("mismatch: no save", v.findViewById(R.id.pass_save).isEnabled());
        type(v, R.id.pass_edit3, "1234");
        v.findViewById(R.id.pass_save).performClick();
        assertEquals("Password saved",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mn_dialog_message)).getText().toString());
        // Closes the saved notice; the panel itself stays open and switches to change mode, which
        // the next block checks on the same view v.
        clickDialog(R.id.mn_dialog_positive);
        assertTrue(vm.checkPass("1234"));

        // change it with the old one
        assertEquals("Change password", ((TextView) v.findViewById(R.id.pass_set)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.old_layout).getVisibility());
        type(v, R.id.pass_edit1, "9999");
        // The new-password field unlocks only while the old field matches the stored 1234, so 9999
        // keeps it disabled.
        assertFalse("wrong old password", v.findViewById(R.id.pass_edit2).isEnabled());
        type(v, R.id.pass_edit1, "1234");
        type(v, R.id.pass_edit2, "abcd");
        type(v, R.id.pass_edit3, "abcd");
        // no save once the old password turns wrong, or the new one no longer matches its confirmation
        type(v, R.id.pass_edit1, "9999");
        assertFalse("old password now wrong", v.findViewById(R.id.pass_save).isEnabled());
        type(v, R.id.pass_edit1, "1234");
        type(v, R.id.pass_edit2, "abce");
        assertFalse("new password changed", v.findViewById(R.id.pass_save).isEnabled());
        type(v, R.id.pass_edit2, "abcd");
        v.findViewById(R.id.pass_save).performClick();
        clickDialog(R.id.mn_dialog_positive);
        // After saving, only the new password abcd is accepted and the old 1234 is rejected.
        assertTrue(vm.checkPass("abcd"));
        assertFalse(vm.checkPass("1234"));

        // the fingerprint switch asks for the password: cancel keeps it off, the password turns it on
        assertEquals(View.VISIBLE, v.findViewById(R.id.fingerprint_layout).getVisibility());
        CheckBox fp = v.findViewById(R.id.fingerprint_check);
        // Clicking the box opens a check-password dialog tagged checkpass, and the dialog's
        // outcome decides the box state.
        fp.performClick();
        BoardsTest.settle();
        DialogFragment pass = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("checkpass");
        pass.requireView().findViewById(R.id.pass_button_cancel).performClick();
        BoardsTest.settle();
        // Cancel must leave both the checkbox and the stored flag off.
        assertFalse(fp.isChecked());
        assertFalse(vm.isFingerPrint());
        fp.performClick();
        BoardsTest.settle();
        pass = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("checkpass");
        // Only the current password abcd confirms; the old 1234 no longer would.
        type(pass.requireView(), R.id.pass_str, "abcd");
        pass.requireView().findViewById(R.id.pass_button_ok).performClick();
        BoardsTest.settle();
        assertTrue(fp.isChecked());
        assertTrue(vm.isFingerPrint());
        // Leaves the password panel so the board tabs can be used again.
        v.findViewById(R.id.back_arrow).performClick();
        BoardsTest.settle();

        // lock a note in the editor: a title stays visible, the body is kept behind the password
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).getCustomView().performClick();
        BoardsTest.settle();
        View ed = openNote(a, note.id).requireView();
        ed.findViewById(R.id.pass_note).performClick();
        // The lock button first asks for confirmation through a message dialog.
        assertEquals("Protect this note with the app password?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mn_dialog_message)).getText().toString());
        clickDialog(R.id.mn_dialog_positive);
        // A title is typed so that something stays readable once the body is hidden on reopening.
        type(ed, R.id.text_note_title, "Private");
        ed.findViewById(R.id.note_button_ok).performClick();
        BoardsTest.settle();
        // Saving with OK stores the pass flag on the note.
        assertTrue(vm.getNoteById(note.id).pass);

        // reopen: the password is asked, a wrong one cannot be confirmed, cancel closes the note
        ed = openNote(a, note.id).requireView();
        // A locked note opens the editor with only its title filled, and a password dialog tagged
        // pass on top.
        pass = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("pass");
        assertEquals("Private", ((TextView) ed.findViewById(R.id.text_note_title)).getText().toString());
        assertEquals("", ((TextView) ed.findViewById(R.id.text_note)).getText().toString());
        type(pass.requireView(), R.id.pass_str, "4321");
        // OK stays disabled for a wrong entry, so 4321 cannot even be submitted.
        assertFalse(pass.requireView().findViewById(R.id.pass_button_ok).isEnabled());
        pass.requireView().findViewById(R.id.pass_button_cancel).performClick();
        BoardsTest.settle();
        // Cancelling the password dialog also removes the editor fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("note"));

        // the right password shows the body
        ed = openNote(a, note.id).requireView();
        pass = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("pass");
        type(pass.requireView(), R.id.pass_str, "abcd");
        pass.requireView().findViewById(R.id.pass_button_ok).performClick();
        BoardsTest.settle();
        // The body is filled in only after the right password and equals the text saved before
        // locking.
        assertEquals(body, ((TextView) ed.findViewById(R.id.text_note)).getText().toString());
        ed.findViewById(R.id.note_button_cancel).performClick();
        BoardsTest.settle();

        // a locked checklist in a colour that older versions used for text
        Note list = new Note();
        list.boardid = note.boardid;
        list.type = 1;
        list.pass = true;
        list.notetxt = "Camp|\u2611 Tent\n";
        // insert returns the new row id, which is stored back on the note for the lookup after
        // removal.
        list.id = vm.insert(list);

        // remove the password: the locked notes become plain, fingerprint use goes off
        v = BoardsTest.openSetting(a, R.id.set_pass, "pass").requireView();
        // Removing needs the current password typed into the old-password field.
        type(v, R.id.pass_edit1, "abcd");
        v.findViewById(R.id.pass_remove).performClick();
        clickDialog(R.id.mn_dialog_positive);
        BoardsTest.settle();
        assertFalse(vm.isPassSet());
        assertFalse(vm.isFingerPrint());
        Note plain = vm.getNoteById(note.id);
        assertFalse(plain.pass);
        // Removal folds the title into the body: the plain note becomes the title, a newline, then
        // the original body.
        assertEquals("Private\n" + body, plain.notetxt);
        // The locked checklist keeps its text exactly, with no title line added.
        assertEquals("Camp|\u2611 Tent\n", vm.getNoteById(list.id).notetxt);
    }
}
