package com.nokia.ndt

import com.nokia.ndt.utils.Prefs

/**
 * Saves Location accuracy level in preferences.
 * @param locationAccuracyLevel location accuracy level.
 */
suspend fun setLocationAccuracyLevel(locationAccuracyLevel: Int) {
    // The level is passed through unchecked; any Int is accepted.
    Prefs.setLocationAccuracyLevel(
        locationAccuracyLevel
    )
}
