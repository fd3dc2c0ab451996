/*
 * Groups a device's identity, status, versions, network interfaces, date and extra parameters into
 * one registration record.
 */
package com.nokia.ndt.data

/**
 * Only the version strings and capabilities have defaults, so every other field must be passed,
 * and all of those but id may be null.
 */
data class MqttRegistration (
    val id: MqttDeviceId,
    val status: String?,
    val client_version: String = "",
    val sw_version: String = "",
    val network_interfaces: ArrayList<MqttNetworkInterface>?,
    val date: Long?,
    val additional_params: MqttAdditionalParams?,
    val capabilities: Capabilities = Capabilities()
)
