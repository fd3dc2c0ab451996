/*
 * Wraps another collector and passes it only the latency detailed reports that belong to the tests
 * run recorded in the view model's UI state.
 */
package com.nokia.ndt

import com.nokia.ndt.database.LatencyDetailedReportEntity
import kotlinx.coroutines.flow.FlowCollector

class LatencyDetailedFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val viewModel: MainViewModel
) : FlowCollector<T> {
    // Forwards only reports whose correlation id matches the current tests status
    override suspend fun emit(value: T) {
        // Values must be LatencyDetailedReportEntity or null, or this runtime cast throws.
        val currentEntity = value as LatencyDetailedReportEntity?
        if (
            currentEntity?.let {
                it.report?.iocCorrelationId == viewModel.uiState.value.testsStatus
            } == true
        ) {
            collector.emit(value)
        }
    }

}
