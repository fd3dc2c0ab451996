/*
 * Turns LocationAccuracyScreen into a NavComposable destination, so the navigation host can draw
 * it with the shared view model this wrapper holds from construction.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.settings.LocationAccuracyScreen

class LocationAccuracyComposable(
    private val mainViewModel: MainViewModel
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        LocationAccuracyScreen(mainViewModel)
    }
}
