package com.nokia.ndt

import com.nokia.ndt.data.LatencyTestConfiguration
import com.nokia.ndt.data.ServerConfiguration
import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Each nested collectLatest restarts when its outer flow emits a changed value, so a new value of
 * any flow is applied and the flows inside it are read again.
 */
class ConfigurationCollector(private val viewModel: MainViewModel) :
    FlowCollector<ServerConfiguration> {
    override suspend fun emit(value: ServerConfiguration) {
        // This is set before any preference is read, so the later steps always see the
        // configuration.
        viewModel.setConfiguration(value)
        // Each preference flow is collected inside the previous one's emission
        Prefs.latencyTestConfiguration.distinctUntilChanged().collectLatest((object : FlowCollector<LatencyTestConfiguration> {
            override suspend fun emit(value: LatencyTestConfiguration) {
                viewModel.setLatencyTestConfiguration(value)
                // Setup status is applied only after a latency configuration has been emitted.
                Prefs.setupStatus.distinctUntilChanged().collectLatest {
                    viewModel.setupStatus(it)
                    Prefs.crashlytics.distinctUntilChanged().collectLatest {
                        viewModel.setupCrashlytics(it)
                        Prefs.disableClientStatus.distinctUntilChanged().collectLatest {
                            viewModel.setDisableClientStatus(it)
                            Prefs.locationAccuracyLevel.distinctUntilChanged().collectLatest {
                                viewModel.setLocationAccuracyLevel(it)
                                Prefs.fallenDetection.distinctUntilChanged().collectLatest {
                                    viewModel.setFallenDetection(it)
                                    Prefs.fallenDetectionSensitivity.distinctUntilChanged().collectLatest {
                                        viewModel.setFallenDetectionSensitivity(it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })::emit)
    }
}
