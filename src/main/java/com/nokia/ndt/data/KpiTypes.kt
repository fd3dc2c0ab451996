/*
 * Lists the KPI category names as compile-time string constants whose values equal their own
 * names, such as RATE or CELLULAR.
 */
package com.nokia.ndt.data

object KpiTypes {
    const val RATE: String = "RATE"
    const val DEVICE: String = "DEVICE"
    const val GPS: String = "GPS"
    const val CLIENT_TRAFFIC: String = "CLIENT_TRAFFIC"
    const val WIRELESS: String = "WIRELESS"
    const val STAT: String = "STAT"
    const val NVRAM: String = "NVRAM"
    const val MEMINFO: String = "MEMINFO"
    const val CELLULAR: String = "CELLULAR"
}
