/*
 * Saves a DeviceActivation's status, progress flag and message to the preferences DataStore in one
 * edit, so all three change together.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.edit
import com.nokia.ndt.App
import com.nokia.ndt.data.DeviceActivation

internal suspend fun editDeviceStatus(deviceStatus: DeviceActivation) =
    Prefs.getDataStore(App.appContext()).edit {
        it[Prefs.DEVICE_STATUS] = deviceStatus.status
        it[Prefs.DEVICE_STATUS_PROGRESS] = deviceStatus.inProgress
        // If details or its message is null, an empty string is written.
        it[Prefs.DEVICE_STATUS_MESSAGE] = deviceStatus.details?.message ?: ""
    }
