/*
 * Carries one latency experiment's record for JSON through Gson, mapping each property to the key
 * in its @SerializedName. The keys mix snake_case and camelCase, such as "requestId" and
 * "networkInterface", so renaming a property leaves the JSON unchanged, but editing an annotation
 * string changes the wire key.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class can be built empty. Most fields start null, but
 * waitMs starts at 0, run_exclusively at true, and latency at an empty list of LatencyResponse
 * entries.
 */
data class LatencySummary(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("experiment_name")
    var experimentName: String? = null,
    @SerializedName("experiment_type")
    var experimentType: String? = null,
    @SerializedName("ioc_correlation_id")
    var iocCorrelationId: String? = null,
    @SerializedName("requestId")
    var requestId: Int? = null,
    @SerializedName("dst")
    var dst: String? = null,
    @SerializedName("dst_ip")
    var dstIp: String? = null,
    @SerializedName("networkInterface")
    var  networkInterface: String? = null,
    @SerializedName("src")
    var src: String? = null,
    @SerializedName("duration_sec")
    var durationSec: Int? = null,
    @SerializedName("wait_ms")
    var waitMs: Int? = 0,
    @SerializedName("direction")
    var direction: String? = null,
    @SerializedName("current_packet_size")
    var currentPacketSize: Int? = null,
    @SerializedName("measurement_interval_ms")
    var measurementIntervalMs: Long? = null,
    @SerializedName("result")
    var result: String? = null,
    @SerializedName("latency")
    var latency: ArrayList<LatencyResponse> = ArrayList(),
    @SerializedName("date")
    var date: Long? = null,
    @SerializedName("run_exclusively")
    var run_exclusively: Boolean? = true
)
