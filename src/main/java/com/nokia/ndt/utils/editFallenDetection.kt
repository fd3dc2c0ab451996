/*
 * Saves the fallen-detection flag to the preferences DataStore through one suspending edit.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App

internal suspend fun editFallenDetection(fallenDetection: Boolean) =
    Prefs.getDataStore(App.appContext()).edit {
        it[Prefs.FALLEN_DETECTION] = fallenDetection
    }
