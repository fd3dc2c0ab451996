/*
 * Carries a type string and a list of strings, read from the JSON keys "type" and "kpi"; both
 * default to null.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CollectAdditionalKpis(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("kpi")
    var kpi: ArrayList<String>? = null
)
