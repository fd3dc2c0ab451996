/*
 * Supplies the exit animation for a destination, which slides it out rightward over 2000 ms only
 * when navigation is heading to the splash route.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.NdtNavItem

internal object SplashExitTransition : NavTransition.ExitTransition {
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): ExitTransition? {
        // targetState is the destination being entered, so going back to splash pushes the current
        // screen off to the right; any other target gives null.
        return if (scope.targetState.destination.route == NdtNavItem.NdtSplashScreen.screenRoute) {
            scope.slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Right,
                animationSpec = tween(2000)
            )
        } else {
            null
        }
    }
}
