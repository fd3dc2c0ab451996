/*
 * Adapts a Preferences flow into a Flow<ServerConfiguration>: each collect call runs the upstream
 * flow through a new ServerConfigurationCollector wrapping the caller's collector.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import com.nokia.ndt.data.ServerConfiguration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ServerConfigurationFlow(flow: Flow<Preferences>) : Flow<ServerConfiguration> {
    private val flow = flow

    override suspend fun collect(collector: FlowCollector<ServerConfiguration>) {
        flow.collect(ServerConfigurationCollector(collector))
    }
}
