/*
 * Lists the test tabs as fixed objects, each pairing an icon and a title with the composable
 * screen it shows.
 */
package com.nokia.ndt.presentation.test

import androidx.compose.runtime.Composable

sealed class TestTabItem(var icon: Int, var title: String, var screen: @Composable () -> Unit) {
    object Bandwidth :
        TestTabItem(android.R.drawable.ic_input_add, "Bandwidth", { BandwidthScreen() })

    object Latency : TestTabItem(android.R.drawable.ic_input_add, "Latency", { LatencyScreen() })
}
