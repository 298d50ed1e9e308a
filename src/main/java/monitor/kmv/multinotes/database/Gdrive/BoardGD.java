/*
 * Copies a Board row into a plain object with getters and setters, replacing a zero datemod with
 * the current time and a null gdid or backpath with an empty string so later code need not
 * null-check those. Two copies count as equal when their visible settings match (title, colours,
 * icon, background), ignoring id, datemod, numord, gdid and status. Copies sort by datemod alone.
 * Status is copied but only readable, and toString leaves it out.
 */
package monitor.kmv.multinotes.database.Gdrive;

import java.util.Calendar;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Board;

public class BoardGD implements Comparable<BoardGD> {
    private long id;
    private String title;
    private int color;//Цвет заголовка текст
    private int icon;//Код иконки
    private long datemod;//Время последней модификации
    private String gdid;
    private int numord;//Номер в списке в доске - для board
    public int colorfont;//Цвет шрифтов заголовка
    public String backpath;//Путь к изображению фона
    public int backnum;//Номер встроеннонго фона
    public int backcolor;//Цвет фона заметки
    /**
     * Set only by the constructor from Board.status and read through getStatus; equals, hashCode
     * and toString ignore it.
     */
    private int status;

    /**
     * Example: a board with datemod 0, gdid null and backpath null gets the current milliseconds,
     * "" and "", so those three fields hold no zero or null after construction.
     */
    public BoardGD (Board board){
        this.id = board.id;
        this.title = board.title;
        this.color = board.color;
        this.icon = board.icon;
        this.numord = board.numord;
        this.colorfont = board.colorfont;
        if (board.datemod == 0) {
            this.datemod = Calendar.getInstance().getTimeInMillis();
        } else {
            this.datemod = board.datemod;
        }
        if (board.gdid == null) {
            this.gdid = "";
        } else {
            this.gdid = board.gdid;
        }
        if (board.backpath == null) {
            this.backpath = "";
        } else {
            this.backpath = board.backpath;
        }
        this.backnum = board.backnum;
        this.backcolor = board.backcolor;
        this.status = board.status;
    }

    public int getStatus() {
        return status;
    }

    public int getNumord() {
        return numord;
    }

    public void setNumord(int numord) {
        this.numord = numord;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getDatemod() {
        return datemod;
    }

    public void setDatemod(long datemod) {
        this.datemod = datemod;
    }

    public String getGdid() {
        return gdid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    public int getColorfont() {
        return colorfont;
    }

    public void setColorfont(int colorfont) {
        this.colorfont = colorfont;
    }

    public String getBackpath() {
        return backpath;
    }

    public void setBackpath(String backpath) {
        this.backpath = backpath;
    }

    public int getBacknum() {
        return backnum;
    }

    public void setBacknum(int backnum) {
        this.backnum = backnum;
    }

    public int getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(int backcolor) {
        this.backcolor = backcolor;
    }

    /**
     * Prints every field except status.
     */
    @Override
    public String toString() {
        return "BoardGD{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", color=" + color +
                ", icon=" + icon +
                ", datemod=" + datemod +
                ", gdid='" + gdid + '\'' +
                ", numord=" + numord +
                ", colorfont=" + colorfont +
                ", backpath='" + backpath + '\'' +
                ", backnum=" + backnum +
                ", backcolor=" + backcolor +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BoardGD boardGD = (BoardGD) o;
        // Same content: the ids differ between devices, and datemod and numord are not compared
        return color == boardGD.color && icon == boardGD.icon &&
                colorfont == boardGD.colorfont && backnum == boardGD.backnum &&
                backcolor == boardGD.backcolor && title.equals(boardGD.title)
                && Objects.equals(backpath, boardGD.backpath);
    }

    /**
     * Hashes exactly the seven fields equals compares, so boards that are equal also hash alike in
     * sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, color, icon, colorfont, backpath, backnum, backcolor);
    }

    /**
     * Orders by datemod only: 100 against 200 gives -1, so an ascending sort puts the older board
     * first, and equal times give 0 even when titles or colours differ.
     */
    @Override
    public int compareTo(BoardGD o) {
        if (datemod > o.getDatemod()) {
            return 1;
        } else if (datemod < o.getDatemod()) {
            return -1;
        } else {
            return 0;
        }
    }
}
