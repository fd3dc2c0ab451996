/*
 * Connects SpeedTestScreen to the navigation graph as a NavComposable, rendering it from the view
 * model captured at construction each time the destination composes.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.test.SpeedTestScreen

class SpeedTestComposable(
    private val mainViewModel: MainViewModel,
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SpeedTestScreen(mainViewModel)
    }
}
