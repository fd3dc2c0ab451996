/*
 * Assigns each emitted latency detailed report to the target state flow; an equal report does not
 * notify its collectors again.
 */
package com.nokia.ndt

import com.nokia.ndt.database.LatencyDetailedReportEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class LatencyDetailedReportCollector(private val target: MutableStateFlow<LatencyDetailedReportEntity>) :
    FlowCollector<LatencyDetailedReportEntity> {
    override suspend fun emit(value: LatencyDetailedReportEntity) {
        target.value = value
    }

}
