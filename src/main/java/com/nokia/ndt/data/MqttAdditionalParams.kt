/*
 * Groups campus, slice, network type and a nullable token; only campus_id is reassignable.
 */
package com.nokia.ndt.data

data class MqttAdditionalParams(
    var campus_id:String = "",
    val slice_id:String = "",
    val network_type:String = "",
    val token:String?
)
