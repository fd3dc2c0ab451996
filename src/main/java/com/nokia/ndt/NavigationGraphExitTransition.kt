/*
 * Picks the exit transition from the route being entered: heading to the splash screen slides the
 * current screen out toward the right, and any other destination yields null.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.NdtNavItem

private object NavigationGraphExitTransition {
    operator fun AnimatedContentTransitionScope<NavBackStackEntry>.invoke(): ExitTransition? =
        when (this.targetState.destination.route) {
            NdtNavItem.NdtSplashScreen.screenRoute -> {
                // This mirrors the enter slide's one-second tween in the opposite direction.
                slideOutOfContainer(
                    animationSpec = tween(1000),
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                )
            }
            else -> null
        }
}
