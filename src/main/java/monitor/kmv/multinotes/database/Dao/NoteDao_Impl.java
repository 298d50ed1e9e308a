/*
 * Maps rows of the `Note` table to `Note` objects and back, supplying the NoteDao operations over
 * one RoomDatabase. Writes go through three statement adapters built once in the constructor. Each
 * write runs in its own transaction, so a bind or statement that throws leaves the table
 * unchanged. Blocking reads acquire a pooled RoomSQLiteQuery, walk the cursor by column name into
 * new Note objects, and close and release both before returning. LiveData reads hand a Callable to
 * the database's invalidation tracker, which reruns the same bound query while observed whenever
 * the `note` table changes; their query object therefore lives as long as the Callable and is
 * released from finalize. Each full-row read names all eighteen columns, so a column change must
 * be made in the insert and update SQL, both bind methods and every read loop together.
 */
package monitor.kmv.multinotes.database.Dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.kmv.multinotes.database.Entity.Note;

/**
 * Every method is tied to the single RoomDatabase given to the constructor and holds no state of
 * its own between calls. Blocking methods run on the caller's thread. LiveData methods defer their
 * query until the returned LiveData is observed.
 */
public final class NoteDao_Impl implements NoteDao {
  /**
   * Shared by all three adapters and every query. The write methods open transactions on it, and
   * the LiveData methods register with its invalidation tracker, so all of them must point at the
   * same database for change notifications to reach the observers.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once and reused by every insert call. Its SQL uses OR REPLACE, so inserting a Note
   * whose id matches an existing row overwrites that row instead of failing.
   */
  private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

  /**
   * Reused by every delete call. It binds only the id, so the other fields of the Note passed in
   * play no part in which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Note> __deletionAdapterOfNote;

  /**
   * Reused by every update call. It rewrites all eighteen columns of the row whose id matches the
   * Note's id.
   */
  private final EntityDeletionOrUpdateAdapter<Note> __updateAdapterOfNote;

  /**
   * Only builds the adapters here; no SQL runs until a DAO method is called, and each adapter
   * compiles its statement lazily from createQuery.
   */
  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 18 follow the column list in createQuery, and bind fills them in that same
    // order, so the two lists must change together.
    this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
      // Returns the fixed INSERT text the adapter compiles. The first placeholder is wrapped in
      // nullif, so the id column receives NULL exactly when the Note's id is 0.
      @Override
      public String createQuery() {
        // Example: a Note with id 0 binds 0, nullif(0, 0) yields NULL, and SQLite picks the key
        // when id is the table's integer key. A Note with id 7 binds 7, and under OR REPLACE any
        // existing row 7 is deleted and the new values inserted in its place.
        return "INSERT OR REPLACE INTO `Note` (`id`,`date`,`notetxt`,`color`,`sellist`,`timer`,`pass`,`datemod`,`status`,`boardid`,`gdid`,`numord`,`widget`,`timer_val`,`timer_type`,`text_span`,`title_span`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies every field of the Note into the statement by position. Reference-typed fields are
      // tested for null first and bound as SQL NULL; primitives are bound directly, so they can
      // never store NULL through this path.
      @Override
      public void bind(SupportSQLiteStatement stmt, Note value) {
        // Bound as-is; the nullif in the SQL, not this code, turns 0 into a request for a new key.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.date);
        // A null note text is stored as NULL, not as an empty string. The LIKE searches later in
        // this class never match a NULL text.
        if (value.notetxt == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.notetxt);
        }
        stmt.bindLong(4, value.color);
        stmt.bindLong(5, value.sellist);
        stmt.bindLong(6, value.timer);
        // The boolean is stored as 1 for true and 0 for false, since the statement takes only
        // numbers here. The read loops turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.pass ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.datemod);
        stmt.bindLong(9, value.status);
        stmt.bindLong(10, value.boardid);
        // A null `gdid` becomes SQL NULL. getByGDId can then never find this row, because `gdid =
        // ?` is never true for NULL.
        if (value.gdid == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.gdid);
        }
        stmt.bindLong(12, value.numord);
        stmt.bindLong(13, value.widget);
        stmt.bindLong(14, value.timer_val);
        stmt.bindLong(15, value.timer_type);
        // Both span strings follow the same null rule as the note text: null is written as NULL,
        // and any other string, including an empty one, is written verbatim.
        if (value.text_span == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.text_span);
        }
        if (value.title_span == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.title_span);
        }
        // The last of the eighteen placeholders; adding a column means extending both the SQL list
        // and this sequence.
        stmt.bindLong(18, value.type);
      }
    };
    // Shares the same RoomDatabase as the other adapters, so its statement takes part in the
    // transaction opened by delete.
    this.__deletionAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone. A Note whose id has no row, such as an unsaved Note with id 0,
        // deletes nothing and raises no error.
        return "DELETE FROM `Note` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Note value) {
        // Only the id is read from the Note. A stale copy with outdated text still removes the
        // stored row whose id it carries.
        stmt.bindLong(1, value.id);
      }
    };
    // Uses the same eighteen-value binding as the insert adapter, plus a nineteenth placeholder
    // for the WHERE clause.
    this.__updateAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and throw. Because update
        // then skips setTransactionSuccessful, its transaction rolls back. When no row has the id,
        // zero rows change and nothing is thrown.
        return "UPDATE OR ABORT `Note` SET `id` = ?,`date` = ?,`notetxt` = ?,`color` = ?,`sellist` = ?,`timer` = ?,`pass` = ?,`datemod` = ?,`status` = ?,`boardid` = ?,`gdid` = ?,`numord` = ?,`widget` = ?,`timer_val` = ?,`timer_type` = ?,`text_span` = ?,`title_span` = ?,`type` = ? WHERE `id` = ?";
      }

      // Positions 1 to 18 mirror the insert binding exactly, including the null checks and the 1/0
      // form of the boolean.
      @Override
      public void bind(SupportSQLiteStatement stmt, Note value) {
        // SET id receives the Note's own id, and the WHERE clause below receives the same value,
        // so an update never moves a row to a new key.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.date);
        if (value.notetxt == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.notetxt);
        }
        stmt.bindLong(4, value.color);
        stmt.bindLong(5, value.sellist);
        stmt.bindLong(6, value.timer);
        final int _tmp;
        // Stored as 1 or 0, the same as in the insert binding, so the read loops decode rows
        // written by either path identically.
        _tmp = value.pass ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.datemod);
        stmt.bindLong(9, value.status);
        stmt.bindLong(10, value.boardid);
        if (value.gdid == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.gdid);
        }
        stmt.bindLong(12, value.numord);
        stmt.bindLong(13, value.widget);
        stmt.bindLong(14, value.timer_val);
        stmt.bindLong(15, value.timer_type);
        if (value.text_span == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.text_span);
        }
        if (value.title_span == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.title_span);
        }
        stmt.bindLong(18, value.type);
        // The nineteenth placeholder selects the row to change. Example: a Note with id 5 runs SET
        // id = 5, ... WHERE id = 5, so only row 5 is rewritten and its key stays 5.
        stmt.bindLong(19, value.id);
      }
    };
  }

  /**
   * Writes one Note and returns the row id SQLite reports for it. When id is the table's integer
   * key, that is the id the row received, including the newly chosen one for a Note whose id was
   * 0.
   */
  @Override
  public long insert(final Note note) {
    // Room's check, made before opening the transaction, that this blocking call is not made from
    // inside a suspending transaction; it throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, for example on a constraint the REPLACE cannot resolve, control jumps to
      // finally without marking success, and the insert is rolled back.
      final long _result = __insertionAdapterOfNote.insertAndReturnId(note);
      // Must come after the write and before endTransaction. Without it, endTransaction would roll
      // back even a successful insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path. It commits when success was marked and rolls back otherwise, and it
      // also keeps the transaction count balanced for nested callers.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose id equals the Note's id inside its own transaction. The void return
   * means callers cannot tell whether a row was removed.
   */
  @Override
  public void delete(final Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, and that count is discarded here. Zero and one
      // are treated alike.
      __deletionAdapterOfNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row with every field of the Note in one transaction. A Note never
   * inserted, or already deleted, leaves the table unchanged and returns normally.
   */
  @Override
  public void update(final Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is dropped. A constraint failure under OR ABORT throws
      // instead, skipping the success mark below.
      __updateAdapterOfNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row regardless of status or board, in whatever order SQLite produces, since the
   * query has no ORDER BY. An empty table gives an empty list, never null.
   */
  @Override
  public List<Note> getAll() {
    final String _sql = "SELECT * FROM note";
    // Takes a query object from Room's shared pool with zero bind arguments. It must go back
    // through release, which the finally block does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the live cursor rather than an in-memory copy, and the null
    // cancellation signal means the query cannot be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter. A missing column
      // makes this throw before any row is read, and the finally block still closes the cursor and
      // releases the query.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sizing the list to the cursor's row count means it never grows during the loop. getCount
      // also makes the cursor count its rows before the first move.
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      // moveToNext starts before the first row, so an empty result skips the loop and returns the
      // empty list.
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        // Each row yields a new Note. Numeric columns are read with getLong or getInt to match the
        // field types; on Android, a NULL in such a column reads back as 0.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        // getString returns null for a NULL column, so the null written by the insert binding
        // round-trips as null here.
        _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _item.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        // The column is read as an int and compared with zero. Example: a stored 1 gives true, 0
        // gives false, and any other nonzero value also gives true.
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _item.pass = _tmp != 0;
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.widget = _cursor.getInt(_cursorIndexOfWidget);
        _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released so the pooled object is not reused while
      // a cursor still reads from it. Both calls sit in finally, so they also run when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a LiveData of the board's notes with status 0, ordered by numord. The query runs only
   * while the LiveData is observed and runs again after each change to the `note` table.
   */
  @Override
  public LiveData<List<Note>> getByBoardId(final long id) {
    // Only rows with status exactly 0 appear. A row with any other status on the same board is
    // left out of this and all the sorted board views below.
    final String _sql = "SELECT * FROM note  WHERE boardid = ? AND status = 0 ORDER BY numord ";
    // One bind argument. It is bound once, right here, so the LiveData always watches the board id
    // given in this call; watching another board needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The `note` table name is what the tracker watches, so any insert, update or delete through
    // this database triggers a rerun. The false flag means the Callable's query is not wrapped in
    // a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      // Runs on Room's query executor each time the tracker decides the result may be stale, not
      // on the caller's thread. That is why the method has no assertNotSuspendingTransaction call
      // of its own.
      @Override
      public List<Note> call() throws Exception {
        // Reuses the same bound statement on every run. That is why call closes only the cursor
        // and never releases the statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // A fresh list is built on every run, so observers receive a new List each time and
          // never one that a later run mutates.
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Releasing the statement here would return it to the pool while the tracker may still
          // rerun this Callable, so only the cursor is closed.
          _cursor.close();
        }
      }

      // Runs only when the garbage collector reclaims the Callable, that is, after the LiveData
      // and its tracker registration are gone. Until then the query object stays out of Room's
      // pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same filter as getByBoardId, status 0 on one board, but sorted by color in ascending order.
   * The mapping loop and statement lifetime are identical.
   */
  @Override
  public LiveData<List<Note>> getByBoardIdByColor(final long id) {
    // Rows with equal color have no defined order among themselves, since color is the only sort
    // key. Observers may see such notes swap places between reruns.
    final String _sql = "SELECT * FROM note  WHERE boardid = ? AND status = 0 ORDER BY color";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The descending counterpart of getByBoardIdByColor. The highest color value comes first, and
   * ties stay unordered.
   */
  @Override
  public LiveData<List<Note>> getByBoardIdByColorD(final long id) {
    // DESC applies only to color; the status 0 and board filters are the same as in the ascending
    // version.
    final String _sql = "SELECT * FROM note  WHERE boardid = ? AND status = 0 ORDER BY color DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Lists the board's status 0 notes in ascending order of the `date` column, which the read loop
   * stores as a long.
   */
  @Override
  public LiveData<List<Note>> getByBoardIdByDate(final long id) {
    // Example: dates 300, 100 and 200 come back as 100, 200, 300. Equal dates have no defined
    // order.
    final String _sql = "SELECT * FROM note  WHERE boardid = ? AND status = 0 ORDER BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Lists the board's status 0 notes with the largest `date` first. The result changes with the
   * same table notifications as the other board views.
   */
  @Override
  public LiveData<List<Note>> getByBoardIdByDateD(final long id) {
    final String _sql = "SELECT * FROM note  WHERE boardid = ? AND status = 0 ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Sorts by the `datemod` column rather than `date`. An update that changes `datemod` reorders
   * the list on the next rerun.
   */
  @Override
  public LiveData<List<Note>> getByBoardIdByDateMod(final long id) {
    // Ascending, so the smallest `datemod` value comes first. Ties keep no defined order.
    final String _sql = "SELECT * FROM note  WHERE boardid = ? AND status = 0 ORDER BY datemod";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Descending counterpart of getByBoardIdByDateMod. The row with the largest `datemod` comes
   * first.
   */
  @Override
  public LiveData<List<Note>> getByBoardIdByDateModD(final long id) {
    // The status 0 and board filters match the ascending version; only the ORDER BY direction
    // differs.
    final String _sql = "SELECT * FROM note  WHERE boardid = ? AND status = 0 ORDER BY datemod DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a LiveData of every row with status 1 across all boards, ordered by `datemod`
   * ascending. No board filter applies here.
   */
  @Override
  public LiveData<List<Note>> getDeleted() {
    // Rows with status 0 appear only in the board views, and rows with status 1 only here. A row
    // with any other status value appears in neither.
    final String _sql = "SELECT * FROM note  WHERE status = 1 ORDER BY datemod";
    // Zero bind arguments, so the statement needs no binding before the Callable runs it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
          final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
          final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
          final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
          final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
            _item.timer = _cursor.getLong(_cursorIndexOfTimer);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPass);
            _item.pass = _tmp != 0;
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.widget = _cursor.getInt(_cursorIndexOfWidget);
            _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
            _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
            _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
            _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking read of every note on the board, whatever its status, ordered by numord. Unlike
   * getByBoardId it returns a plain List at once and does not follow later changes.
   */
  @Override
  public List<Note> getListByBoardId(final long id) {
    // No status condition, so rows with status 1 on this board are included alongside status 0
    // rows.
    final String _sql = "SELECT * FROM note WHERE boardid = ?  ORDER BY numord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The board id is bound before the assert, and the assert may throw. In that case the
    // statement taken from the pool is not released.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _item.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _item.pass = _tmp != 0;
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.widget = _cursor.getInt(_cursorIndexOfWidget);
        _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Blocking read of the board's status 0 notes ordered by numord. It matches what getByBoardId
   * would emit, but taken once on the caller's thread.
   */
  @Override
  public List<Note> getListByBoardIdNoTrash(final long id) {
    // The only difference from getListByBoardId is the status = 0 condition.
    final String _sql = "SELECT * FROM note WHERE boardid = ? AND status = 0 ORDER BY numord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _item.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _item.pass = _tmp != 0;
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.widget = _cursor.getInt(_cursorIndexOfWidget);
        _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the Note with this id, or null when no row has it.
   */
  @Override
  public Note getById(final long id) {
    final String _sql = "SELECT * FROM note WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Note _result;
      // Only the first row is read. moveToFirst returns false on an empty result, which selects
      // the null branch below.
      if(_cursor.moveToFirst()) {
        _result = new Note();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _result.color = _cursor.getInt(_cursorIndexOfColor);
        _result.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _result.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _result.pass = _tmp != 0;
        _result.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.numord = _cursor.getInt(_cursorIndexOfNumord);
        _result.widget = _cursor.getInt(_cursorIndexOfWidget);
        _result.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _result.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _result.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _result.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _result.type = _cursor.getInt(_cursorIndexOfType);
      } else {
        // Callers must handle null; an unknown id, including 0 for an unsaved Note, gives null
        // rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose `gdid` equals the given string, or null when none does. If several
   * rows share the value, only one is returned, and which one is not defined, since the query has
   * no ORDER BY.
   */
  @Override
  public Note getByGDId(final String id) {
    final String _sql = "SELECT * FROM note WHERE gdid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL. `gdid = NULL` is never true in SQL, so a null id always
    // yields null, even for rows whose `gdid` is NULL.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Note _result;
      if(_cursor.moveToFirst()) {
        _result = new Note();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _result.color = _cursor.getInt(_cursorIndexOfColor);
        _result.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _result.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _result.pass = _tmp != 0;
        _result.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.numord = _cursor.getInt(_cursorIndexOfNumord);
        _result.widget = _cursor.getInt(_cursorIndexOfWidget);
        _result.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _result.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _result.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _result.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _result.type = _cursor.getInt(_cursorIndexOfType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the notes on one board across every status. Example: a board holding two status 0 rows
   * and one status 1 row gives 3.
   */
  @Override
  public int getCount(final long boardid) {
    // COUNT(id) skips NULL ids. An aggregate without GROUP BY always returns exactly one row, so a
    // board with no notes gives a row holding 0.
    final String _sql = "SELECT COUNT(id) FROM note WHERE boardid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boardid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The count sits in column 0 of the single row. The else branch covers only an empty cursor,
      // which this aggregate query does not produce in normal use.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches the note text of every row, on all boards and in every status, and returns the
   * matches unordered. Only the `notetxt` column is searched.
   */
  @Override
  public List<Note> find(final String search) {
    // The argument is wrapped in % on both sides. Example: "ab" becomes "%ab%" and matches "cab"
    // and "abc". SQLite's LIKE ignores case for ASCII letters, and any % or _ inside the argument
    // also acts as a wildcard.
    final String _sql = "SELECT * FROM note WHERE notetxt LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null search binds NULL. The concatenation then yields NULL, LIKE never matches, and the
    // result is an empty list. An empty string instead gives "%%", which matches every row whose
    // text is not NULL.
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _item.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _item.pass = _tmp != 0;
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.widget = _cursor.getInt(_cursorIndexOfWidget);
        _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same text search as find, limited to rows with status 0. Boards are not filtered, so matches
   * from any board are returned.
   */
  @Override
  public List<Note> findNoTrash(final String search) {
    // The status test comes first in the WHERE clause, but it does not change the result; both
    // conditions must hold for a row to match.
    final String _sql = "SELECT * FROM note WHERE status = 0 AND notetxt LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _item.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _item.pass = _tmp != 0;
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.widget = _cursor.getInt(_cursorIndexOfWidget);
        _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Text search limited to one board, across all statuses. The board id is bound to placeholder 1
   * and the search text to placeholder 2.
   */
  @Override
  public List<Note> findInBoard(final long boardid, final String search) {
    final String _sql = "SELECT * FROM note WHERE boardid = ? AND notetxt LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boardid);
    // The index advances to 2 for the search text. The placeholders are numbered left to right as
    // they appear in the SQL.
    _argIndex = 2;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _item.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _item.pass = _tmp != 0;
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.widget = _cursor.getInt(_cursorIndexOfWidget);
        _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The narrowest search: one board, status 0, and a `notetxt` containing the search string. A
   * null search returns an empty list, as in find.
   */
  @Override
  public List<Note> findInBoardNoTrash(final long boardid, final String search) {
    // Three conditions, two bound arguments. The status value 0 is written into the SQL, so only
    // the board id and search text are bound.
    final String _sql = "SELECT * FROM note WHERE boardid = ? AND status = 0 AND notetxt LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boardid);
    _argIndex = 2;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _item.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _item.pass = _tmp != 0;
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.widget = _cursor.getInt(_cursorIndexOfWidget);
        _item.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _item.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _item.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _item.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose `widget` column equals the argument, or null when none does. If
   * several rows share the value, which one is returned is not defined.
   */
  @Override
  public Note getByWidget(final int widgetType) {
    // The int argument is bound with bindLong, and widen without loss.
    final String _sql = "SELECT * FROM note WHERE widget = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNotetxt = CursorUtil.getColumnIndexOrThrow(_cursor, "notetxt");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfSellist = CursorUtil.getColumnIndexOrThrow(_cursor, "sellist");
      final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "timer");
      final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBoardid = CursorUtil.getColumnIndexOrThrow(_cursor, "boardid");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfWidget = CursorUtil.getColumnIndexOrThrow(_cursor, "widget");
      final int _cursorIndexOfTimerVal = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_val");
      final int _cursorIndexOfTimerType = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_type");
      final int _cursorIndexOfTextSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "text_span");
      final int _cursorIndexOfTitleSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "title_span");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Note _result;
      // Only one row is mapped. A NULL `widget` in that row reads back as 0, unlike getNoteWidget,
      // which reports NULL as null.
      if(_cursor.moveToFirst()) {
        _result = new Note();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.notetxt = _cursor.getString(_cursorIndexOfNotetxt);
        _result.color = _cursor.getInt(_cursorIndexOfColor);
        _result.sellist = _cursor.getInt(_cursorIndexOfSellist);
        _result.timer = _cursor.getLong(_cursorIndexOfTimer);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPass);
        _result.pass = _tmp != 0;
        _result.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.boardid = _cursor.getLong(_cursorIndexOfBoardid);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.numord = _cursor.getInt(_cursorIndexOfNumord);
        _result.widget = _cursor.getInt(_cursorIndexOfWidget);
        _result.timer_val = _cursor.getInt(_cursorIndexOfTimerVal);
        _result.timer_type = _cursor.getInt(_cursorIndexOfTimerType);
        _result.text_span = _cursor.getString(_cursorIndexOfTextSpan);
        _result.title_span = _cursor.getString(_cursorIndexOfTitleSpan);
        _result.type = _cursor.getInt(_cursorIndexOfType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a LiveData holding just the `widget` value of the note with this id. It reruns on
   * every change to the `note` table, not only changes to that note.
   */
  @Override
  public LiveData<Integer> getNoteWidget(final long id) {
    // Selects a single column, so the Callable reads column 0 directly and builds no Note.
    final String _sql = "SELECT widget FROM note WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"note"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An Integer rather than an int, so the LiveData can carry null to mean no value.
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // Checked before getInt so that a NULL column is reported as null instead of the 0
            // getInt would give.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            // No row has this id, for example after delete. Observers then receive null rather
            // than a stale value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in the list queries, the statement outlives each call and goes back to the pool only
      // once the Callable is reclaimed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
