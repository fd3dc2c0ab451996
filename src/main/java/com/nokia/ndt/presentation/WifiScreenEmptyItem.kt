package com.nokia.ndt.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.nokia.ndt.UiState
import com.nokia.ndt.presentation.emptycard.EmptyWifiScreen

/**
 * Wi-Fi screen list item shown on an activated device without Wi-Fi connection.
 */
internal fun WifiScreenEmptyItem(
    isWiFiConnected: Boolean,
    uiState: UiState,
    isDarkTheme: Boolean
): @Composable LazyItemScope.() -> Unit = {
    if (!isWiFiConnected && uiState.activated.isDeviceActivated(
            uiState.deviceStatus.status
        )
    ) {
        // Shown only without Wi-Fi, and only when isDeviceActivated accepts the activation flag
        // and device status.
        EmptyWifiScreen(isDarkTheme)
    }
}
