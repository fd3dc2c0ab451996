/*
 * Each call creates a new CellularHandler and requests its data for the time held in
 * KpiTime.instance.
 */
package com.nokia.ndt.presentation.kpi

import com.nokia.ndt.data.KpiTime
import com.nokia.ndt.kpi_handlers.CellularHandler
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchCellularData() {
    val cellularHandler = CellularHandler()
    val time = KpiTime.instance.time
    cellularHandler.getData(time)

}
