/*
 * Declares the Room data access interface for Board rows: inserting, deleting and updating a
 * single board, and reading boards as a live list, a plain list, a count, or one row found by id,
 * gdid, numord or position.
 */
package monitor.kmv.multinotes.database.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.Board;

@androidx.room.Dao
public interface BoardDao {
    /**
     * An insert whose key collides with an existing row replaces that row; the long returned is
     * the row id of the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert (Board board);

    @Delete
    void delete (Board board);

    @Update
    void update (Board board);

    @Query("SELECT * FROM board ORDER BY numord")
    LiveData<List<Board>> getAll();

    /**
     * Every board, hidden ones (status 1) included.
     */
    @Query("SELECT * FROM board ORDER BY numord")
    LiveData<List<Board>> getAllHide();

    @Query("SELECT * FROM board")
    List<Board> getAllDirect();

    @Query("SELECT * FROM board WHERE id = :id")
    Board getById (long id);

    @Query("SELECT * FROM board WHERE gdid = :gdid")
    Board getByGDId (String gdid);

    @Query("SELECT * FROM board WHERE numord = :numOrd")
    Board getByNumOrd (int numOrd);

    @Query("SELECT COUNT(id) FROM board")
    int getCount();

    /**
     * Skips num rows and returns the next one. There is no ORDER BY, so this position is not the
     * numord order used by getAll.
     */
    @Query("SELECT * FROM board LIMIT :num,1")
    Board getByNum (int num);
}
