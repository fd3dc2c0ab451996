/*
 * Declares Room queries for memory-info rows: REPLACE inserts, updates, deletes and lookups, plus
 * a Flow of the newest row.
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
interface MemInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(value: MemInfoEntity)

    @Update
    fun update(value: MemInfoEntity)

    @Delete
    fun delete(value: MemInfoEntity)

    @Query("delete from meminfo_table")
    fun deleteAll()

    @Query("select * from meminfo_table where mId = :messageId")
    fun getDataWithMessageId(messageId: Int) : MemInfoEntity

    @Query("select * from meminfo_table where mId = 0")
    fun getUndelivered() : List<MemInfoEntity>

    /**
     * Deletes rows whose timestamp is below the current Unix time in seconds minus 180; at 1000 s
     * it removes timestamps under 820.
     */
    @Query("delete from meminfo_table where timestamp < strftime('%s', 'now')-60*3")
    fun deleteOld()

    @Query("select * from meminfo_table order by uid desc limit 1")
    fun get() : Flow<MemInfoEntity>
}
