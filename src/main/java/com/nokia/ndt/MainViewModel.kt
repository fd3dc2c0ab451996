package com.nokia.ndt

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nokia.ndt.database.DeviceRepository
import com.nokia.ndt.database.LatencyDetailedReportEntity
import com.nokia.ndt.database.LatencySummaryReportEntity
import com.nokia.ndt.database.LocationEntity
import com.nokia.ndt.database.MemInfoEntity
import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(UiState())
    private val deviceRepository = DeviceRepository(
        localDeviceDatabase = LocalDeviceDatabase.getDatabase(appContext).localDeviceDao(),
        memInfoDatabase = MemInfoDatabase.getDatabase(appContext).memoryInfoDao(),
        locationDatabase = LocationDatabase.getDatabase(appContext).locationInfoDao(),
        reportsDatabase = ReportsDatabase.getReportsInfoDatabase(appContext).reportsInfoDao(),
        ndtDatabase = NdtDatabase.getDatabase(appContext).ndtTestsDao()
    )

    /**
     * Each call starts its own collector in viewModelScope, which lasts until the ViewModel is
     * cleared, and returns a new flow.
     */
    fun memoryInfo(): StateFlow<MemInfoEntity?> {
        val res = MutableStateFlow<MemInfoEntity?>(null)
        viewModelScope.launch {
            deviceRepository.getMemInfo().collect {
                res.value = it
            }
        }
        // Returned before the first emission, so collectors first see null.
        return res
    }

    fun locationInfo(): StateFlow<LocationEntity?> {
        val loc = MutableStateFlow<LocationEntity?>(null)
        viewModelScope.launch {
            deviceRepository.getLocation().collect {
                loc.value = it
            }
        }
        return loc
    }

    fun locationInfoHistory(): StateFlow<List<LocationEntity>> {
        // Starts empty until the repository emits its first history list.
        val list = MutableStateFlow<List<LocationEntity>>(emptyList())
        viewModelScope.launch {
            deviceRepository.getLocationHistory().collect {
                list.value = it
            }
        }
        return list
    }

    fun latencySummary(): StateFlow<LatencySummaryReportEntity?> {
        val res = MutableStateFlow<LatencySummaryReportEntity?>(null)
        viewModelScope.launch {
            // Only reports belonging to the current test run are passed on
            deviceRepository.getLatencySummaryReport()
                .filter {
                    // testsStatus is read again for every emission, so a report dropped before
                    // setupStatus changes is not re-checked later. Null entities never reach res,
                    // so it keeps the last matching report.
                    it != null && it.report?.iocCorrelationId == _uiState.value.testsStatus
                }
                .collect {
                    res.value = it
                }
        }
        return res
    }

    fun latencyDetailed(): StateFlow<LatencyDetailedReportEntity?> {
        val res = MutableStateFlow<LatencyDetailedReportEntity?>(null)
        viewModelScope.launch {
            deviceRepository.getLatencyDetailedReport()
                .filter {
                    // Same filter as latencySummary: only reports whose iocCorrelationId equals
                    // the current testsStatus pass.
                    it != null && it.report?.iocCorrelationId == _uiState.value.testsStatus
                }
                .collect {
                    res.value = it
                }
        }
        return res
    }

    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.SetupStatus -> viewModelScope.launch {
                Prefs.saveSetupStatus(event.setupStatus)
            }

            is UiEvent.DisableClientStatus -> viewModelScope.launch {
                Prefs.saveDisableClientStatus(event.disableClientStatus)
            }

            is UiEvent.DeviceStatus -> viewModelScope.launch {
                // A device that is neither active nor activating loses its test data
                if (!event.deviceStatus.status && !event.deviceStatus.inProgress) {
                    // Runs before the clear so the latency filters stop matching the previous
                    // run's id.
                    setupStatus(0)
                    // Blocks until the NDT tables are cleared, so the inactive device status is
                    // saved only after the clear.
                    runBlocking {
                        deviceRepository.clearNdtDatabase()
                    }
                }
                Prefs.saveDeviceStatus(event.deviceStatus)
            }

            is UiEvent.ConfigurationChanged -> viewModelScope.launch {
                Prefs.saveConf(
                    event.serverUrl,
                    event.username,
                    event.password,
                    event.timestamp,
                    event.campusId,
                    event.sliceId,
                    event.networkType,
                    event.token,
                    event.apiUrl,
                    event.friendlyName
                )
            }

            is UiEvent.LatencyConfigurationChanged -> viewModelScope.launch {
                Prefs.saveLatencyTestConf(event.latencyTestConfiguration)
            }

            else -> {}
        }
    }

    /**
     * The latency filters compare this value with each report's iocCorrelationId. Deactivation
     * sets it to 0.
     */
    fun setupStatus(value:Int){
        _uiState.value = _uiState.value.copy(
            testsStatus = value
        )
    }
}
