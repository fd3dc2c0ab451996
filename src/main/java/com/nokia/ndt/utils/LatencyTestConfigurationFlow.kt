/*
 * Turns a flow of Preferences snapshots into a flow of LatencyTestConfiguration values by wrapping
 * each downstream collector in LatencyTestConfigurationFlowCollector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import com.nokia.ndt.data.LatencyTestConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LatencyTestConfigurationFlow(private val flow: Flow<Preferences>) : Flow<LatencyTestConfiguration> {

    override suspend fun collect(collector: FlowCollector<LatencyTestConfiguration>) {
        flow.collect(LatencyTestConfigurationFlowCollector(collector))
    }
}
