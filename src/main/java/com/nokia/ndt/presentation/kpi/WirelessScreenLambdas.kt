package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Label of the fetch button on the wireless screen.
internal object WirelessScreenLambdas {
    /**
     * Built once with the object; the RowScope receiver suits button content.
     */
    internal val fetchButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Fetch data")
    }
}
