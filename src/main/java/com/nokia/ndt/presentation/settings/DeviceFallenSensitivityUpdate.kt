/*
 * Rounds a float sensitivity to the nearest integer, 2.5 becoming 3, and sends it as an event.
 */
package com.nokia.ndt.presentation.settings

import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent

import kotlin.math.roundToInt

internal suspend fun updateDeviceFallenSensitivity(
    mainViewModel: MainViewModel,
    newValue: Float
) {
    mainViewModel.onEvent(UiEvent.DeviceFallenSensitivityLevels(newValue.roundToInt()))
}
