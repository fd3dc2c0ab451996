/*
 * Describes a traceroute outcome: it repeats the request's settings and adds the destination IP,
 * network interface, source, result string, a Long date and the list of hops. Gson maps every
 * field to a snake_case JSON key.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Unlike the nullable scalar fields, hops defaults to an empty list, so callers can iterate or
 * append without a null check.
 */
data class TraceRouteSummary  (
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("ioc_correlation_id")
    var iocCorrelationId: String? = null,
    @SerializedName("dst")
    var dst: String? = null,
    @SerializedName("dst_ip")
    var dstIp: String? = null,
    @SerializedName("network_interface")
    var networkInterface: String? = null,

    @SerializedName("src")
    var src: String? = null,
    @SerializedName("experiment_name")
    var experimentName: String? = null,
    @SerializedName("experiment_type")
    var experimentType: String? = null,
    @SerializedName("max_hops")
    var maxHops: Int? = null,
    @SerializedName("max_attempts")
    var maxAttempts: Int? = null,
    @SerializedName("response_time")
    var responseTime: Int? = null,
    @SerializedName("numeric_only")
    var numericOnly: Boolean? = null,
    @SerializedName("result")
    var result: String? = null,
    @SerializedName("date")
    var date: Long? = null,
    @SerializedName("hops")
    var hops: ArrayList<Hops> = ArrayList()
)
