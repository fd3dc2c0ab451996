package com.nokia.ndt

import com.nokia.ndt.data.LatencyTestConfiguration
import com.nokia.ndt.data.ServerConfiguration
import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each nested collect suspends until its flow completes, so the next value of an outer flow waits
 * until every inner collect has returned.
 */
class ConfigurationCollector(private val viewModel: MainViewModel) :
    FlowCollector<ServerConfiguration> {
    override suspend fun emit(value: ServerConfiguration) {
        // This is set before any preference is read, so the later steps always see the
        // configuration.
        viewModel.setConfiguration(value)
        // Each preference flow is collected inside the previous one's emission
        Prefs.latencyTestConfiguration.collect(object : FlowCollector<LatencyTestConfiguration> {
            override suspend fun emit(value: LatencyTestConfiguration) {
                viewModel.setLatencyTestConfiguration(value)
                // Setup status is applied only after a latency configuration has been emitted.
                Prefs.setupStatus.collect {
                    viewModel.setupStatus(it)
                    Prefs.crashlytics.collect {
                        viewModel.setupCrashlytics(it)
                        Prefs.disableClientStatus.collect {
                            viewModel.setDisableClientStatus(it)
                            Prefs.locationAccuracyLevel.collect {
                                viewModel.setLocationAccuracyLevel(it)
                                Prefs.fallenDetection.collect {
                                    viewModel.setFallenDetection(it)
                                    Prefs.fallenDetectionSensitivity.collect {
                                        viewModel.setFallenDetectionSensitivity(it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }
}
