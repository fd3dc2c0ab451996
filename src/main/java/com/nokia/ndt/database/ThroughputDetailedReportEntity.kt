/*
 * Room row for one detailed throughput report in throughput_detailed_report, with experiment id,
 * timestamp and message id. report may be null and experimentId defaults to empty; only mId and
 * delivered are mutable.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.ThroughputDetailed

@Entity(
    tableName = "throughput_detailed_report",
)
/**
 * uid 0 makes Room assign the key. report is stored as JSON through Converters.
 */
data class ThroughputDetailedReportEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val report: ThroughputDetailed?,
    @ColumnInfo(name = "experimentId")
    val experimentId: String = "",
    @ColumnInfo(name = "timestamp")
    val timestamp: Long,
    @ColumnInfo(name = "messageId")
    var mId: Int,
    @ColumnInfo(name = "delivered")
    var delivered: Boolean = false

)
