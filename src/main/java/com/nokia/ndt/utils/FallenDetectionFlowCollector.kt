/*
 * Reads FALLEN_DETECTION from each Preferences snapshot and emits it downstream, emitting false
 * when the key was never stored.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FallenDetectionFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[Prefs.FALLEN_DETECTION] ?: false)
    }
}
