/*
 * Gson-mapped data class holding one detailed latency measurement record; each @SerializedName
 * binds a Kotlin property to its exact JSON key.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var defaulting to null, so a key missing from the JSON leaves that
 * field null. The wire keys mix snake_case and camelCase (requestId, networkInterface), so renames
 * must keep each key string unchanged.
 */
data class LatencyDetailed(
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
	var networkInterface: String? = null,

	@SerializedName("src")
	var src: String? = null,

	@SerializedName("duration_sec")
	var durationSec: Int? = null,

	@SerializedName("direction")
	var direction: String? = null,

	@SerializedName("current_packet_size")
	var currentPacketSize: Int? = null,

	@SerializedName("measurement_interval_ms")
	var measurementIntervalMs: Long? = null,

	@SerializedName("protocol")
	var protocol: String? = null,

	@SerializedName("latency")
	var latency: Double? = null,

	@SerializedName("jitter")
	var jitter: Double? = null,

	@SerializedName("date")
	var date: Long? = null
)
