package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Label of the fetch button on the device screen.
internal object DeviceScreenLambdas {
    /**
     * Button-content slot, so RowScope receiver; one instance reused across recompositions.
     */
    internal val fetchButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Fetch data")
    }
}
