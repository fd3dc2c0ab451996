/*
 * Exposes the first-user AppInfoScreen as a NavComposable destination, driven solely by the view
 * model passed in at construction, with no nav controller.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.firstuser.AppInfoScreen

class AppInfoScreenComposable(
    private val mainViewModel: MainViewModel
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AppInfoScreen(mainViewModel)
    }
}
