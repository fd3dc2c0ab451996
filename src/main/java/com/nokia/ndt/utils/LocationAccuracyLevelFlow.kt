/*
 * Exposes the location accuracy level as a Flow<Int>: each collect call runs the upstream
 * Preferences flow through a new LocationAccuracyLevelCollector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocationAccuracyLevelFlow(flow: Flow<Preferences>) : Flow<Int> {
    private val flow = flow

    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(LocationAccuracyLevelCollector(collector))
    }
}
