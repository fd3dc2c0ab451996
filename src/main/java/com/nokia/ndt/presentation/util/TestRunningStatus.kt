/*
 * Shows a status screen for a device that is ready and running a test: a card of device details
 * sits beneath a modal alert dialog. Values come from MainViewModel's uiState, except the serial
 * number, which is read from the system's secure settings. A launched effect clears any app bar
 * title. The dialog has one Exit button, which finishes the hosting activity.
 */
package com.nokia.ndt.presentation.util

import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.App
import com.nokia.ndt.MainActivity
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.DeviceInformationRow

@Composable
fun TestRunningStatus(model: MainViewModel = viewModel()) {
    // The screen must be hosted directly in MainActivity, because the cast throws if the current
    // context is any other type.
    val activity = (LocalContext.current as MainActivity)
    val isDarkTheme = isSystemInDarkTheme()
    val uiState = model.uiState.value

    with(uiState) {
        // Clear the app bar title while this screen is shown
        LaunchedEffect(appBarTitle.isNotEmpty()) {
            // The effect is keyed on whether the title is empty, so it runs again each time that
            // flips. If the title changes from "" to "Tests", the key becomes true and the title
            // is reset to "".
            if (appBarTitle.isNotEmpty()) model.onEvent(UiEvent.AppBarTitle(""))
        }

        Card(
            modifier = Modifier
                .padding(16.dp)
                .border(
                    1.dp,
                    if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000),
                    RoundedCornerShape(8.dp)
                )
                .background(Color.White, RoundedCornerShape(8.dp)),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DeviceInformationRow(
                    stringResource(R.string.serial_number),
                    getDeviceSerialNumber()
                )
                Spacer(modifier = Modifier.height(8.dp))

                // The row shows active only when both flags hold. For example, activated = true
                // with deviceStatus.status = false displays inactive.
                DeviceInformationRow(
                    stringResource(R.string.registration),
                    stringResource(
                        if (activated && deviceStatus.status) R.string.active
                        else R.string.inactive
                    )
                )
                Spacer(modifier = Modifier.height(8.dp))

                DeviceInformationRow(
                    stringResource(R.string.friendly_name),
                    friendlyName
                )
            }
        }
    }

    // The dismiss handler does nothing, so back presses and outside taps leave the dialog open;
    // the Exit button is the only way out.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Button(
                onClick = { activity.finish() }
            ) { Text(stringResource(R.string.exit)) }
        },
        title = { Text(stringResource(R.string.title_running)) },
        text = { Text(stringResource(R.string.device_ready)) },
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary
    )
}

@Composable
private fun getDeviceSerialNumber(): String {
    // The value shown as the serial number is ANDROID_ID from secure settings, read through the
    // application context rather than the composition's context.
    val serial = Settings.Secure.getString(
        App.appContext().contentResolver,
        Settings.Secure.ANDROID_ID
    )

    // A null lookup displays the literal "Unknown".
    return serial ?: "Unknown"
}
