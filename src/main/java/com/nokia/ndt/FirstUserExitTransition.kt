/*
 * Builds the exit transition for a destination: the outgoing screen slides out towards the right
 * over 700 ms, but only when navigating to the FirstUser route.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.NdtNavItem

fun FirstUserExitTransition(animatedScope: AnimatedContentTransitionScope<NavBackStackEntry>)
        : ExitTransition? {
    // The check uses targetState, the screen being opened. Any other target route gets null, so no
    // custom exit is supplied.
    if (animatedScope.targetState.destination.route == NdtNavItem.FirstUser.screenRoute)
        return animatedScope.slideOutOfContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(700)
        )
    return null
}
