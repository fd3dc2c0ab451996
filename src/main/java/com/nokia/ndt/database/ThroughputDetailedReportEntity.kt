package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.ThroughputDetailed

@Entity(
    tableName = "ThroughputDetailed",
)
/**
 * uid 0 makes Room assign the key. report is read back as null when all of its embedded columns
 * are null.
 */
data class ThroughputDetailedReportEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    @Embedded
    val report: ThroughputDetailed?,
    @ColumnInfo(name = "experiment_id")
    val experimentId: String = "",
    @ColumnInfo(name = "timeStamp")
    val timestamp: Long,
    @ColumnInfo(name = "uidmsg")
    var mId: Int,
    @ColumnInfo(name = "delivered")
    var delivered: Boolean = false

)
