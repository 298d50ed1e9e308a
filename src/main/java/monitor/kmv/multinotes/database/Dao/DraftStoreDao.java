/*
 * Room DAO for the DraftStore table, queried by note id. Each note can have several drafts, told
 * apart by date. getLastChange picks the newest one, getByNoteId returns all of them at once, and
 * getByNoteIdLive returns an observable list that Room refreshes when the table changes.
 */
package monitor.kmv.multinotes.database.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.DraftStore;

/**
 * Local drafts of notes.
 */
@androidx.room.Dao
public interface DraftStoreDao {

    /**
     * A draft whose id already exists overwrites that row; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DraftStore draft);

    @Delete
    void delete(DraftStore draft);

    @Update
    void update(DraftStore draft);

    /**
     * Removes every draft of every note, not just one note's.
     */
    @Query("DELETE FROM DraftStore")
    void clearDraft();

    @Query("SELECT * FROM DraftStore WHERE noteid = :noteid")
    List<DraftStore> getByNoteId(long noteid);

    @Query("SELECT * FROM DraftStore WHERE noteid = :noteid")
    LiveData<List<DraftStore>> getByNoteIdLive(long noteid);

    /**
     * The newest draft of the note, or null.
     */
    @Query("SELECT * FROM DraftStore WHERE noteid = :noteid ORDER BY date DESC LIMIT 1")
    DraftStore getLastChange(long noteid);
}
