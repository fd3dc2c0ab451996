/*
 * Declares the Room queries for the deviceEntity table, with lookups by mId and cleanup split by
 * the delivered flag.
 */
package com.nokia.ndt.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceDao {
    @Insert
    suspend fun insert(value: DeviceEntity)

    @Delete
    fun delete(value: DeviceEntity)

    @Update
    fun update(value: DeviceEntity)

    @Query("Select * from deviceEntity")
    fun get(): Flow<DeviceEntity>

    @Query("Delete from deviceEntity")
    fun deleteAll()

    /**
     * IS matches like = but also pairs NULLs, and the result is null when no row has that mId.
     */
    @Query("SELECT * FROM deviceEntity WHERE mId is :messageId")
    fun getDataWithMessageId(messageId: Int): DeviceEntity?

    @Query("DELETE FROM deviceEntity where delivered = 1")
    fun deleteOld()

    /**
     * Room stores delivered as 0 or 1, so this selects exactly the rows deleteOld keeps.
     */
    @Query("SELECT * FROM deviceEntity WHERE delivered is 0")
    fun getUndelivered(): List<DeviceEntity>?
}
