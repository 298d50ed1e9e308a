/*
 * Copies a Media row together with a caller-supplied pathGD string into an object with accessors.
 * The row's long noteid is not carried over: noteid starts as an empty string and is filled later
 * through setNoteid. A zero datemod becomes the current time and a null gdid becomes empty, while
 * description is copied as is and has only a getter.
 */
package monitor.kmv.multinotes.database.Gdrive;

import java.util.Calendar;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Media;

public class MediaGD {
    private long id;
    private int type;
    private String path;
    private String pathGD;
    /**
     * A String, unlike the long Media.noteid; the constructor always sets "" here.
     */
    private String noteid;
    private long datemod;
    private String gdid;
    private String description;

    /**
     * pathGD is stored unchanged next to the row's own path; nothing in this class derives one
     * from the other.
     */
    public MediaGD(Media media, String pathGD) {
        this.id = media.id;
        this.type = media.type;
        this.path = media.path;
        this.pathGD = pathGD;
        this.noteid = "";
        if (media.datemod == 0) {
            this.datemod = Calendar.getInstance().getTimeInMillis();
        } else {
            this.datemod = media.datemod;
        }
        if (media.gdid == null) {
            this.gdid = "";
        } else {
            this.gdid = media.gdid;
        }
        this.description = media.description;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathGD() {
        return pathGD;
    }

    public void setPathGD(String pathGD) {
        this.pathGD = pathGD;
    }

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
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

    /**
     * Compares every field except description, including id and datemod, so two copies of one row
     * taken at different modification times are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaGD mediaGD = (MediaGD) o;
        return getId() == mediaGD.getId() && getType() == mediaGD.getType() &&
                getDatemod() == mediaGD.getDatemod() &&
                Objects.equals(getPath(), mediaGD.getPath()) &&
                Objects.equals(getPathGD(), mediaGD.getPathGD()) &&
                Objects.equals(getNoteid(), mediaGD.getNoteid()) &&
                Objects.equals(getGdid(), mediaGD.getGdid());
    }

    /**
     * Uses the same seven fields as equals, keeping hash and equality consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), getType(), getPath(), getPathGD(), getNoteid(),
                getDatemod(), getGdid());
    }

    /**
     * Prints every field except description.
     */
    @Override
    public String toString() {
        return "MediaGD{" +
                "id=" + id +
                ", type=" + type +
                ", path='" + path + '\'' +
                ", pathGD='" + pathGD + '\'' +
                ", noteid='" + noteid + '\'' +
                ", datemod=" + datemod +
                ", gdid='" + gdid + '\'' +
                '}';
    }
}
