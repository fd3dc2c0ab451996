/*
 * Carries throughput test parameters that Gson maps to snake_case JSON keys; every field is
 * nullable and defaults to null.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class ThroughputRequest(
    @SerializedName("protocol") var protocol: String? = null,
    @SerializedName("bandwidth_kbps") var bandwidth: Int? = null,
    @SerializedName("port") var port: Int? = null,
    @SerializedName("associated_topic_postfix") var associatedTopicPostfix: String? = null
)
