/*
 * Holds one CPU usage reading, stamped with KpiTime when built.
 */
package com.nokia.ndt.data

data class NdtKpiStat(
        val CpuUsage: Int = 0,
        @LongDateFormatAnnotation
        var date: Long = KpiTime.instance.time
)
