package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Label of the fetch button on the GPS screen.
internal object GpsScreenLambdas {
    /**
     * Held in an object, so the same lambda instance is always reused.
     */
    internal val fetchButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Fetch data")
    }
}
