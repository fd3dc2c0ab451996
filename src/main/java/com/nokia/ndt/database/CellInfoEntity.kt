/*
 * Room row for one cell-info snapshot per slot, with optional cells and location, plus a message
 * id and a delivered flag.
 */
package com.nokia.ndt.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtCellInfo
import com.nokia.ndt.data.NdtKpiLocation

@Entity
data class CellInfoEntity constructor(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    val slot: Short,
    val cellInfos: List<NdtCellInfo>?,
    val timestamp: Long,
    val location: NdtKpiLocation?,
    var mId: Int,
    var delivered: Boolean = false
)
