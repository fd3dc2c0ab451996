/*
 * Saves the language preference string to the preferences DataStore through one suspending edit.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App

internal suspend fun editLangPreferences(langPreferences: String) =
    Prefs.getDataStore(App.appContext()).edit {
        it[Prefs.LANG_PREFERENCES] = langPreferences
    }
