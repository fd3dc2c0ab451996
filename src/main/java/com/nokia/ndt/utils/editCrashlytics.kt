/*
 * Saves the crashlytics flag to the app's preferences DataStore as one suspending edit.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App

internal suspend fun editCrashlytics(crashlytics: Boolean) =
    Prefs.getDataStore(App.appContext()).edit {
        it[Prefs.CRASHLYTICS] = crashlytics
    }
