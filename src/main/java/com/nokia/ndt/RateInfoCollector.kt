/*
 * Copies each emitted rate entity, including null, unchanged into the shared state flow, replacing
 * its current value.
 */
package com.nokia.ndt

import com.nokia.ndt.database.RateEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class RateInfoCollector(private val flow: MutableStateFlow<RateEntity?>) :
    FlowCollector<RateEntity?> {
    override suspend fun emit(value: RateEntity?) {
        flow.value = value
    }
}
