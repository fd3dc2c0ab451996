/*
 * Presents the settings DeviceFallenDetailsScreen as a NavComposable destination, and each
 * composition calls it with the view model instance captured when this wrapper was built.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.settings.DeviceFallenDetailsScreen

class DeviceFallenDetailsComposable(
    private val mainViewModel: MainViewModel
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        DeviceFallenDetailsScreen(mainViewModel)
    }
}
