/*
 * Room row for one throughput summary report in throughput_summary_report, with message id and
 * delivery flag; every field is mutable and has a default, so it can be built without arguments.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.ThroughputSummary

@Entity(
    tableName = "throughput_summary_report",
)
data class ThroughputSummaryReportEntity(
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0,
    var report: ThroughputSummary =ThroughputSummary(),
    @ColumnInfo(name = "timestamp")
    var timestamp: Long=0,
    @ColumnInfo(name = "messageId")
    var mId: Int=0,
    @ColumnInfo(name = "delivered")
    var delivered: Boolean = false
)
