/*
 * Maps each Preferences snapshot to the stored location accuracy level and emits it to the wrapped
 * Int collector, one value per snapshot.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class LocationAccuracyLevelCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields 1, so the snapshot is still emitted rather than skipped.
        val prefValue = when (value[Prefs.LOCATION_ACCURACY_LEVEL]) {
            null -> 1
            else -> value[Prefs.LOCATION_ACCURACY_LEVEL]
        }

        prefValue?.let {
            collector.emit(it)
        }
    }
}
