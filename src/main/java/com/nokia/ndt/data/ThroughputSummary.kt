/*
 * Holds one throughput test record, with each property tied by @SerializedName to its snake_case
 * JSON key. Every field is mutable and all but date are nullable, so a record can be filled in bit
 * by bit.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Built through this constructor, date starts at 0, run_exclusively at true and throughput at a
 * fresh ThroughputResponse rather than null.
 */
data class ThroughputSummary(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("requestId")
    var requestId: Int? = null,
    @SerializedName("ioc_correlation_id")
    var iocCorrelationId: String? = null,
    @SerializedName("src")
    var src: String? = null,
    @SerializedName("dst")
    var dst: String? = null,
    @SerializedName("dst_ip")
    var dstIp: String? = null,
    @SerializedName("network_interface")
    var networkInterface: String? = null,
    @SerializedName("experiment_name")
    var experimentName: String? = null,
    @SerializedName("experiment_type")
    var experimentType: String? = null,
    @SerializedName("duration_sec")
    var durationSec: Int? = null,
    @SerializedName("direction")
    var direction: String? = null,
    @SerializedName("current_packet_size")
    var currentPacketSize: Int? = null,
    @SerializedName("measurement_interval_ms")
    var measurementIntervalMs: Long? = null,
    @SerializedName("result")
    var result: String? = null,
    @SerializedName("throughput")
    var throughput: ThroughputResponse? = ThroughputResponse(),
    @SerializedName("date")
    var date: Long = 0,
    @SerializedName("run_exclusively")
    var run_exclusively: Boolean? = true
)
