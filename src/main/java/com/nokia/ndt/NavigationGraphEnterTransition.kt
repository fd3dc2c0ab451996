/*
 * Picks the enter transition from the route being left: arriving from the splash screen slides the
 * new screen in toward the left, and any other origin yields null.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.NdtNavItem

private object NavigationGraphEnterTransition {
    operator fun AnimatedContentTransitionScope<NavBackStackEntry>.invoke(): EnterTransition? =
        when (this.initialState.destination.route) {
            NdtNavItem.NdtSplashScreen.screenRoute -> {
                // tween(1000) makes the slide last 1000 milliseconds with the default easing.
                slideIntoContainer(
                    animationSpec = tween(1000),
                    towards = AnimatedContentTransitionScope.SlideDirection.Left,
                )
            }
            else -> null
        }
}
