/*
 * Holds total and free memory figures, stamped by default with the current KpiTime value.
 */
package com.nokia.ndt.data

data class NdtKpiMemInfo(
        val MemTotal: Long = 0,
        val MemFree: Long = 0,
        @LongDateFormatAnnotation
        var date: Long = KpiTime.instance.time)
