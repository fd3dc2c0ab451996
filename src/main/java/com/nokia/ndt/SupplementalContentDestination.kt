/*
 * Navigation destination that shows the supplemental content screen with the shared view model.
 * Its animation scope and back stack entry are accepted but not used.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.firstuser.SupplementalContentScreen

@Composable
fun SupplementalContentDestination(
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    mainViewModel: MainViewModel
)
{
    SupplementalContentScreen(mainViewModel)
}
