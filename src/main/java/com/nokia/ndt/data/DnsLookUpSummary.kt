/*
 * Holds one DNS lookup experiment record that Gson maps to and from JSON through the
 * @SerializedName keys; every constructor parameter has a default, so an empty instance can be
 * built.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class DnsLookUpSummary(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("ioc_correlation_id")
    var iocCorrelationId: String? = null,

    @SerializedName("experiment_name")
    var experimentName: String? = null,

    @SerializedName("experiment_type")
    var experimentType: String? = null,

    @SerializedName("dst")
    var dst: String? = null,

    @SerializedName("result")
    var result: String? = null,

    @SerializedName("IPv4")
    var IPv4: ArrayList<IPv4> = arrayListOf(),

    @SerializedName("date")
    var date: Long? = null
)
