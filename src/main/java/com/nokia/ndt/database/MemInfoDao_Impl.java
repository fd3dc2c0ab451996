/*
 * Stores, reads and prunes memory-info records in the `mem_info` table through Room. Each record's
 * `NdtKpiMemInfo` payload is stored as a JSON string; the converter that turns it to and from JSON
 * is fetched from the database once and then reused. Writes use prebuilt adapters or shared
 * statements and run inside a transaction that only commits if no exception is thrown. Only
 * `insert` is a suspending call, and only `get` returns a Flow that reruns its query when the
 * table changes. The other methods block the calling thread.
 */
package com.nokia.ndt.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.nokia.ndt.data.NdtKpiMemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MemInfoDao_Impl implements MemInfoDao {
  // Database that every query, statement and transaction in this class runs against; it also
  // supplies the converter instance.
  private final RoomDatabase db;

  // Writes all five columns with INSERT OR REPLACE, so an entity whose uid matches an existing row
  // overwrites that row instead of failing.
  private final EntityInsertionAdapter<MemInfoEntity> __insertionAdapterOfMemInfoEntity;

  private final EntityDeletionOrUpdateAdapter<MemInfoEntity> __deletionAdapterOfMemInfoEntity;

  private final EntityDeletionOrUpdateAdapter<MemInfoEntity> __updateAdapterOfMemInfoEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  private Converters __converters;

  public MemInfoDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMemInfoEntity = new EntityInsertionAdapter<MemInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, leaving the choice of the stored key to the table
        // definition; any other uid is written as given.
        return "INSERT OR REPLACE INTO `mem_info` (`uid`,`mem_info`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemInfoEntity value) {
        stmt.bindLong(1, value.getUid());
        // A null JSON result is bound as SQL NULL, since bindString cannot take null.
        final String _tmp = __converters().toMemInfoJson(value.getMemInfo());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        // The boolean is stored as 1 or 0; readers map any nonzero value back to true.
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    // Matches on uid alone, so the entity's other fields play no part in which row is removed.
    this.__deletionAdapterOfMemInfoEntity = new EntityDeletionOrUpdateAdapter<MemInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `mem_info` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemInfoEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfMemInfoEntity = new EntityDeletionOrUpdateAdapter<MemInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The uid is bound twice, as the new value and as the WHERE key, so it stays unchanged. If
        // no row has that uid, nothing is written and no error is raised.
        return "UPDATE OR ABORT `mem_info` SET `uid` = ?,`mem_info` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemInfoEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toMemInfoJson(value.getMemInfo());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        stmt.bindLong(6, value.getUid());
      }
    };
    // Shared statements are compiled once and lent out through acquire and release, so calls on
    // different threads do not share one statement at the same time.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mem_info";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Timestamps are compared as epoch milliseconds, so the cutoff in seconds is multiplied by
        // 1000. With a current time of 1,700,000,000 s, the cutoff is 1,699,998,200 s, and rows
        // whose timestamp is at most 1,699,998,200,000 are deleted.
        final String _query = "DELETE FROM mem_info WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
  }

  // Suspending variant: the returned Object follows the Kotlin continuation convention. The work
  // runs on Room's transaction executor rather than on the caller's thread.
  @Override
  public Object insert(final MemInfoEntity logEntry, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfMemInfoEntity.insert(logEntry);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void delete(final MemInfoEntity logEntry) {
    // Fails fast if a suspending transaction is open on this thread, because a blocking
    // transaction here could deadlock against it.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle returns the count of affected rows, which is discarded, so deleting a missing uid
      // succeeds silently.
      __deletionAdapterOfMemInfoEntity.handle(logEntry);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final MemInfoEntity logEntry) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // UPDATE OR ABORT rolls back only this statement on a constraint conflict and throws; the
      // finally block then ends the transaction without committing.
      __updateAdapterOfMemInfoEntity.handle(logEntry);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Removes every row; the statement is released after the transaction ends so it can be handed
  // out again.
  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Same acquire, execute and release sequence as deleteAll, but it keeps rows newer than thirty
  // minutes before the database's current UTC time.
  @Override
  public void deleteOld() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOld.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteOld.release(_stmt);
    }
  }

  // The Flow emits the newest row, or null when the table is empty. It emits again each time Room
  // sees `mem_info` invalidated, including after writes that do not change the newest row.
  @Override
  public Flow<MemInfoEntity> get() {
    final String _sql = "SELECT * FROM mem_info ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The second argument false means each emission's query runs outside a transaction.
    return CoroutinesRoom.createFlow(db, false, new String[]{"mem_info"}, new Callable<MemInfoEntity>() {
      @Override
      public MemInfoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfMemInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_info");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final MemInfoEntity _result;
          // With LIMIT 1, moveToFirst either reaches the newest row or fails on an empty table,
          // which yields null.
          if (_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final String _tmpMemInfo;
            if (_cursor.isNull(_cursorIndexOfMemInfo)) {
              _tmpMemInfo = null;
            } else {
              _tmpMemInfo = _cursor.getString(_cursorIndexOfMemInfo);
            }
            final NdtKpiMemInfo _tmpMemInfo_1 = __converters().fromMemInfoJson(_tmpMemInfo);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp != 0;
            _result = new MemInfoEntity(_tmpUid,_tmpMemInfo_1,_tmpTimestamp,_tmpMId,_tmpDelivered);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is reused on every emission, so it can only be returned to Room's pool
      // once the callable itself is collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an undelivered row carrying the given message id, or null if none exists. With several
  // matches, the query has no ORDER BY, so which one comes back is not fixed.
  @Override
  public MemInfoEntity getDataWithMessageId(final int mId) {
    final String _sql = "SELECT * FROM mem_info WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMemInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_info");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final MemInfoEntity _result;
      if (_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmpMemInfo;
        if (_cursor.isNull(_cursorIndexOfMemInfo)) {
          _tmpMemInfo = null;
        } else {
          _tmpMemInfo = _cursor.getString(_cursorIndexOfMemInfo);
        }
        final NdtKpiMemInfo _tmpMemInfo_1 = __converters().fromMemInfoJson(_tmpMemInfo);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp != 0;
        _result = new MemInfoEntity(_tmpUid,_tmpMemInfo_1,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the Flow query, this statement is used once, so it is released together with the
      // cursor.
      _statement.release();
    }
  }

  // Lists all undelivered rows, newest timestamp first; an empty table or no matches gives an
  // empty list, not null.
  @Override
  public List<MemInfoEntity> getUndelivered() {
    final String _sql = "SELECT * FROM mem_info WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMemInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_info");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      // Sizing the list by the cursor's row count avoids regrowth while the loop adds one entity
      // per row.
      final List<MemInfoEntity> _result = new ArrayList<MemInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MemInfoEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmpMemInfo;
        if (_cursor.isNull(_cursorIndexOfMemInfo)) {
          _tmpMemInfo = null;
        } else {
          _tmpMemInfo = _cursor.getString(_cursorIndexOfMemInfo);
        }
        final NdtKpiMemInfo _tmpMemInfo_1 = __converters().fromMemInfoJson(_tmpMemInfo);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp != 0;
        _item = new MemInfoEntity(_tmpUid,_tmpMemInfo_1,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Names the converter classes that the database must be able to supply before this DAO can work.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(Converters.class);
  }

  // Lazily asks the database for its Converters instance on first use and caches it. The method is
  // synchronized because adapters, blocking queries and Flow callables can reach it from different
  // threads.
  private synchronized Converters __converters() {
    if (__converters == null) {
      __converters = db.getTypeConverter(Converters.class);
    }
    return __converters;
  }
}
