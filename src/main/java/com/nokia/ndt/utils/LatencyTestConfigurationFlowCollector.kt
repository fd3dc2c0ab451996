/*
 * Builds one LatencyTestConfiguration from each Preferences snapshot and forwards it downstream,
 * substituting a fixed string default for each absent key.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences
import com.nokia.ndt.data.LatencyTestConfiguration
import kotlinx.coroutines.flow.FlowCollector

class LatencyTestConfigurationFlowCollector(private val collector: FlowCollector<LatencyTestConfiguration>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // Keys fall back independently. For example, if only packet size 120 is stored, the other
        // four fields keep their defaults.
        val latencyTestConfiguration = LatencyTestConfiguration(
            value[Prefs.LATENCY_TEST_PACKET_SIZE] ?: "60",
            value[Prefs.LATENCY_TEST_PROTOCOL] ?: "ICMP,TCP,UDP,MQTT",
            value[Prefs.LATENCY_TEST_DESTINATION] ?: "latency-target.example",
            value[Prefs.LATENCY_TEST_DURATION] ?: "10",
            value[Prefs.LATENCY_TEST_INTERVAL] ?: "1"
        )
        collector.emit(latencyTestConfiguration)
    }
}
