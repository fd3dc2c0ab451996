/*
 * Records fall flags and a Long date as JSON fields, with every flag starting false and the date
 * zero.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class DeviceFallen(
    @SerializedName("generated") var generated: Boolean = false,
    @SerializedName("date") var date: Long = 0,
    @SerializedName("manual") var manual: Boolean = false,
    @SerializedName("sending") var sending: Boolean = false

)
