/*
 * Maps each Preferences snapshot to the stored setup status Int and emits it to the wrapped
 * collector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SetupStatusCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val prefValue = when (value[Prefs.SETUP_STATUS]) {
            // A missing key emits -1 rather than skipping the snapshot.
            null -> -1
            else -> value[Prefs.SETUP_STATUS]
        }

        prefValue?.let {
            collector.emit(it)
        }
    }
}
