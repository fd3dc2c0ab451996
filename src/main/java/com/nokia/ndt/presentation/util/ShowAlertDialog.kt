/*
 * Shows a location-disabled alert whose button opens the system location settings screen and, once
 * that screen returns, calls back into MainActivity so it can check location again.
 */
package com.nokia.ndt.presentation.util

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.nokia.ndt.MainActivity

@Composable
fun ShowAlertDialog() {
    // The cast requires this composable to be hosted by MainActivity; inside any other context it
    // throws ClassCastException.
    val activity = LocalContext.current as MainActivity
    // Re-check location state once the user returns from the system settings screen
    val openSettings = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code is ignored, so this runs whether or not the user changed anything.
        activity.handleLocationEnabled()
    }
    // Dismiss requests do nothing here, so whether the dialog stays shown is left to the caller.
    AlertDialog(
        onDismissRequest = {        },
        confirmButton = {
            Button(onClick = {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                openSettings.launch(intent)
            }) {
                Text("Open settings")
            }
        },
        title = {
            Text("Location disabled")
        },
        text = {
            Text("Please enable location services.")
        }
    )
}
