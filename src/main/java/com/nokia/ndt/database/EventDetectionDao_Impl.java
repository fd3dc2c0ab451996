/*
 * Stores event-detection records in the event_detection table and reads them back, as the
 * Room-backed implementation of EventDetectionDao. Writes go through adapters and shared
 * statements set up once in the constructor, and each write runs inside a transaction. Reads run a
 * SQL query and map each cursor row into an EventsDetectionEntity. The NdtEventDetection payload
 * is stored as text and converted on the way in and out by a Converters instance, which is fetched
 * lazily from the database and cached. Only insert suspends and only get streams a Flow; the other
 * DAO query and write methods block and reject calls made inside a suspending transaction.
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

import com.nokia.ndt.data.NdtEventDetection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every read and write shares one row layout: uid, event_detection (converted text), timestamp,
 * messageId, and delivered stored as 1 or 0. The bind order in the adapters and the column names
 * in the readers must stay in step with that layout.
 */
@SuppressWarnings("unchecked")
public final class EventDetectionDao_Impl implements EventDetectionDao {
  /**
   * The database that owns the connection, transactions and table invalidation; every adapter and
   * statement here is bound to it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventsDetectionEntity> __insertionAdapterOfEventsDetectionEntity;

  private final EntityDeletionOrUpdateAdapter<EventsDetectionEntity> __deletionAdapterOfEventsDetectionEntity;

  private final EntityDeletionOrUpdateAdapter<EventsDetectionEntity> __updateAdapterOfEventsDetectionEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  /**
   * Cached converter, null until the first conversion; read only through converters().
   */
  private Converters __converters;

  /**
   * Each adapter and shared statement only defines its SQL and how to bind an entity, so the same
   * compiled statements can be reused across calls.
   */
  public EventDetectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventsDetectionEntity = new EntityInsertionAdapter<EventsDetectionEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so an entity with uid 0 gets its key from the
        // database instead of being stored as 0. OR REPLACE means an entity whose nonzero uid
        // already exists overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `event_detection` (`uid`,`event_detection`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventsDetectionEntity value) {
        stmt.bindLong(1, value.getUid());
        // A null result from the converter is stored as SQL NULL, and the readers hand that NULL
        // back to fromEventsDetectionJson.
        final String _tmp = EventDetectionDao_Impl.this.converters().toEventsDetectionJson(value.getEventDetection());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        // Booleans are stored as integers, 1 for delivered and 0 otherwise; getDelivered and
        // getUndelivered filter on exactly those two values.
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__deletionAdapterOfEventsDetectionEntity = new EntityDeletionOrUpdateAdapter<EventsDetectionEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key only: other fields of the passed entity are ignored, and a uid
        // with no row deletes nothing.
        return "DELETE FROM `event_detection` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventsDetectionEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfEventsDetectionEntity = new EntityDeletionOrUpdateAdapter<EventsDetectionEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement inside the surrounding
        // transaction. A uid with no matching row updates nothing and raises no error.
        return "UPDATE OR ABORT `event_detection` SET `uid` = ?,`event_detection` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventsDetectionEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = EventDetectionDao_Impl.this.converters().toEventsDetectionJson(value.getEventDetection());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // The uid is bound twice: parameter 1 writes the key back to itself and parameter 6
        // selects the row, so an update never moves a row to another key.
        stmt.bindLong(6, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row; as a shared statement its compiled SQL is reused across calls.
        final String _query = "DELETE FROM event_detection";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // strftime('%s', ...) gives the Unix seconds of the moment 30 minutes before now, and
        // multiplying by 1000 compares that against timestamp, which must therefore hold epoch
        // milliseconds. Example: if now is 10,000 s, the cutoff is 8,200 s, or 8,200,000 ms, so a
        // row stamped 8,200,000 is deleted and one stamped 8,200,001 is kept.
        final String _query = "DELETE FROM event_detection WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final EventsDetectionEntity currentEvent,
      final Continuation<? super Unit> continuation) {
    // Runs the insert on Room's transaction executor and suspends the caller until it finishes;
    // the true flag marks the work as transactional.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction around the single insert means setTransactionSuccessful commits
        // it, while an exception leaves it rolled back when endTransaction runs.
        __db.beginTransaction();
        try {
          __insertionAdapterOfEventsDetectionEntity.insert(currentEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void delete(final EventsDetectionEntity eventDetection) {
    // Blocking write: the guard rejects calls made from inside a suspending Room transaction
    // before this thread-bound transaction begins.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEventsDetectionEntity.handle(eventDetection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EventsDetectionEntity eventsDetect) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEventsDetectionEntity.handle(eventsDetect);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally, so it returns to the shared statement whether the delete commits or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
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
    // Nothing is bound; the cutoff is computed by SQLite when the statement executes, so each call
    // uses the current clock.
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
  public Flow<EventsDetectionEntity> get() {
    // Latest row by timestamp. If several rows share the newest timestamp, SQL leaves unspecified
    // which one comes first.
    final String _sql = "SELECT * FROM event_detection ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the event_detection table: the query reruns and emits a new value each time a write
    // invalidates that table, and it emits null while the table is empty.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"event_detection"}, new Callable<EventsDetectionEntity>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public EventsDetectionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * fixes no order in code; a missing
          // column throws here instead of reading the wrong field.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfEventDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "event_detection");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final EventsDetectionEntity _result;
          // moveToFirst is false on an empty table, which yields null rather than an exception.
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfEventDetection)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfEventDetection);
            }
            final NdtEventDetection _tmpEventDetection;
            // Inside the anonymous Callable the outer instance is named explicitly; it reaches the
            // same cached converter as the blocking readers.
            _tmpEventDetection = EventDetectionDao_Impl.this.converters().fromEventsDetectionJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            // Any nonzero stored value reads as true.
            _tmpDelivered = _tmp_1 != 0;
            _result = new EventsDetectionEntity(_tmpUid,_tmpEventDetection,_tmpTimestamp,_tmpMId,_tmpDelivered);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public EventsDetectionEntity getLatest() {
    // Blocking counterpart of get(): the same query runs once and returns null when no rows exist.
    final String _sql = "SELECT * FROM event_detection ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking read with the same guard as the writes; it must not be called from inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfEventDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "event_detection");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final EventsDetectionEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEventDetection)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEventDetection);
        }
        final NdtEventDetection _tmpEventDetection;
        _tmpEventDetection = converters().fromEventsDetectionJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new EventsDetectionEntity(_tmpUid,_tmpEventDetection,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the Flow path, this statement is used once, so it is released right after the
      // cursor closes.
      _statement.release();
    }
  }

  @Override
  public EventsDetectionEntity getDataWithMessageId(final int msgId) {
    // Only undelivered rows match, so once update marks a row delivered, a lookup by its messageId
    // returns null. There is no ORDER BY, so if several undelivered rows share the messageId,
    // which one is returned is unspecified.
    final String _sql = "SELECT * FROM event_detection WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int message id is widened to long for binding; the single parameter is index 1.
    _statement.bindLong(_argIndex, msgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfEventDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "event_detection");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final EventsDetectionEntity _result;
      // Only the first matching row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEventDetection)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEventDetection);
        }
        final NdtEventDetection _tmpEventDetection;
        _tmpEventDetection = converters().fromEventsDetectionJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new EventsDetectionEntity(_tmpUid,_tmpEventDetection,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
  public List<EventsDetectionEntity> getUndelivered() {
    // Pending rows, newest first; an empty list, not null, is returned when nothing is pending.
    final String _sql = "SELECT * FROM event_detection WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfEventDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "event_detection");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      // The list is sized from the row count, so it need not grow while rows are added.
      final List<EventsDetectionEntity> _result = new ArrayList<EventsDetectionEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so this loop visits every row once and does
      // nothing on an empty result.
      while(_cursor.moveToNext()) {
        final EventsDetectionEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEventDetection)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEventDetection);
        }
        final NdtEventDetection _tmpEventDetection;
        _tmpEventDetection = converters().fromEventsDetectionJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new EventsDetectionEntity(_tmpUid,_tmpEventDetection,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventsDetectionEntity> getDelivered() {
    // Matches only the stored value 1, which is what the adapters write for true.
    final String _sql = "SELECT * FROM event_detection WHERE delivered = 1 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfEventDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "event_detection");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final List<EventsDetectionEntity> _result = new ArrayList<EventsDetectionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventsDetectionEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEventDetection)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEventDetection);
        }
        final NdtEventDetection _tmpEventDetection;
        _tmpEventDetection = converters().fromEventsDetectionJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new EventsDetectionEntity(_tmpUid,_tmpEventDetection,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the converter classes this DAO depends on, so the database can supply them through
   * getTypeConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList(Converters.class);
  }

  /**
   * Fetched once from the database and then cached. Synchronized so that readers and writers on
   * different threads get the same instance and the lookup runs only once.
   */
  private synchronized Converters converters() {
    if (__converters == null) {
      __converters = __db.getTypeConverter(Converters.class);
    }
    return __converters;
  }
}
