/*
 * Copies each emitted list of rate entities unchanged into the shared state flow; the list is
 * stored as given.
 */
package com.nokia.ndt

import com.nokia.ndt.database.RateEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class RateInfoHistoryCollector(private val flow: MutableStateFlow<List<RateEntity?>>) :
    FlowCollector<List<RateEntity?>> {
    override suspend fun emit(value: List<RateEntity?>) {
        flow.value = value
    }
}
