/*
 * Implements LogDao with Room, storing and reading LogGD rows in the loggd table. The constructor
 * builds one insertion adapter, two delete/update adapters and one shared DELETE statement, all
 * tied to the same database. Each write method runs its adapter or statement inside its own
 * transaction. Each read binds its arguments into a pooled RoomSQLiteQuery, copies every cursor
 * row field by field into a new LogGD, and closes the cursor and releases the query in finally.
 * Single-row lookups return the first matching row or null; list queries return a list that may be
 * empty.
 */
package monitor.kmv.multinotes.database.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import monitor.kmv.multinotes.database.Entity.LogGD;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDao_Impl implements LogDao {
  // Database that every statement and query here runs against; its transaction calls wrap each
  // write.
  private final RoomDatabase __db;

  // Runs the INSERT OR REPLACE used by insert; the adapter reuses the compiled statement across
  // calls.
  private final EntityInsertionAdapter<LogGD> __insertionAdapterOfLogGD;

  private final EntityDeletionOrUpdateAdapter<LogGD> __deletionAdapterOfLogGD;

  private final EntityDeletionOrUpdateAdapter<LogGD> __updateAdapterOfLogGD;

  // Reusable DELETE for clearLog; a statement taken with acquire must be handed back with release
  // after use.
  private final SharedSQLiteStatement __preparedStmtOfClearLog;

  public LogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogGD = new EntityInsertionAdapter<LogGD>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which lets the database pick the new id. A nonzero id
        // that conflicts with an existing row replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `LogGD` (`id`,`tabletype`,`objid`,`parentid`,`operation`,`date`,`gdid`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogGD value) {
        // Placeholders follow the column list above: id is 1 and gdid is 7.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.tabletype);
        stmt.bindLong(3, value.objid);
        stmt.bindLong(4, value.parentid);
        stmt.bindLong(5, value.operation);
        stmt.bindLong(6, value.date);
        // gdid is the only column here that can be null; a null string is written as SQL NULL
        // rather than passed to bindString.
        if (value.gdid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.gdid);
        }
      }
    };
    this.__deletionAdapterOfLogGD = new EntityDeletionOrUpdateAdapter<LogGD>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is matched, so the other fields of the passed LogGD play no part in
        // which row is removed.
        return "DELETE FROM `LogGD` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogGD value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfLogGD = new EntityDeletionOrUpdateAdapter<LogGD>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw instead of being ignored. If no row has the
        // given id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `LogGD` SET `id` = ?,`tabletype` = ?,`objid` = ?,`parentid` = ?,`operation` = ?,`date` = ?,`gdid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogGD value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.tabletype);
        stmt.bindLong(3, value.objid);
        stmt.bindLong(4, value.parentid);
        stmt.bindLong(5, value.operation);
        stmt.bindLong(6, value.date);
        if (value.gdid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.gdid);
        }
        // Placeholder 8 is the WHERE key. Because the same id is also bound to SET, the row keeps
        // its id and only the other six columns change.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfClearLog = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every log row is removed in one statement.
        final String _query = "DELETE FROM loggd";
        return _query;
      }
    };
  }

  @Override
  public long insert(final LogGD log) {
    // Room throws here if the call is made inside a suspending transaction, before any work
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite assigned, or the given id when a row was
      // replaced.
      final long _result = __insertionAdapterOfLogGD.insertAndReturnId(log);
      // Marking success before endTransaction commits the write. If the adapter throws, this line
      // is skipped and endTransaction rolls the change back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LogGD log) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the DELETE.
      __deletionAdapterOfLogGD.handle(log);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LogGD log) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE. A constraint failure throws, and the rollback in finally undoes
      // it.
      __updateAdapterOfLogGD.handle(log);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearLog() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and given back only after
    // endTransaction, so another caller cannot reuse it while it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearLog.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearLog.release(_stmt);
    }
  }

  @Override
  public List<LogGD> getAllbyDate() {
    // Rows come back in ascending date order. The order of rows with equal dates is not fixed by
    // this query.
    final String _sql = "SELECT * FROM loggd ORDER BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws at
      // this point rather than while reading a row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabletype = CursorUtil.getColumnIndexOrThrow(_cursor, "tabletype");
      final int _cursorIndexOfObjid = CursorUtil.getColumnIndexOrThrow(_cursor, "objid");
      final int _cursorIndexOfParentid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentid");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      // The list is sized to the row count up front. An empty table gives an empty list, not null.
      final List<LogGD> _result = new ArrayList<LogGD>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LogGD _item;
        _item = new LogGD();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.tabletype = _cursor.getInt(_cursorIndexOfTabletype);
        _item.objid = _cursor.getLong(_cursorIndexOfObjid);
        _item.parentid = _cursor.getLong(_cursorIndexOfParentid);
        _item.operation = _cursor.getInt(_cursorIndexOfOperation);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        // getString returns null for a NULL gdid, so rows stored without one keep a null field.
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LogGD> getChilds(final long id) {
    // Returns every row whose parentid equals the given id, in no set order.
    final String _sql = "SELECT * FROM loggd WHERE parentid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabletype = CursorUtil.getColumnIndexOrThrow(_cursor, "tabletype");
      final int _cursorIndexOfObjid = CursorUtil.getColumnIndexOrThrow(_cursor, "objid");
      final int _cursorIndexOfParentid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentid");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final List<LogGD> _result = new ArrayList<LogGD>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LogGD _item;
        _item = new LogGD();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.tabletype = _cursor.getInt(_cursorIndexOfTabletype);
        _item.objid = _cursor.getLong(_cursorIndexOfObjid);
        _item.parentid = _cursor.getLong(_cursorIndexOfParentid);
        _item.operation = _cursor.getInt(_cursorIndexOfOperation);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.gdid = _cursor.getString(_cursorIndexOfGdid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LogGD getById(final long id) {
    // At most the first cursor row is used; with no match the method returns null.
    final String _sql = "SELECT * FROM loggd WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabletype = CursorUtil.getColumnIndexOrThrow(_cursor, "tabletype");
      final int _cursorIndexOfObjid = CursorUtil.getColumnIndexOrThrow(_cursor, "objid");
      final int _cursorIndexOfParentid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentid");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final LogGD _result;
      if(_cursor.moveToFirst()) {
        _result = new LogGD();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.tabletype = _cursor.getInt(_cursorIndexOfTabletype);
        _result.objid = _cursor.getLong(_cursorIndexOfObjid);
        _result.parentid = _cursor.getLong(_cursorIndexOfParentid);
        _result.operation = _cursor.getInt(_cursorIndexOfOperation);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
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
  public LogGD getByObj(final int tt, final long oid) {
    // Arguments are bound in SQL order, not parameter order: oid goes to placeholder 1 (objid) and
    // tt to placeholder 2 (tabletype). If several rows match, only the first one the cursor yields
    // is returned.
    final String _sql = "SELECT * FROM loggd WHERE objid = ? AND tabletype = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, oid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabletype = CursorUtil.getColumnIndexOrThrow(_cursor, "tabletype");
      final int _cursorIndexOfObjid = CursorUtil.getColumnIndexOrThrow(_cursor, "objid");
      final int _cursorIndexOfParentid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentid");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final LogGD _result;
      if(_cursor.moveToFirst()) {
        _result = new LogGD();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.tabletype = _cursor.getInt(_cursorIndexOfTabletype);
        _result.objid = _cursor.getLong(_cursorIndexOfObjid);
        _result.parentid = _cursor.getLong(_cursorIndexOfParentid);
        _result.operation = _cursor.getInt(_cursorIndexOfOperation);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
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
  public LogGD getByGdId(final String gdid) {
    final String _sql = "SELECT * FROM loggd WHERE gdid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null gdid is bound as NULL. In SQL, gdid = NULL is never true, so that call finds no row
    // and returns null.
    if (gdid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gdid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabletype = CursorUtil.getColumnIndexOrThrow(_cursor, "tabletype");
      final int _cursorIndexOfObjid = CursorUtil.getColumnIndexOrThrow(_cursor, "objid");
      final int _cursorIndexOfParentid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentid");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final LogGD _result;
      if(_cursor.moveToFirst()) {
        _result = new LogGD();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.tabletype = _cursor.getInt(_cursorIndexOfTabletype);
        _result.objid = _cursor.getLong(_cursorIndexOfObjid);
        _result.parentid = _cursor.getLong(_cursorIndexOfParentid);
        _result.operation = _cursor.getInt(_cursorIndexOfOperation);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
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
    // COUNT(id) always yields exactly one row, so the else branch below returns 0 only if the
    // cursor is empty.
    final String _sql = "SELECT COUNT(id) FROM loggd";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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
  public LogGD getByNum(final int num) {
    // LIMIT num,1 skips num rows and returns the next one. For example, num 0 gives the first row,
    // and num equal to the row count gives no row and null. With no ORDER BY, positions follow
    // whatever order SQLite scans the table in.
    final String _sql = "SELECT * FROM loggd LIMIT ?,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, num);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabletype = CursorUtil.getColumnIndexOrThrow(_cursor, "tabletype");
      final int _cursorIndexOfObjid = CursorUtil.getColumnIndexOrThrow(_cursor, "objid");
      final int _cursorIndexOfParentid = CursorUtil.getColumnIndexOrThrow(_cursor, "parentid");
      final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfGdid = CursorUtil.getColumnIndexOrThrow(_cursor, "gdid");
      final LogGD _result;
      if(_cursor.moveToFirst()) {
        _result = new LogGD();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.tabletype = _cursor.getInt(_cursorIndexOfTabletype);
        _result.objid = _cursor.getLong(_cursorIndexOfObjid);
        _result.parentid = _cursor.getLong(_cursorIndexOfParentid);
        _result.operation = _cursor.getInt(_cursorIndexOfOperation);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.gdid = _cursor.getString(_cursorIndexOfGdid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
