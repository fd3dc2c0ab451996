/*
 * Holds the app's screen state as one Compose UiState value and exposes stored measurements and
 * test reports as flows. Every state change is written as mutableUiState.value =
 * uiState.value.copy(...), so each write builds on the previous one. UI actions arrive through
 * onEvent, which updates the state at once and, for settings, then saves them through Prefs in a
 * viewModelScope coroutine. Connect and fall-detection actions also start or stop services, and
 * some of those calls hand over this view model. Each flow accessor launches a collector that
 * copies a repository flow, read on Dispatchers.IO, into a new MutableStateFlow. Latency reports
 * are tied to a test run through testsStatus, which TestsExecute, setTestsStatus and
 * setExperimentDetail set.
 */
package com.nokia.ndt

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nokia.ndt.data.DeviceFallen
import com.nokia.ndt.data.ExperimentDetail
import com.nokia.ndt.data.LatencyTestConfiguration
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.data.ServerConfiguration
import com.nokia.ndt.database.CellInfoEntity
import com.nokia.ndt.database.CellInfoRepository
import com.nokia.ndt.database.ClientTrafficEntity
import com.nokia.ndt.database.ClientTrafficRepository
import com.nokia.ndt.database.DeviceEntity
import com.nokia.ndt.database.DeviceRepository
import com.nokia.ndt.database.LatencyDetailedReportEntity
import com.nokia.ndt.database.LatencySummaryReportEntity
import com.nokia.ndt.database.LocationEntity
import com.nokia.ndt.database.LocationRepository
import com.nokia.ndt.database.MemInfoEntity
import com.nokia.ndt.database.MemInfoRepository
import com.nokia.ndt.database.RateEntity
import com.nokia.ndt.database.RateRepository
import com.nokia.ndt.database.StatEntity
import com.nokia.ndt.database.StatRepository
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.database.ThroughputDetailedReportEntity
import com.nokia.ndt.database.ThroughputSummaryReportEntity
import com.nokia.ndt.database.WirelessEntity
import com.nokia.ndt.database.WirelessRepository
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.service.FallDetectionService
import com.nokia.ndt.tests.TestHandler
import com.nokia.ndt.utils.ConnectivityHandler
import com.nokia.ndt.utils.Prefs
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every coroutine launched here runs in viewModelScope and is cancelled when the view model is
 * cleared, which also ends all collectors started by the accessors below.
 */
class MainViewModel : ViewModel() {

    /**
     * This context is passed to every repository, and each repository is built once, when the view
     * model is constructed.
     */
    private val context = App.appContext()
    private val cellularRepository = CellInfoRepository(context)
    private val locationRepository = LocationRepository(context)
    private val clientTrafficRepository = ClientTrafficRepository(context)
    private val deviceRepository = DeviceRepository(context)
    private val memInfoRepository = MemInfoRepository(context)
    private val rateRepository = RateRepository(context)
    private val statRepository = StatRepository(context)
    private val wirelessRepository = WirelessRepository(context)
    private val testReportRepository = TestReportRepository(context)
    /**
     * Backing Compose state. Each write replaces the whole UiState. By default mutableStateOf
     * compares values with equals, so writing an equal UiState does not notify readers.
     */
    private val mutableUiState = mutableStateOf(
        UiState()
    )
    /**
     * This is the same object as mutableUiState, typed as read-only State. Because of that,
     * uiState.value always returns the latest write, and the chained copy calls in the setters
     * depend on this.
     */
    val uiState: State<UiState> = mutableUiState

    init {
        // The coroutine stays suspended in collectLatest while the configuration flow is active.
        // distinctUntilChanged drops a configuration equal to the previous one, and collectLatest
        // cancels handling of a configuration that is still running when a newer one arrives.
        viewModelScope.launch {
            // The configuration, then every stored setting, is loaded into the UI state.
            Prefs.serverConfiguration.distinctUntilChanged().collectLatest(ConfigurationCollector(this@MainViewModel)::emit)
            // Only reached once the configuration flow completes
            locationEnabled(ConnectivityHandler().isLocationEnabled)
        }
    }

    /**
     * Returns at once with an empty list, which the launched collector replaces with each list the
     * repository emits. flowOn moves the upstream query to Dispatchers.IO, while the assignment
     * runs in viewModelScope's context. Each call starts its own collector that lives until the
     * scope is cancelled, so calling again yields a second, independent flow.
     */
    fun cellInfoList(): Flow<List<CellInfoEntity>> {
        val result = MutableStateFlow(listOf<CellInfoEntity>())
        viewModelScope.launch {
            cellularRepository.getAllCellInfo().flowOn(Dispatchers.IO)
                .collect { cellInfoList ->
                    result.value = cellInfoList
                }
        }
        return result
    }

    /**
     * Starts as null until the repository emits slot 1 data. The flow is returned with its mutable
     * type, so a caller can also write to it, and the next emission overwrites any such write.
     */
    fun slot1CellInfo(): MutableStateFlow<CellInfoEntity?> {
        val result = MutableStateFlow<CellInfoEntity?>(null)
        viewModelScope.launch {
            cellularRepository.getLatestSlot1CellInfo().flowOn(Dispatchers.IO).collect() { cellInfo ->
                result.value = cellInfo
            }
        }
        return result
    }

    /**
     * Same as slot1CellInfo, but fed by the slot 2 query.
     */
    fun slot2CellInfo(): MutableStateFlow<CellInfoEntity?> {
        val result = MutableStateFlow<CellInfoEntity?>(null)
        viewModelScope.launch {
            cellularRepository.getLatestSlot2CellInfo().flowOn(Dispatchers.IO).collect() { cellInfo ->
                result.value = cellInfo
            }
        }
        return result
    }

    /**
     * Null until the first location row arrives. After that it follows every emission of
     * getCurrentLocation.
     */
    fun locationInfo(): MutableStateFlow<LocationEntity?> {
        val result = MutableStateFlow<LocationEntity?>(null)
        viewModelScope.launch {
            locationRepository.getCurrentLocation().flowOn(Dispatchers.IO)
                .collect { locationInfo ->
                    result.value = locationInfo
                }
        }
        return result
    }

    /**
     * getDataFromLastTwoMinutes may return null. The safe calls then skip collection entirely, and
     * the result stays null for good, which callers can tell apart from an empty list.
     */
    fun locationInfoHistory(): MutableStateFlow<List<LocationEntity>?> {
        val result = MutableStateFlow<List<LocationEntity>?>(null)
        viewModelScope.launch {
            locationRepository.getDataFromLastTwoMinutes()?.flowOn(Dispatchers.IO)
                ?.collect { locationInfo ->
                    result.value = locationInfo
                }
        }
        return result
    }

    /**
     * Null until the first emission. MutableStateFlow conflates values and ignores an equal one,
     * so a slow reader may see only the newest row.
     */
    fun clientTrafficInfo(): MutableStateFlow<ClientTrafficEntity?> {
        val result = MutableStateFlow<ClientTrafficEntity?>(null)
        viewModelScope.launch {
            clientTrafficRepository.get().flowOn(Dispatchers.IO)
                .collect { clientTrafficInfo ->
                    result.value = clientTrafficInfo
                }
        }
        return result
    }

    /**
     * Follows deviceRepository.get() in the same way, starting from null.
     */
    fun deviceInfo(): MutableStateFlow<DeviceEntity?> {
        val result = MutableStateFlow<DeviceEntity?>(null)
        viewModelScope.launch {
            deviceRepository.get().flowOn(Dispatchers.IO)
                .collect { deviceInfo ->
                    result.value = deviceInfo
                }
        }
        return result
    }

    /**
     * Follows memInfoRepository.get(), null until the first row.
     */
    fun memoryInfo(): MutableStateFlow<MemInfoEntity?> {
        val result = MutableStateFlow<MemInfoEntity?>(null)
        viewModelScope.launch {
            memInfoRepository.get().flowOn(Dispatchers.IO)
                .collect { memoryInfo ->
                    result.value = memoryInfo
                }
        }
        return result
    }

    /**
     * Mutable-typed view of rateRepository.get(). rateInfoCellular reads the same source but
     * returns it read-only.
     */
    fun rateInfo(): MutableStateFlow<RateEntity?> {
        val result = MutableStateFlow<RateEntity?>(null)
        viewModelScope.launch {
            rateRepository.get().flowOn(Dispatchers.IO)
                .collect { rateInfo ->
                    result.value = rateInfo
                }
        }
        return result
    }

    /**
     * Follows statRepository.get(), null until the first row.
     */
    fun statInfo(): MutableStateFlow<StatEntity?> {
        val result = MutableStateFlow<StatEntity?>(null)
        viewModelScope.launch {
            statRepository.get().flowOn(Dispatchers.IO)
                .collect { statInfo ->
                    result.value = statInfo
                }
        }
        return result
    }

    /**
     * Because flowOn comes after filter, the filter lambda runs on Dispatchers.IO, including its
     * read of uiState.value. For example, after TestsExecute sets testsStatus to a new UUID, a
     * stored report carrying an older UUID is dropped, and result keeps its previous value, which
     * is null if nothing has matched yet.
     */
    fun latencyDetailed(): MutableStateFlow<LatencyDetailedReportEntity?> {
        val result = MutableStateFlow<LatencyDetailedReportEntity?>(null)
        viewModelScope.launch {
            // Only reports belonging to the current test run are passed on. testsStatus is read
            // again for every emission, so a report dropped earlier is not re-checked later.
            testReportRepository.getLatencyDetailed().filter { latencyDetailed ->
                latencyDetailed != null && latencyDetailed.report?.iocCorrelationId == uiState.value.testsStatus
            }.flowOn(Dispatchers.IO)
                .collect { latencyDetailed ->
                    result.value = latencyDetailed
                }
        }
        return result
    }

    /**
     * A null entry or a report with a null report field never passes, because the comparison
     * target is a non-null testsStatus string.
     */
    fun latencySummary(): MutableStateFlow<LatencySummaryReportEntity?> {
        val result = MutableStateFlow<LatencySummaryReportEntity?>(null)
        viewModelScope.launch {
            // Same filter as latencyDetailed: only reports of the current test run pass.
            testReportRepository.getLatencySummary().filter { latencySummary ->
                latencySummary != null && latencySummary.report?.iocCorrelationId == uiState.value.testsStatus
            }.flowOn(Dispatchers.IO)
                .collect { latencySummary ->
                    result.value = latencySummary
                }
        }
        return result
    }

    /**
     * Unlike the latency reports, throughput reports have no testsStatus check, so whatever the
     * repository emits reaches the result.
     */
    fun throughputDetailed(): MutableStateFlow<ThroughputDetailedReportEntity?> {
        val result = MutableStateFlow<ThroughputDetailedReportEntity?>(null)
        viewModelScope.launch {
            testReportRepository.getThroughputDetailed().flowOn(Dispatchers.IO)
                .collect { throughputDetailed ->
                    result.value = throughputDetailed
                }
        }
        return result
    }

    /**
     * Same as throughputDetailed, for the summary report, with no run check.
     */
    fun throughputSummary(): MutableStateFlow<ThroughputSummaryReportEntity?> {
        val result = MutableStateFlow<ThroughputSummaryReportEntity?>(null)
        viewModelScope.launch {
            testReportRepository.getThroughputSummary().flowOn(Dispatchers.IO)
                .collect { throughputSummary ->
                    result.value = throughputSummary
                }
        }
        return result
    }

    /**
     * Starts with an empty list rather than null, so callers can iterate before the first
     * emission.
     */
    fun throughputResultSummary(): MutableStateFlow<List<ThroughputSummaryReportEntity>> {
        val throughputListSummaryEntity = MutableStateFlow(listOf<ThroughputSummaryReportEntity>())
        viewModelScope.launch {
            testReportRepository.getThroughputResultSummary().flowOn(Dispatchers.IO)
                .collect { it ->
                    throughputListSummaryEntity.value = it
                }
        }
        return throughputListSummaryEntity
    }

    /**
     * Null until the repository's download summary emits. The upload variant below mirrors it.
     */
    fun throughputDownloadResultSummary(): MutableStateFlow<ThroughputSummaryReportEntity?> {
        val throughputSummaryEntity = MutableStateFlow<ThroughputSummaryReportEntity?>(null)
        viewModelScope.launch {
            testReportRepository.throughputDownloadResultSummary().flowOn(Dispatchers.IO)
                .collect { it ->
                    throughputSummaryEntity.value = it
                }
        }
        return throughputSummaryEntity
    }

    /**
     * Null until the repository's upload summary emits.
     */
    fun throughputUploadResultSummary(): MutableStateFlow<ThroughputSummaryReportEntity?> {
        val throughputSummaryEntity = MutableStateFlow<ThroughputSummaryReportEntity?>(null)
        viewModelScope.launch {
            testReportRepository.throughputUploadResultSummary().flowOn(Dispatchers.IO)
                .collect { it ->
                    throughputSummaryEntity.value = it
                }
        }
        return throughputSummaryEntity
    }

    /**
     * Follows wirelessRepository.get(), null until the first row.
     */
    fun wirelessInfo(): MutableStateFlow<WirelessEntity?> {
        val result = MutableStateFlow<WirelessEntity?>(null)
        viewModelScope.launch {
            wirelessRepository.get().flowOn(Dispatchers.IO)
                .collect { wirelessInfo ->
                    result.value = wirelessInfo
                }
        }
        return result
    }

    /**
     * Checks the event's runtime type in an if-else chain. At most one branch runs, and an event
     * type with no branch is ignored. Where a branch saves to Prefs, the state write comes first
     * and the save is launched afterwards, so the UI shows the change even while the save is still
     * pending.
     */
    fun onEvent(event: UiEvent) {

        // Setup status is written to state synchronously and then saved in a separate coroutine.
        if (event is UiEvent.SetupStatus) {
            setupStatus(event.setupStatus)
            viewModelScope.launch {
                Prefs.saveSetupStatus(event.setupStatus)
            }
        } else if (event is UiEvent.DisableClientStatus) {
            setDisableClientStatus(event.disableClientStatus)
            viewModelScope.launch {
                Prefs.saveDisableClientStatus(event.disableClientStatus)
            }
        } else if (event is UiEvent.DeviceStatus) {
            // The new device status is shown immediately, before the database work below starts.
            mutableUiState.value = uiState.value.copy(
                deviceStatus = event.deviceStatus
            )
            // The clearing and the save run in order inside one coroutine, so the status is saved
            // only after clearNdtDatabase returns. If clearing throws, the save does not happen.
            viewModelScope.launch {
                // A device that is neither active nor activating loses its test data
                if (!event.deviceStatus.status && !event.deviceStatus.inProgress) {
                    deviceRepository.clearNdtDatabase()
                }
                Prefs.saveDeviceStatus(event.deviceStatus)
            }
        } else if (event is UiEvent.TestsExecute) {
            // This UUID identifies the run. The latency flows pass only reports whose
            // iocCorrelationId equals it, and TestHandler receives the same string. It is stored
            // before testsRequest so that a report produced right away already matches.
            val uuid = UUID.randomUUID().toString()
            mutableUiState.value = uiState.value.copy(
                testsStatus = uuid
            )
            TestHandler.testsRequest(uuid)
        } else if (event is UiEvent.ServerUrlChanged) {
            // No branch from here to AppBarTitle saves anything. ConfigurationChanged is the
            // branch that calls Prefs.saveConf.
            mutableUiState.value = uiState.value.copy(
                serverUrl = event.serverUrl
            )
        } else if (event is UiEvent.UsernameChanged) {
            mutableUiState.value = uiState.value.copy(
                username = event.username
            )

        } else if (event is UiEvent.PasswordChanged) {
            mutableUiState.value = uiState.value.copy(
                password = event.password
            )
        } else if (event is UiEvent.AppBarTitle) {
            mutableUiState.value = uiState.value.copy(
                appBarTitle = event.appBarTitle
            )
        } else if (event is UiEvent.LocationAccuracyLevel) {
            // An equal level is skipped, so sending the current level again neither rewrites state
            // nor launches another Prefs save.
            if (event.locationAccuracyLevels != uiState.value.locationAccuracyLevels) {
                setLocationAccuracyLevel(event.locationAccuracyLevels)
            }
        } else if (event is UiEvent.DeviceFallenSensitivityLevels) {
            // Sensitivity has no equality check, so every event updates state, saves and reaches
            // the service.
            setFallenDetectionSensitivity(event.deviceFallenSensitivityLevels)
        } else if (event is UiEvent.BuildDate) {
            mutableUiState.value = uiState.value.copy(
                buildDate = event.buildDate
            )
        } else if (event is UiEvent.ClientButtonStatus) {
            mutableUiState.value = uiState.value.copy(
                clientButtonStatus = event.clientButtonStatus
            )
        } else if (event is UiEvent.ConnectButtonClicked) {
            Timber.d("Client ConnectButtonClicked %s", ForegroundService.running)
            // The service starts only when there is no connection, no pending connection and the
            // running flag is clear, so a second tap while connecting does nothing. The service
            // receives this view model along with the stored credentials and API URL.
            if (!uiState.value.isConnected && !uiState.value.isConnecting && !ForegroundService.running) {
                ForegroundService.startService(
                    App.appContext(),
                    uiState.value.serverUrl,
                    uiState.value.username,
                    uiState.value.password,
                    uiState.value.apiUrl,
                    this
                )
                // Each of these three copies reads the value written just before it, so no field
                // set by an earlier line is lost.
                mutableUiState.value = uiState.value.copy(
                    isConnecting = true,
                )
                mutableUiState.value = uiState.value.copy(
                    connectionText = "Connecting"
                )
                mutableUiState.value = uiState.value.copy(
                    clientButtonText = "Disconnect"
                )
                // This recursive call reuses the DisableClientStatus branch, which sets the flag
                // in state and saves true through Prefs.
                onEvent(UiEvent.DisableClientStatus(true))
            }
        } else if (event is UiEvent.DisConnectButtonClicked) {
            Timber.d(
                "Client DisConnectButtonClicked %s",
                ForegroundService.running
            )
            // Any one of the three flags is enough to stop. A service whose running flag is set
            // while isConnected is false can therefore still be stopped here.
            if (uiState.value.isConnected || uiState.value.isConnecting || ForegroundService.running) {
                ForegroundService.stopService(App.appContext())
                mutableUiState.value = uiState.value.copy(
                    connectionText = "Disconnecting"
                )
                mutableUiState.value = uiState.value.copy(
                    clientButtonText = "Disconnect"
                )
                mutableUiState.value = uiState.value.copy(
                    clientButtonStatus = "You are offline"
                )

                // Reuses the DisableClientStatus branch to clear the flag and save false.
                onEvent(UiEvent.DisableClientStatus(false))
            }
        } else if (event is UiEvent.ConnectFallenDetectionButtonClicked) {
            // Both fall-detection buttons go through setFallenDetection, which saves the choice
            // and starts or stops the service.
            setFallenDetection(true)
        } else if (event is UiEvent.DisConnectFallenDetectionButtonClicked) {
            setFallenDetection(false)
        } else if (event is UiEvent.SensorAvailable) {
            // Sensor availability is kept in state only and is not saved.
            mutableUiState.value = uiState.value.copy(sensorAvailable = event.sensorAvailable)
        } else if (event is UiEvent.ConfigurationChanged) {

            // Named String arguments select the private overload. The same ten values are then
            // saved together through Prefs.saveConf.
            setConfiguration(
                serverUrl = event.serverUrl,
                username = event.username,
                password = event.password,
                timestamp = event.timestamp,
                campusId = event.campusId,
                sliceId = event.sliceId,
                networkType = event.networkType,
                token = event.token,
                apiUrl = event.apiUrl,
                friendlyName = event.friendlyName
            )
            viewModelScope.launch {
                Prefs.saveConf(
                    serverUrl = event.serverUrl,
                    username = event.username,
                    password = event.password,
                    timestamp = event.timestamp,
                    campusId = event.campusId,
                    sliceId = event.sliceId,
                    networkType = event.networkType,
                    token = event.token,
                    apiUrl = event.apiUrl,
                    friendlyName = event.friendlyName
                )
            }
        } else if (event is UiEvent.LatencyConfigurationChanged) {
            Timber.d("event protocols", event.latencyTestConfiguration.protocol)
            // The state is updated first, and the save follows in its own coroutine.
            mutableUiState.value = uiState.value.copy(
                latencyTestConfiguration = event.latencyTestConfiguration
            )
            viewModelScope.launch {
                Prefs.saveLatencyTestConf(
                    event.latencyTestConfiguration
                )
            }
        } else if (event is UiEvent.Crashlytics) {
            // Unlike setupCrashlytics, this branch also saves the choice.
            mutableUiState.value = uiState.value.copy(crashlytics = event.crashlytics)
            viewModelScope.launch {
                Prefs.saveCrashlytics(event.crashlytics)
            }
        } else if (event is UiEvent.WiFiConnected) {
            // Wi-Fi and location flags live in state only, and nothing here saves them.
            mutableUiState.value = uiState.value.copy(isWiFiConnected = event.isWiFiConnected)
        } else if (event is UiEvent.LocationEnabled) {
            mutableUiState.value = uiState.value.copy(isLocationEnabled = event.isLocationEnabled)
        } else if (event is UiEvent.QRcodeScannerProgressText) {
            mutableUiState.value =
                uiState.value.copy(qrcodeScannerProgressText = event.qrcodeScannerProgressText)
        } else if (event is UiEvent.Connected) {
            // Applies the connected state whatever isConnecting was, which ends the Connecting
            // phase started by ConnectButtonClicked.
            mutableUiState.value = uiState.value.copy(
                connectionText = "Connected"
            )

            mutableUiState.value = uiState.value.copy(
                clientButtonText = "Disconnect"
            )
            mutableUiState.value = uiState.value.copy(
                isConnecting = false
            )
            mutableUiState.value = uiState.value.copy(
                isConnected = true,
            )
        } else if (event is UiEvent.Disconnected) {
            // Clears both flags and sets the button label back to Connect, so
            // ConnectButtonClicked's guard passes again once the service's running flag is clear.
            mutableUiState.value = uiState.value.copy(
                connectionText = "Disconnected"
            )
            mutableUiState.value = uiState.value.copy(
                clientButtonText = "Connect"
            )
            mutableUiState.value = uiState.value.copy(
                isConnecting = false
            )
            mutableUiState.value = uiState.value.copy(
                isConnected = false,
            )
        }
    }

    /**
     * Changes state only. The LatencyConfigurationChanged event is the path that also saves the
     * configuration.
     */
    fun setLatencyTestConfiguration(latencyTestConfiguration: LatencyTestConfiguration) {
        mutableUiState.value =
            uiState.value.copy(latencyTestConfiguration = latencyTestConfiguration)
    }

    /**
     * Copies all ten ServerConfiguration fields into state without saving anything. Each line
     * builds on the previous write, so every field ends up set.
     */
    fun setConfiguration(serverConfiguration: ServerConfiguration) {
        Timber.d("set ui state conf %s", serverConfiguration.serverUrl)
        mutableUiState.value = uiState.value.copy(serverUrl = serverConfiguration.serverUrl)
        mutableUiState.value = uiState.value.copy(username = serverConfiguration.username)
        mutableUiState.value = uiState.value.copy(password = serverConfiguration.password)
        mutableUiState.value = uiState.value.copy(timestamp = serverConfiguration.timestamp)
        mutableUiState.value = uiState.value.copy(campusId = serverConfiguration.campusId)
        mutableUiState.value = uiState.value.copy(sliceId = serverConfiguration.sliceId)
        mutableUiState.value = uiState.value.copy(networkType = serverConfiguration.networkType)
        mutableUiState.value = uiState.value.copy(token = serverConfiguration.token)
        mutableUiState.value = uiState.value.copy(apiUrl = serverConfiguration.apiUrl)
        mutableUiState.value = uiState.value.copy(friendlyName = serverConfiguration.friendlyName)
    }

    /**
     * Used by the ConfigurationChanged event. It keeps the public overload's write order, with the
     * values passed as separate strings.
     */
    private fun setConfiguration(
        serverUrl: String,
        username: String,
        password: String,
        timestamp: String,
        campusId: String,
        sliceId: String,
        networkType: String,
        token: String,
        apiUrl: String,
        friendlyName: String
    ) {
        Timber.d("set ui state serverurl %s", serverUrl)
        Timber.d("set ui state apiUrl %s", apiUrl)
        Timber.d("set ui state friendlyName %s", friendlyName)

        mutableUiState.value = uiState.value.copy(serverUrl = serverUrl)
        mutableUiState.value = uiState.value.copy(username = username)
        mutableUiState.value = uiState.value.copy(password = password)
        mutableUiState.value = uiState.value.copy(timestamp = timestamp)
        mutableUiState.value = uiState.value.copy(campusId = campusId)
        mutableUiState.value = uiState.value.copy(sliceId = sliceId)
        mutableUiState.value = uiState.value.copy(networkType = networkType)
        mutableUiState.value = uiState.value.copy(token = token)
        mutableUiState.value = uiState.value.copy(apiUrl = apiUrl)
        mutableUiState.value = uiState.value.copy(friendlyName = friendlyName)
    }

    /**
     * Changes state only and does not save the name.
     */
    fun setFriendlyName(friendlyName: String) {
        Timber.d("set ui state conf %s", friendlyName)
        mutableUiState.value = uiState.value.copy(friendlyName = friendlyName)
    }

    /**
     * Writes state, launches the save, then starts or stops FallDetectionService. The service call
     * runs synchronously, so it does not wait for the save to finish. Starting the service hands
     * it this view model.
     */
    fun setFallenDetection(fallenDetection: Boolean) {
        Timber.d("set ui state conf %s", fallenDetection)
        mutableUiState.value =
            uiState.value.copy(
                fallenDetection = fallenDetection
            )
        viewModelScope.launch {
            Prefs.saveFallenDetection(fallenDetection)
        }
        if (fallenDetection) {
            FallDetectionService.startService(App.appContext(), this)
        } else {
            FallDetectionService.stopService(App.appContext())
        }
    }

    /**
     * The same level goes to state, to Prefs and to setSensitivityLevel. No range check is applied
     * here.
     */
    fun setFallenDetectionSensitivity(deviceFallenSensitivityLevels: Int) {
        Timber.d("set ui state conf %s", deviceFallenSensitivityLevels)
        mutableUiState.value =
            uiState.value.copy(
                deviceFallenSensitivityLevels = deviceFallenSensitivityLevels
            )
        viewModelScope.launch {
            Prefs.setFallenDetectionSensitivity(deviceFallenSensitivityLevels)
        }
        FallDetectionService().setSensitivityLevel(deviceFallenSensitivityLevels)
    }

    /**
     * Stores the latest fall event in state only, so a newer event replaces the one shown.
     */
    fun setDeviceFallen(deviceFallen: DeviceFallen) {
        Timber.d("set ui state conf event generated %s", deviceFallen.generated)
        mutableUiState.value =
            uiState.value.copy(
                deviceFallen = deviceFallen
            )
    }

    /**
     * State only. The SetupStatus event calls this and then saves the value.
     */
    fun setupStatus(setupStatus: Int) {
        Timber.d("set ui state conf %s", setupStatus)
        mutableUiState.value =
            uiState.value.copy(setupStatus = setupStatus)
    }

    /**
     * State only. The DisableClientStatus event calls this and then saves the flag.
     */
    fun setDisableClientStatus(disableClientStatus: Boolean) {
        Timber.d("set ui state conf disableClientStatus %s", disableClientStatus)
        mutableUiState.value =
            uiState.value.copy(disableClientStatus = disableClientStatus)
    }

    /**
     * Both the LocationAccuracyLevel event and direct callers get the state write and the save.
     * Only the event path skips equal levels.
     */
    fun setLocationAccuracyLevel(locationAccuracyLevel: Int) {
        Timber.d("set ui state conf %s", locationAccuracyLevel)
        mutableUiState.value =
            uiState.value.copy(locationAccuracyLevels = locationAccuracyLevel)
        viewModelScope.launch {
            Prefs.setLocationAccuracyLevel(locationAccuracyLevel)
        }
    }

    /**
     * Called from init once the configuration collection returns.
     */
    private fun locationEnabled(locationEnabled: Boolean) {
        Timber.d("set ui state conf %s", locationEnabled)
        mutableUiState.value = uiState.value.copy(isLocationEnabled = locationEnabled)
    }

    /**
     * State only. The Crashlytics event path is the one that saves the choice.
     */
    fun setupCrashlytics(crashlytics: Boolean) {
        Timber.d("set ui state conf %s", crashlytics)
        mutableUiState.value = uiState.value.copy(crashlytics = crashlytics)
    }

    /**
     * Reads the same source as rateInfo, but asStateFlow hides the mutable type so callers cannot
     * write to it.
     */
    fun rateInfoCellular(): StateFlow<RateEntity?> {
        val result = MutableStateFlow<RateEntity?>(null)
        viewModelScope.launch {
            rateRepository.get().flowOn(Dispatchers.IO)
                .collect {
                    result.value = it
                }
        }
        return result.asStateFlow()
    }

    /**
     * If the repository returns null, the list stays empty because the safe calls skip collection.
     */
    fun rateInfoHistory(): Flow<List<RateEntity>> {
        val result = MutableStateFlow(listOf<RateEntity>())
        viewModelScope.launch {
            rateRepository.getDataFromLastTwoMinutes()?.flowOn(Dispatchers.IO)
                ?.collect { rateList ->
                    result.value = rateList
                }
        }
        return result
    }

    /**
     * Same null handling as rateInfoHistory, for Wi-Fi rows.
     */
    fun wifiInfoHistory(): Flow<List<WirelessEntity>> {
        val result = MutableStateFlow(listOf<WirelessEntity>())
        viewModelScope.launch {
            wirelessRepository.getWifiDataFromLastTwoMinutes()?.flowOn(Dispatchers.IO)
                ?.collect { rateList ->
                    result.value = rateList
                }
        }
        return result
    }

    /**
     * Reads the same query as rateInfoHistory, but returns the mutable type.
     */
    fun rateInfoCellularHistory(): MutableStateFlow<List<RateEntity>> {
        val result = MutableStateFlow(listOf<RateEntity>())
        viewModelScope.launch {
            rateRepository.getDataFromLastTwoMinutes()?.flowOn(Dispatchers.IO)
                ?.collect() { rateList ->
                    result.value = rateList
                }
        }
        return result
    }

    /**
     * Stays an empty list when the repository returns null.
     */
    fun cellularInfoHistory(): MutableStateFlow<List<CellInfoEntity>> {
        val result = MutableStateFlow(listOf<CellInfoEntity>())
        viewModelScope.launch {
            cellularRepository.getCellularDataFromLastTwoMinutes()?.flowOn(Dispatchers.IO)
                ?.collect { cellularList ->

                    result.value = cellularList
                }
        }
        return result
    }

    /**
     * Starts with an empty list and follows getThroughputListSummary.
     */
    fun throughputListSummary(): MutableStateFlow<List<ThroughputSummaryReportEntity>> {
        val result = MutableStateFlow(listOf<ThroughputSummaryReportEntity>())
        viewModelScope.launch {
            testReportRepository.getThroughputListSummary().flowOn(Dispatchers.IO)
                .collect { throughputListSummary ->
                    result.value = throughputListSummary
                }
        }
        return result
    }

    /**
     * Starts as false and follows Prefs.crashlytics. The stored value replaces it once the flow
     * emits.
     */
    fun getCrashlytics(): MutableStateFlow<Boolean> {
        val result = MutableStateFlow(false)
        viewModelScope.launch {
            Prefs.crashlytics.collect() {
                result.value = it
            }
        }
        return result
    }

    /**
     * Holds its initial string until Prefs.langPreferences emits, then follows every later value.
     */
    fun getLangPreferences(): MutableStateFlow<String> {
        val result = MutableStateFlow("")
        viewModelScope.launch {
            Prefs.langPreferences.collect() {
                result.value = it
            }
        }
        return result
    }

    /**
     * Replacing testsStatus changes which latency reports the filters let through from then on.
     * Reports dropped earlier are not checked again.
     */
    fun setTestsStatus(testsStatus: String) {
        Timber.d("set ui state conf %s", testsStatus)
        mutableUiState.value = uiState.value.copy(testsStatus = testsStatus)
    }

    /**
     * Shows the experiment details and may switch the title and the current run id.
     */
    fun setExperimentDetail(experimentDetail: ExperimentDetail) {
        Timber.d("set ui state experimentDetail %s", experimentDetail)
        mutableUiState.value = uiState.value.copy(experimentDetail = experimentDetail)
        // When the results title is showing, it is switched back to the speed test label.
        if (uiState.value.appBarTitle == "Test Results") {
            mutableUiState.value = uiState.value.copy(appBarTitle = NdtNavItem.SpeedTest.label)
        }
        // A non-empty id becomes the current run. For example, id "abc" lets through latency
        // reports whose iocCorrelationId is "abc". If the id is empty and the status text is
        // exactly "No Internet Connection", testsStatus is cleared. Any other detail with an empty
        // id leaves testsStatus unchanged.
        if (experimentDetail.iocCorrelationId.isNotEmpty()) {
            mutableUiState.value =
                uiState.value.copy(testsStatus = experimentDetail.iocCorrelationId)
        } else if (experimentDetail.experimentStatus == "No Internet Connection") {
            mutableUiState.value = uiState.value.copy(testsStatus = "")
        }
    }

    /**
     * Only the activated flag is written. On the main thread, viewModelScope's Main.immediate
     * dispatcher runs the write at once; from another thread it is posted to the main thread.
     */
    fun saveActivationStatus(registrationConf: RegistrationResult) {
        viewModelScope.launch {
            mutableUiState.value = uiState.value.copy(activated = registrationConf.activated)
        }
    }
}
