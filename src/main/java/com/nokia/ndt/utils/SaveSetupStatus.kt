/*
 * Stores the setup status integer under SETUP_STATUS; edit suspends until the change is persisted,
 * then returns the resulting preferences.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.saveSetupStatusPreferences(setupStatus: Int): Preferences {
    val dataStore = Prefs.getDataStore(App.appContext())
    return dataStore.edit {
        it[Prefs.SETUP_STATUS] = setupStatus
    }
}
