/*
 * Test request body for Gson, whose SerializedName annotations fix the JSON keys, such as
 * client_correlation_id, independent of property names.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class TestRequest(
    @SerializedName("deviceId") var deviceId: DeviceId? = DeviceId(),
    @SerializedName("client_correlation_id") var clientCorrelationId: String? = null,
    @SerializedName("profile") var profile: String? = null)
