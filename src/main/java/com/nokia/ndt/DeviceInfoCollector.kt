/*
 * Stores each emitted device entity in the given state flow, so readers see only the newest one.
 */
package com.nokia.ndt

import com.nokia.ndt.database.DeviceEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class DeviceInfoCollector(private val target: MutableStateFlow<DeviceEntity>) :
    FlowCollector<DeviceEntity> {
    override suspend fun emit(value: DeviceEntity) {
        target.value = value
    }

}
