/*
 * Holds one queued device KPI record: uid 0 lets Room assign the key, and mId and delivered stay
 * mutable for later update calls.
 */
package com.nokia.ndt.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiDevice

@Entity
data class DeviceEntity(@PrimaryKey(autoGenerate = true) val uid: Int = 0,
                        val device: NdtKpiDevice?,
                        val timestamp: Long,
                        var mId: Int,
                        var delivered: Boolean = false) {

}
