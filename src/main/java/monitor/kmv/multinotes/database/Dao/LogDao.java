package monitor.kmv.multinotes.database.Dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.LogGD;

/**
 * Change log of objects waiting for upload to Google Drive.
 */
@androidx.room.Dao
public interface LogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LogGD log);

    @Delete
    void delete(LogGD log);

    @Update
    void update(LogGD log);

    @Query("DELETE FROM loggd")
    void clearLog();

    @Query("SELECT * FROM loggd ORDER BY date")
    List<LogGD> getAllbyDate();

    @Query("SELECT * FROM loggd WHERE parentid = :id")
    List<LogGD> getChilds(long id);

    @Query("SELECT * FROM loggd WHERE id = :id")
    LogGD getById(long id);

    /**
     * tt is the table type (1 board, 2 note, 3 media), oid the object id in that table.
     */
    @Query("SELECT * FROM loggd WHERE objid = :oid AND tabletype = :tt")
    LogGD getByObj(int tt, long oid);

    @Query("SELECT * FROM loggd WHERE gdid = :gdid")
    LogGD getByGdId(String gdid);

    @Query("SELECT COUNT(id) FROM loggd")
    int getCount();

    @Query("SELECT * FROM loggd LIMIT :num,1")
    LogGD getByNum(int num);
}
