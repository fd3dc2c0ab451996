/*
 * Wraps FirstUserScreen as an invoke operator on AnimatedContentScope, rendering it with the view
 * model and navigation controller this class was constructed with.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.firstuser.FirstUserScreen

/**
 *  AnimatedContentScope composable for first user screen
 *
 */
private class NavigationGraphFirstUserScreen(
    val mainViewModel: MainViewModel,
    val navController: NavHostController
    ) {
    /**
     * The arguments are passed by position, so their order must match FirstUserScreen's parameter
     * order.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) = FirstUserScreen(
        mainViewModel,
        navController
    )
}
