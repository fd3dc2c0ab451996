package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import kotlinx.coroutines.coroutineScope

/**
 * Suspends until the edit is written, then returns the preferences as stored after it.
 */
suspend fun setLocationAccuracyLevel(locationAccuracyLevel: Int): Preferences = coroutineScope { Prefs.getDataStore(App.appContext()).edit(updateLocationAccuracyLevel(locationAccuracyLevel)) }
