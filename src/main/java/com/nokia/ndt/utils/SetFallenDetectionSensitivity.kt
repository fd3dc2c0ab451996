/*
 * Saves the fall-detection sensitivity level under DEVICE_FALLEN_SENSITIVITY_LEVEL exactly as
 * given, with no range check here, and returns the persisted preferences snapshot.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setFallenDetectionSensitivityPreferences(deviceFallenSensitivityLevels: Int): Preferences {
    val dataStore = Prefs.getDataStore(App.appContext())
    return dataStore.edit {
        it[Prefs.DEVICE_FALLEN_SENSITIVITY_LEVEL] = deviceFallenSensitivityLevels
    }
}
