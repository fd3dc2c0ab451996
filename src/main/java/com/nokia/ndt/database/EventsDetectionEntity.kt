/*
 * Room entity for the event_detection table: a nullable event payload, a required timestamp and
 * message id, and a delivered flag that defaults to false.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtEventDetection

@Entity(tableName = "event_detection")
data class EventsDetectionEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    @ColumnInfo(name = "event_detection")
    val eventDetection: NdtEventDetection?,
    val timestamp: Long,
    @ColumnInfo(name = "messageId")
    var mId: Int,
    var delivered: Boolean = false
)
