package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Label of the fetch button on the statistics screen.
internal object StatScreenLambdas {
    /**
     * Single shared instance for button content; RowScope allows row-level modifiers inside.
     */
    internal val fetchButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Fetch data")
    }
}
