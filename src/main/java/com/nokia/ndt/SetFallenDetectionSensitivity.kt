package com.nokia.ndt

import com.nokia.ndt.utils.Prefs

/**
 * Saves the fallen detection sensitivity in preferences.
 * @param deviceFallenSensitivityLevels sensitivity level.
 */
suspend fun setFallenDetectionSensitivity(deviceFallenSensitivityLevels: Int) {
    // No range check here; any Int reaches Prefs unchanged.
    Prefs.setFallenDetectionSensitivity(deviceFallenSensitivityLevels)
}
