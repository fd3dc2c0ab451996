/*
 * Exposes the setup status as a Flow<Int> by collecting the Preferences flow through
 * SetupStatusCollector, giving one Int per snapshot.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SetupStatusFlow(flow: Flow<Preferences>) : Flow<Int> {
    private val flow = flow

    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(SetupStatusCollector(collector))
    }
}
