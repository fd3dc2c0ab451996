package com.nokia.ndt

import com.nokia.ndt.utils.Prefs

/**
 * Saves the fallen detection status in preferences.
 * @param fallenDetection whether fallen detection is enabled.
 */
suspend fun setFallenDetection(fallenDetection: Boolean) {
    // Only writes the preference; nothing here changes a running detection.
    Prefs.saveFallenDetection(fallenDetection)
}
