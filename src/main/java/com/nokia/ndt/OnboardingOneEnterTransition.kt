/*
 * Builds the enter transition for a destination: the new screen slides in towards the left over
 * 700 ms, but only when navigation comes from the OnboardingOne route.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.NdtNavItem

fun OnboardingOneEnterTransition(animatedScope: AnimatedContentTransitionScope<NavBackStackEntry>)
        : EnterTransition? {
    // The check uses initialState, the screen being left. Arriving from any other route returns
    // null, so no custom enter animation is supplied.
    if (animatedScope.initialState.destination.route == NdtNavItem.OnboardingOne.screenRoute)
        return animatedScope.slideIntoContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(700)
        )
    return null
}
