/*
 * Room entity for the stat table: one nullable NdtKpiStat converted by the database's type
 * converters, plus a timestamp, an mId and a delivered flag that starts false.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiStat

@Entity(tableName = "stat")
data class StatEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    val uid: Int = 0,
    @ColumnInfo(name = "stat")
    val stat: NdtKpiStat?,
    @ColumnInfo(name = "timestamp")
    val timestamp: Long,
    @ColumnInfo(name = "mId")
    var mId: Int,
    @ColumnInfo(name = "delivered")
    var delivered: Boolean = false
)
