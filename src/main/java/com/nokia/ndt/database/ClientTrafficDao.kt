/*
 * Room queries for client traffic rows, following the cell-info pattern of a delivered flag, an
 * mId lookup and a 1000-row trim. Plain @Insert uses Room's default abort on conflict, unlike the
 * cell-info REPLACE.
 */
package com.nokia.ndt.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ClientTrafficDao {

    @Insert
    suspend fun insert(value: ClientTrafficEntity)

    @Update
    fun update(value: ClientTrafficEntity)

    @Delete
    fun delete(value: ClientTrafficEntity)

    @Query("DELETE FROM ClientTrafficEntity")
    fun deleteAll()

    /**
     * Emits only the row with the latest timestamp, and emits again on each table change.
     */
    @Query("SELECT * FROM ClientTrafficEntity order by timestamp DESC LIMIT 1")
    fun get(): Flow<ClientTrafficEntity>

    @Query("SELECT * FROM ClientTrafficEntity WHERE delivered = 0")
    fun getUndelivered(): List<ClientTrafficEntity>

    @Query("SELECT * FROM ClientTrafficEntity WHERE mId = :messageId LIMIT 1")
    fun getDataWithMessageId(messageId: Int): ClientTrafficEntity

    // Keeps only the 1000 most recent rows
    @Query("DELETE FROM ClientTrafficEntity WHERE uid NOT IN (SELECT uid FROM ClientTrafficEntity ORDER BY timestamp DESC LIMIT 1000)")
    fun deleteOld()
}
