/*
 * Stores and reads six kinds of test-report rows (latency detailed and summary, throughput
 * detailed and summary, DNS lookup summary, traceroute summary) through one DAO taken from the
 * shared NdtDatabase instance. Writes are suspend functions moved onto Dispatchers.IO, and each
 * insert first runs the matching deleteOld query before adding the new row. Reads come in two
 * shapes: Flow-returning queries that hand back the DAO's flow unchanged, and plain functions
 * returning lists or single entities that run on the calling thread. The repository keeps no state
 * besides the DAO reference.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class TestReportRepository(application: Application) {
    /**
     * Assigned once in the init block; nothing here reassigns it despite being a var.
     */
    private var dao: TestReportDao
    private val database = NdtDatabase.getInstance(application)

    /**
     * Property initializers and init blocks run in source order, so this block must stay below the
     * database property; placed above it, database would still be unset when testReportDao() is
     * called.
     */
    init {
        dao = database.testReportDao()
    }
    /**
     * The delete runs before the insert, so whatever deleteOldLatencyDetailed matches cannot
     * include the new row. The pair is not wrapped in a transaction here, so if the insert throws,
     * the delete has already taken effect. withContext returns the DAO insert's own result. The
     * other five insert functions follow this same pattern.
     */
    suspend fun insertLatencyDetailed(value: LatencyDetailedReportEntity) = withContext(Dispatchers.IO) {
        dao.deleteOldLatencyDetailed()
        dao.insertLatencyDetailed(value)
    }

    suspend fun insertLatencySummary(value: LatencySummaryReportEntity) = withContext(Dispatchers.IO) {
         dao.deleteOldLatencySummary()
         dao.insertLatencySummary(value)
    }

    suspend fun insertThroughputDetailed(value: ThroughputDetailedReportEntity) = withContext(Dispatchers.IO) {
        dao.deleteOldThroughputDetailed()
        dao.insertThroughputDetailed(value)
    }

    suspend fun insertThroughputSummary(value: ThroughputSummaryReportEntity) = withContext(Dispatchers.IO) {
        dao.deleteOldThroughputSummary()
        dao.insertThroughputSummary(value)
    }

    suspend fun insertDnsLookUpSummary(value: DnsLookUpSummaryReportEntity) = withContext(Dispatchers.IO) {
        dao.deleteOldDnsLookUpSummary()
        dao.insertDnsLookUpSummary(value)
    }

    suspend fun insertTracerouteSummary(value: TracerouteSummaryReportEntity) = withContext(Dispatchers.IO) {
        dao.deleteOldTracerouteSummary()
        dao.insertTracerouteSummary(value)
    }

    /**
     * Each update overload hands its entity to the DAO overload for the same type on the IO
     * dispatcher; which row changes is decided by the DAO.
     */
    suspend fun update(value: LatencyDetailedReportEntity) = withContext(Dispatchers.IO){
        dao.update(value)
    }

    suspend fun update(value: LatencySummaryReportEntity) = withContext(Dispatchers.IO){
        dao.update(value)
    }

    suspend fun update(value: ThroughputDetailedReportEntity) = withContext(Dispatchers.IO){
        dao.update(value)
    }

    suspend fun update(value: ThroughputSummaryReportEntity) = withContext(Dispatchers.IO){
        dao.update(value)
    }

    suspend fun update(value: DnsLookUpSummaryReportEntity) = withContext(Dispatchers.IO){
        dao.update(value)
    }

    suspend fun update(value: TracerouteSummaryReportEntity) = withContext(Dispatchers.IO){
        dao.update(value)
    }

    /**
     * Only the latency detailed type has a single-row delete in this repository.
     */
    suspend fun delete(value: LatencyDetailedReportEntity) = withContext(Dispatchers.IO){
        dao.delete(value)
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO){
        dao.deleteAll()
    }

    /**
     * Runs deleteAll and then the six per-type deleteOld queries one after another, each as a
     * separate call, so a failure part way leaves the earlier deletions in place.
     */
    suspend fun deleteAllTest() = withContext(Dispatchers.IO){
        dao.deleteAll()
        dao.deleteOldLatencyDetailed()
        dao.deleteOldLatencySummary()
        dao.deleteOldThroughputDetailed()
        dao.deleteOldThroughputSummary()
        dao.deleteOldTracerouteSummary()
        dao.deleteOldDnsLookUpSummary()
    }

    /**
     * Flow getters are neither suspend nor switched to another dispatcher; the returned flow is
     * the DAO's own and runs nothing until collected.
     */
    fun getThroughputListSummary(): Flow<List<ThroughputSummaryReportEntity>> {
        return dao.getThroughputListSummary()
    }

    fun getThroughputResultSummary(): Flow<List<ThroughputSummaryReportEntity>> {
        return dao.getThroughputResultSummary()
    }

    fun getDnsLookUpListSummary(): Flow<List<DnsLookUpSummaryReportEntity>> {
        return dao.getDnsLookUpListSummary()
    }

    fun getLatencyDetailed(): Flow<LatencyDetailedReportEntity> {
        return dao.getLatencyDetailed()
    }

    fun getLatencySummary(): Flow<LatencySummaryReportEntity> {
        return dao.getLatencySummary()
    }

    /**
     * This and every other function returning a plain list or entity calls the DAO directly on the
     * caller's thread, so a caller on the main thread blocks until the query returns.
     */
    fun getThroughputUplinkDetailedByExperimentId(experimentId:String): List<ThroughputDetailedReportEntity> {
        return dao.getThroughputUplinkDetailedByExperimentId(experimentId)
    }

    fun getThroughputDetailed(): Flow<ThroughputDetailedReportEntity> {
        return dao.getThroughputDetailed()
    }
    fun getThroughputSummary(): Flow<ThroughputSummaryReportEntity> {
        return dao.getThroughputSummary()
    }

    fun getDnsLookUpSummary(): Flow<DnsLookUpSummaryReportEntity> {
        return dao.getDnsLookUpSummary()
    }

    fun getTracerouteSummary():Flow<TracerouteSummaryReportEntity>{
        return dao.getTracerouteSummary()
    }

    fun throughputDownloadResultSummary(): Flow<ThroughputSummaryReportEntity>{
        return dao.throughputDownloadResultSummary()
    }

    /**
     * Named for download but delegates to dao.dnsLookUpResultSummary, so the flow carries whatever
     * that query selects.
     */
    fun dnsLookUpDownloadResultSummary(): Flow<DnsLookUpSummaryReportEntity>{
        return dao.dnsLookUpResultSummary()
    }

    fun throughputUploadResultSummary(): Flow<ThroughputSummaryReportEntity>{
        return dao.getThroughputUploadResultSummary()
    }

    /**
     * The return type is non-null, so it promises a row for any messageId; behaviour for an id
     * with no row rests on the DAO.
     */
    fun getLatencyDetailedWithMessageId(messageId:Int): LatencyDetailedReportEntity {
        return dao.getLatencyDetailedWithMessageId(messageId)
    }

    fun getLatencySummaryWithMessageId(messageId:Int): LatencySummaryReportEntity {
        return dao.getLatencySummaryWithMessageId(messageId)
    }

    fun getThroughputDetailedWithMessageId(messageId:Int): ThroughputDetailedReportEntity {
        return dao.getThroughputDetailedWithMessageId(messageId)
    }

    fun getThroughputSummaryWithMessageId(messageId:Int): ThroughputSummaryReportEntity {
        return dao.getThroughputSummaryWithMessageId(messageId)
    }

    /**
     * The only single-row getter here with a nullable return, so callers must handle a null
     * result.
     */
    fun getLatestThroughputSummary(): ThroughputSummaryReportEntity? {
        return dao.getLatestThroughputSummary()
    }

    fun getDnsLookUpSummaryWithMessageId(messageId:Int): DnsLookUpSummaryReportEntity {
        return dao.getDnsLookUpSummaryWithMessageId(messageId)
    }

    fun getTracerouteSummaryWithMessageId(messageId:Int): TracerouteSummaryReportEntity {
        return dao.getTracerouteSummaryWithMessageId(messageId)
    }

    /**
     * Each getUndelivered function returns the DAO's list as is; an empty list means the query
     * matched no rows.
     */
    fun getUndeliveredLatencyDetailed(): List<LatencyDetailedReportEntity> {
        return dao.getUndeliveredLatencyDetailed()
    }

    fun getUndeliveredLatencySummary(): List<LatencySummaryReportEntity> {
        return dao.getUndeliveredLatencySummary()
    }

    fun getUndeliveredThroughputDetailed(): List<ThroughputDetailedReportEntity> {
        return dao.getUndeliveredThroughputDetailed()
    }

    fun getUndeliveredThroughputSummary(): List<ThroughputSummaryReportEntity> {
        return dao.getUndeliveredThroughputSummary()
    }

    fun getUndeliveredDnsLookUpSummary(): List<DnsLookUpSummaryReportEntity> {
        return dao.getUndeliveredDnsLookUpSummary()
    }

    fun getUndeliveredTracerouteSummary(): List<TracerouteSummaryReportEntity> {
        return dao.getUndeliveredTracerouteSummary()
    }

    /**
     * Looks rows up by uid instead of messageId; like the messageId getters it blocks the caller
     * and declares a non-null result.
     */
    fun getLatencySummaryWithUid(uid:Int): LatencySummaryReportEntity {
        return dao.getLatencySummaryWithUid(uid)
    }

    fun getThroughputSummaryWithUid(uid:Int): ThroughputSummaryReportEntity {
        return dao.getThroughputSummaryWithUid(uid)
    }

    fun getDnsLookUpSummaryWithUid(uid:Int): DnsLookUpSummaryReportEntity {
        return dao.getDnsLookUpSummaryWithUid(uid)
    }

    fun getTracerouteSummaryWithUid(uid:Int): TracerouteSummaryReportEntity {
        return dao.getTracerouteSummaryWithUid(uid)
    }
}
