/*
 * Navigation destination for the first onboarding screen. It forwards the nav controller, context
 * and view model; the animation scope and back stack entry parameters are not used.
 */
package com.nokia.ndt

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.firstuser.OnboardOneScreen

@Composable
fun OnboardOneDestination(
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    context: Context,
    mainViewModel: MainViewModel
)

{
    OnboardOneScreen(navController, context, mainViewModel)
}
