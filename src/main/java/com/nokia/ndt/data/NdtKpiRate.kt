/*
 * Holds inbound and outbound traffic rates, in kbps and packets, plus drop rates for one network
 * interface.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * InterfaceName uses the JSON key network_interface, and date takes KpiTime's value when each
 * instance is built.
 */
data class NdtKpiRate (
        val InRateKbps: Float = 0f,
        val InRatePkts: Float = 0f,
        val InDropRatePkts: Float = 0f,
        val OutRateKbps: Float = 0f,
        val OutRatePkts: Float = 0f,
        val OutDropRatePkts: Float = 0f,
        @SerializedName("network_interface") val InterfaceName:String = "",
        @LongDateFormatAnnotation var date: Long = KpiTime.instance.time
)
