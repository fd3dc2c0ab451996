package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Fields without SerializedName use their Kotlin names as JSON keys, but InterfaceName is written
 * as network_interface.
 */
data class NdtKpiRate (
        val InRateKbps: Float = 0.toFloat(),
        val InRatePkts: Float = 0.toFloat(),
        val InDropRatePkts: Float = 0.toFloat(),
        val OutRateKbps: Float = 0.toFloat(),
        val OutRatePkts: Float = 0.toFloat(),
        val OutDropRatePkts: Float = 0.toFloat(),
        @SerializedName("network_interface") val InterfaceName:String = "",
        @LongDateFormatAnnotation var date: Long = KpiTime.instance.time
)
