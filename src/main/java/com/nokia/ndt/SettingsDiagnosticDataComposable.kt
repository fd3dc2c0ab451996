/*
 * Makes the first-user SettingsDiagnosticData screen available as a NavComposable destination and
 * invokes it with only the view model supplied when this wrapper was created.
 */
package com.nokia.ndt

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nokia.ndt.presentation.firstuser.SettingsDiagnosticData

class SettingsDiagnosticDataComposable(
    private val mainViewModel: MainViewModel
) : NavComposable {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SettingsDiagnosticData(mainViewModel)
    }
}
