/*
 * Reads LANG_PREFERENCES from each Preferences snapshot and emits it, falling back to "en" when no
 * language was stored.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LangPreferencesFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[Prefs.LANG_PREFERENCES] ?: "en")
    }
}
