package monitor.kmv.multinotes.database.Entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One pending change for Google Drive: tabletype 1 board, 2 note, 3 media; operation 1 add,
 * 2 update, 3 delete.
 */
@Entity
public class LogGD {

    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "tabletype")
    public int tabletype;
    @ColumnInfo(name = "objid")
    public long objid;
    @ColumnInfo(name = "parentid")
    public long parentid;
    @ColumnInfo(name = "operation")
    public int operation;
    @ColumnInfo(name = "date")
    public long date;
    @ColumnInfo(name = "gdid")
    public String gdid;
}
