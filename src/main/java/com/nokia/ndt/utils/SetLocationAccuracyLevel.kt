/*
 * Offers two ways to write LOCATION_ACCURACY_LEVEL: a CoroutineScope extension with an inline edit
 * block, and a plain suspend function that opens its own scope. Both write the same key, so the
 * last completed call wins.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun CoroutineScope.setLocationAccuracyLevelPreferences(locationAccuracyLevel: Int): Preferences {
    val dataStore = Prefs.getDataStore(App.appContext())
    return dataStore.edit {
        it[Prefs.LOCATION_ACCURACY_LEVEL] = locationAccuracyLevel
    }
}

/**
 * Returns only after the edit has been persisted.
 */
suspend fun setLocationAccuracyLevel(locationAccuracyLevel: Int): Preferences = coroutineScope { Prefs.getDataStore(App.appContext()).edit(updateLocationAccuracyLevel(locationAccuracyLevel)) }

/**
 * Builds the transform passed to edit; it sets only this key and leaves other preferences
 * untouched.
 */
private fun updateLocationAccuracyLevel(locationAccuracyLevel: Int): suspend (MutablePreferences) -> Unit =
    { it[Prefs.LOCATION_ACCURACY_LEVEL] = locationAccuracyLevel }
