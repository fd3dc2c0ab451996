/*
 * Stores and reads WirelessEntity rows in the `wireless` table through a Room database. The
 * constructor defines the SQL and argument binding for insert, delete, update, delete-all and
 * age-based delete. The DAO methods wrap each write in a transaction, and the readers map cursor
 * columns back into WirelessEntity field by field. The wireless info field passes through a
 * Converters instance in both directions; it is fetched lazily from the database and shared by the
 * binders and the readers. Insert is a suspending call, the two Flow readers re-run their query
 * whenever the table changes, and the remaining methods block and assert that no suspending
 * transaction is active.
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

import com.nokia.ndt.data.NdtKpiWireless;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WirelessDao_Impl implements WirelessDao {
  // Owning database; every adapter, transaction and query below runs against it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WirelessEntity> __insertionAdapterOfWirelessEntity;

  private final EntityDeletionOrUpdateAdapter<WirelessEntity> __deletionAdapterOfWirelessEntity;

  private final EntityDeletionOrUpdateAdapter<WirelessEntity> __updateAdapterOfWirelessEntity;

  // Reusable statement: each acquire() in deleteAll must be paired with a release() so the
  // compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Same acquire/release pairing as the delete-all statement, used by deleteOld.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  // Null until the first __converters() call caches the database's instance; read it only through
  // that method.
  private Converters __converters;

  // Only defines the SQL text and binding of each adapter; nothing touches the table until a DAO
  // method runs.
  public WirelessDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWirelessEntity = new EntityInsertionAdapter<WirelessEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so an entity with uid 0 is inserted without an
        // explicit key, while uid 7 is written as 7. On a constraint conflict, OR REPLACE removes
        // the old row first.
        return "INSERT OR REPLACE INTO `wireless` (`uid`,`wireless`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WirelessEntity value) {
        // Argument 1 feeds nullif, so the zero-uid rule above depends on the uid being bound here.
        stmt.bindLong(1, value.getUid());
        final String _tmp;
        // The converter turns the wireless info into a string; a null result is stored as SQL NULL
        // rather than failing the bind.
        _tmp = __converters().toWirelessJson(value.getWirelessInfo());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1;
        // The boolean is stored as an integer, true as 1 and false as 0; every reader turns it
        // back with != 0.
        _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__deletionAdapterOfWirelessEntity = new EntityDeletionOrUpdateAdapter<WirelessEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the uid identifies the row; all other fields of the entity are ignored, and a uid
        // with no row deletes nothing.
        return "DELETE FROM `wireless` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WirelessEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfWirelessEntity = new EntityDeletionOrUpdateAdapter<WirelessEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and raise an error. The uid is
        // bound twice, as the new value and as the row to match.
        return "UPDATE OR ABORT `wireless` SET `uid` = ?,`wireless` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WirelessEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp;
        _tmp = __converters().toWirelessJson(value.getWirelessInfo());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1;
        _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // Because argument 6 repeats argument 1, the matched row keeps its uid and only the other
        // columns change.
        stmt.bindLong(6, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wireless";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // strftime('%s', ...) gives epoch seconds for thirty minutes ago, and multiplying by 1000
        // puts the cutoff in milliseconds. For example, now at 1,000,000 s gives 998,200 s, so
        // rows with timestamp <= 998,200,000 are removed.
        final String _query = "DELETE FROM wireless WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final WirelessEntity value, final Continuation<? super Unit> continuation) {
    // The true flag runs the callable in a transaction on Room's executor and suspends the caller
    // until it finishes, resuming with Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The commit happens only if setTransactionSuccessful is reached; an exception from insert
        // skips it, so endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWirelessEntity.insert(value);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void delete(final WirelessEntity value) {
    // Throws if this thread is inside a suspending transaction, keeping this blocking write out of
    // coroutine transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWirelessEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WirelessEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWirelessEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is returned by executeUpdateDelete but not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteOld() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOld.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOld.release(_stmt);
    }
  }

  @Override
  public Flow<WirelessEntity> get() {
    // Only the row with the latest timestamp is read; if several rows share it, the query does not
    // fix which one is returned.
    final String _sql = "SELECT * FROM wireless ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow watches the `wireless` table and re-runs call() after each change to it, emitting
    // the new result; false means no transaction is opened for the read.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"wireless"}, new Callable<WirelessEntity>() {
      @Override
      public WirelessEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfWireless = CursorUtil.getColumnIndexOrThrow(_cursor, "wireless");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final WirelessEntity _result;
          // On an empty table the Flow emits null instead of an entity.
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final NdtKpiWireless _tmpWirelessInfo;
            final String _tmp;
            // A SQL NULL column reaches the converter as a null string rather than being read with
            // getString.
            if (_cursor.isNull(_cursorIndexOfWireless)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWireless);
            }
            _tmpWirelessInfo = __converters().fromWirelessJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new WirelessEntity(_tmpUid,_tmpWirelessInfo,_tmpTimestamp,_tmpMId,_tmpDelivered);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same bound statement is reused by every re-run of the Flow, so it is released only
        // when this callable is finalized, not after each query.
        _statement.release();
      }
    });
  }

  @Override
  public WirelessEntity getDataWithMessageId(final int messageId) {
    // Only undelivered rows match, and there is no ORDER BY, so when several rows share the
    // message id, whichever row SQLite returns first is used. The result is null when nothing
    // matches.
    final String _sql = "SELECT * FROM wireless WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWireless = CursorUtil.getColumnIndexOrThrow(_cursor, "wireless");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final WirelessEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final NdtKpiWireless _tmpWirelessInfo;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWireless)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWireless);
        }
        _tmpWirelessInfo = __converters().fromWirelessJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new WirelessEntity(_tmpUid,_tmpWirelessInfo,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, in the finally block, so an exception during mapping
      // still frees both.
      _statement.release();
    }
  }

  @Override
  public List<WirelessEntity> getUndelivered() {
    // Returns undelivered rows newest first, or an empty list when there are none; it never
    // returns null.
    final String _sql = "SELECT * FROM wireless WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWireless = CursorUtil.getColumnIndexOrThrow(_cursor, "wireless");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      // Sized from the cursor's row count, so the list does not grow while rows are added.
      final List<WirelessEntity> _result = new ArrayList<WirelessEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WirelessEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final NdtKpiWireless _tmpWirelessInfo;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfWireless)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWireless);
        }
        _tmpWirelessInfo = __converters().fromWirelessJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new WirelessEntity(_tmpUid,_tmpWirelessInfo,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<List<WirelessEntity>> getWifiDataFromLastTwoMinutes() {
    // Picks the rows with the twelve highest uids, ordered by uid descending; the query applies no
    // time filter.
    final String _sql = "SELECT * FROM wireless ORDER BY uid DESC LIMIT 12";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"wireless"}, new Callable<List<WirelessEntity>>() {
      @Override
      public List<WirelessEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfWireless = CursorUtil.getColumnIndexOrThrow(_cursor, "wireless");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final List<WirelessEntity> _result = new ArrayList<WirelessEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WirelessEntity _item;
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final NdtKpiWireless _tmpWirelessInfo;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWireless)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWireless);
            }
            _tmpWirelessInfo = __converters().fromWirelessJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _item = new WirelessEntity(_tmpUid,_tmpWirelessInfo,_tmpTimestamp,_tmpMId,_tmpDelivered);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released here for the same reason as in get(): every re-run of the Flow
        // binds against it.
        _statement.release();
      }
    });
  }

  // Lists the converter classes this DAO needs, so that a Converters instance must be available
  // from the database.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(Converters.class);
  }

  // Synchronized so that concurrent callers, such as a Flow re-query and an insert, see one cached
  // instance. The cast relies on the database returning a Converters object for that class.
  private synchronized Converters __converters() {
    if(__converters == null) {
      __converters = (Converters) __db.getTypeConverter(Converters.class);
    }
    return __converters;
  }
}
