/*
 * Room entity for latency_detailed_report: a nullable detailed latency report, its timestamp,
 * message id stored as messageId, and a delivered flag.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.LatencyDetailed

@Entity(tableName = "latency_detailed_report")
data class LatencyDetailedReportEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val report: LatencyDetailed?,
    val timestamp: Long,
    @ColumnInfo(name = "messageId")
    var mId: Int,
    var delivered: Boolean = false
)
