/*
 * Room data-access interface for the rate table. Inserts replace any row with the same uid. Reads
 * return either Flows, which emit again whenever the table changes, or plain blocking results. The
 * delivered column picks out rows still waiting to be sent.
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
interface RateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(value: RateEntity)

    @Query("Delete from rate where timestamp < datetime('now', '-5 minutes')")
    fun deleteOld(): Unit

    @Update
    fun update(value: RateEntity)

    @Delete
    fun delete(value: RateEntity)

    @Query("Delete from rate")
    fun deleteAll()

    /**
     * Emits the row with the largest timestamp, and emits again after every change to the rate
     * table.
     */
    @Query("SELECT * FROM rate ORDER BY timestamp DESC LIMIT 1")
    fun get(): Flow<RateEntity>

    @Query("select * from rate ")
    fun getRates(): Flow<List<RateEntity>>

    @Query("SELECT * FROM rate WHERE mId = :messageId LIMIT 1")
    fun getDataWithMessageId(messageId: Int): RateEntity

    /**
     * Returns at most 500 undelivered rows, newest first, so a large backlog is read in batches.
     * The call blocks and must run off the main thread.
     */
    @Query("SELECT * FROM rate WHERE delivered = 0 ORDER BY timestamp DESC LIMIT 500")
    fun getUndelivered(): List<RateEntity>

    @Query("SELECT * FROM rate where timestamp >= datetime('now', '-2 minutes') ORDER BY timestamp DESC")
    fun getDataFromLastTwoMinutes(): Flow<List<RateEntity>>
}
