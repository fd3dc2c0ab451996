package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import com.nokia.ndt.data.LatencyTestConfiguration
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.saveLatencyTestConfPreferences(conf: LatencyTestConfiguration): Preferences {
    val dataStore = Prefs.getDataStore(App.appContext())
    // Only the keys set by latencyTestConfEdit change; the returned snapshot reflects them once
    // persisted.
    return dataStore.edit(latencyTestConfEdit(conf))
}
