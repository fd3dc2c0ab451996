package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setLocationAccuracyLevelPreferences(locationAccuracyLevel: Int): Preferences {
    val dataStore = Prefs.getDataStore(App.appContext())
    // The returned Preferences is the snapshot after this write, including other keys already
    // stored.
    return dataStore.edit {
        it[Prefs.LOCATION_ACCURACY_LEVEL] = locationAccuracyLevel
    }
}
