package com.nokia.ndt.presentation.kpi

import androidx.compose.runtime.Composable

// Contents of the two SIM slot tabs.
internal object CellularTabItemLambdas {
    /**
     * Built once when the object loads, so each recomposition reuses it.
     */
    internal val lambda1: @Composable () -> Unit = {
        CellularSlot1Screen()
    }

    internal val lambda2: @Composable () -> Unit = {
        CellularSlot2Screen()
    }
}
