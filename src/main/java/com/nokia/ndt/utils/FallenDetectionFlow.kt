/*
 * Exposes the fall-detection flag from a stream of Preferences snapshots as a Flow of Boolean,
 * mapping each snapshot through FallenDetectionFlowCollector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FallenDetectionFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(FallenDetectionFlowCollector(collector))
    }
}
