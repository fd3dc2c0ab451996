/*
 * Click handler, usable as a plain () -> Unit, that can place a confirmation dialog in front of
 * starting the tests.
 */
package com.nokia.ndt

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.NdtNavItem

class MainScreenViewOnClick(
    private val showDialog: MutableState<Boolean>,
    private val experimentName: String,
    private val mainViewModel: MainViewModel,
    private val appName: String,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // With a non-empty experimentName, the first click only opens the dialog. A click while
        // the dialog shows, or any click with an empty name, closes the dialog, runs the tests and
        // opens SpeedTest.
        if (!showDialog.value && experimentName.isNotEmpty()) {
            showDialog.value = true
        } else {
            showDialog.value = false
            mainViewModel.onEvent(UiEvent.TestsExecute)
            mainViewModel.onEvent(UiEvent.AppBarTitle(appName))
            navController.navigate(NdtNavItem.SpeedTest.screenRoute)
        }
    }
}
