/*
 * Reads DISABLE_CLIENT_STATUS from each Preferences snapshot and emits it downstream, emitting
 * false when the key is absent.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DisableClientStatusFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[Prefs.DISABLE_CLIENT_STATUS] ?: false)
    }
}
