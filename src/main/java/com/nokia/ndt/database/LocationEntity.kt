/*
 * Defines the Room row stored for each location sample, tagged with a timestamp and an mId.
 */
package com.nokia.ndt.database

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nokia.ndt.data.NdtKpiLocation

/**
 * The embedded location's fields become columns of this table, and the default uid of 0 lets Room
 * generate the key on insert.
 */
@Entity(tableName = "location_table")
data class LocationEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0,
    @Embedded
    val location: NdtKpiLocation?,
    val timestamp: Long,
    var mId: Int,
    var delivered: Boolean = false
)
