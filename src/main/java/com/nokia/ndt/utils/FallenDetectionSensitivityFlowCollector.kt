/*
 * Reads DEVICE_FALLEN_SENSITIVITY_LEVEL from each Preferences snapshot and emits it downstream,
 * emitting 0 when the key was never stored.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FallenDetectionSensitivityFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[Prefs.DEVICE_FALLEN_SENSITIVITY_LEVEL] ?: 0)
    }
}
