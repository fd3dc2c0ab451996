package com.nokia.ndt.presentation.kpi

import androidx.compose.runtime.Composable

// Contents of the two SIM slot tabs.
internal object CellularTabItemLambdas {
    /**
     * Built once when the object loads, so each recomposition reuses it.
     */
    internal val slot1Screen: @Composable () -> Unit = {
        CellularSlot1Screen()
    }

    internal val slot2Screen: @Composable () -> Unit = {
        CellularSlot2Screen()
    }
}
