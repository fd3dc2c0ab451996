package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Label of the fetch button on the cellular screen.
internal object CellularScreenLambdas {
    /**
     * RowScope receiver fits a button's content slot; built once, then shared.
     */
    internal val fetchButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Fetch data")
    }
}
