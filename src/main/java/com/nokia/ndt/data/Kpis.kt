/*
 * Configures collection of one KPI type: interval, topic postfix, verbosity and an enabled flag,
 * each read by Gson from its SerializedName key and null when absent.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class Kpis(
    @SerializedName("type")
    var type: String? = null,

    @SerializedName("collection_interval")
    var collectionInterval: Int? = null,

    @SerializedName("associated_topic_postfix")
    var associatedTopicPostfix: String? = null,

    @SerializedName("verbosity")
    var verbosity: String? = null,

    @SerializedName("enabled")
    var enabled: Boolean? = null
)
