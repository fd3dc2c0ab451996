package com.nokia.ndt.data

/**
 * NdtKpiClientTraffic is the class used to store information about the client traffic.
 *
 * @param InClientTrafficRateKbps: the received traffic rate in kbps
 * @param InClientTrafficRatePkts: the received traffic rate in packets
 * @param OutClientTrafficRateKbps: the transmitted traffic rate in kbps
 * @param OutClientTrafficRatePkts: the transmitted traffic rate in packets
 * @param date: [Long] the date of the sample
 */
data class NdtKpiClientTraffic(

    /**
     * The received traffic rate (kbps)
     */
    var InClientTrafficRateKbps: Double = 0.0,

    /**
     * The received traffic rate (packets)
     */
    var InClientTrafficRatePkts: Double = 0.0,

    /**
     * The transmitted traffic rate (kbps)
     */
    var OutClientTrafficRateKbps: Double = 0.0,

    /**
     * The transmitted traffic rate (packets)
     */
    var OutClientTrafficRatePkts: Double = 0.0,

    /**
     * The date of the sample
     */
    val date: Long = KpiTime.getInstance().time
)
