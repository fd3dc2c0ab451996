/*
 * Holds the results of a throughput test as read by Gson, whose JSON keys mix capitalised and
 * snake_case names.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Transferred kbytes and the minimum and maximum bitrates default to 0.0 and are non-null, unlike
 * the other numeric fields.
 */
data class ThroughputResponse(
    @SerializedName("protocol") var protocol: String? = null,
    @SerializedName("port") var port: Int?= null,
    @SerializedName("Transferred_kbytes") var transferredKbytes: Double = 0.0,
    @SerializedName("Bandwidth_kbps") var bandwidthKbps: Double ?= null,
    @SerializedName("Retransmissions") var retransmissions: Int ?= null,
    @SerializedName("mean_bitrate_kbs") var meanBitrateKbs: Double ?= null,
    @SerializedName("min_bitrate_kbs") var minBitrateKbs: Double = 0.0,
    @SerializedName("max_bitrate_kbs") var maxBitrateKbs: Double = 0.0,
    @SerializedName("stddev_bitrate_kbs") var stddevBitrateKbs: Double ?= null
)
