/*
 * Identifies a device by model, serial and family, each a nullable JSON string defaulting to null.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class DeviceId(
    @SerializedName("model") var model: String? = null,
    @SerializedName("serial") var serial: String? = null,
    @SerializedName("family") var family: String? = null
)
