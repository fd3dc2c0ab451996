/*
 * One hop read through Gson from snake_case JSON keys: its number, address, name and attempts,
 * which default to empty.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class Hops(
    @SerializedName("hop_num")
    var hopNum: Int? = null,

    @SerializedName("hop_addr")
    var hopAddr: String? = null,

    @SerializedName("hop_name")
    var hopName: String? = null,

    @SerializedName("attempts")
    var attempts: ArrayList<Attempts> = arrayListOf()
)
