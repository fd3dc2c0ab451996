/*
 * Sets the app bar title to the App Settings navigation label by sending a UiEvent to the main
 * view model.
 */
package com.nokia.ndt.presentation.settings

import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem

suspend fun showAppSettingsTitle(mainViewModel: MainViewModel) {
    mainViewModel.onEvent(
        UiEvent.AppBarTitle(
            NdtNavItem.AppSettings.label
        )
    )
}
