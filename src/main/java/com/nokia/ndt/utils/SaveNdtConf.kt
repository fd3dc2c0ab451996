/*
 * Persists the given configuration string under the NDT_CONF key and returns the preferences
 * snapshot once DataStore has written it.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.saveNdtConfPreferences(ndtConf: String): Preferences {
    val dataStore = Prefs.getDataStore(App.appContext())
    return dataStore.edit {
        it[Prefs.NDT_CONF] = ndtConf
    }
}
