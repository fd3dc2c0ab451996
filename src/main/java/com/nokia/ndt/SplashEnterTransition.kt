/*
 * Supplies the enter animation for a destination, which is a long leftward slide used only when
 * leaving the splash route.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.NdtNavItem

internal object SplashEnterTransition : NavTransition.EnterTransition {
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): EnterTransition? {
        // initialState is the entry being left, so going from splash to any screen matches, and
        // that screen slides in leftward over 3000 ms.
        return if (scope.initialState.destination.route == NdtNavItem.NdtSplashScreen.screenRoute) {
            scope.slideIntoContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = tween(3000)
            )

        } else {
            // Any other origin yields null, so this object adds no enter animation.
            null
        }
    }
}
