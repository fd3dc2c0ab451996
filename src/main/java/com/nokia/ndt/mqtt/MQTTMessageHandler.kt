/*
 * Routes incoming MQTT messages by topic and uses them to drive the device's KPI collection, test
 * runs and heartbeat. A configuration message is stored, merged by KPI type with the stored one
 * when the KPI counts differ, and then startEngines starts the heartbeat, subscribes the test
 * control topics, stops and restarts every KPI handler and resends undelivered data. A test start
 * message can swap the regular cellular, location and device collectors for test-scoped additional
 * ones. A later stop message polls every 2 s until KpiHandler.testIdMap is empty and then restores
 * the regular collectors. deliveryComplete marks stored rows as delivered by their MQTT message id
 * across all repositories.
 */
package com.nokia.ndt.mqtt

import android.provider.Settings
import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.data.DeviceUpdate
import com.nokia.ndt.data.ExperimentDetail
import com.nokia.ndt.data.KpiTime
import com.nokia.ndt.data.MqttAdditionalParams
import com.nokia.ndt.data.MqttDeviceId
import com.nokia.ndt.data.MqttRegistration
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.data.TestsStatus
import com.nokia.ndt.data.Topics
import com.nokia.ndt.database.CellInfoRepository
import com.nokia.ndt.database.ClientTrafficRepository
import com.nokia.ndt.database.DeviceRepository
import com.nokia.ndt.database.LocationRepository
import com.nokia.ndt.database.MemInfoRepository
import com.nokia.ndt.database.RateRepository
import com.nokia.ndt.database.StatRepository
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.database.WirelessRepository
import com.nokia.ndt.kpi_handlers.CellularHandler
import com.nokia.ndt.kpi_handlers.ClientTrafficHandler
import com.nokia.ndt.kpi_handlers.DeviceHandler
import com.nokia.ndt.kpi_handlers.KpiHandler
import com.nokia.ndt.kpi_handlers.LocationHandler
import com.nokia.ndt.kpi_handlers.MemoryInfoHandler
import com.nokia.ndt.kpi_handlers.RateHandler
import com.nokia.ndt.kpi_handlers.StatHandler
import com.nokia.ndt.kpi_handlers.WirelessHandler
import com.nokia.ndt.tests.TestHandler
import com.nokia.ndt.utils.Prefs
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import timber.log.Timber

/**
 * Holds one collector per KPI type and one repository per stored data kind, so the same instances
 * are started, stopped and resent from every path. The class-level lock on this instance
 * serializes handler restarts between stopHandlerForAdditionalKpis and
 * collectLocationCellularAdditionalKpis.
 */
class MQTTMessageHandler {
    /**
     * Set through setClient; the methods that publish use it with ?., so they do nothing while it
     * is null.
     */
    internal var client: MQTTClient? = null
    /**
     * Future of the periodic heartbeat; startHeartbeat cancels it before it schedules a new one,
     * so only one heartbeat runs at a time.
     */
    private var handle: ScheduledFuture<*>? = null
    /**
     * Future of the pending restore-or-poll task that stopHandlerForAdditionalKpis schedules; it
     * is cleared once the regular handlers are restored.
     */
    internal var futureHandle: ScheduledFuture<*>? = null
    /**
     * Assigned only inside the configuration branch of handleMessage; reSubscribe checks
     * isInitialized because it may run before any configuration has arrived.
     */
    internal lateinit var registrationConf: RegistrationResult
    /**
     * Runs the delayed TestHandler.startTest calls for test start messages.
     */
    private val pool = Executors.newScheduledThreadPool(16)
    /**
     * A single thread, so heartbeat sends never overlap even if one send is slow.
     */
    private val heartbeatPool = Executors.newScheduledThreadPool(1)
    /**
     * Runs the 2 s delayed stop checks and restores scheduled by stopHandlerForAdditionalKpis.
     */
    private val stopHandlerPool = Executors.newScheduledThreadPool(2)
    private val deviceHandler = DeviceHandler()
    private val locationHandler = LocationHandler()
    private val memoryInfoHandler = MemoryInfoHandler()
    private val kpiHandler = KpiHandler()
    private val networkHandler = RateHandler()
    private val wirelessHandler = WirelessHandler()
    private val statHandler = StatHandler()
    private val cellularHandler = CellularHandler()
    private val clientTrafficHandler = ClientTrafficHandler()

    private val cellularRepository = CellInfoRepository(App.appContext())
    private val clientTrafficRepository = ClientTrafficRepository(App.appContext())
    private val deviceRepository = DeviceRepository(App.appContext())
    private val locationRepository = LocationRepository(App.appContext())
    private val memInfoRepository = MemInfoRepository(App.appContext())
    private val rateRepository = RateRepository(App.appContext())
    private val statRepository = StatRepository(App.appContext())
    private val wirelessRepository = WirelessRepository(App.appContext())
    private val testReportRepository = TestReportRepository(App.appContext())

    internal val gson = Gson()
    /**
     * IO scope for work that reads preferences or the database, so that this work stays off the
     * MQTT callback thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun setClient(mqttClient: MQTTClient) {
        client = mqttClient
    }

    /**
     * Dispatches on exact topic equality, except for stop topics, which Topics.stopSpecificTest
     * recognizes. Topics that match no branch are ignored.
     */
    fun handleMessage(client: MQTTClient, topic: String, message: String) {
        if (topic == Topics.registration) {
            // Substring checks on the raw payload: a payload containing "false" or "init" resets
            // the client with that payload, and if it also contains "true", resetConnection runs
            // after the reset.
            if (message.contains("false") || message.contains("init")) {
                client.reset(message)
            }
            if (message.contains("true")) {
                client.resetConnection()
            }
        } else if (topic == Topics.configuration) {
            scope.launch {
                // When a configuration is already stored, it becomes the base, so in the merge
                // branch the stored configuration section is kept and only the KPI entries are
                // updated.
                val ndtConf = Prefs.getNdtConf()
                if (ndtConf != null){
                    registrationConf = ndtConf
                   val latestRegistrationConf: RegistrationResult = gson.fromJson(message, RegistrationResult::class.java)

                   // Equal KPI counts are taken as a full replacement: the received message is
                   // stored verbatim and re-parsed, even if the KPI types differ.
                   if ((registrationConf.kpis.size == latestRegistrationConf.kpis.size)){
                       Prefs.saveNdtConf(message)
                       registrationConf = gson.fromJson(message, RegistrationResult::class.java)
                   }else{
                       // Merge the received KPI settings into the stored ones by type
                       val existingKpis = registrationConf.kpis
                       // Example: stored [CELLULAR, GPS, RATE] and received [GPS] give [CELLULAR,
                       // received GPS, RATE]. Received types that are not already stored are
                       // dropped, because the map runs over the existing list.
                       val latestKpis = latestRegistrationConf.kpis
                       if (latestKpis.isNotEmpty() && existingKpis.isNotEmpty()) {
                           val updatedKpis = existingKpis.map { existingKpi ->
                               latestKpis.find { latestKpi ->
                                   latestKpi.type == existingKpi.type
                               } ?: existingKpi
                           }
                           registrationConf.kpis = ArrayList(updatedKpis)
                           // The merged object is saved as JSON and then parsed back, so
                           // registrationConf ends up as a fresh object equal to what Prefs now
                           // holds.
                           val ndtLatestConf: String = gson.toJson(registrationConf)
                           Prefs.saveNdtConf(ndtLatestConf)
                           val ndtTempConf = gson.fromJson(ndtLatestConf, RegistrationResult::class.java)
                           registrationConf = ndtTempConf

                       }else{
                           // If either list is empty, no merge is possible, so the received
                           // message replaces the stored configuration whole.
                           Prefs.saveNdtConf(message)
                           registrationConf = gson.fromJson(message, RegistrationResult::class.java)
                       }


                   }

                }else{
                    Prefs.saveNdtConf(message)
                    registrationConf = gson.fromJson(message, RegistrationResult::class.java)
                }
                Timber.d("registrationConf:: %s",registrationConf)
                // Order matters: the activation status is saved first, then the engines restart
                // with the new configuration, and only then does the client listen for test status
                // updates.
                client.saveActivationStatus(registrationConf)
                startEngines(client, registrationConf)
                client.subscribe(Topics.testsStatus)
            }
        }
        else if (topic == Topics.testsStart) {
            // Gson returns null for an empty payload, and that case ends handling here.
            val conf = gson.fromJson(message, TestStartConf::class.java) ?: return
            // Publishes the running experiment to the UI only when the start message names one.
            if( conf.experimentName?.isNotEmpty() == true){
                ForegroundService.mainViewModel.setExperimentDetail(ExperimentDetail(
                    experimentName = conf.experimentName!!,
                    experimentType = conf.experimentType!!,
                    iocCorrelationId = conf.iocCorrelationId!!,
                    experimentStatus = "RUNNING"
                ))
            }
            // Additional KPI collection applies only to latency-only and throughput-only
            // experiments that request extra KPIs. The regular cellular, device and location
            // collectors are stopped before the test-scoped ones are launched.
            if (conf.collectAdditionalKpis?.isNotEmpty() == true && (conf.experimentType == "LATENCY_ONLY" || conf.experimentType == "THROUGHPUT_ONLY")){
                Timber.d("Drive Test started")
                cellularHandler.stop()
                deviceHandler.stop()
                locationHandler.stop()
                collectLocationCellularAdditionalKpis(conf)
            }
            scope.launch(Dispatchers.IO) {
                // The test itself starts 4 s after the message, on the shared pool, which leaves
                // time for the collector swap and for the subscriptions below.
                pool.schedule({ TestHandler.startTest(conf) }, 4, TimeUnit.SECONDS)
            }
            if (conf.experimentType == "THROUGHPUT_ONLY" && conf.direction == "UPLINK"){
                // Uplink throughput tests also need the uplink report topic, whose messages are
                // passed to TestHandler.reportDetailedUplink.
                client.subscribe(Topics.uplinkTestTopic)
            }
            // Subscribes both to this experiment's own stop topic (built from an empty name when
            // none is given) and to the generic stop topic.
            client.subscribe(Topics.getStopTopic(conf.experimentName ?: ""))
            client.subscribe(Topics.genericStopTopic)
        } else if (topic == Topics.genericStopTopic || Topics.stopSpecificTest(topic).isNotEmpty()) {
            Timber.d("stopping %s", message)
            // The stop payload is parsed as a generic map, and its "id" entry names the test to
            // stop.
            val conf = gson.fromJson(message, Map::class.java) as Map<String, Any?>
            val stopTestRequest = conf["id"] as String
            val experimentName = ForegroundService.mainViewModel.uiState.value.experimentDetail.experimentName
            val throughputSummary = testReportRepository.getLatestThroughputSummary()
            val throughputReport = throughputSummary?.report
            // Because && binds tighter than ||, the experiment is cleared when it is not a speed
            // test, or when the latest throughput summary belongs to this client's correlation id
            // and is either an uplink that is COMPLETE or STOPPED or a downlink that is STOPPED.
            // In every other case the UI keeps the experiment.
            if (!experimentName.contains("Speed Test") || (throughputReport != null)
                        && (throughputReport.iocCorrelationId == client.iocCorrelationId) &&
                        ((throughputReport.direction == "UPLINK" && (throughputReport.result == "COMPLETE" || throughputReport.result == "STOPPED")) ||
                                (throughputReport.direction == "DOWNLINK" && throughputReport.result == "STOPPED")))
            {
                ForegroundService.mainViewModel.setExperimentDetail(ExperimentDetail())
            }
            // The restore of the regular collectors is scheduled before the test is stopped, and
            // its first check runs 2 s later.
            stopHandlerForAdditionalKpis()
            TestHandler.stopTest(stopTestRequest)

        } else if (topic == Topics.allTestsStop || topic == Topics.generalTestsStop) {
            // Stops every test and clears the experiment unconditionally, unlike the single-test
            // stop above.
            TestHandler.stopAllTests()
            ForegroundService.mainViewModel.setExperimentDetail(ExperimentDetail())
        } else if (topic == Topics.echoTopic) {
            TestHandler.gotEcho(message)
        } else if (topic == Topics.uplinkTestTopic) {
            TestHandler.reportDetailedUplink(message)
        } else if (topic == Topics.deviceUpdate) {
            Timber.d("Device event %s", message);
            val info = gson.fromJson(message, DeviceUpdate::class.java)
            // Only the friendly-name update event is acted on; other device update ids are logged
            // and ignored.
            if (info.id.equals("UPDATE_DEVICE_FRIENDLY_NAME")) {
                ForegroundService.mainViewModel.setFriendlyName(info.friendly_name)
            }
        } else if (topic == Topics.testsStatus) {
            Timber.d("Test status %s", message);
            val info = gson.fromJson(message, TestsStatus::class.java)
            // Stores the latest tests status on the client for other code to read.
            client.testsStatus = info
        }
    }

    /**
     * Synchronized on this instance, the same lock that the restore task and
     * collectLocationCellularAdditionalKpis use, so the flag check and scheduling happen
     * atomically.
     */
    @Synchronized
    fun stopHandlerForAdditionalKpis(){
        Timber.d("stopping Additional Kpis handler called, size of testIdMap ${KpiHandler.testIdMap.size} , hasStartedKpiHandlers=${hasStartedKpiHandlers}")
        // hasStartedKpiHandlers is true while a restore is pending. With no test left in
        // testIdMap, one restore is scheduled 2 s out. With tests still running, the method calls
        // itself again after 2 s. While a restore is pending, any call does nothing.
        if (KpiHandler.testIdMap.isEmpty() && (hasStartedKpiHandlers == false)) {
            Timber.d("stopping Additional Kpis handler")
            hasStartedKpiHandlers = true
            futureHandle =
                stopHandlerPool.schedule({
                    scope.launch {
                        // Reads the stored configuration again at restore time, so that restarting
                        // the handlers uses the latest saved KPI settings rather than a copy
                        // captured earlier.
                        val registrationConf = Prefs.getNdtConf()
                        synchronized(this@MQTTMessageHandler) {
                            // Stops every collector, including the additional ones if no test has
                            // been added in the meantime, then relaunches the regular collectors
                            // from the configuration and resets the pending flag so that a later
                            // stop can schedule again.
                            stopHandlers()
                            if (registrationConf != null) {
                                startKpiHandlers(client!!, registrationConf)
                            }
                            futureHandle?.cancel(true)
                            futureHandle = null
                            hasStartedKpiHandlers = false
                            clearExperimentName()
                        }
                    }
                }, 2, TimeUnit.SECONDS)
        }else if (hasStartedKpiHandlers == false){
            // Additional KPI collection still running, check again later
            futureHandle =
                stopHandlerPool.schedule({
                    stopHandlerForAdditionalKpis()
                }, 2, TimeUnit.SECONDS)
        }
    }

    /**
     * Identifies the device by model and ANDROID_ID and adds the build display string, the network
     * interfaces and the KPI clock time. The registration is always published on the fixed
     * configuration topic, with heartbeat and extra parameters left null unless they are given.
     */
    fun sendRegistrationData(heartbeat: String? = null, additionalParams: MqttAdditionalParams? = null) {
        val androidId: String = Settings.Secure.getString(
            App.appContext().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val model: String = android.os.Build.MODEL
        val id = MqttDeviceId(model, androidId)
        val clientImplementationVersion = "2025.5.5.105"
        val clientSoftwareVersion = android.os.Build.DISPLAY
        val networkInterfaces = networkHandler.getNetworkInterfaces()
        val timestampMs = KpiTime.getInstance().getTime()
        val mqttRegistrationData = MqttRegistration(
            id,
            heartbeat,
            clientImplementationVersion,
            clientSoftwareVersion,
            networkInterfaces,
            timestampMs,
            additionalParams
        )
        client?.publish("nix/device/configuration/get", Gson().toJson(mqttRegistrationData))
    }
    /**
     * Builds the same payload as sendRegistrationData, but with heartbeat fixed to ALIVE and no
     * additional parameters. The topic defaults to the configuration topic, and startEngines
     * passes the configured heartbeat topic instead.
     */
    fun sendHeartbeat(heartbeatTopic: String = "nix/device/configuration/get") {
        val androidId: String = Settings.Secure.getString(
            App.appContext().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val model: String = android.os.Build.MODEL
        val id = MqttDeviceId(model, androidId)
        val clientImplementationVersion = "2025.5.5.105"
        val clientSoftwareVersion = android.os.Build.DISPLAY
        val networkInterfaces = networkHandler.getNetworkInterfaces()
        val timestampMs = KpiTime.getInstance().getTime()
        val heartbeatData = MqttRegistration(
            id,
            "ALIVE",
            clientImplementationVersion,
            clientSoftwareVersion,
            networkInterfaces,
            timestampMs,
            null
        )
        client?.publish(heartbeatTopic, Gson().toJson(heartbeatData))
    }

    fun sendEcho(message: String) {
        // Subscribes before publishing so that the echo coming back on the same topic reaches
        // handleMessage and then TestHandler.gotEcho.
        client?.subscribe(Topics.echoTopic)

        client?.publish(Topics.echoTopic, message)
    }

    private fun startHeartbeat(topic: String, period: Long) {
        handle?.cancel(true);
        // The first heartbeat is sent immediately, with a 0 delay, and then every period seconds;
        // for example, a period of 30 sends at 0 s, 30 s, 60 s and so on.
        handle = heartbeatPool.scheduleAtFixedRate({ sendHeartbeat(topic) }, 0, period, TimeUnit.SECONDS);
    }

    internal fun stopHeartbeat() {
        // Cancels without clearing handle; startHeartbeat will cancel it again harmlessly.
        handle?.cancel(true)
    }

    /**
     * Swaps the regular cellular, GPS and device collectors for test-scoped ones, using the stored
     * configuration to decide which of them are enabled.
     */
    private fun collectLocationCellularAdditionalKpis(testConf: TestStartConf) {
        Timber.d("Test start conf: %s", testConf)
        scope.launch{
            val result = Prefs.getNdtConf()
            // Runs under the instance lock, so it cannot interleave with the restore task in
            // stopHandlerForAdditionalKpis. It stops the regular collectors again because a
            // restore could have relaunched them since handleMessage stopped them.
            synchronized(this@MQTTMessageHandler) {
                cellularHandler.stop()
                deviceHandler.stop()
                locationHandler.stop()
                result?.kpis?.forEach { kpi ->
                    val topic = Topics.parseTopic(result.configuration?.topicRoot ?: "") + kpi.associatedTopicPostfix
                    kpi.type?.let {
                        when (it) {
                            "CELLULAR" -> {
                                if (kpi.enabled == true) {
                                    if ((testConf.collectAdditionalKpis?.size ?: 0) > 0) {
                                        // The millisecond interval is converted to whole seconds
                                        // by integer division, so 1500 ms gives 1, 500 ms gives 0,
                                        // and a null interval stays null.
                                        val duration = testConf.measurementIntervalMs?.let {
                                             (it / 1000).toInt()
                                        }
                                        // The test duration in seconds is passed along with the
                                        // interval and topic.
                                        cellularHandler.launchAdditional(duration, topic, client, testConf.durationSec)
                                    }
                                }
                            }
                            "GPS" -> {
                                if (kpi.enabled == true) {
                                    if ((testConf.collectAdditionalKpis?.size ?: 0) > 0) {
                                        val duration = testConf.measurementIntervalMs?.let {
                                            (it / 1000).toInt()
                                        }
                                        locationHandler.launchAdditional(
                                            duration,
                                            topic,
                                            client,
                                            testConf.durationSec
                                        )
                                    }
                                }
                            }
                            "DEVICE" -> {
                                if (kpi.enabled == true) {
                                    if ((testConf.collectAdditionalKpis?.size ?: 0) > 0) {
                                        val duration = testConf.measurementIntervalMs?.let {
                                            (it / 1000).toInt()
                                        }
                                        deviceHandler.launchAdditional(
                                            duration,
                                            topic,
                                            client,
                                            testConf.durationSec
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the heartbeat and control subscriptions come first; then
     * shutDownHandlers deactivates TestHandler and stops all collectors; sendUndeliveredMessages
     * reactivates TestHandler and resends stored data; and only after that are the collectors
     * relaunched with the new configuration.
     */
    internal fun startEngines(client: MQTTClient, conf: RegistrationResult) {
        // let is called without ?., so it always runs, and a missing heartbeat topic parses the
        // default configuration topic instead.
        val topic = conf.configuration?.heartbeatTopic.let { Topics.parseTopic(it ?: "nix/device/configuration/get") }
        // The status period is in seconds and defaults to 30 when the configuration omits it.
        startHeartbeat(topic ?: "nix/device/configuration/get", conf.configuration?.statusPeriodTimeSec?.toLong()?: 30)
        // Each test control topic is subscribed only when the configuration provides it.
        if (conf.configuration?.testStartTopic != null) {
            client.subscribe(Topics.parseTopic(conf.configuration?.testStartTopic!!))
        }
        if (conf.configuration?.allTestsStopTopic != null) {
            client.subscribe(Topics.parseTopic(conf.configuration?.allTestsStopTopic!!))
        }
        if (conf.configuration?.allTestsStopGeneralTopic != null) {
            client.subscribe(Topics.parseTopic(conf.configuration?.allTestsStopGeneralTopic!!))
        }
        deviceHandler.setHost(ForegroundService.serverUrl)
        shutDownHandlers()
        sendUndeliveredMessages()
        startKpiHandlers(client, conf)
    }

    /**
     * Applies each KPI entry in order: enabled types are launched with their collection interval,
     * and disabled ones are stopped. Entries with a null or unknown type are skipped, and
     * collectors whose type is not listed keep their current state.
     */
    internal fun startKpiHandlers(client: MQTTClient, conf: RegistrationResult) {
        Timber.d("startKpiHandlers called")
        conf.kpis.forEach { kpi ->
            val topic: String =
                Topics.parseTopic(conf.configuration?.topicRoot ?: "") + kpi.associatedTopicPostfix

            kpi.type?.let {
                when (it) {
                    "CELLULAR" -> {
                        if (kpi.enabled == true) {
                            cellularHandler.launch(kpi.collectionInterval, topic, client)
                        } else {
                            cellularHandler.stop()
                            // A disabled cellular or GPS KPI stops its test-scoped collector only
                            // when no test is registered in testIdMap, so a running test keeps its
                            // extra KPIs.
                            if (KpiHandler.testIdMap.isEmpty()) {
                                cellularHandler.stopAdditional()
                            }
                        }
                    }
                    "GPS" -> {

                        if (kpi.enabled == true) {

                            locationHandler.launch(kpi.collectionInterval, topic, client)
                        } else {
                            locationHandler.stop()
                            if (KpiHandler.testIdMap.isEmpty()) {
                                locationHandler.stopAdditional()
                            }
                        }
                    }
                    "MEMINFO" -> {
                        if (kpi.enabled == true) {
                            memoryInfoHandler.launch(kpi.collectionInterval, topic, client)
                        } else {
                            memoryInfoHandler.stop()
                        }
                    }
                    "RATE" -> {
                        if (kpi.enabled == true) {
                            networkHandler.launch(kpi.collectionInterval, topic, client)
                        } else {
                            networkHandler.stop()
                        }
                    }
                    "STAT" -> if (kpi.enabled == true) {
                        statHandler.launch(kpi.collectionInterval, topic, client)
                    } else {
                        statHandler.stop()
                    }
                    "WIRELESS" -> if (kpi.enabled == true) {
                        wirelessHandler.launch(kpi.collectionInterval, topic, client)
                    } else {
                        wirelessHandler.stop()
                    }
                    "DEVICE" -> if (kpi.enabled == true) {
                        deviceHandler.launch(kpi.collectionInterval, topic, client)
                    } else {
                        deviceHandler.stop()
                    }
                    "CLIENT_TRAFFIC" -> if (kpi.enabled == true) {
                        // Client traffic counting on the MQTT client is switched together with its
                        // collector, so it is on exactly when this KPI is enabled.
                        client.calculateTraffic(true)
                        clientTrafficHandler.launch(kpi.collectionInterval, topic, client)
                    } else {
                        client.calculateTraffic(false)
                        clientTrafficHandler.stop()
                    }
                }
            }
        }
    }


    private fun sendUndeliveredMessages() {
        // Reactivates TestHandler, which shutDownHandlers deactivated, before the resends start.
        TestHandler.activate()
        // The resends run one after another on an IO coroutine, in a fixed order by collector, so
        // the caller does not wait for them.
        scope.launch(Dispatchers.IO) {
            cellularHandler.resendUndelivered()
            deviceHandler.resendUndelivered()
            locationHandler.resendUndelivered()
            memoryInfoHandler.resendUndelivered()
            networkHandler.resendUndelivered()
            statHandler.resendUndelivered()
            wirelessHandler.resendUndelivered()
            clientTrafficHandler.resendUndelivered()
        }
    }


    internal fun stopHandlers() {
        Timber.d("shutDownHandlers - Stop handlers called ")
        // The test-scoped collectors survive while any test remains in testIdMap; the regular
        // collectors below are stopped in every case.
        if (KpiHandler.testIdMap.isEmpty()) {          // Stop additional handlers only if testIdMap is empty
            Timber.d("shutDownHandlers - Stop additional handlers executing ")
            kpiHandler.stopAdditional()
            cellularHandler.stopAdditional()
            deviceHandler.stopAdditional()
            locationHandler.stopAdditional()
        }

        kpiHandler.stop()
        cellularHandler.stop()
        deviceHandler.stop()
        memoryInfoHandler.stop()
        networkHandler.stop()
        statHandler.stop()
        wirelessHandler.stop()
        clientTrafficHandler.stop()
        locationHandler.stop()
    }

    fun shutDownHandlers() {
        // TestHandler is deactivated before the collectors stop, and sendUndeliveredMessages is
        // what reactivates it.
        TestHandler.deactivate()
        stopHandlers()
    }

    /**
     * Returns null both when a client is set but disconnected and, through ?., when no client is
     * set; otherwise it returns the publish token.
     */
    fun sendMessage(topic: String, message: String): IMqttDeliveryToken? {
        if ((client != null) && !client!!.isConnected()) {
            return null
        }
        return client?.publish(topic, message)
    }

    /**
     * Uses the same disconnected and null-client rules as sendMessage.
     */
    fun sendFallDetection(topic: String, message: String): IMqttDeliveryToken? {
        if ((client != null) && !client!!.isConnected()) {
            return null
        }
        return client?.publish(topic, message)
    }

    fun stopTests() {
        // Stops tests through TestHandler.stop and resets the UI experiment to its default.
        TestHandler.stop()
        ForegroundService.mainViewModel.setExperimentDetail(ExperimentDetail())
    }

    /**
     * Looks up the delivered message id in every repository, without stopping at the first match,
     * and marks each matching row as delivered. A null token is only logged.
     */
    fun deliveryComplete(token: IMqttDeliveryToken?) {
        Timber.d("id=%s", token?.messageId)
        if (token == null) {
            return
        }
        scope.launch {
            // Each lookup and update runs one after another in the coroutine, so these database
            // calls stay off the MQTT callback thread.
            val cell = cellularRepository.getDataWithMessageId(token.messageId)
            if (cell != null) {
                Timber.d("id:%s delivered", token.messageId)
                cell.delivered = true
                cellularRepository.update(cell)
            }
            val clientTraffic = clientTrafficRepository.getDataWithMessageId(token.messageId)
            if (clientTraffic != null) {
                Timber.d("id:%s delivered", token.messageId)
                clientTraffic.delivered = true
                clientTrafficRepository.update(clientTraffic)
            }
            val device = deviceRepository.getDataWithMessageId(token.messageId)
            if (device != null) {
                Timber.d("id:%s delivered", token.messageId)
                device.delivered = true
                deviceRepository.update(device)
            }
            val locationEntity = locationRepository.getDataWithMessageId(token.messageId)
            if (locationEntity != null) {
                Timber.d("id:%s delivered", token.messageId)
                locationEntity.delivered = true
                locationRepository.update(locationEntity)
            }
            val memoryInfo = memInfoRepository.getDataWithMessageId(token.messageId)
            if (memoryInfo != null) {
                Timber.d("id:%s delivered", token.messageId)
                memoryInfo.delivered = true
                memInfoRepository.update(memoryInfo)
            }
            val rateEntity = rateRepository.getDataWithMessageId(token.messageId)
            if (rateEntity != null) {
                Timber.d("id:%s delivered", token.messageId)
                rateEntity.delivered = true
                rateRepository.update(rateEntity)
            }
            val stat = statRepository.getDataWithMessageId(token.messageId)
            if (stat != null) {
                Timber.d("id:%s delivered", token.messageId)
                stat.delivered = true
                statRepository.update(stat)
            }
            val wirelessEntity = wirelessRepository.getDataWithMessageId(token.messageId)
            if (wirelessEntity != null) {
                Timber.d("id:%s delivered", token.messageId)
                wirelessEntity.delivered = true
                wirelessRepository.update(wirelessEntity)
            }

            // test reports

            val latencyDetailedData = testReportRepository.getLatencyDetailedWithMessageId(token.messageId)
            if (latencyDetailedData != null) {
                Timber.d("id:%s delivered", token.messageId)
                latencyDetailedData.delivered = true
                testReportRepository.update(latencyDetailedData)
            }
            val latencySummaryData = testReportRepository.getLatencySummaryWithMessageId(token.messageId)
            if (latencySummaryData != null) {
                Timber.d("id:%s delivered", token.messageId)
                latencySummaryData.delivered = true
                testReportRepository.update(latencySummaryData)
            }
            val throughputDetailedData = testReportRepository.getThroughputDetailedWithMessageId(token.messageId)
            if (throughputDetailedData != null) {
                Timber.d("id:%s delivered", token.messageId)
                throughputDetailedData.delivered = true
                testReportRepository.update(throughputDetailedData)
            }
            val throughputSummaryData = testReportRepository.getThroughputSummaryWithMessageId(token.messageId)
            if (throughputSummaryData != null) {
                Timber.d("id:%s delivered", token.messageId)
                throughputSummaryData.delivered = true
                testReportRepository.update(throughputSummaryData)
            }
        }
    }

    /**
     * Re-subscribes only the three test control topics from the last configuration. The tests
     * status and echo topics are not included, and nothing happens before the first configuration
     * has been received.
     */
    fun reSubscribe() {
        if (this::registrationConf.isInitialized) registrationConf.let { conf ->
            if (conf.configuration?.testStartTopic != null) {
                client?.subscribe(Topics.parseTopic(conf.configuration?.testStartTopic!!))
            }
            if (conf.configuration?.allTestsStopTopic != null) {
                client?.subscribe(Topics.parseTopic(conf.configuration?.allTestsStopTopic!!))
            }
            if (conf.configuration?.allTestsStopGeneralTopic != null) {
                client?.subscribe(Topics.parseTopic(conf.configuration?.allTestsStopGeneralTopic!!))
            }
        }
    }
    /**
     * Being in the companion, the flag is shared by every instance of this class rather than kept
     * per instance.
     */
    companion object {
        // Read and written from several threads
        @Volatile
        private var hasStartedKpiHandlers: Boolean = false
    }

}

/**
 * Resets the UI's experiment detail to its default; the restore task calls it once the regular
 * collectors are running again.
 */
fun clearExperimentName() {
    val mainViewModel = ForegroundService.mainViewModel
    mainViewModel.setExperimentDetail(ExperimentDetail())
}
