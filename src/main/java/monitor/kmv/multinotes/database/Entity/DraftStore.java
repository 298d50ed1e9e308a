package monitor.kmv.multinotes.database.Entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A local draft of a note; date orders the drafts of one note.
 */
@Entity
public class DraftStore {

    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "noteid")
    public long noteid;
    @ColumnInfo(name = "date")
    public long date;
}
