/*
 * Copies each emitted cell info entity, including null, unchanged into the shared state flow,
 * replacing its current value.
 */
package com.nokia.ndt

import com.nokia.ndt.database.CellInfoEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class Slot1CellInfoCollector(private val flow: MutableStateFlow<CellInfoEntity?>) :
    FlowCollector<CellInfoEntity?> {
    override suspend fun emit(value: CellInfoEntity?) {
        flow.value = value
    }
}
