/*
 * Holds latency and packet-loss results for one IPv4 address; Gson maps each field to the JSON key
 * in its SerializedName, and every field is nullable, so absent keys stay null.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class IPv4(
    @SerializedName("address")
    var address: String? = null,

    @SerializedName("avgLatency_ms")
    var avgLatencyMs: Double? = null,

    @SerializedName("minLatency_ms")
    var minLatencyMs: Int? = null,

    @SerializedName("maxLatency_ms")
    var maxLatencyMs: Int? = null,

    @SerializedName("stddevLatency_ms")
    var stddevLatencyMs: Double? = null,

    @SerializedName("pktLoss")
    var pktLoss: Int? = null,

    @SerializedName("pktsSent")
    var pktsSent: Int? = null,

    @SerializedName("pktsLost")
    var pktsLost: Int? = null
)
