/*
 * Keeps angle and acceleration changes as nullable strings, while latitude and longitude are
 * non-null strings defaulting to empty.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class DeviceFallenDetails(
    @SerializedName("angle_change") var angle_change: String? = null,
    @SerializedName("acceleration_change") var acceleration_change: String? = null,
    @SerializedName("latitude") var latitude: String = "",
    @SerializedName("longitude") var longitude: String = ""
)
