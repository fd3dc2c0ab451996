/*
 * Room row holding one optional client traffic reading with its timestamp, message id and
 * delivered flag.
 */
package com.nokia.ndt.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiClientTraffic

@Entity
data class ClientTrafficEntity constructor(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val clientTraffic: NdtKpiClientTraffic?,
    val timestamp: Long,
    var mId: Int,
    var delivered: Boolean = false
)
