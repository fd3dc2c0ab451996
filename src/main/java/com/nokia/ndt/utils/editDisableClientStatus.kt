/*
 * Saves the disable-client-status flag to the preferences DataStore through one suspending edit.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App

internal suspend fun editDisableClientStatus(disableClientStatus: Boolean) =
    Prefs.getDataStore(App.appContext()).edit {
        it[Prefs.DISABLE_CLIENT_STATUS] = disableClientStatus
    }
