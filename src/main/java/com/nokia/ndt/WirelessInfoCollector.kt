/*
 * Copies each emitted wireless entity, including null, unchanged into the shared state flow,
 * replacing its current value.
 */
package com.nokia.ndt

import com.nokia.ndt.database.WirelessEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class WirelessInfoCollector(private val flow: MutableStateFlow<WirelessEntity?>) :
    FlowCollector<WirelessEntity?> {
    override suspend fun emit(value: WirelessEntity?) {
        flow.value = value
    }
}
