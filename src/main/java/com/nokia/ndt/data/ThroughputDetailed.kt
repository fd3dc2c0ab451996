/*
 * Carries one throughput measurement for JSON through Gson. Each property is tied to a fixed key
 * by SerializedName. The keys mix snake_case and camelCase, so renaming a Kotlin property leaves
 * the serialized name unchanged.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class ThroughputDetailed(
    @SerializedName("id") var id: String ?= null,
    @SerializedName("ioc_correlation_id") var iocCorrelationId: String ?= null,
    @SerializedName("requestId") var requestId: Int ?= null,
    @SerializedName("experiment_name") var experimentName: String ?= null,
    @SerializedName("experiment_type") var experimentType: String ?= null,
    @SerializedName("dst") var dst: String ?= null,
    @SerializedName("dst_ip") var dstIp: String ?= null,
    @SerializedName("networkInterface") var networkInterface: String ?= null,
    @SerializedName("src") var src: String ?= null,
    @SerializedName("duration_sec") var durationSec: Int ?= null,
    @SerializedName("direction") var direction: String ?= null,
    @SerializedName("current_packet_size") var currentPacketSize: Int ?= null,
    @SerializedName("measurement_interval_ms") var measurementIntervalMs: Long ?= null,
    @SerializedName("bitrate") var bitrate: Double = 0.0,
    @SerializedName("protocol") var protocol: String ?= null,
    @SerializedName("date") var date: Long = 0,
    @SerializedName("transferredData") var transferredData: Double = 0.0
)
