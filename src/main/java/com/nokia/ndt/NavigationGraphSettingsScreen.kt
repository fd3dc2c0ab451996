/*
 * Wraps SettingsScreen as an invoke operator on AnimatedContentScope, rendering it with the view
 * model and navigation controller this class holds.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.SettingsScreen

/**
 *  AnimatedContentScope composable for settings screen
 *
 */
private class NavigationGraphSettingsScreen(
    val mainViewModel: MainViewModel,
    val navController: NavHostController
    ) {
    /**
     * Named arguments map mainViewModel onto the screen's model parameter.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) = SettingsScreen(
        model = mainViewModel,
        navController = navController
    )
}
