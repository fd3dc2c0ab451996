package com.nokia.ndt.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import timber.log.Timber

/**
 * Get correspondent device type based on device screen height.
 *
 * - XSMALL - device height <=800
 * - SMALL - device height <=900
 * - MEDIUM - device height <=1200
 * - LARGE - device height <=1400
 * - XLARGE - device height >1400
 */
@Composable
fun ScreenSizeCategory(): String {
    // Bounds are inclusive and checked from smallest up: 800 dp gives XSMALL, 801 gives SMALL,
    // 1401 gives XLARGE. Width is only logged.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    Timber.d("screenHeightDp %s, screenWidthDp %s", screenHeightDp, screenWidthDp)
    return when {
        screenHeightDp <= 800 -> "XSMALL"
        screenHeightDp <= 900 -> "SMALL"
        screenHeightDp <= 1200 -> "MEDIUM"
        screenHeightDp <= 1400 -> "LARGE"
        else -> "XLARGE"
    }
}
