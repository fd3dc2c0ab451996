/*
 * Room entity for the dnslookup_summary_report table: one DNS lookup summary per row, with its
 * timestamp, message id and a delivered flag.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.nokia.ndt.data.DnsLookUpSummary

@Entity(
    tableName = "dnslookup_summary_report",
    indices = [Index(value = ["uid", "timestamp", "messageId"], unique = true)]
)
data class DnsLookUpSummaryReportEntity(
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0,
    var report: DnsLookUpSummary = DnsLookUpSummary(),
    var timestamp: Long = 0,
    @ColumnInfo(name = "messageId")
    var mId: Int = 0,
    var delivered: Boolean = false,
)
