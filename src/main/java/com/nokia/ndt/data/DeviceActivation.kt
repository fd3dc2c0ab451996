/*
 * Holds a device activation result for Gson, starting as in progress and unsuccessful, with
 * default details.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class DeviceActivation(
    @SerializedName("details") var details: DeviceActivationDetails? = DeviceActivationDetails(),
    @SerializedName("status") var status: Boolean = false,
    @SerializedName("inProgress") var inProgress: Boolean = true
)
