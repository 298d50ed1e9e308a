/*
 * Declares the Room queries for the note table. Most reads are scoped to a board with boardid and
 * filtered by status, where 0 marks the rows the board lists keep and 1 marks those getDeleted
 * returns. The same filters and sort keys come in several forms: LiveData lists that re-query when
 * the table changes, plain lists for one-off reads, and PagingSource pagers. Text search matches
 * notetxt with LIKE, and the calendar queries select notes whose calendarDate falls within a given
 * range.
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

import monitor.kmv.multinotes.database.Entity.Note;

@androidx.room.Dao
public interface NoteDao {

    /**
     * REPLACE deletes a conflicting row and inserts the new one; the returned long is the new row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Note note);

    @Delete
    void delete(Note note);

    @Update
    void update(Note note);

    @Query("SELECT * FROM note  WHERE boardid = :id AND status = 0 ORDER BY numord ")
    LiveData<List<monitor.kmv.multinotes.database.Entity.Note>> getByBoardId(long id);

    @Query("SELECT * FROM note WHERE id = :id")
    Note getById(long id);

    @Query("SELECT * FROM note WHERE gdid = :ident")
    Note getByGDId(String ident);

    /**
     * Rows with status 1, oldest datemod first; getDeletedList and getPagerDeleted use the same
     * filter and order.
     */
    @Query("SELECT * FROM note  WHERE status = 1 ORDER BY datemod")
    LiveData<List<monitor.kmv.multinotes.database.Entity.Note>> getDeleted();

    /**
     * There is no status filter, so this list also includes status 1 rows; getListByBoardIdNoTrash
     * is the status 0 variant.
     */
    @Query("SELECT * FROM note WHERE boardid = :id  ORDER BY numord")
    List<Note> getListByBoardId(long id);

    @Query("SELECT * FROM note  WHERE boardid = :id AND status = 0 ORDER BY date")
    LiveData<List<Note>> getByBoardIdByDate(long id);

    @Query("SELECT * FROM note  WHERE boardid = :id AND status = 0 ORDER BY date DESC")
    LiveData<List<Note>> getByBoardIdByDateD(long id);

    @Query("SELECT * FROM note  WHERE boardid = :id AND status = 0 ORDER BY datemod")
    LiveData<List<Note>> getByBoardIdByDateMod(long id);

    @Query("SELECT * FROM note  WHERE boardid = :id AND status = 0 ORDER BY datemod DESC")
    LiveData<List<Note>> getByBoardIdByDateModD(long id);

    @Query("SELECT * FROM note  WHERE boardid = :id AND status = 0 ORDER BY color")
    LiveData<List<Note>> getByBoardIdByColor(long id);

    @Query("SELECT * FROM note  WHERE boardid = :id AND status = 0 ORDER BY color DESC")
    LiveData<List<Note>> getByBoardIdByColorD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY numord")
    List<Note> getListByBoardIdNoTrash(long id);

    /**
     * Returns only the widget column; the LiveData value is null when no note has that id.
     */
    @Query("SELECT widget FROM note WHERE id = :id")
    LiveData<Integer> getNoteWidget(long id);

    /**
     * If more than one note has this widget id, only the first row found is returned.
     */
    @Query("SELECT * FROM note WHERE widget = :widgetId")
    Note getByWidget(int widgetId);

    @Query("SELECT * FROM note")
    List<Note> getAll();

    /**
     * Pattern '%' || query || '%' matches query anywhere in notetxt, so "ab" matches "cab". SQLite
     * LIKE ignores case for ASCII by default, and % or _ inside query act as wildcards.
     */
    @Query("SELECT * FROM note WHERE notetxt LIKE '%' || :query || '%'")
    List<Note> find(String query);

    @Query("SELECT * FROM note WHERE status = 0 AND notetxt LIKE '%' || :query || '%'")
    List<Note> findNoTrash(String query);

    @Query("SELECT * FROM note WHERE boardid = :id AND notetxt LIKE '%' || :query || '%'")
    List<Note> findInBoard(long id,String query);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 AND notetxt LIKE '%' || :query || '%'")
    List<Note> findInBoardNoTrash(long id,String query);

    /**
     * Counts notes of every status on the board.
     */
    @Query("SELECT COUNT(id) FROM note WHERE boardid = :id")
    int getCount(long id);

    /**
     * Updates every note in the list in one call, each matched by its primary key.
     */
    @Update
    void update(List<Note> notes);

    /**
     * IFNULL turns the NULL that MAX gives on an empty board into 0. For example, numord values 3
     * and 7 give 7, and a board with no notes gives 0.
     */
    @Query("SELECT IFNULL(MAX(numord), 0) FROM note WHERE boardid = :board")
    int getLargestNote(long board);

    @Query("SELECT * FROM note WHERE eventId = :event")
    Note getByEvent(long event);

    @Query("SELECT COUNT(id) FROM note WHERE status = 1")
    int getDeleteCount();

    @Query("SELECT * FROM note WHERE status = 1 ORDER BY datemod")
    List<Note> getDeletedList();

    @Query("SELECT * FROM note WHERE status = 1 ORDER BY datemod")
    PagingSource<Integer, Note> getPagerDeleted();

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY numord")
    PagingSource<Integer, Note> getPagerByBoardId(long id);

    /**
     * Sorted pages of a board: D is descending, R puts notes with a reminder (timer set) first.
     */
    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY color")
    PagingSource<Integer, Note> getPagerByBoardIdByColor(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY color DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByColorD(long id);

    /**
     * timer = 0 evaluates to 0 for a set timer and 1 otherwise. So a note with (timer 5, color 2)
     * sorts as (0,2), ahead of a note with (timer 0, color 1) at (1,1), even though its color is
     * larger.
     */
    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, color")
    PagingSource<Integer, Note> getPagerByBoardIdByColorR(long id);

    /**
     * DESC applies only to color; the timer key still sorts ascending, so timed notes stay first.
     */
    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, color DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByColorRD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY date")
    PagingSource<Integer, Note> getPagerByBoardIdByDate(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY date DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByDateD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, date")
    PagingSource<Integer, Note> getPagerByBoardIdByDateR(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, date DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByDateRD(long id);

    /**
     * These four sort by calendarDate instead of the creation date used by the ByDate pagers.
     */
    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY calendarDate")
    PagingSource<Integer, Note> getPagerByBoardIdByDateC(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY calendarDate DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByDateCD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, calendarDate")
    PagingSource<Integer, Note> getPagerByBoardIdByDateCR(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, calendarDate DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByDateCRD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY datemod")
    PagingSource<Integer, Note> getPagerByBoardIdByDateMod(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY datemod DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByDateModD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, datemod")
    PagingSource<Integer, Note> getPagerByBoardIdByDateModR(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, datemod DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByDateModRD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY notetxt")
    PagingSource<Integer, Note> getPagerByBoardIdByAbc(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY notetxt DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByAbcD(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, notetxt")
    PagingSource<Integer, Note> getPagerByBoardIdByAbcR(long id);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 ORDER BY timer = 0, notetxt DESC")
    PagingSource<Integer, Note> getPagerByBoardIdByAbcRD(long id);

    /**
     * BETWEEN includes both ends. If timeS is greater than timeE, no rows match. This query spans
     * all boards; the InBoard variant adds the boardid filter.
     */
    @Query("SELECT * FROM note WHERE status = 0 AND calendarDate BETWEEN :timeS AND :timeE ORDER BY calendarDate")
    PagingSource<Integer, Note> getPagerNoteCalendar(long timeS, long timeE);

    @Query("SELECT * FROM note WHERE status = 0 AND calendarDate BETWEEN :timeS AND :timeE AND boardid = :board ORDER BY calendarDate")
    PagingSource<Integer, Note> getPagerNoteCalendarInBoard(long timeS, long timeE, long board);

    /**
     * Uses the same filter as getPagerNoteCalendar, so the count equals the number of rows that
     * pager can yield for the same range.
     */
    @Query("SELECT COUNT(id) FROM note WHERE status = 0 AND calendarDate BETWEEN :timeS AND :timeE")
    int getNoteDateCount(long timeS, long timeE);

    @Query("SELECT COUNT(id) FROM note WHERE status = 0 AND calendarDate BETWEEN :timeS AND :timeE AND boardid = :board")
    int getNoteDateCountInBoard(long timeS, long timeE, long board);

    /**
     * Same count as getNoteDateCount, delivered as LiveData that updates when the note table
     * changes.
     */
    @Query("SELECT COUNT(id) FROM note WHERE status = 0 AND calendarDate BETWEEN :timeS AND :timeE")
    LiveData<Integer> getNoteDateCountLive(long timeS, long timeE);

    /**
     * Paged forms of the four find queries, with the same substring match and the same status and
     * board filters.
     */
    @Query("SELECT * FROM note WHERE notetxt LIKE '%' || :query || '%'")
    PagingSource<Integer, Note> findPager(String query);

    @Query("SELECT * FROM note WHERE status = 0 AND notetxt LIKE '%' || :query || '%'")
    PagingSource<Integer, Note> findPagerNoTrash(String query);

    @Query("SELECT * FROM note WHERE boardid = :id AND notetxt LIKE '%' || :query || '%'")
    PagingSource<Integer, Note> findPagerInBoard(long id, String query);

    @Query("SELECT * FROM note WHERE boardid = :id AND status = 0 AND notetxt LIKE '%' || :query || '%'")
    PagingSource<Integer, Note> findPagerInBoardNoTrash(long id, String query);

}
