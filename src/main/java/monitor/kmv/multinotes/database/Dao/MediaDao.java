/*
 * Declares the Room queries for the media table. It supports looking up media by id, gdid or path,
 * listing them by note or by type, and reading a note's media as a plain list, as LiveData or as a
 * PagingSource.
 */
package monitor.kmv.multinotes.database.Dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.Media;

@androidx.room.Dao
public interface MediaDao {

    /**
     * REPLACE overwrites a row that conflicts with the new one; the returned long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Media media);

    @Delete
    void delete(Media media);

    @Update
    void update(Media media);

    @Query("SELECT * FROM media WHERE id = :id")
    Media getById(long id);

    @Query("SELECT * FROM media WHERE gdid = :ident")
    Media getByGdId(String ident);

    @Query("SELECT * FROM media")
    List<Media> getAll();

    @Query("SELECT * FROM media WHERE noteid = :nid")
    LiveData<List<Media>> getByNoteId(long nid);

    /**
     * Keeps only rows of type 1 or 4; getPhotoVideoByNum uses the same filter.
     */
    @Query("SELECT * FROM media WHERE noteid = :nid AND (type = 1 OR type = 4)")
    LiveData<List<Media>> getMediaByNoteId(long nid);

    @Query("SELECT * FROM media WHERE noteid = :nid")
    List<Media> getListByNoteId(long nid);

    /**
     * offset counts matching rows from zero; an offset past the last match returns null.
     */
    @Query("SELECT * FROM media WHERE noteid = :nid AND (type = 1 OR type = 4) LIMIT :offset,1")
    Media getPhotoVideoByNum(long nid, int offset);

    @Query("SELECT * FROM media WHERE noteid = :nid")
    PagingSource<Integer, Media> getPagerByNoteId(long nid);

    @Query("SELECT * FROM media WHERE type = :type")
    List<Media> getMediaByType(int type);

    @Query("SELECT * FROM media WHERE path = :path")
    Media getMediaByPath(String path);

}
