/*
 * Holds the settings for starting a test as one data class for Gson. Each SerializedName binds a
 * JSON key to a property. Most keys are snake_case, but requestId keeps its camelCase key. Every
 * parameter has a default, so Kotlin also emits a no-argument constructor, which Gson uses before
 * filling in the keys present in the JSON.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Defaults differ by kind: deviceId, latency and throughput start as fresh objects,
 * collectAdditionalKpis as an empty list, waitMs and dscp at 0, and the rest at null. An explicit
 * JSON null still overwrites any of them with null.
 */
data class TestStartConf(
    @SerializedName(value = "device_id")
    var deviceId: DeviceId? = DeviceId(),
    @SerializedName(value = "experiment_name")
    var experimentName: String? = null,
    @SerializedName(value = "experiment_type")
    var experimentType: String? = null,
    @SerializedName(value = "destination")
    var destination: String? = null,
    @SerializedName(value = "packet_size_byte")
    var packetSizeByte: Int? = null,
    @SerializedName(value = "duration_sec")
    var durationSec: Int? = null,
    @SerializedName(value = "run_exclusively")
    var runExclusively: Boolean? = null,
    @SerializedName(value = "enqueue_after_completion")
    var enqueueAfterCompletion: Boolean? = null,
    @SerializedName(value = "measurement_interval_ms")
    var measurementIntervalMs: Long? = null,
    @SerializedName(value = "latency")
    var latency: LatencyRequest? = LatencyRequest(),
    @SerializedName(value = "throughput")
    var throughput: ThroughputRequest? = ThroughputRequest(),
    @SerializedName(value = "direction")
    var direction: String? = null,
    @SerializedName(value = "id")
    var id: String? = null,
    @SerializedName(value = "requestId")
    var requestId: Int? = null,
    @SerializedName(value = "ioc_correlation_id")
    var iocCorrelationId: String? = null,
    @SerializedName(value = "max_hops")
    var maxHops: Int? = null,
    @SerializedName(value = "max_attempts")
    var maxAttempts: Int? = null,
    @SerializedName(value = "wait_ms")
    var waitMs: Int? = 0,
    @SerializedName(value = "response_time")
    var responseTime: Int? = null,
    @SerializedName(value = "numeric_only")
    var numericOnly: Boolean? = null,
    @SerializedName(value = "dscp")
    var dscp: Int? = 0,
    @SerializedName(value = "collect_additional_kpis")
    var collectAdditionalKpis: ArrayList<CollectAdditionalKpis>? = ArrayList()
)
