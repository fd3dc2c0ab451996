/*
 * Copies each emitted list of rate entities, unchanged and unfiltered, into the shared state flow,
 * replacing the previous list.
 */
package com.nokia.ndt

import com.nokia.ndt.database.RateEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class RateInfoCellularHistoryCollector(private val flow: MutableStateFlow<List<RateEntity?>>) :
    FlowCollector<List<RateEntity?>> {
    override suspend fun emit(value: List<RateEntity?>) {
        flow.value = value
    }
}
