/*
 * Navigation icon handler that pops one entry off the back stack.
 */
package com.nokia.ndt

import androidx.navigation.NavHostController

internal class NavIconBackClick(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
