/*
 * Exposes the tests status id as a Flow<String> by collecting the Preferences flow through
 * TestsStatusCollector, giving one String per snapshot.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TestsStatusFlow(flow: Flow<Preferences>) : Flow<String> {
    private val flow = flow

    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(TestsStatusCollector(collector))
    }
}
