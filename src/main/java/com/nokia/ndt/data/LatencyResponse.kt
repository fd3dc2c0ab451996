/*
 * Holds one latency test result as Gson reads it from JSON, with latency and jitter statistics in
 * milliseconds plus packet counts and loss.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing latency or jitter key leaves that field null.
 */
data class LatencyResponse(
    @SerializedName("protocol") var protocol: String? = null,
    @SerializedName("avgLatency_ms") var avgLatencyMs: Double? = null,
    @SerializedName("minLatency_ms") var minLatencyMs: Double? = null,
    @SerializedName("maxLatency_ms") var maxLatencyMs: Double? = null,
    @SerializedName("stddevLatency_ms") var stddevLatencyMs: Double? = null,
    @SerializedName("avgJitter_ms") var avgJitterMs: Double? = null,
    @SerializedName("minJitter_ms") var minJitterMs: Double? = null,
    @SerializedName("maxJitter_ms") var maxJitterMs: Double? = null,
    @SerializedName("stddevJitter_ms") var stddevJitterMs: Double? = null,
    @SerializedName("pktsSent") var pktsSent: Int? = 0,
    @SerializedName("pktsLost") var pktsLost : Int? = 0,
    @SerializedName("pktLoss") var pktLoss: Double? = 0.0
)
