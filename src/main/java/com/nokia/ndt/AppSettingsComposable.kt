/*
 * Wraps AppSettingsScreen as a NavComposable so the navigation graph can show it, forwarding the
 * Android context, shared view model and nav controller held since construction.
 */
package com.nokia.ndt

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.settings.AppSettingsScreen

class AppSettingsComposable(
    private val context: Context,
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // All three dependencies are passed in the order the screen declares them.
        AppSettingsScreen(context, mainViewModel, navController)
    }
}
