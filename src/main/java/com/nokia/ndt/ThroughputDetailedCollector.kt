/*
 * Copies each emitted detailed throughput report, including null, unchanged into the shared state
 * flow, replacing whatever report it held before.
 */
package com.nokia.ndt

import com.nokia.ndt.database.ThroughputDetailedReportEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ThroughputDetailedCollector(private val flow: MutableStateFlow<ThroughputDetailedReportEntity?>) :
    FlowCollector<ThroughputDetailedReportEntity?> {
    override suspend fun emit(value: ThroughputDetailedReportEntity?) {
        flow.value = value
    }
}
