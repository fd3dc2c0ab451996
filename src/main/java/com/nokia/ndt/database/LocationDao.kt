/*
 * Room data access for location_table. It offers inserts, updates and deletes, an observable
 * newest location, a time-window query, and reads and pruning keyed on the delivered flag.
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
interface LocationDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(location: LocationEntity)

    @Update
    fun update(location: LocationEntity)

    @Delete
    fun delete(location: LocationEntity)

    /**
     * The newest row is chosen by timestamp, not by key, and the Flow emits again each time the
     * table changes.
     */
    @Query("SELECT * FROM  location_table ORDER BY timestamp DESC LIMIT 1")
    fun getCurrentLocation(): Flow<LocationEntity>

    /**
     * The return type is non-null, so callers get no null to test when no row matches.
     */
    @Query("SELECT * FROM location_table WHERE mId == :messageId order by timestamp asc")
    fun getDataWithMessageId(messageId: Int): LocationEntity

    /**
     * strftime('%s', ...) gives Unix seconds, so timestamps must be stored in seconds; at now =
     * 1,000,000 the window keeps 999,700 < timestamp < 1,000,300.
     */
    @Query("SELECT * FROM location_table WHERE timestamp > strftime('%s', 'now', '-5 minutes') AND timestamp < strftime('%s', 'now', '+5 minutes')")
    fun getDataFromLastTwoMinutes(): Flow<List<LocationEntity>>

    @Query("DELETE FROM location_table")
    fun deleteAll()

    @Query("SELECT * FROM location_table WHERE delivered == 0 order by timestamp asc")
    fun getUndelivered(): List<LocationEntity>

    /**
     * Only delivered rows are removed; undelivered ones stay until they are sent.
     */
    @Query("DELETE FROM location_table WHERE delivered == 1 ")
    fun deleteOld()
}
