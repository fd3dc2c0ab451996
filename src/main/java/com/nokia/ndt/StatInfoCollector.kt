/*
 * Copies each emitted stat entity, including null, unchanged into the shared state flow, replacing
 * its current value.
 */
package com.nokia.ndt

import com.nokia.ndt.database.StatEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class StatInfoCollector(private val flow: MutableStateFlow<StatEntity?>) :
    FlowCollector<StatEntity?> {
    override suspend fun emit(value: StatEntity?) {
        flow.value = value
    }
}
