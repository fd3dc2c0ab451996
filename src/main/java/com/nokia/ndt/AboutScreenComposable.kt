/*
 * Adapts the first-user AboutScreen to the NavComposable contract so the navigation graph can
 * render it, passing along the nav controller and view model fixed at construction.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.firstuser.AboutScreen

class AboutScreenComposable(
    private val navController: NavHostController,
    private val mainViewModel: MainViewModel
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AboutScreen(navController, mainViewModel)
    }
}
