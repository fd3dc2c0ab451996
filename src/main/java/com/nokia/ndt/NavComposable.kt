package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition as ComposeEnterTransition
import androidx.compose.animation.ExitTransition as ComposeExitTransition
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Content of one navigation destination, in the form NavGraphBuilder.composable takes it.
 */
interface NavComposable {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
}

/**
 * Enter and exit animations of a navigation destination; null keeps the default.
 */
interface NavTransition {
    interface EnterTransition {
        operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ComposeEnterTransition?
    }

    interface ExitTransition {
        operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ComposeExitTransition?
    }
}
