package com.nokia.ndt.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.nokia.ndt.MainViewModel

/**
 * Wi-Fi screen list item with the status screen, hidden without internet connection.
 */
internal fun WifiScreenStatusItem(
    appBarTitle: String,
    mainViewModel: MainViewModel
): @Composable LazyItemScope.() -> Unit = {
    if (appBarTitle != "No Internet Connection") {
        // An exact match on this title text hides the status screen.
        StatusScreen(mainViewModel)
    }
}
