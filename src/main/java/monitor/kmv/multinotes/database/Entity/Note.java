/*
 * Room entity for the note table, one row per note, tied to a board by the long boardid. NoteGD
 * copies most of these columns and replaces a zero datemod with the current time.
 */
package monitor.kmv.multinotes.database.Entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "note")
public class Note {

    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "date")
    public long date;
    @ColumnInfo(name = "notetxt")
    public String notetxt;
    @ColumnInfo(name = "color")
    public int color;
    @ColumnInfo(name = "sellist")
    public int sellist;//selected list item
    @ColumnInfo(name = "timer")
    public long timer;
    @ColumnInfo(name = "pass")
    public boolean pass;
    /**
     * A value of 0 here is replaced with the current milliseconds when a NoteGD is built from the
     * row.
     */
    @ColumnInfo(name = "datemod")
    public long datemod;
    @ColumnInfo(name = "status")
    public int status;
    /**
     * Kept as a long here, but NoteGD does not copy it and starts its own String boardid empty
     * instead.
     */
    @ColumnInfo(name = "boardid")
    public long boardid;
    @ColumnInfo(name = "gdid")
    public String gdid;
    @ColumnInfo(name = "text_span")
    public String text_span;
    @ColumnInfo(name = "title_span")
    public String title_span;
    @ColumnInfo(name = "type")
    public int type;
    /**
     * timer_val and the columns after it (timer_type, numord, widget, eventId, lock) have no
     * counterpart in NoteGD, so these values stay only in the database row.
     */
    @ColumnInfo(name = "timer_val")
    public int timer_val;
    @ColumnInfo(name = "timer_type")
    public int timer_type;
    @ColumnInfo(name = "numord")
    public int numord;
    @ColumnInfo(name = "widget")
    public int widget;
    @ColumnInfo(name = "calendarDate")
    public long calendarDate;//Дата в календаре
    @ColumnInfo(name = "eventId")
    public long eventId;//Событие календаря
    @ColumnInfo(name = "lock")
    public boolean lock;
}
