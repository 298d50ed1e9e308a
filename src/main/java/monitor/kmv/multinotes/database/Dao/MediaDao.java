package monitor.kmv.multinotes.database.Dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.Media;

/**
 * The LiveData methods give back an observable holder, and the rest return their result straight
 * away.
 */
public interface MediaDao {

    long insert(Media note);

    void delete(Media note);

    void update(Media note);

    Media getById(long id);

    Media getByGdId(String ident);

    List<Media> getAll();

    LiveData<List<Media>> getByNoteId(long nid);

    LiveData<List<Media>> getMediaByNoteId(long nid);

    List<Media> getListByNoteId(long nid);

    /**
     * offset picks a single row among the note's media. An offset past the end cannot return a
     * row.
     */
    Media getPhotoVideoByNum(long nid, int offset);

}
