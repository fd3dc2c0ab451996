/*
 * Room entity for latency_summary_report: a nullable latency summary, its timestamp, message id
 * stored as messageId, and a delivered flag that defaults to false.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.LatencySummary

@Entity(tableName = "latency_summary_report")
data class LatencySummaryReportEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    var report: LatencySummary?,
    var timestamp: Long,
    @ColumnInfo(name = "messageId")
    var mId: Int,
    var delivered: Boolean = false
)
