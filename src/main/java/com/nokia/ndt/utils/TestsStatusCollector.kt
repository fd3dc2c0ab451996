/*
 * Maps each Preferences snapshot to the stored tests status id string and emits it to the wrapped
 * collector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class TestsStatusCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val prefValue = when (value[Prefs.TESTS_STATUS_ID]) {
            // A missing key emits an empty string, so collectors receive a value for every
            // snapshot.
            null -> ""
            else -> value[Prefs.TESTS_STATUS_ID]
        }

        prefValue?.let {
            collector.emit(it)
        }
    }
}
