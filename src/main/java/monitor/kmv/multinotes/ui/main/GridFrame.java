package monitor.kmv.multinotes.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root of a note cell in the board grid. It keeps the grid slot (column, row) the cell stands in
 * and the id of the note it shows, so cells can be found and moved by slot while dragging.
 */
public class GridFrame extends ConstraintLayout {
    private int mCol;
    private int mRow;
    private long mNoteId;

    public GridFrame(Context context) {
        super(context);
    }

    public GridFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCol() {
        return mCol;
    }

    public void setCol(int col) {
        mCol = col;
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int row) {
        mRow = row;
    }

    public long getNoteId() {
        return mNoteId;
    }

    public void setNoteId(long noteId) {
        mNoteId = noteId;
    }
}
