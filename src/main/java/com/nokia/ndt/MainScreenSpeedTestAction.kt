package com.nokia.ndt

import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.NdtNavItem

/**
 * An action which sets the app bar title to the application name and performs navigation to the speed test screen.
 */
internal class MainScreenSpeedTestAction(
    private val mainViewModel: MainViewModel,
    private val appName: String,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // The title is set before navigating, so the speed test screen opens under the app name.
        mainViewModel.onEvent(UiEvent.AppBarTitle(appName))
        navController.navigate(NdtNavItem.SpeedTest.screenRoute)
    }
}
