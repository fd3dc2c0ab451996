/*
 * Room table row that stores one TraceRouteSummary report together with its timestamp, a message
 * id kept in column messageId, and a delivered flag that starts false.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.TraceRouteSummary

@Entity(tableName = "traceroute_summary_report")
data class TracerouteSummaryReportEntity(
    @PrimaryKey(autoGenerate = true) var uid: Int = 0,
    var report: TraceRouteSummary = TraceRouteSummary(),
    var timestamp: Long = 0,
    @ColumnInfo(name = "messageId")
    var mId: Int = 0,
    var delivered: Boolean = false
)
