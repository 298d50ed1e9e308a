/*
 * Implements the board DAO against a Room database. Three statement adapters are built once in the
 * constructor: one writes all eleven Board columns for insert, one writes them for update, and one
 * uses only the id for delete. Each write runs in its own transaction that commits only if the
 * adapter call returns. Reads acquire a RoomSQLiteQuery, bind any parameter from position 1, run
 * it through DBUtil.query and copy each cursor row into a new Board field by field, looking up
 * columns by name. Single-row lookups return null when nothing matches. getAll instead returns
 * LiveData that reruns its query whenever the board table is invalidated.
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

import monitor.kmv.multinotes.database.Entity.Board;

/**
 * All fields are final and set in the constructor, so each adapter is shared by every call on this
 * instance.
 */
@SuppressWarnings("unchecked")
public final class BoardDao_Impl implements BoardDao {
  /**
   * Source of every query and transaction here, and of the invalidation tracker that getAll uses.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Board> __insertionAdapterOfBoard;

  /**
   * Uses only the id of the Board passed in; the other fields are ignored for deletion.
   */
  private final EntityDeletionOrUpdateAdapter<Board> __deletionAdapterOfBoard;

  /**
   * Rewrites every column of the row whose id equals the Board's id.
   */
  private final EntityDeletionOrUpdateAdapter<Board> __updateAdapterOfBoard;

  public BoardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBoard = new EntityInsertionAdapter<Board>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL before insert. A new Board with id 0 is
        // therefore stored with a NULL id instead of 0, while a nonzero id that already exists
        // makes REPLACE drop the old row and write this one.
        return "INSERT OR REPLACE INTO `Board` (`id`,`title`,`color`,`icon`,`datemod`,`gdid`,`numord`,`colorfont`,`backpath`,`backnum`,`backcolor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Board value) {
        // Bind positions follow the column list in the query text: id is 1, title 2, through
        // backcolor 11. Adding a column means changing the text and this method together.
        stmt.bindLong(1, value.id);
        // A null string is bound through bindNull instead of being passed to bindString. The same
        // pattern is used for gdid and backpath.
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        stmt.bindLong(3, value.color);
        stmt.bindLong(4, value.icon);
        stmt.bindLong(5, value.datemod);
        if (value.gdid == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.gdid);
        }
        stmt.bindLong(7, value.numord);
        stmt.bindLong(8, value.colorfont);
        if (value.backpath == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.backpath);
        }
        stmt.bindLong(10, value.backnum);
        stmt.bindLong(11, value.backcolor);
      }
    };
    this.__deletionAdapterOfBoard = new EntityDeletionOrUpdateAdapter<Board>(__db) {
      @Override
      public String createQuery() {
        // Because only id is matched, deleting a Board whose id has no row removes nothing and
        // raises no error.
        return "DELETE FROM `Board` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Board value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfBoard = new EntityDeletionOrUpdateAdapter<Board>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw out of handle. The caller then skips
        // setTransactionSuccessful and the transaction rolls back. An id with no row simply
        // updates zero rows.
        return "UPDATE OR ABORT `Board` SET `id` = ?,`title` = ?,`color` = ?,`icon` = ?,`datemod` = ?,`gdid` = ?,`numord` = ?,`colorfont` = ?,`backpath` = ?,`backnum` = ?,`backcolor` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Board value) {
        // The id is bound twice. Position 1 sets the id column to its current value and position
        // 12 selects the row, so an update never moves a board to another id.
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        stmt.bindLong(3, value.color);
        stmt.bindLong(4, value.icon);
        stmt.bindLong(5, value.datemod);
        if (value.gdid == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.gdid);
        }
        stmt.bindLong(7, value.numord);
        stmt.bindLong(8, value.colorfont);
        if (value.backpath == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.backpath);
        }
        stmt.bindLong(10, value.backnum);
        stmt.bindLong(11, value.backcolor);
        stmt.bindLong(12, value.id);
      }
    };
  }

  @Override
  public long insert(final Board board) {
    // Throws if called inside a suspending transaction, where this blocking begin/end transaction
    // pattern is not allowed; the same check guards every direct method below.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned, for example a fresh key when id 0 was bound as NULL.
      // The success flag is set only if this line did not throw.
      long _result = __insertionAdapterOfBoard.insertAndReturnId(board);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits when the success flag was set and otherwise rolls back, so a failed insert leaves
      // the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Board board) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once for this Board, inside the transaction opened above.
      __deletionAdapterOfBoard.handle(board);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Board board) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once for this Board, inside the transaction opened above.
      __updateAdapterOfBoard.handle(board);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Board>> getAll() {
    final String _sql = "SELECT * FROM board ORDER BY numord";
    // Acquired once per getAll call and not released after each run, because the callable below
    // reruns this same statement every time the data is invalidated.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list {"board"} decides which changes trigger a rerun. false means the callable is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"board"}, false, new Callable<List<Board>>() {
      @Override
      public List<Board> call() throws Exception {
        // Runs on each refresh of the LiveData, off the caller's thread, and produces a whole new
        // list each time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looking up indices by name makes the SELECT * column order irrelevant; a column
          // missing from the table throws here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
          final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
          final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
          final int _cursorIndexOfColorfont = CursorUtil.getColumnIndexOrThrow(_cursor, "colorfont");
          final int _cursorIndexOfBackpath = CursorUtil.getColumnIndexOrThrow(_cursor, "backpath");
          final int _cursorIndexOfBacknum = CursorUtil.getColumnIndexOrThrow(_cursor, "backnum");
          final int _cursorIndexOfBackcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "backcolor");
          // Presized to the row count so the list does not grow while rows are added.
          final List<Board> _result = new ArrayList<Board>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Board _item;
            _item = new Board();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            _item.icon = _cursor.getInt(_cursorIndexOfIcon);
            _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
            _item.gdid = _cursor.getString(_cursorIndexOfGdid);
            _item.numord = _cursor.getInt(_cursorIndexOfNumord);
            _item.colorfont = _cursor.getInt(_cursorIndexOfColorfont);
            _item.backpath = _cursor.getString(_cursorIndexOfBackpath);
            _item.backnum = _cursor.getInt(_cursorIndexOfBacknum);
            _item.backcolor = _cursor.getInt(_cursorIndexOfBackcolor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement must stay usable for the next rerun.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when this callable is garbage collected, that is
        // once nothing holds the LiveData.
        _statement.release();
      }
    });
  }

  @Override
  public List<Board> getAllDirect() {
    // No ORDER BY here, unlike getAll, so rows come back in the table's scan order rather than by
    // numord.
    final String _sql = "SELECT * FROM board";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Blocks the calling thread until every row has been read into the list.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfColorfont = CursorUtil.getColumnIndexOrThrow(_cursor, "colorfont");
      final int _cursorIndexOfBackpath = CursorUtil.getColumnIndexOrThrow(_cursor, "backpath");
      final int _cursorIndexOfBacknum = CursorUtil.getColumnIndexOrThrow(_cursor, "backnum");
      final int _cursorIndexOfBackcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "backcolor");
      final List<Board> _result = new ArrayList<Board>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Board _item;
        _item = new Board();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.icon = _cursor.getInt(_cursorIndexOfIcon);
        _item.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _item.numord = _cursor.getInt(_cursorIndexOfNumord);
        _item.colorfont = _cursor.getInt(_cursorIndexOfColorfont);
        _item.backpath = _cursor.getString(_cursorIndexOfBackpath);
        _item.backnum = _cursor.getInt(_cursorIndexOfBacknum);
        _item.backcolor = _cursor.getInt(_cursorIndexOfBackcolor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the read so Room can reuse it; it must not be touched after this
      // call.
      _statement.release();
    }
  }

  @Override
  public Board getById(final long id) {
    final String _sql = "SELECT * FROM board WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQL parameters are numbered from 1.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfColorfont = CursorUtil.getColumnIndexOrThrow(_cursor, "colorfont");
      final int _cursorIndexOfBackpath = CursorUtil.getColumnIndexOrThrow(_cursor, "backpath");
      final int _cursorIndexOfBacknum = CursorUtil.getColumnIndexOrThrow(_cursor, "backnum");
      final int _cursorIndexOfBackcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "backcolor");
      final Board _result;
      // moveToFirst is false for an empty result, which gives a null return rather than an
      // exception, so callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new Board();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.color = _cursor.getInt(_cursorIndexOfColor);
        _result.icon = _cursor.getInt(_cursorIndexOfIcon);
        _result.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.numord = _cursor.getInt(_cursorIndexOfNumord);
        _result.colorfont = _cursor.getInt(_cursorIndexOfColorfont);
        _result.backpath = _cursor.getString(_cursorIndexOfBackpath);
        _result.backnum = _cursor.getInt(_cursorIndexOfBacknum);
        _result.backcolor = _cursor.getInt(_cursorIndexOfBackcolor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Board getByGDId(final String gdid) {
    final String _sql = "SELECT * FROM board WHERE gdid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // gdid = NULL is never true in SQL. A null argument therefore returns null, not a board whose
    // gdid is empty.
    if (gdid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gdid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfColorfont = CursorUtil.getColumnIndexOrThrow(_cursor, "colorfont");
      final int _cursorIndexOfBackpath = CursorUtil.getColumnIndexOrThrow(_cursor, "backpath");
      final int _cursorIndexOfBacknum = CursorUtil.getColumnIndexOrThrow(_cursor, "backnum");
      final int _cursorIndexOfBackcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "backcolor");
      final Board _result;
      // If several boards share a gdid, only the first row returned is used. Which row that is is
      // not fixed, because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new Board();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.color = _cursor.getInt(_cursorIndexOfColor);
        _result.icon = _cursor.getInt(_cursorIndexOfIcon);
        _result.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.numord = _cursor.getInt(_cursorIndexOfNumord);
        _result.colorfont = _cursor.getInt(_cursorIndexOfColorfont);
        _result.backpath = _cursor.getString(_cursorIndexOfBackpath);
        _result.backnum = _cursor.getInt(_cursorIndexOfBacknum);
        _result.backcolor = _cursor.getInt(_cursorIndexOfBackcolor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Board getByNumOrd(final int numOrd) {
    final String _sql = "SELECT * FROM board WHERE numord = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // numOrd is widened to long for binding; the comparison is numeric.
    _statement.bindLong(_argIndex, numOrd);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfColorfont = CursorUtil.getColumnIndexOrThrow(_cursor, "colorfont");
      final int _cursorIndexOfBackpath = CursorUtil.getColumnIndexOrThrow(_cursor, "backpath");
      final int _cursorIndexOfBacknum = CursorUtil.getColumnIndexOrThrow(_cursor, "backnum");
      final int _cursorIndexOfBackcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "backcolor");
      final Board _result;
      // As with gdid, a duplicated numord yields just one board, and which one is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new Board();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.color = _cursor.getInt(_cursorIndexOfColor);
        _result.icon = _cursor.getInt(_cursorIndexOfIcon);
        _result.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.numord = _cursor.getInt(_cursorIndexOfNumord);
        _result.colorfont = _cursor.getInt(_cursorIndexOfColorfont);
        _result.backpath = _cursor.getString(_cursorIndexOfBackpath);
        _result.backnum = _cursor.getInt(_cursorIndexOfBacknum);
        _result.backcolor = _cursor.getInt(_cursorIndexOfBackcolor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    // COUNT(id) counts rows whose id is not NULL.
    final String _sql = "SELECT COUNT(id) FROM board";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY always yields one row, giving 0 for an empty table, so the
      // else branch only guards against an empty cursor.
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

  @Override
  public Board getByNum(final int num) {
    // LIMIT ?,1 skips num rows and returns the next one. With three boards, num 0 gives the first
    // row, 2 the last and 3 nothing.
    final String _sql = "SELECT * FROM board LIMIT ?,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Without ORDER BY the offset follows scan order, not numord, so getByNum(k) and element k of
    // getAll can be different boards.
    _statement.bindLong(_argIndex, num);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDatemod = CursorUtil.getColumnIndexOrThrow(_cursor, "datemod");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final int _cursorIndexOfNumord = CursorUtil.getColumnIndexOrThrow(_cursor, "numord");
      final int _cursorIndexOfColorfont = CursorUtil.getColumnIndexOrThrow(_cursor, "colorfont");
      final int _cursorIndexOfBackpath = CursorUtil.getColumnIndexOrThrow(_cursor, "backpath");
      final int _cursorIndexOfBacknum = CursorUtil.getColumnIndexOrThrow(_cursor, "backnum");
      final int _cursorIndexOfBackcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "backcolor");
      final Board _result;
      // An offset at or past getCount() gives an empty cursor and a null Board; SQLite treats a
      // negative offset as 0.
      if(_cursor.moveToFirst()) {
        _result = new Board();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.color = _cursor.getInt(_cursorIndexOfColor);
        _result.icon = _cursor.getInt(_cursorIndexOfIcon);
        _result.datemod = _cursor.getLong(_cursorIndexOfDatemod);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.numord = _cursor.getInt(_cursorIndexOfNumord);
        _result.colorfont = _cursor.getInt(_cursorIndexOfColorfont);
        _result.backpath = _cursor.getString(_cursorIndexOfBackpath);
        _result.backnum = _cursor.getInt(_cursorIndexOfBacknum);
        _result.backcolor = _cursor.getInt(_cursorIndexOfBackcolor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if mapping threw, so neither leaks on
      // error.
      _cursor.close();
      _statement.release();
    }
  }
}
