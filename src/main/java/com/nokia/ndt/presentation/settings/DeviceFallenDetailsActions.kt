/*
 * Parts of the fall detection settings screen: a title setter, the SOS button action, a status row
 * and small composables that take their text from string resources. State is read from
 * mainViewModel.uiState.value. deviceFallen.generated chooses between clearing an alert and
 * sending an SOS, and fallenDetection chooses the active or inactive label.
 */
package com.nokia.ndt.presentation.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.service.FallDetectionService

/**
 * Sets the app bar title to the fall detection item's label.
 */
suspend fun runDeviceFallenDetails(mainViewModel: MainViewModel) {
    mainViewModel.onEvent(UiEvent.AppBarTitle(NdtNavItem.DeviceFallenDetails.label))
}

/**
 * Sends a manual SOS, or clears the one that is up, then opens the popup that tells which.
 */
fun sendSosAlert(mainViewModel: MainViewModel, showPopup: MutableState<Boolean>) {
    // A new FallDetectionService is created on every press.
    val service = FallDetectionService()
    // When generated is true the current alert is cleared, and when it is false a manual SOS is
    // sent.
    if (mainViewModel.uiState.value.deviceFallen.generated) service.deleteFallDetected() else service.manualSOS()
    // The popup opens in both cases, once the call has returned.
    showPopup.value = true
}

@Composable
fun FallenDetectionStatus(title: String, model: MainViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold))
        Text(text = stringResource(if (model.uiState.value.fallenDetection) R.string.active else R.string.inactive))
    }
}

@Composable
fun deviceFallenConfirmLabel() {
    Text(text = stringResource(R.string.ok))
}

@Composable
fun deviceFallenAlertTitle() {
    Text(text = stringResource(R.string.Fall_detection))
}

@Composable
fun DeviceFallenDetectionContent(mainViewModel: MainViewModel) {
    // Each of the three content wrappers only resolves its header string and passes it on together
    // with the model.
    DeviceFallenDetection(stringResource(R.string.DETECTION), mainViewModel)
}

@Composable
fun DeviceFallenAlertContent(mainViewModel: MainViewModel) {
    DeviceFallenAlert(stringResource(R.string.ALERT), mainViewModel)
}

@Composable
fun SensitivityLevelContent(mainViewModel: MainViewModel) {
    SensitivityLevel(stringResource(R.string.SENSITIVITY_LEVEL), mainViewModel)
}
