/*
 * Exposes the language preference from Preferences snapshots as a Flow of String, mapping each
 * snapshot through LangPreferencesFlowCollector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LangPreferencesFlow(private val flow: Flow<Preferences>) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(LangPreferencesFlowCollector(collector))
    }
}
