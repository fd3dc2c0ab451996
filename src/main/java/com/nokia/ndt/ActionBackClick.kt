/*
 * Click handler that pops one entry off the navigation back stack.
 */
package com.nokia.ndt

import androidx.navigation.NavHostController

internal class ActionBackClick(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
