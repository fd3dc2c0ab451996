/*
 * Room row for the wireless table: a nullable NdtKpiWireless in column wireless, a timestamp that
 * orders rows, a message id and a delivered flag.
 */
package com.nokia.ndt.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiWireless

@Entity(tableName = "wireless")
data class WirelessEntity(
    @PrimaryKey(autoGenerate = true) val uid: Int = 0,
    @ColumnInfo(name = "wireless")
    val wirelessInfo: NdtKpiWireless?,
    val timestamp: Long,
    @ColumnInfo(name = "messageId")
    var mId: Int,
    var delivered: Boolean = false
)
