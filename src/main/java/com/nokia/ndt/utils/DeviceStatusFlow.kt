/*
 * Turns a flow of DataStore Preferences snapshots into a flow of DeviceActivation values by
 * wrapping each downstream collector in DeviceStatusFlowCollector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import com.nokia.ndt.data.DeviceActivation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusFlow(private val flow: Flow<Preferences>) : Flow<DeviceActivation> {

    override suspend fun collect(collector: FlowCollector<DeviceActivation>) {
        flow.collect(DeviceStatusFlowCollector(collector))
    }
}
