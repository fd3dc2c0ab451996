/*
 * Room access for the wireless table: it inserts, updates and deletes single rows, clears the
 * table, and removes older rows by timestamp. It also streams the newest row or up to 1440 rows as
 * Flows and looks rows up by message id or undelivered state.
 */
package com.nokia.ndt.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface WirelessDao {
    @Insert
    suspend fun insert(value: WirelessEntity)

    @Update
    fun update(value: WirelessEntity)

    @Delete
    fun delete(value: WirelessEntity)

    @Query("SELECT * FROM wireless ORDER BY timestamp DESC LIMIT 1")
    fun get(): Flow<WirelessEntity>

    @Query("SELECT * FROM wireless WHERE mId =:messageId")
    fun getDataWithMessageId(messageId: Int): WirelessEntity

    /**
     * Room stores Boolean as an integer, so delivered=0 matches rows whose delivered is false,
     * oldest first.
     */
    @Query("SELECT * FROM wireless WHERE delivered=0 ORDER BY timestamp ASC")
    fun getUndelivered(): List<WirelessEntity>

    /**
     * At most 1440 rows come back, oldest timestamp first; the query limits by row count only, not
     * by time.
     */
    @Query("SELECT * FROM wireless ORDER BY timestamp ASC LIMIT 1440")
    fun getWifiDataFromLastTwoMinutes(): Flow<List<WirelessEntity>>

    @Query("DELETE FROM wireless")
    fun deleteAll()

    // Removes the oldest rows so that only the newest 1440 remain
    @Query("DELETE FROM wireless WHERE timestamp IN (SELECT timestamp FROM wireless ORDER BY timestamp LIMIT (SELECT COUNT(*) FROM wireless) - 1440)")
    fun deleteOld()
}
