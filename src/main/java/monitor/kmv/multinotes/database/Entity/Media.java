/*
 * Room entity for the media table, one row per stored file, tied to a note by noteid. MediaGD
 * copies these rows and gives a datemod left at its default 0 the current time.
 */
package monitor.kmv.multinotes.database.Entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "media")
public class Media {

    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "type")
    public int type;//kind of media
    @ColumnInfo(name = "path")
    public String path; //path to file
    @ColumnInfo(name = "noteid")
    public long noteid;//id of note file belongs
    @ColumnInfo(name = "datemod")
    public long datemod = 0;
    @ColumnInfo(name = "gdid")
    public String gdid;
    @ColumnInfo(name = "description")
    public String description;
}
