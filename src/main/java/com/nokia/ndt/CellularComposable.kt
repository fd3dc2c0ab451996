/*
 * Plugs CellularScreen into the navigation graph as a NavComposable, giving it the view model it
 * was built with and nothing from the back stack entry.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.CellularScreen

class CellularComposable(private val mainViewModel: MainViewModel) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        CellularScreen(mainViewModel)
    }
}
