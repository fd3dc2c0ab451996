package com.nokia.ndt

import androidx.navigation.NavController
import com.nokia.ndt.presentation.BottomNavItem

/**
 * An invoker which performs navigation from the current screen on the navigation bar to the requested screen.
 * It pops back to the start destination (saving its state), avoids duplicate copies of the target and restores its state.
 */
internal class NavigateToItem(private val navController :NavController, private val item:BottomNavItem) : () -> Unit {
    override fun invoke() {
        navController.navigate(item.screenRoute) {
            // Without a start destination route nothing is popped, so each tab switch adds to the
            // back stack.
            navController.graph.startDestinationRoute?.let { screenRoute ->
                popUpTo(screenRoute) {
                    saveState = true
                }
            }
            // Reselecting the current tab reuses the top entry instead of stacking a copy.
            launchSingleTop = true
            restoreState = true
        }
    }
}
