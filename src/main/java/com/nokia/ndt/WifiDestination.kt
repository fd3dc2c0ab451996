/*
 * Navigation destination that shows the Wifi screen with the shared view model. Its animation
 * scope and back stack entry are not used.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.WifiScreen

@Composable
fun WifiDestination(
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    mainViewModel: MainViewModel
)
{
    WifiScreen(mainViewModel)
}
