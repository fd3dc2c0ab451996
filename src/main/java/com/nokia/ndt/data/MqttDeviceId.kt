package com.nokia.ndt.data

/**
 * Every field has a default, so MqttDeviceId() yields family "Android".
 */
data class MqttDeviceId (
    val model: String = "", // Device model
    val serial: String = "", // Device serial number
    val family: String = "Android"
)
