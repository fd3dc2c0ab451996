package com.nokia.ndt.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.nokia.ndt.MainViewModel

/**
 * Wi-Fi screen list item with the Wi-Fi card, shown only while Wi-Fi is connected.
 */
internal fun WifiScreenCardItem(
    isWiFiConnected: Boolean,
    appBarTitle: String,
    mainViewModel: MainViewModel
): @Composable LazyItemScope.() -> Unit = {
    if (isWiFiConnected && appBarTitle != "No Internet Connection") {
        // Hidden unless Wi-Fi is connected and the title differs from the offline text.
        WifiCard(mainViewModel)
    }
}
