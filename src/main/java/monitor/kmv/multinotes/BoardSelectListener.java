/*
 * Keeps the note dialog's board in step with the board spinner: each selection takes the board at
 * that position in the dialog's mBoards list, stores it as mBoard and copies its id into the
 * edited note.
 */
package monitor.kmv.multinotes;

import android.view.View;
import android.widget.AdapterView;

import monitor.kmv.multinotes.database.Entity.Board;

class BoardSelectListener implements AdapterView.OnItemSelectedListener {
    final NoteDialog noteDialog;

    BoardSelectListener(NoteDialog noteDialog) {
        this.noteDialog = noteDialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        noteDialog.mBoard = noteDialog.mBoards.get(position);
        noteDialog.mNote.boardid = noteDialog.mBoard.id;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
