/*
 * Builds a copy of a Note tagged with a caller-supplied version number. Only part of the Note
 * columns are carried: timer_val, timer_type, numord, widget, eventId and lock are dropped, and
 * boardid is reset to an empty string to be filled through setBoardid. A zero datemod becomes the
 * current time and a null gdid, text_span or title_span becomes an empty string, while notetxt is
 * copied as is and may stay null. Copies sort by datemod, and equality compares every stored field
 * except calendarDate.
 */
package monitor.kmv.multinotes.database.Gdrive;

import java.util.Calendar;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Note;

public class NoteGD implements Comparable<NoteGD> {
    private long id;
    private long date;
    private String notetxt;
    private int color;
    private int sellist;//selected list item
    private long timer;
    private boolean pass;
    private int type;
    private long datemod;
    private int status;
    /**
     * A String, unlike the long Note.boardid; the constructor sets "" rather than converting the
     * note's value.
     */
    private String boardid;
    private String gdid;
    private String text_span;
    private String title_span;
    /**
     * Not a Note column: it comes from the constructor argument and takes part in equals, hashCode
     * and toString.
     */
    private int version;
    /**
     * Copied from the note and readable only through getCalendarDate; it has no setter and is left
     * out of equals, hashCode and toString.
     */
    private long calendarDate;

    /**
     * Example: a note with datemod 0, text_span null and title_span "x" yields datemod set to the
     * current milliseconds, text_span "" and title_span "x", with version stored as passed.
     */
    public NoteGD(Note note, int version) {
        this.id = note.id;
        this.date = note.date;
        this.notetxt = note.notetxt;
        this.color = note.color;
        this.sellist = note.sellist;
        this.timer = note.timer;
        this.pass = note.pass;
        this.type = note.type;
        // Replacing 0 means a note saved without a time still sorts in compareTo by the moment it
        // was copied rather than ahead of every other note.
        if (note.datemod == 0) {
            this.datemod = Calendar.getInstance().getTimeInMillis();
        } else {
            this.datemod = note.datemod;
        }
        this.status = note.status;
        this.boardid = "";
        if (note.gdid == null) {
            this.gdid = "";
        } else {
            this.gdid = note.gdid;
        }
        if (note.text_span == null) {
            this.text_span = "";
        } else {
            this.text_span = note.text_span;
        }
        if (note.title_span == null) {
            this.title_span = "";
        } else {
            this.title_span = note.title_span;
        }
        this.version = version;
        this.calendarDate = note.calendarDate;
    }

    public long getCalendarDate() {
        return calendarDate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText_span() {
        return text_span;
    }

    public void setText_span(String text_span) {
        this.text_span = text_span;
    }

    public String getTitle_span() {
        return title_span;
    }

    public void setTitle_span(String title_span) {
        this.title_span = title_span;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getNotetxt() {
        return notetxt;
    }

    public void setNotetxt(String notetxt) {
        this.notetxt = notetxt;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSellist() {
        return sellist;
    }

    public void setSellist(int sellist) {
        this.sellist = sellist;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public long getDatemod() {
        return datemod;
    }

    public void setDatemod(long datemod) {
        this.datemod = datemod;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBoardid() {
        return boardid;
    }

    public void setBoardid(String boardid) {
        this.boardid = boardid;
    }

    public String getGdid() {
        return gdid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    /**
     * Prints every field except calendarDate.
     */
    @Override
    public String toString() {
        return "NoteGD{" +
                "id=" + id +
                ", date=" + date +
                ", notetxt='" + notetxt + '\'' +
                ", color=" + color +
                ", sellist=" + sellist +
                ", timer=" + timer +
                ", pass=" + pass +
                ", datemod=" + datemod +
                ", status=" + status +
                ", boardid='" + boardid + '\'' +
                ", gdid='" + gdid + '\'' +
                ", text_span='" + text_span + '\'' +
                ", title_span='" + title_span + '\'' +
                ", type=" + type +
                ", version=" + version +
                '}';
    }

    /**
     * Unlike BoardGD, compares id and datemod too, so the same note copied after a later edit is
     * not equal to its earlier copy; calendarDate is the one field skipped.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoteGD noteGD = (NoteGD) o;
        return id == noteGD.id && date == noteGD.date && color == noteGD.color && sellist == noteGD.sellist &&
                timer == noteGD.timer && pass == noteGD.pass && datemod == noteGD.datemod && status == noteGD.status &&
                type == noteGD.type && version == noteGD.version &&
                Objects.equals(notetxt, noteGD.notetxt) && Objects.equals(boardid, noteGD.boardid) &&
                Objects.equals(gdid, noteGD.gdid) && Objects.equals(text_span, noteGD.text_span) &&
                Objects.equals(title_span, noteGD.title_span);
    }

    /**
     * Hashes the same fields equals compares, so equal notes give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, date, notetxt, color, sellist, timer, pass, datemod, status, boardid,
                gdid, text_span, title_span, type, version);
    }

    /**
     * Ascending by datemod: 500 against 300 returns 1, and equal times return 0 whatever the other
     * fields hold.
     */
    @Override
    public int compareTo(NoteGD o) {
        if (datemod > o.getDatemod()) {
            return 1;
        } else if (datemod < o.getDatemod()) {
            return -1;
        } else {
            return 0;
        }
    }
}
