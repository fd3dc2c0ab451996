/*
 * Copies each emitted throughput summary report, including null, unchanged into the shared state
 * flow, replacing whatever report it held before.
 */
package com.nokia.ndt

import com.nokia.ndt.database.ThroughputSummaryReportEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ThroughputSummaryCollector(private val flow: MutableStateFlow<ThroughputSummaryReportEntity?>) :
    FlowCollector<ThroughputSummaryReportEntity?> {
    override suspend fun emit(value: ThroughputSummaryReportEntity?) {
        flow.value = value
    }
}
