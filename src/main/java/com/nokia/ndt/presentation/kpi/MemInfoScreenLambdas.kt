package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Label of the fetch button on the memory info screen.
internal object MemInfoScreenLambdas {
    /**
     * RowScope receiver matches button content; created once, never rebuilt per composition.
     */
    internal val fetchButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Fetch data")
    }
}
