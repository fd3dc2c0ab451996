/*
 * Renders the settings AppAbout screen as a NavComposable destination, using the shared view model
 * and nav controller captured at construction.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.settings.AppAbout

class AppAboutComposable(
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The arguments follow AppAbout's own parameter order, with the view model first, which is
        // the reverse of AboutScreen's order.
        AppAbout(mainViewModel, navController)
    }
}
