package monitor.kmv.multinotes.database.Dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.Note;

/**
 * Note access. Methods returning List give their result directly, while the LiveData ones return
 * an observable holder.
 */
public interface NoteDao {

    long insert(Note note);

    void delete(Note note);

    void update(Note note);

    LiveData<List<monitor.kmv.multinotes.database.Entity.Note>> getByBoardId(long id);

    Note getById(long id);

    Note getByGDId(String ident);

    LiveData<List<monitor.kmv.multinotes.database.Entity.Note>> getDeleted();

    List<Note> getListByBoardId(long id);

    LiveData<List<Note>> getByBoardIdByDate(long id);

    LiveData<List<Note>> getByBoardIdByDateD(long id);

    LiveData<List<Note>> getByBoardIdByDateMod(long id);

    LiveData<List<Note>> getByBoardIdByDateModD(long id);

    LiveData<List<Note>> getByBoardIdByColor(long id);

    LiveData<List<Note>> getByBoardIdByColorD(long id);

    List<Note> getListByBoardIdNoTrash(long id);

    /**
     * This returns an observable Integer rather than a Note.
     */
    LiveData<Integer> getNoteWidget(long id);

    /**
     * The widget is looked up by an int id, while every other lookup here takes a long.
     */
    Note getByWidget(int widgetId);

    List<Note> getAll();

    List<Note> find(String query);

    List<Note> findNoTrash(String query);

    List<Note> findInBoard(long id,String query);

    List<Note> findInBoardNoTrash(long id,String query);

    int getCount(long id);

}
