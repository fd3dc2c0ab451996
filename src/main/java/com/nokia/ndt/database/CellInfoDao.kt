/*
 * Room queries over stored cell-info snapshots; Flow results re-emit when the table changes, and
 * other calls return once. Rows carry a message id and a delivered flag, so callers can find rows
 * not yet delivered and look one up by mId.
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
interface CellInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cellInfo: CellInfoEntity)

    @Update
    fun update(cellInfo: CellInfoEntity)

    @Delete
    fun delete(cellInfo: CellInfoEntity)

    @Query("DELETE FROM CellInfoEntity")
    fun deleteAll()

    @Query("SELECT * FROM CellInfoEntity WHERE uid = :id LIMIT 1")
    fun getCellInfoById(id: Int) : CellInfoEntity

    @Query("SELECT * FROM CellInfoEntity")
    fun getAllCellInfos(): Flow<List<CellInfoEntity>>

    /**
     * Room stores the Boolean as 0 or 1, so this picks rows not yet marked delivered.
     */
    @Query("SELECT * FROM CellInfoEntity WHERE delivered = 0")
    fun getUndelivered(): List<CellInfoEntity>

    @Query("SELECT * FROM CellInfoEntity WHERE mId = :messageId LIMIT 1")
    fun getDataWithMessageId(messageId: Int): CellInfoEntity

    // Keeps only the 1000 most recent rows
    @Query("DELETE FROM CellInfoEntity WHERE uid NOT IN (SELECT uid FROM CellInfoEntity ORDER BY timestamp DESC LIMIT 1000)")
    fun deleteOld()

    /**
     * Slot 0 is read as Slot1; the highest uid means the last inserted row, not the latest
     * timestamp.
     */
    @Query("SELECT * FROM CellInfoEntity WHERE slot = 0 ORDER BY uid DESC LIMIT 1")
    fun getLatestSlot1CellInfo(): Flow<CellInfoEntity>

    @Query("SELECT * FROM CellInfoEntity WHERE slot = 1 ORDER BY uid DESC LIMIT 1")
    fun getLatestSlot2CellInfo(): Flow<CellInfoEntity>

    /**
     * The cutoff is now in Unix seconds times 1000 minus 120000 ms, so timestamp must be in epoch
     * milliseconds; at 1000 s the cutoff is 880000.
     */
    @Query("SELECT * FROM CellInfoEntity WHERE timestamp >= (strftime('%s', 'now') * 1000) - 120000")
    fun getCellularDataFromLastTwoMinutes(): Flow<List<CellInfoEntity>>
}
