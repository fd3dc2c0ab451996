/*
 * Room entity for one rate row: a nullable list of NdtKpiRate values stored through the database's
 * type converters, a timestamp, an mId and a delivered flag.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiRate

@Entity(tableName = "rate")
data class RateEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    val uid: Int = 0,
    @ColumnInfo(name = "rate")
    val rate: List<NdtKpiRate>?,
    @ColumnInfo(name = "timestamp")
    val timestamp: Long,
    @ColumnInfo(name = "mId")
    var mId: Int,
    @ColumnInfo(name = "delivered")
    var delivered: Boolean = false
)
