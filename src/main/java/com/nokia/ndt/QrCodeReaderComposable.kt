/*
 * Registers QrCodeReaderScreen as a NavComposable destination and hands it the nav controller and
 * shared view model captured at construction, in the order stored.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.qrcode.QrCodeReaderScreen

class QrCodeReaderComposable(
    private val navController: NavHostController,
    private val mainViewModel: MainViewModel
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        QrCodeReaderScreen(navController, mainViewModel)
    }
}
