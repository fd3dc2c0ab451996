package com.nokia.ndt.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.nokia.ndt.MainViewModel
import com.nokia.ndt.data.NdtKpiWireless

/**
 * Wi-Fi screen list item with the graph data, shown only while Wi-Fi is enabled and connected.
 */
internal fun WifiScreenGraphItem(
    isWiFiConnected: Boolean,
    info: NdtKpiWireless, isConnected: Boolean,
    appBarTitle: String, mainViewModel: MainViewModel
): @Composable LazyItemScope.() -> Unit = {
    if (isWiFiConnected && info.enabled && isConnected && appBarTitle != "No Internet Connection") {
        // All four must hold: Wi-Fi connected, info enabled, isConnected, and a title other than
        // the offline text.
        WiFiGraphData(mainViewModel)
    }
}
