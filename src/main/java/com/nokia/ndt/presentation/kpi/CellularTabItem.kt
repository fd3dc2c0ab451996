/*
 * Tab entries for the cellular view, each pairing an icon id and a title with the composable
 * screen it shows.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.runtime.Composable

sealed class CellularTabItem(
    var icon: Int,
    var title: String,
    var screen: @Composable () -> Unit
) {
    object Slot1 : CellularTabItem(17301651, "Slot 1", screen = {
        CellularSlot1Screen()
    })

    object Slot2 : CellularTabItem(17301651, "Slot 2", screen = {
        CellularSlot2Screen()
    })
}
