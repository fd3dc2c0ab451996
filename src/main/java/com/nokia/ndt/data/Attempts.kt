/*
 * Holds one attempt's time, read from the JSON key "time" and defaulting to -1.0.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class Attempts(
    @SerializedName("time")
    var time: Double = -1.0
)
