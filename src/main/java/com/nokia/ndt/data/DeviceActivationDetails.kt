/*
 * Carries an activation code and message, which default to zero and empty text.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class DeviceActivationDetails(
    @SerializedName("code") var code: Long = 0,
    @SerializedName("message") var message: String? = ""
)
