package com.nokia.ndt.database

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiMemInfo

/**
 * uid 0 lets Room generate the key on insert.
 */
@Entity(tableName = "meminfo_table")
data class MemInfoEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    @Embedded
    val memInfo: NdtKpiMemInfo?,
    val timestamp: Long,
    var mId: Int,
    var delivered: Boolean = false,
)
