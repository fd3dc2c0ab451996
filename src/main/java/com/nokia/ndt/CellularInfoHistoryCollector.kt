/*
 * Stores each emitted cell info history list in the given state flow; collectors are not notified
 * when the new list equals the current one.
 */
package com.nokia.ndt

import com.nokia.ndt.database.CellInfoEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class CellularInfoHistoryCollector(private val target: MutableStateFlow<List<CellInfoEntity>>) :
    FlowCollector<List<CellInfoEntity>> {
    override suspend fun emit(value: List<CellInfoEntity>) {
        target.value = value
    }

}
