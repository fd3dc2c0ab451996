/*
 * Navigation destination that renders the Eula content screen with the shared view model; its
 * animation scope and back stack entry are not used.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.firstuser.EulaContentScreen

@Composable
fun EulaDestination(
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    mainViewModel: MainViewModel
)

{
    EulaContentScreen(mainViewModel)
}
