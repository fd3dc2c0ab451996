package com.nokia.ndt.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.nokia.ndt.data.DnsLookUpSummary

@Entity(
    tableName = "dns_lookup_summary_report",
    indices = [Index(value = ["uid", "timestamp", "mId"], unique = true)]
)
data class DnsLookUpSummaryReportEntity(
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0,
    var report: DnsLookUpSummary = DnsLookUpSummary(),
    var timestamp: Long = 0,
    var mId: Int = 0,
    var delivered: Boolean = false,
)
