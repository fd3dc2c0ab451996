/*
 * Exposes the disable-client flag from a stream of Preferences snapshots as a Flow of Boolean,
 * mapping each snapshot through DisableClientStatusFlowCollector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisableClientStatusFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(DisableClientStatusFlowCollector(collector))
    }
}
