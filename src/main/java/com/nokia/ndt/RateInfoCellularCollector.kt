/*
 * Publishes emitted rate data into the shared state flow, but only when the rate list is non-empty
 * and its first entry's interface name contains "WAN".
 */
package com.nokia.ndt

import com.nokia.ndt.database.RateEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class RateInfoCellularCollector(private val flow: MutableStateFlow<RateEntity?>) :
    FlowCollector<RateEntity?> {
    override suspend fun emit(value: RateEntity?) {
        val interfaceName = value?.rate?.firstOrNull()?.InterfaceName
        // Only the first entry's name is checked, so a later WAN entry is ignored.
        val isWan = interfaceName?.contains("WAN") == true
        flow.value =
            if (value?.rate?.isNotEmpty() == true && isWan) {
                value
            } else {
                // Null, empty or non-WAN input clears the flow to null instead of keeping the last
                // value.
                null
            }
    }
}
