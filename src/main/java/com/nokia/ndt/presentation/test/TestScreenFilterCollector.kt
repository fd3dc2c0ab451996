package com.nokia.ndt.presentation.test

import com.nokia.ndt.MainViewModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps another collector. Values dropped here are discarded, never buffered or replayed later.
 */
class TestScreenFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val mainViewModel: MainViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The title is read again on every emit, so filtering follows the screen shown now.
        val appBarTitle = mainViewModel.uiState.value.appBarTitle

        // Values are passed on only while the results screen is not shown
        if (appBarTitle != "Test Results") {
            collector.emit(value)
        }
    }
}
