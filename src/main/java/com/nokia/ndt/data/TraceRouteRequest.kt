/*
 * Carries one traceroute experiment's settings; SerializedName maps each camelCase property to its
 * snake_case JSON key.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so an instance can be built empty and filled in
 * later.
 */
data class TraceRouteRequest (
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("ioc_correlation_id")
    var iocCorrelationId: String? = null,
    @SerializedName("dst")
    var dst: String? = null,
    @SerializedName("experiment_type")
    var experimentType: String? = null,
    @SerializedName("experiment_name")
    var experimentName: String? = null,
    @SerializedName("max_hops")
    var maxHops: Int? = null,
    @SerializedName("max_attempts")
    var maxAttempts: Int? = null,
    @SerializedName("response_time")
    var responseTime: Int? = null,
    @SerializedName("numeric_only")
    var numericOnly: Boolean? = null
)
