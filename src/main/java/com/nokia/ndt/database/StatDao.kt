/*
 * Room data-access interface for the stat table, built like RateDao. Inserts replace rows with the
 * same uid, and get returns a Flow of the newest row. There is also a single-row lookup by mId.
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
interface StatDao{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(value: StatEntity)

    @Query("Delete from stat where timestamp < datetime('now', '-5 minutes')")
    fun deleteOld(): Unit
    @Update
    fun update(value: StatEntity)

    @Delete
    fun delete(value: StatEntity)

    @Query("Delete from stat")
    fun deleteAll()

    @Query("SELECT * FROM stat ORDER BY timestamp DESC LIMIT 1")
    fun get(): Flow<StatEntity>

    @Query("SELECT * FROM stat WHERE mId = :messageId LIMIT 1")
    fun getDataWithMessageId(messageId: Int): StatEntity

    /**
     * Blocking query for up to 500 undelivered rows, newest first, returned as a mutable list that
     * the caller may change.
     */
    @Query("SELECT * FROM stat WHERE delivered = 0 ORDER BY timestamp DESC LIMIT 500")
    fun getUndelivered():MutableList<StatEntity>

}
