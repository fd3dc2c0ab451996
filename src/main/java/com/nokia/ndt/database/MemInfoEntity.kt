/*
 * Room row type for a memory-info sample that maps memInfo to a mem_info column and mId to a
 * messageId column, alongside a timestamp.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiMemInfo

@Entity(tableName = "mem_info")
data class MemInfoEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    @ColumnInfo(name = "mem_info")
    val memInfo: NdtKpiMemInfo?,
    val timestamp: Long,
    @ColumnInfo(name = "messageId")
    var mId: Int,
    var delivered: Boolean = false,
)
