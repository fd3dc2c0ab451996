/*
 * Lets the navigation graph show the splash screen through the NavComposable contract, forwarding
 * the context, nav controller and view model.
 */
package com.nokia.ndt

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class NdtSplashComposable(
    private val context: Context,
    private val navController: NavHostController,
    private val mainViewModel: MainViewModel
) : NavComposable {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // NdtSplashScreen resolves from this same package, so unlike the other wrapped screens it
        // needs no import.
        NdtSplashScreen(context, navController, mainViewModel)
    }
}
