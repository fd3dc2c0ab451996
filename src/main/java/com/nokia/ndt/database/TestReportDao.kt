/*
 * Declares the Room queries behind the test reports: inserts that replace on conflict, updates per
 * entity type, newest-first reads as Flows, lookups by uid or message id, lists of undelivered
 * rows and table-wide deletes. Flow reads re-emit when their table changes. Plain non-suspend
 * reads and writes run synchronously, and Room rejects them on the main thread unless the database
 * allows it.
 */
package com.nokia.ndt.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TestReportDao {
    /**
     * REPLACE means a row whose primary key already exists is removed and the new one written in
     * its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThroughputDetailed(value: ThroughputDetailedReportEntity)

    /**
     * Matches the stored row by primary key; if no row has that key, nothing changes.
     */
    @Update
    fun update(value: ThroughputDetailedReportEntity)

    /**
     * The returned Long is the row id SQLite assigns to the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThroughputSummary(value: ThroughputSummaryReportEntity): Long

    @Update
    fun update(value: ThroughputSummaryReportEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLatencyDetailed(value: LatencyDetailedReportEntity)

    @Update
    fun update(value: LatencyDetailedReportEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLatencySummary(value: LatencySummaryReportEntity): Long

    @Update
    fun update(value: LatencySummaryReportEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDnsLookUpSummary(value: DnsLookUpSummaryReportEntity): Long

    @Update
    fun update(value: DnsLookUpSummaryReportEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTracerouteSummary(value: TracerouteSummaryReportEntity): Long

    @Update
    fun update(value: TracerouteSummaryReportEntity)

    /**
     * Deletes the row whose primary key equals value's.
     */
    @Delete
    fun delete(value: LatencyDetailedReportEntity)

    /**
     * Room maps a single-entity return type to the first row of the result, so of the up to ten
     * rows ordered newest first this emits only the newest.
     */
    @Query("select * from LatencyDetailed ORDER BY timeStamp DESC LIMIT 10")
    fun getLatencyDetailed(): Flow<LatencyDetailedReportEntity>

    /**
     * Single-entity Flow, so despite LIMIT 10 only the newest row by timeStamp is emitted.
     */
    @Query("select * from Latency ORDER BY timeStamp DESC LIMIT 10")
    fun getLatencySummary(): Flow<LatencySummaryReportEntity>

    @Query("select * from DnsLookup ORDER BY timeStamp DESC LIMIT 10")
    fun getDnsLookUpSummary(): Flow<DnsLookUpSummaryReportEntity>

    @Query("select * from Traceroute ORDER BY timeStamp DESC LIMIT 10")
    fun getTracerouteSummary(): Flow<TracerouteSummaryReportEntity>

    /**
     * LIMIT 1 with descending timestamp yields the most recent detailed throughput row.
     */
    @Query("SELECT * FROM throughput_detailed_report ORDER BY timestamp DESC LIMIT 1")
    fun getThroughputDetailed(): Flow<ThroughputDetailedReportEntity>

    /**
     * No ORDER BY, so SQL leaves the order of this list unspecified.
     */
    @Query("SELECT * FROM dnslookup_summary_report")
    fun getDnsLookUpListSummary(): Flow<List<DnsLookUpSummaryReportEntity>>

    /**
     * As with the other single-entity Flows, only the first of the ten ordered rows reaches the
     * collector.
     */
    @Query("select * from Throughput ORDER BY timeStamp DESC LIMIT 10")
    fun getThroughputSummary(): Flow<ThroughputSummaryReportEntity>

    /**
     * Non-Flow, non-suspend read: runs once on the calling thread and returns the newest row.
     */
    @Query("select * from Throughput order by timeStamp DESC LIMIT 1")
    fun getLatestThroughputSummary(): ThroughputSummaryReportEntity

    @Query("select * from Throughput order by timeStamp DESC LIMIT 1")
    fun getThroughputUploadResultSummary(): Flow<ThroughputSummaryReportEntity>

    /**
     * Returns up to ten rows newest first as a list that is re-emitted on table changes;
     * getThroughputListSummary runs the same query.
     */
    @Query("select * from Throughput order by timeStamp DESC LIMIT 10")
    fun getThroughputResultSummary(): Flow<List<ThroughputSummaryReportEntity>>

    @Query("select * from Throughput order by timeStamp DESC LIMIT 10")
    fun getThroughputListSummary(): Flow<List<ThroughputSummaryReportEntity>>

    @Query("select * from Throughput order by timeStamp DESC LIMIT 1")
    fun throughputDownloadResultSummary(): Flow<ThroughputSummaryReportEntity>

    @Query("select * from DnsLookup ORDER BY timeStamp DESC LIMIT 10")
    fun dnsLookUpResultSummary(): Flow<DnsLookUpSummaryReportEntity>

    /**
     * Filters on the uid column, using the value passed as messageId.
     */
    @Query("select * from LatencyDetailed where uid  = :messageId")
    fun getLatencyDetailedWithMessageId(messageId: Int): LatencyDetailedReportEntity

    /**
     * Rows of one experiment whose direction is UPLINK, ordered oldest first by timestamp, read
     * once into a new list.
     */
    @Query("select * from ThroughputDetailed where experiment_id = :id and direction==\"UPLINK\" order by timestamp asc")
    fun getThroughputUplinkDetailedByExperimentId(id: String): MutableList<ThroughputDetailedReportEntity>

    @Query("select * from Latency where uid= :uid")
    fun getLatencySummaryWithUid(uid: Int): LatencySummaryReportEntity

    /**
     * Filters on the uidmsg column, unlike the WithUid variant, which filters on uid.
     */
    @Query("select * from Latency where uidmsg = :messageId")
    fun getLatencySummaryWithMessageId(messageId: Int): LatencySummaryReportEntity

    @Query("select * from DnsLookup where uid = :uid")
    fun getDnsLookUpSummaryWithUid(uid: Int): DnsLookUpSummaryReportEntity

    @Query("select * from DnsLookup where uidmsg =:messageId")
    fun getDnsLookUpSummaryWithMessageId(messageId: Int): DnsLookUpSummaryReportEntity

    @Query("select * from Traceroute where uid = :uid")
    fun getTracerouteSummaryWithUid(uid: Int): TracerouteSummaryReportEntity

    @Query("select * from Traceroute where uidmsg=:messageId")
    fun getTracerouteSummaryWithMessageId(messageId: Int): TracerouteSummaryReportEntity

    @Query("select * from Throughput where uid = :uid")
    fun getThroughputSummaryWithUid(uid: Int): ThroughputSummaryReportEntity

    @Query("select * from Throughput where uidmsg = :messageId")
    fun getThroughputSummaryWithMessageId(messageId: Int): ThroughputSummaryReportEntity

    @Query("select * from ThroughputDetailed where uidmsg = :messageId")
    fun getThroughputDetailedWithMessageId(messageId: Int): ThroughputDetailedReportEntity

    /**
     * Room stores Boolean as 0 or 1, so delivered = 0 selects rows not yet delivered; only this
     * undelivered query sorts, oldest first.
     */
    @Query("select * from LatencyDetailed where delivered = 0 order by timeStamp ASC")
    fun getUndeliveredLatencyDetailed(): MutableList<LatencyDetailedReportEntity>

    @Query("select * from Latency WHERE delivered = 0")
    fun getUndeliveredLatencySummary(): MutableList<LatencySummaryReportEntity>

    @Query("select * from Throughput where delivered =0")
    fun getUndeliveredThroughputSummary(): MutableList<ThroughputSummaryReportEntity>


    @Query("select * from ThroughputDetailed where delivered = 0")
    fun getUndeliveredThroughputDetailed(): MutableList<ThroughputDetailedReportEntity>

    @Query("select * from Traceroute where delivered =0")
    fun getUndeliveredTracerouteSummary(): MutableList<TracerouteSummaryReportEntity>

    @Query("select * from DnsLookup where delivered =0")
    fun getUndeliveredDnsLookUpSummary(): MutableList<DnsLookUpSummaryReportEntity>

    /**
     * Each deleteOld query has no WHERE clause and removes every row of its table, not just older
     * ones.
     */
    @Query("delete from Latency")
    fun deleteOldLatencySummary()

    @Query("delete from LatencyDetailed")
    fun deleteOldLatencyDetailed()

    @Query("delete from Throughput")
    fun deleteOldThroughputSummary()

    @Query("delete from DnsLookup")
    fun deleteOldDnsLookUpSummary()

    @Query("delete from Traceroute")
    fun deleteOldTracerouteSummary()

    @Query("delete from ThroughputDetailed ")
    fun deleteOldThroughputDetailed()

    /**
     * Clears only the LatencyDetailed table; the other report tables keep their rows.
     */
    @Query("delete from LatencyDetailed")
    fun deleteAll()

}
