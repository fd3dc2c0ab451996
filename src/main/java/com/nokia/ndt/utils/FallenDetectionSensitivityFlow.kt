/*
 * Exposes the fall-detection sensitivity level from Preferences snapshots as a Flow of Int,
 * mapping each snapshot through FallenDetectionSensitivityFlowCollector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FallenDetectionSensitivityFlow(private val flow: Flow<Preferences>) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(FallenDetectionSensitivityFlowCollector(collector))
    }
}
