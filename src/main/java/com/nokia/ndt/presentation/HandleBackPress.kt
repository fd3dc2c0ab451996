/*
 * Intercepts back presses while composed, running the callback if given, otherwise finishing the
 * host activity.
 */
package com.nokia.ndt.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.nokia.ndt.MainActivity

@Composable
fun HandleBackPress(onBackPressed: (() -> Unit)? = null) {
    val context = LocalContext.current
    BackHandler(enabled = true) {
        if (onBackPressed != null) {
            onBackPressed.invoke()
        } else {
            // Any other context type consumes the press with no action.
            if (context is MainActivity) {
                context.finish()
            }
        }
    }
}
