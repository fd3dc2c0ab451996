/*
 * Converts each Preferences snapshot into one DeviceActivation and forwards it to the wrapped
 * collector, so there is one emission per upstream snapshot.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.data.DeviceActivationDetails
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusFlowCollector(private val collector: FlowCollector<DeviceActivation>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // The details always carry 0L. A missing status message is passed as null, and a missing
        // status flag reads as false.
        val deviceActivation = DeviceActivation(
            DeviceActivationDetails(0L, value[Prefs.DEVICE_STATUS_MESSAGE]),
            value[Prefs.DEVICE_STATUS] ?: false
        )
        collector.emit(deviceActivation)
    }
}
