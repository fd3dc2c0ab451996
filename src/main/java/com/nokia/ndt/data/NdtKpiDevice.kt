package com.nokia.ndt.data

/**
 * NdtKpiDevice is the class used to store information about the device KPI.
 *
 * @param DeviceTemperature: the temperature of the device
 * @param Uptime: the uptime since the device boot
 * @param BatteryLevel: the level of the battery
 * @param isCharging: charging status
 * @param ConnectedTime: [Long] connected time
 * @param ndt_latency: the measured latency
 * @param latency_interface: the interface used for the latency measurement
 * @param date: [Long] the date of the sample
 */
data class NdtKpiDevice(

    /**
     * The device temperature
     */
    val DeviceTemperature: Float? = null,

    /**
     * The device uptime since device boot up.
     */
    val Uptime: Long? = null,

    /**
     * The current battery level
     */
    val BatteryLevel: Int? = null,

    /**
     * The charging state of the device
     */
    val isCharging: Boolean = false,

    /**
     * The connected time of the device
     */
    val ConnectedTime: Long? = null,

    /**
     * The measured latency
     */
    var ndt_latency: Double = 0.0,

    /**
     * The interface used for the latency measurement
     */
    var latency_interface: String? = null,

    /**
     * The date of the sample
     */
    var date: Long = KpiTime.getInstance().time
)
