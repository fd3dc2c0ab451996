/*
 * Holds one network interface's name, status and IP address; only the name can be reassigned.
 */
package com.nokia.ndt.data

data class MqttNetworkInterface (
    var interface_name: String = "",
    val status: String = "",
    val ip_address: String = ""
)
