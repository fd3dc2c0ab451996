/*
 * Copies each emitted list of wireless entities unchanged into the shared state flow; a null list
 * is stored as null.
 */
package com.nokia.ndt

import com.nokia.ndt.database.WirelessEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class WifiInfoHistoryCollector(private val flow: MutableStateFlow<List<WirelessEntity?>?>) :
    FlowCollector<List<WirelessEntity?>?> {
    override suspend fun emit(value: List<WirelessEntity?>?) {
        flow.value = value
    }
}
