/*
 * Stores, updates, prunes and reads six kinds of test reports (latency detailed and summary,
 * throughput detailed and summary, DNS lookup summary, traceroute summary), each in its own SQLite
 * table with uid, report, timestamp, messageId and delivered columns, plus experimentId for
 * throughput detail. The constructor builds per-table insert and update adapters, one delete
 * adapter and prepared DELETE statements, and the public methods wrap them in transactions. Every
 * write and every read passes the report object through the lazily fetched Converters, to JSON
 * text and back. Inserts are suspend calls run through CoroutinesRoom, Flow readers re-query
 * whenever their table changes, and every other method blocks the calling thread and refuses to
 * run inside a suspending transaction. The delivered flag is what the messageId and undelivered
 * lookups filter on, and the update methods are the only place it can change.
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

import com.nokia.ndt.data.DnsLookUpSummary;
import com.nokia.ndt.data.LatencyDetailed;
import com.nokia.ndt.data.LatencySummary;
import com.nokia.ndt.data.ThroughputDetailed;
import com.nokia.ndt.data.ThroughputSummary;
import com.nokia.ndt.data.TraceRouteSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements TestReportDao on a single RoomDatabase. Every adapter, prepared statement and query
 * below is bound to that same database, so all methods share its connections, its transactions and
 * its table invalidation tracking, which is what makes the Flow readers notice writes made through
 * the other methods.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TestReportDao_Impl implements TestReportDao {
  // The database every adapter, statement and query runs against. The Flow readers also register
  // their table names with it, so writes made anywhere through this database cause them to re-run.
  private final RoomDatabase __db;

  // Insert adapters, one per table. Each pairs an INSERT OR REPLACE text with a bind method that
  // maps entity getters onto the placeholders in the same column order the text lists them.
  private final EntityInsertionAdapter<LatencyDetailedReportEntity> __insertionAdapterOfLatencyDetailedReportEntity;

  private final EntityInsertionAdapter<LatencySummaryReportEntity> __insertionAdapterOfLatencySummaryReportEntity;

  // Throughput detail is the only adapter pair with an extra experimentId column, so its
  // placeholder positions differ from the other five tables.
  private final EntityInsertionAdapter<ThroughputDetailedReportEntity> __insertionAdapterOfThroughputDetailedReportEntity;

  private final EntityInsertionAdapter<ThroughputSummaryReportEntity> __insertionAdapterOfThroughputSummaryReportEntity;

  private final EntityInsertionAdapter<DnsLookUpSummaryReportEntity> __insertionAdapterOfDnsLookUpSummaryReportEntity;

  private final EntityInsertionAdapter<TracerouteSummaryReportEntity> __insertionAdapterOfTracerouteSummaryReportEntity;

  // The only remove-by-entity adapter in this DAO, and only for latency detail; the other tables
  // lose rows solely through the age-based statements.
  private final EntityDeletionOrUpdateAdapter<LatencyDetailedReportEntity> __deletionAdapterOfLatencyDetailedReportEntity;

  // Update adapters, one per table. Each rewrites every column of the row whose uid equals the
  // entity's uid, so partial updates are not possible through them.
  private final EntityDeletionOrUpdateAdapter<LatencyDetailedReportEntity> __updateAdapterOfLatencyDetailedReportEntity;

  private final EntityDeletionOrUpdateAdapter<LatencySummaryReportEntity> __updateAdapterOfLatencySummaryReportEntity;

  private final EntityDeletionOrUpdateAdapter<ThroughputDetailedReportEntity> __updateAdapterOfThroughputDetailedReportEntity;

  private final EntityDeletionOrUpdateAdapter<ThroughputSummaryReportEntity> __updateAdapterOfThroughputSummaryReportEntity;

  private final EntityDeletionOrUpdateAdapter<DnsLookUpSummaryReportEntity> __updateAdapterOfDnsLookUpSummaryReportEntity;

  private final EntityDeletionOrUpdateAdapter<TracerouteSummaryReportEntity> __updateAdapterOfTracerouteSummaryReportEntity;

  // Wraps the statement behind deleteAll. SharedSQLiteStatement hands out one compiled statement
  // and reuses it across calls once it has been released.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Age-based pruning statements, one per table, each removing rows whose timestamp is 30 minutes
  // old or older when the statement runs.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldLatencyDetailed;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldLatencySummary;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldThroughputDetailed;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldThroughputSummary;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldDnsLookUpSummary;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldTracerouteSummary;

  // Not final because the instance is fetched from the database on first use; all reads go through
  // the synchronized __converters() getter, which fills this field once.
  private Converters __converters;

  // Only builds the adapter and statement wrappers; no SQL runs here. Each createQuery supplies
  // its SQL text when the wrapper first acquires a statement.
  public TestReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLatencyDetailedReportEntity = new EntityInsertionAdapter<LatencyDetailedReportEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds a uid of 0 as NULL instead of 0, so 0 means no key chosen yet and the
        // database assigns one; any other uid is bound as is, and OR REPLACE then removes a
        // conflicting stored row instead of failing the insert.
        return "INSERT OR REPLACE INTO `latency_detailed_report` (`uid`,`report`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      // Placeholders are filled in the order the query text lists its columns: 1 uid, 2 report
      // JSON, 3 timestamp, 4 messageId, 5 delivered. A column change must touch the text and this
      // sequence together.
      @Override
      public void bind(SupportSQLiteStatement stmt, LatencyDetailedReportEntity value) {
        stmt.bindLong(1, value.getUid());
        // The report object becomes JSON text through Converters. A null result is bound as SQL
        // NULL, because the statement's bindString does not accept a null value.
        final String _tmp = __converters().toDetailedLatencyJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        // delivered is stored as the integer 1 or 0; the readers below turn it back into a boolean
        // with != 0.
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__insertionAdapterOfLatencySummaryReportEntity = new EntityInsertionAdapter<LatencySummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        // Same five-column layout as latency detail but serialized with the summary converter;
        // insertLatencySummary calls insertAndReturnId on this adapter so the caller gets the new
        // row id back.
        return "INSERT OR REPLACE INTO `latency_summary_report` (`uid`,`report`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LatencySummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryLatencyJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__insertionAdapterOfThroughputDetailedReportEntity = new EntityInsertionAdapter<ThroughputDetailedReportEntity>(__db) {
      @Override
      public String createQuery() {
        // Six columns: experimentId sits between report and timestamp, so timestamp, messageId and
        // delivered are bound at positions 4, 5 and 6 here instead of 3, 4 and 5.
        return "INSERT OR REPLACE INTO `throughput_detailed_report` (`uid`,`report`,`experimentId`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThroughputDetailedReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toDetailedThroughputJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // A null experimentId is stored as SQL NULL. Such rows never match
        // getThroughputUplinkDetailedByExperimentId, because in SQL a comparison with NULL is
        // never true.
        if (value.getExperimentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExperimentId());
        }
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    this.__insertionAdapterOfThroughputSummaryReportEntity = new EntityInsertionAdapter<ThroughputSummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        // Same columns and key handling as the latency summary insert; only the table and the
        // converter method differ.
        return "INSERT OR REPLACE INTO `throughput_summary_report` (`uid`,`report`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThroughputSummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryThroughputJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__insertionAdapterOfDnsLookUpSummaryReportEntity = new EntityInsertionAdapter<DnsLookUpSummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        // DNS lookup summaries use the same five columns as the other summary tables, serialized
        // with toSummaryDnsLookUpJson.
        return "INSERT OR REPLACE INTO `dnslookup_summary_report` (`uid`,`report`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DnsLookUpSummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryDnsLookUpJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__insertionAdapterOfTracerouteSummaryReportEntity = new EntityInsertionAdapter<TracerouteSummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        // Traceroute summaries follow the same five-column pattern; the report goes through
        // toSummaryTracerouteJson and is read back with fromSummaryTracerouteJson.
        return "INSERT OR REPLACE INTO `traceroute_summary_report` (`uid`,`report`,`timestamp`,`messageId`,`delivered`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TracerouteSummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryTracerouteJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    // Matches on uid alone, so the other fields of the passed entity have no effect on which row
    // is removed. handle() returns a row count that delete() ignores, so deleting an entity that
    // is not stored does nothing and raises no error.
    this.__deletionAdapterOfLatencyDetailedReportEntity = new EntityDeletionOrUpdateAdapter<LatencyDetailedReportEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `latency_detailed_report` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LatencyDetailedReportEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    // UPDATE OR ABORT writes every column of the row whose uid equals the entity's uid. An entity
    // that was never stored updates zero rows, and a constraint violation aborts the statement
    // with an exception.
    this.__updateAdapterOfLatencyDetailedReportEntity = new EntityDeletionOrUpdateAdapter<LatencyDetailedReportEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `latency_detailed_report` SET `uid` = ?,`report` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LatencyDetailedReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toDetailedLatencyJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // The uid is bound twice: position 1 sets the column and position 6 selects the row. Both
        // take the same value, so a row's key cannot be changed through this adapter.
        stmt.bindLong(6, value.getUid());
      }
    };
    this.__updateAdapterOfLatencySummaryReportEntity = new EntityDeletionOrUpdateAdapter<LatencySummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `latency_summary_report` SET `uid` = ?,`report` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LatencySummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryLatencyJson(value.getReport());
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
    this.__updateAdapterOfThroughputDetailedReportEntity = new EntityDeletionOrUpdateAdapter<ThroughputDetailedReportEntity>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders because of experimentId; the WHERE uid is bound at position 7, not 6
        // as in the other update adapters.
        return "UPDATE OR ABORT `throughput_detailed_report` SET `uid` = ?,`report` = ?,`experimentId` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThroughputDetailedReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toDetailedThroughputJson(value.getReport());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // A null experimentId replaces whatever was stored with NULL; updates write the whole
        // entity and never keep old column values.
        if (value.getExperimentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExperimentId());
        }
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getMId());
        final int _tmp_1 = value.getDelivered() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getUid());
      }
    };
    this.__updateAdapterOfThroughputSummaryReportEntity = new EntityDeletionOrUpdateAdapter<ThroughputSummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `throughput_summary_report` SET `uid` = ?,`report` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThroughputSummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryThroughputJson(value.getReport());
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
    this.__updateAdapterOfDnsLookUpSummaryReportEntity = new EntityDeletionOrUpdateAdapter<DnsLookUpSummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        // DNS summary updates behave like the other summary tables: every column is rewritten for
        // the matching uid, including the delivered flag.
        return "UPDATE OR ABORT `dnslookup_summary_report` SET `uid` = ?,`report` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DnsLookUpSummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryDnsLookUpJson(value.getReport());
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
    this.__updateAdapterOfTracerouteSummaryReportEntity = new EntityDeletionOrUpdateAdapter<TracerouteSummaryReportEntity>(__db) {
      @Override
      public String createQuery() {
        // Traceroute summary updates follow the same uid-matching rule; a reader's entity can be
        // changed and passed back through update to flip delivered.
        return "UPDATE OR ABORT `traceroute_summary_report` SET `uid` = ?,`report` = ?,`timestamp` = ?,`messageId` = ?,`delivered` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TracerouteSummaryReportEntity value) {
        stmt.bindLong(1, value.getUid());
        final String _tmp = __converters().toSummaryTracerouteJson(value.getReport());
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
    // Clears only latency_detailed_report. Rows in the other five tables are not touched by
    // deleteAll and leave only through their age-based statements.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM latency_detailed_report";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldLatencyDetailed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // strftime('%s', ...) gives Unix seconds for now minus 30 minutes, and multiplying by 1000
        // compares it with timestamps in milliseconds. With now at 10,000 s the cutoff is
        // 8,200,000, so a row stamped 8,200,000 is deleted (the comparison is <=) and one stamped
        // 8,200,001 stays.
        final String _query = "DELETE FROM latency_detailed_report WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldLatencySummary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same 30-minute millisecond cutoff as latency detail. Each table is pruned only by its
        // own method, so callers must call all six to age out every table.
        final String _query = "DELETE FROM latency_summary_report WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldThroughputDetailed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Pruning throughput detail removes old samples regardless of experimentId, so an
        // experiment's list from getThroughputUplinkDetailedByExperimentId holds only samples that
        // survived the last prune.
        final String _query = "DELETE FROM throughput_detailed_report WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldThroughputSummary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM throughput_summary_report WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldDnsLookUpSummary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes DNS summaries past the cutoff whether or not they were delivered; undelivered
        // rows older than 30 minutes are lost too.
        final String _query = "DELETE FROM dnslookup_summary_report WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldTracerouteSummary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Traceroute pruning uses the identical cutoff expression, evaluated against the database
        // clock when the statement runs, not when it was prepared.
        final String _query = "DELETE FROM traceroute_summary_report WHERE timestamp <= 1000 * strftime('%s', datetime('now', '-30 minute') )";
        return _query;
      }
    };
  }

  // Suspend entry point: the Object return follows Kotlin's continuation convention, carrying
  // either Unit or a suspension marker. Passing true to CoroutinesRoom.execute asks Room to run
  // the callable as a transaction, and the explicit begin and end inside decide commit or
  // rollback.
  @Override
  public Object insertLatencyDetailed(final LatencyDetailedReportEntity value,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if insert returns normally. If conversion,
        // binding or the insert throws, endTransaction in finally rolls the write back and the
        // exception reaches the calling coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLatencyDetailedReportEntity.insert(value);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Unlike the latency detailed insert, this returns the SQLite row id of the inserted row. When
  // uid is the table's integer key that id equals the stored uid, which getLatencySummaryWithUid
  // accepts.
  @Override
  public Object insertLatencySummary(final LatencySummaryReportEntity value,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfLatencySummaryReportEntity.insertAndReturnId(value);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns Unit rather than a row id, so callers that need the stored row must find it by another
  // route, such as getThroughputDetailedWithMessageId or the experiment query.
  @Override
  public Object insertThroughputDetailed(final ThroughputDetailedReportEntity value,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfThroughputDetailedReportEntity.insert(value);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns the row id from insertAndReturnId. A replacing insert removes the conflicting row
  // first, so the id returned is that of the newly written row.
  @Override
  public Object insertThroughputSummary(final ThroughputSummaryReportEntity value,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfThroughputSummaryReportEntity.insertAndReturnId(value);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same transaction and id-returning pattern as the other summary inserts. The Flow readers on
  // dnslookup_summary_report re-query after this commits.
  @Override
  public Object insertDnsLookUpSummary(final DnsLookUpSummaryReportEntity value,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfDnsLookUpSummaryReportEntity.insertAndReturnId(value);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Traceroute summaries are inserted the same way; a failure inside rolls back and nothing is
  // seen by getTracerouteSummary.
  @Override
  public Object insertTracerouteSummary(final TracerouteSummaryReportEntity value,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfTracerouteSummaryReportEntity.insertAndReturnId(value);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Blocking call: assertNotSuspendingTransaction fails fast when invoked inside a coroutine
  // transaction, where a blocking call could deadlock against it. The delete then runs in its own
  // transaction so it commits or rolls back as one unit.
  @Override
  public void delete(final LatencyDetailedReportEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLatencyDetailedReportEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the whole latency detail row with this uid. Reading via
  // getLatencyDetailedWithMessageId, setting delivered and calling this is the path that makes the
  // row drop out of the undelivered queries.
  @Override
  public void update(final LatencyDetailedReportEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLatencyDetailedReportEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same blocking, single-transaction pattern for latency summaries; an unknown uid updates
  // nothing and no error is raised.
  @Override
  public void update(final LatencySummaryReportEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLatencySummaryReportEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Throughput detail updates also rewrite experimentId, so changing it here moves the row between
  // experiments for getThroughputUplinkDetailedByExperimentId.
  @Override
  public void update(final ThroughputDetailedReportEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfThroughputDetailedReportEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // An entity read through getThroughputSummaryWithUid or getLatestThroughputSummary can be
  // changed and written back here, since it carries its uid.
  @Override
  public void update(final ThroughputSummaryReportEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfThroughputSummaryReportEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // DNS summary update; the throughput_summary_report Flows are unaffected, only flows on
  // dnslookup_summary_report re-query.
  @Override
  public void update(final DnsLookUpSummaryReportEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDnsLookUpSummaryReportEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Traceroute summary update, matched on uid like the others; the same transaction wraps the
  // single statement.
  @Override
  public void update(final TracerouteSummaryReportEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTracerouteSummaryReportEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction and released after endTransaction in finally,
  // so it goes back to SharedSQLiteStatement for reuse even when the delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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

  // Runs the age cutoff once. executeUpdateDelete returns how many rows went, but the count is
  // dropped; with nothing old enough the transaction simply commits without changes.
  @Override
  public void deleteOldLatencyDetailed() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldLatencyDetailed.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldLatencyDetailed.release(_stmt);
    }
  }

  // Latency summary pruning; getLatencySummaryWithUid returns null afterwards for any uid whose
  // row was older than the cutoff.
  @Override
  public void deleteOldLatencySummary() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldLatencySummary.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldLatencySummary.release(_stmt);
    }
  }

  // After this commits, the getThroughputDetailed Flow re-queries, since Room's invalidation
  // tracking notices deletes on throughput_detailed_report as well as inserts.
  @Override
  public void deleteOldThroughputDetailed() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldThroughputDetailed.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldThroughputDetailed.release(_stmt);
    }
  }

  // After pruning, the throughput_summary_report Flows re-query and may shrink: the offset-1
  // reader can drop to null once fewer than two rows remain.
  @Override
  public void deleteOldThroughputSummary() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldThroughputSummary.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldThroughputSummary.release(_stmt);
    }
  }

  // DNS summary pruning; getDnsLookUpListSummary re-emits the smaller table after it commits.
  @Override
  public void deleteOldDnsLookUpSummary() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldDnsLookUpSummary.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldDnsLookUpSummary.release(_stmt);
    }
  }

  // Traceroute summary pruning; the statement is released back for reuse after endTransaction, in
  // the same order as the other prune methods.
  @Override
  public void deleteOldTracerouteSummary() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldTracerouteSummary.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldTracerouteSummary.release(_stmt);
    }
  }

  // Emits the latest latency detail row, chosen by highest uid rather than by timestamp as the
  // throughput, DNS and traceroute readers do, so a row stored with a large explicit uid wins even
  // if its timestamp is older.
  @Override
  public Flow<LatencyDetailedReportEntity> getLatencyDetailed() {
    final String _sql = "SELECT * FROM latency_detailed_report ORDER BY uid DESC LIMIT 1";
    // The query object is acquired once per Flow and reused on every re-run of call(). It is
    // released only in finalize, when the callable is collected, because releasing it after the
    // first run would break later re-runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow re-runs call() whenever latency_detailed_report changes through this database;
    // false means each run is a plain read outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"latency_detailed_report"}, new Callable<LatencyDetailedReportEntity>() {
      @Override
      public LatencyDetailedReportEntity call() throws Exception {
        // The cursor lives for a single run and is closed in finally, unlike the statement, which
        // outlives every run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name so the read does not depend on the column order SELECT *
          // returns; a missing column throws instead of yielding wrong data.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final LatencyDetailedReportEntity _result;
          // An empty table yields null, so collectors receive null until the first row exists and
          // again once every row has been deleted.
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final LatencyDetailed _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            // A NULL report column reaches the converter as null; what comes back then is decided
            // by fromDetailedLatencyJson.
            _tmpReport = __converters().fromDetailedLatencyJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            // Any nonzero stored value reads as delivered, not only the 1 the adapters write.
            _tmpDelivered = _tmp_1 != 0;
            _result = new LatencyDetailedReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query object when the callable is garbage collected; this is the only
      // release point for Flow queries.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<LatencySummaryReportEntity> getLatencySummary() {
    // Like the latency detailed Flow, the latest summary is picked by highest uid, not by
    // timestamp.
    final String _sql = "SELECT * FROM latency_summary_report ORDER BY uid DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"latency_summary_report"}, new Callable<LatencySummaryReportEntity>() {
      @Override
      public LatencySummaryReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final LatencySummaryReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final LatencySummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryLatencyJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new LatencySummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  @Override
  public Flow<ThroughputDetailedReportEntity> getThroughputDetailed() {
    // Latest detailed throughput row by timestamp across every experiment; when several rows share
    // the top timestamp, which one comes first is not defined by the query.
    final String _sql = "SELECT * FROM throughput_detailed_report ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"throughput_detailed_report"}, new Callable<ThroughputDetailedReportEntity>() {
      @Override
      public ThroughputDetailedReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfExperimentId = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final ThroughputDetailedReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final ThroughputDetailed _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromDetailedThroughputJson(_tmp);
            final String _tmpExperimentId;
            // experimentId can be SQL NULL, and it is then passed to the entity as null rather
            // than an empty string.
            if (_cursor.isNull(_cursorIndexOfExperimentId)) {
              _tmpExperimentId = null;
            } else {
              _tmpExperimentId = _cursor.getString(_cursorIndexOfExperimentId);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new ThroughputDetailedReportEntity(_tmpUid,_tmpReport,_tmpExperimentId,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  // Blocking read of every detailed throughput row for one experiment, oldest timestamp first, so
  // samples come back in time order. The statement is released in finally straight after the
  // single run, unlike the Flow readers.
  @Override
  public List<ThroughputDetailedReportEntity> getThroughputUplinkDetailedByExperimentId(
      final String id) {
    final String _sql = "SELECT * FROM throughput_detailed_report where experimentId=? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and experimentId = NULL is never true in SQL, so a null id
    // always returns an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfExperimentId = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      // The list is presized from getCount; with no matching rows the method returns an empty
      // list, never null.
      final List<ThroughputDetailedReportEntity> _result = new ArrayList<ThroughputDetailedReportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ThroughputDetailedReportEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final ThroughputDetailed _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromDetailedThroughputJson(_tmp);
        final String _tmpExperimentId;
        if (_cursor.isNull(_cursorIndexOfExperimentId)) {
          _tmpExperimentId = null;
        } else {
          _tmpExperimentId = _cursor.getString(_cursorIndexOfExperimentId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new ThroughputDetailedReportEntity(_tmpUid,_tmpReport,_tmpExperimentId,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Latest throughput summary by timestamp. getLatestThroughputSummary runs the same query once,
  // and getThroughputUploadResultSummary, using OFFSET 0, selects the same row.
  @Override
  public Flow<ThroughputSummaryReportEntity> getThroughputSummary() {
    final String _sql = "SELECT * FROM throughput_summary_report ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"throughput_summary_report"}, new Callable<ThroughputSummaryReportEntity>() {
      @Override
      public ThroughputSummaryReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final ThroughputSummaryReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final ThroughputSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            // The JSON is turned back into a ThroughputSummary on every re-run; each emission
            // therefore carries a freshly built entity.
            _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  // Latest DNS summary by timestamp; emits null while dnslookup_summary_report is empty.
  @Override
  public Flow<DnsLookUpSummaryReportEntity> getDnsLookUpSummary() {
    final String _sql = "SELECT * FROM dnslookup_summary_report ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"dnslookup_summary_report"}, new Callable<DnsLookUpSummaryReportEntity>() {
      @Override
      public DnsLookUpSummaryReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final DnsLookUpSummaryReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final DnsLookUpSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryDnsLookUpJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new DnsLookUpSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  // Latest traceroute summary by timestamp, re-queried whenever traceroute_summary_report changes.
  @Override
  public Flow<TracerouteSummaryReportEntity> getTracerouteSummary() {
    final String _sql = "SELECT * FROM traceroute_summary_report ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"traceroute_summary_report"}, new Callable<TracerouteSummaryReportEntity>() {
      @Override
      public TracerouteSummaryReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final TracerouteSummaryReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final TraceRouteSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryTracerouteJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new TracerouteSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  // Finds an undelivered latency detail row for a messageId. Once delivered is set through update,
  // the same id no longer matches and null is returned. With several undelivered rows sharing one
  // id, the query has no ORDER BY, so which one comes first is unspecified.
  @Override
  public LatencyDetailedReportEntity getLatencyDetailedWithMessageId(final int messageId) {
    final String _sql = "SELECT * FROM latency_detailed_report WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // messageId is widened from int to long for binding and compared with the column the adapters
    // filled from getMId.
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final LatencyDetailedReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final LatencyDetailed _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromDetailedLatencyJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new LatencyDetailedReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup on latency summaries: a match needs both the messageId and delivered = 0,
  // otherwise null.
  @Override
  public LatencySummaryReportEntity getLatencySummaryWithMessageId(final int messageId) {
    final String _sql = "SELECT * FROM latency_summary_report WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final LatencySummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final LatencySummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryLatencyJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new LatencySummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Throughput detail lookup by messageId ignores experimentId; an undelivered row from any
  // experiment can match.
  @Override
  public ThroughputDetailedReportEntity getThroughputDetailedWithMessageId(final int messageId) {
    final String _sql = "SELECT * FROM throughput_detailed_report WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfExperimentId = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final ThroughputDetailedReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final ThroughputDetailed _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromDetailedThroughputJson(_tmp);
        final String _tmpExperimentId;
        if (_cursor.isNull(_cursorIndexOfExperimentId)) {
          _tmpExperimentId = null;
        } else {
          _tmpExperimentId = _cursor.getString(_cursorIndexOfExperimentId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new ThroughputDetailedReportEntity(_tmpUid,_tmpReport,_tmpExperimentId,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Throughput summary lookup by messageId; delivered rows are invisible here but still returned
  // by getThroughputSummaryWithUid.
  @Override
  public ThroughputSummaryReportEntity getThroughputSummaryWithMessageId(final int messageId) {
    final String _sql = "SELECT * FROM throughput_summary_report WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final ThroughputSummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final ThroughputSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // DNS summary lookup by messageId; returns at most one entity even when more rows would match.
  @Override
  public DnsLookUpSummaryReportEntity getDnsLookUpSummaryWithMessageId(final int messageId) {
    final String _sql = "SELECT * FROM dnslookup_summary_report WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final DnsLookUpSummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final DnsLookUpSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryDnsLookUpJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new DnsLookUpSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Traceroute summary lookup by messageId under the same undelivered filter; the statement is
  // released once the single row is read.
  @Override
  public TracerouteSummaryReportEntity getTracerouteSummaryWithMessageId(final int messageId) {
    final String _sql = "SELECT * FROM traceroute_summary_report WHERE messageId = ? AND delivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final TracerouteSummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final TraceRouteSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryTracerouteJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new TracerouteSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every latency detail row still marked undelivered, newest timestamp first: rows stamped 100,
  // 300 and 200 come back as 300, 200, 100. Delivered rows are skipped regardless of age.
  @Override
  public List<LatencyDetailedReportEntity> getUndeliveredLatencyDetailed() {
    final String _sql = "SELECT * FROM latency_detailed_report WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final List<LatencyDetailedReportEntity> _result = new ArrayList<LatencyDetailedReportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LatencyDetailedReportEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final LatencyDetailed _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromDetailedLatencyJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new LatencyDetailedReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Undelivered latency summaries, newest first; rows removed by deleteOldLatencySummary are
  // absent whether they were sent or not.
  @Override
  public List<LatencySummaryReportEntity> getUndeliveredLatencySummary() {
    final String _sql = "SELECT * FROM latency_summary_report WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final List<LatencySummaryReportEntity> _result = new ArrayList<LatencySummaryReportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LatencySummaryReportEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final LatencySummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryLatencyJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new LatencySummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Undelivered throughput detail rows from all experiments, newest first, each with its
  // experimentId read back, or null.
  @Override
  public List<ThroughputDetailedReportEntity> getUndeliveredThroughputDetailed() {
    final String _sql = "SELECT * FROM throughput_detailed_report WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfExperimentId = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final List<ThroughputDetailedReportEntity> _result = new ArrayList<ThroughputDetailedReportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ThroughputDetailedReportEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final ThroughputDetailed _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromDetailedThroughputJson(_tmp);
        final String _tmpExperimentId;
        if (_cursor.isNull(_cursorIndexOfExperimentId)) {
          _tmpExperimentId = null;
        } else {
          _tmpExperimentId = _cursor.getString(_cursorIndexOfExperimentId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new ThroughputDetailedReportEntity(_tmpUid,_tmpReport,_tmpExperimentId,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Undelivered throughput summaries, newest first; an empty table or a fully delivered one gives
  // an empty list.
  @Override
  public List<ThroughputSummaryReportEntity> getUndeliveredThroughputSummary() {
    final String _sql = "SELECT * FROM throughput_summary_report WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final List<ThroughputSummaryReportEntity> _result = new ArrayList<ThroughputSummaryReportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ThroughputSummaryReportEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final ThroughputSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Undelivered DNS summaries, newest first, each report rebuilt through fromSummaryDnsLookUpJson.
  @Override
  public List<DnsLookUpSummaryReportEntity> getUndeliveredDnsLookUpSummary() {
    final String _sql = "SELECT * FROM dnslookup_summary_report WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final List<DnsLookUpSummaryReportEntity> _result = new ArrayList<DnsLookUpSummaryReportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DnsLookUpSummaryReportEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final DnsLookUpSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryDnsLookUpJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new DnsLookUpSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Undelivered traceroute summaries, newest first; the list size equals the number of rows with
  // delivered = 0.
  @Override
  public List<TracerouteSummaryReportEntity> getUndeliveredTracerouteSummary() {
    final String _sql = "SELECT * FROM traceroute_summary_report WHERE delivered = 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final List<TracerouteSummaryReportEntity> _result = new ArrayList<TracerouteSummaryReportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TracerouteSummaryReportEntity _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final TraceRouteSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryTracerouteJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _item = new TracerouteSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up by key with no delivered filter, so the row is returned whether or not it was sent;
  // null when no row has this uid, for example after pruning.
  @Override
  public LatencySummaryReportEntity getLatencySummaryWithUid(final int uid) {
    final String _sql = "SELECT * FROM latency_summary_report WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final LatencySummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final LatencySummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryLatencyJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new LatencySummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Throughput summary by uid; pairs with the row id returned by insertThroughputSummary when uid
  // is the table's integer key.
  @Override
  public ThroughputSummaryReportEntity getThroughputSummaryWithUid(final int uid) {
    final String _sql = "SELECT * FROM throughput_summary_report WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final ThroughputSummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final ThroughputSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // One-shot counterpart of getThroughputSummary: same query, run once on the calling thread,
  // returning null on an empty table.
  @Override
  public ThroughputSummaryReportEntity getLatestThroughputSummary() {
    final String _sql = "SELECT * FROM throughput_summary_report ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final ThroughputSummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final ThroughputSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // DNS summary by uid, ignoring delivered; null when the uid is absent.
  @Override
  public DnsLookUpSummaryReportEntity getDnsLookUpSummaryWithUid(final int uid) {
    final String _sql = "SELECT * FROM dnslookup_summary_report WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final DnsLookUpSummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final DnsLookUpSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryDnsLookUpJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new DnsLookUpSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Traceroute summary by uid, ignoring delivered; null when the uid is absent.
  @Override
  public TracerouteSummaryReportEntity getTracerouteSummaryWithUid(final int uid) {
    final String _sql = "SELECT * FROM traceroute_summary_report WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final TracerouteSummaryReportEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final TraceRouteSummary _tmpReport;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReport)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReport);
        }
        _tmpReport = __converters().fromSummaryTracerouteJson(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpMId;
        _tmpMId = _cursor.getInt(_cursorIndexOfMId);
        final boolean _tmpDelivered;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_1 != 0;
        _result = new TracerouteSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // OFFSET 1 skips the newest row and yields the second newest: with timestamps 500, 400 and 300
  // stored, it emits the 400 row. With fewer than two rows the Flow emits null.
  @Override
  public Flow<ThroughputSummaryReportEntity> throughputDownloadResultSummary() {
    final String _sql = "SELECT * FROM throughput_summary_report ORDER BY timestamp DESC LIMIT 1 OFFSET 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"throughput_summary_report"}, new Callable<ThroughputSummaryReportEntity>() {
      @Override
      public ThroughputSummaryReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final ThroughputSummaryReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final ThroughputSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  // Second-newest DNS summary via OFFSET 1; a table holding one row emits null even though that
  // row exists.
  @Override
  public Flow<DnsLookUpSummaryReportEntity> dnsLookUpResultSummary() {
    final String _sql = "SELECT * FROM dnslookup_summary_report ORDER BY timestamp DESC LIMIT 1 OFFSET 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"dnslookup_summary_report"}, new Callable<DnsLookUpSummaryReportEntity>() {
      @Override
      public DnsLookUpSummaryReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final DnsLookUpSummaryReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final DnsLookUpSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryDnsLookUpJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new DnsLookUpSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  // OFFSET 0 makes this the newest row, the same one getThroughputSummary emits; together with the
  // OFFSET 1 Flow it splits the two newest summaries across two Flows.
  @Override
  public Flow<ThroughputSummaryReportEntity> getThroughputUploadResultSummary() {
    final String _sql = "SELECT * FROM throughput_summary_report ORDER BY timestamp DESC LIMIT 1 OFFSET 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"throughput_summary_report"}, new Callable<ThroughputSummaryReportEntity>() {
      @Override
      public ThroughputSummaryReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final ThroughputSummaryReportEntity _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final ThroughputSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _result = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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
        _statement.release();
      }
    });
  }

  // The whole throughput summary table with no ORDER BY, so row order is whatever SQLite returns
  // and is not guaranteed; the full list is rebuilt on every change.
  @Override
  public Flow<List<ThroughputSummaryReportEntity>> getThroughputListSummary() {
    final String _sql = "SELECT * FROM throughput_summary_report";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"throughput_summary_report"}, new Callable<List<ThroughputSummaryReportEntity>>() {
      @Override
      public List<ThroughputSummaryReportEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final List<ThroughputSummaryReportEntity> _result = new ArrayList<ThroughputSummaryReportEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThroughputSummaryReportEntity _item;
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final ThroughputSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _item = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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

  // Up to the two newest rows, newest first, in one list: the same rows the offset-0 and offset-1
  // Flows give separately. The list holds 0, 1 or 2 entries depending on table size.
  @Override
  public Flow<List<ThroughputSummaryReportEntity>> getThroughputResultSummary() {
    final String _sql = "SELECT * FROM throughput_summary_report ORDER BY timestamp DESC LIMIT 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"throughput_summary_report"}, new Callable<List<ThroughputSummaryReportEntity>>() {
      @Override
      public List<ThroughputSummaryReportEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final List<ThroughputSummaryReportEntity> _result = new ArrayList<ThroughputSummaryReportEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThroughputSummaryReportEntity _item;
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final ThroughputSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryThroughputJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _item = new ThroughputSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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

  // Every DNS summary in unspecified order, re-emitted as a new list whenever
  // dnslookup_summary_report changes.
  @Override
  public Flow<List<DnsLookUpSummaryReportEntity>> getDnsLookUpListSummary() {
    final String _sql = "SELECT * FROM dnslookup_summary_report";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"dnslookup_summary_report"}, new Callable<List<DnsLookUpSummaryReportEntity>>() {
      @Override
      public List<DnsLookUpSummaryReportEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final List<DnsLookUpSummaryReportEntity> _result = new ArrayList<DnsLookUpSummaryReportEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DnsLookUpSummaryReportEntity _item;
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final DnsLookUpSummary _tmpReport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReport);
            }
            _tmpReport = __converters().fromSummaryDnsLookUpJson(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpMId;
            _tmpMId = _cursor.getInt(_cursorIndexOfMId);
            final boolean _tmpDelivered;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_1 != 0;
            _item = new DnsLookUpSummaryReportEntity(_tmpUid,_tmpReport,_tmpTimestamp,_tmpMId,_tmpDelivered);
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

  // synchronized so first calls racing from different threads, such as the write executor and Flow
  // queries, fetch and cache one instance; later calls return the cached object.
  private synchronized Converters __converters() {
    if (__converters == null) {
      __converters = __db.getTypeConverter(Converters.class);
    }
    return __converters;
  }

  // Names the single converter class this DAO needs from the database; __converters() fetches
  // exactly this class through getTypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(Converters.class);
  }
}
