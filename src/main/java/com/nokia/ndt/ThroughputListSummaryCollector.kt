/*
 * Copies each emitted list of throughput summary reports unchanged into the shared state flow;
 * nothing in the list is filtered or reordered.
 */
package com.nokia.ndt

import com.nokia.ndt.database.ThroughputSummaryReportEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ThroughputListSummaryCollector(private val flow: MutableStateFlow<List<ThroughputSummaryReportEntity?>>) :
    FlowCollector<List<ThroughputSummaryReportEntity?>> {
    override suspend fun emit(value: List<ThroughputSummaryReportEntity?>) {
        flow.value = value
    }
}
