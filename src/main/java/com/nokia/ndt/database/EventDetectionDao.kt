/*
 * Room data access for the event_detection table. It offers inserts, updates and deletes, reads of
 * the newest row by uid, and reads of rows split by their delivered flag, so sent rows can be
 * pruned.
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
interface EventDetectionDao {

    /**
     * A row whose key already exists is skipped silently, not replaced.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(value: EventsDetectionEntity)

    @Update
    fun update(value: EventsDetectionEntity)

    @Delete
    fun delete(value: EventsDetectionEntity)

    @Query("DELETE FROM event_detection")
    fun deleteAll()

    /**
     * The Flow emits the row with the highest uid and emits again each time the table changes.
     */
    @Query("SELECT * FROM event_detection  ORDER BY uid DESC LIMIT 1")
    fun get(): Flow<EventsDetectionEntity>

    @Query("SELECT * FROM event_detection WHERE mId == :messageId order by timestamp asc")
    fun getDataWithMessageId(messageId: Int): EventsDetectionEntity?

    @Query("SELECT * FROM event_detection WHERE delivered == 0 order by timestamp asc")
    fun getUndelivered(): MutableList<EventsDetectionEntity>

    /**
     * Rows come back oldest first by timestamp, as in getUndelivered.
     */
    @Query("SELECT * FROM event_detection WHERE delivered == 1 order by timestamp asc")
    fun getDelivered(): MutableList<EventsDetectionEntity>

    /**
     * Only rows marked delivered are removed; undelivered ones stay until they are sent.
     */
    @Query("DELETE FROM event_detection WHERE delivered == 1 ")
    fun deleteOld()

    @Query("SELECT * FROM event_detection  ORDER BY uid DESC LIMIT 1")
    fun getLatest(): EventsDetectionEntity
}
