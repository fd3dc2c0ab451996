/*
 * Wraps the device screen as an invoke operator on AnimatedContentScope, so each call renders
 * DeviceScreen with the context and view model the class was constructed with.
 */
package com.nokia.ndt

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.DeviceScreen

/**
 *  AnimatedContentScope composable for device screen
 *
 */
private class NavigationGraphDeviceScreen(
    val context: Context,
    val mainViewModel: MainViewModel
    ) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) = DeviceScreen(
        context = context,
        mainViewModel = mainViewModel
    )
}
