/*
 * Writes the given correlation id under the TESTS_STATUS_ID key, replacing any earlier value, and
 * returns the preferences after the edit is persisted.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.saveTestsStatusPreferences(iocCorrelationId: String): Preferences {
    val dataStore = Prefs.getDataStore(App.appContext())
    return dataStore.edit {
        it[Prefs.TESTS_STATUS_ID] = iocCorrelationId
    }
}
