/*
 * Coordinates network tests and the resending of stored results. startTest builds a latency or
 * bandwidth tester, records it in KpiHandler's shared maps (testCorrelationIdMap counts starts per
 * correlation id, testIdConfMap keeps each test's conf, testIdMap holds per-id counts) and
 * launches it with this object as its Callback. The stop methods and onTestDone later undo those
 * map entries; onTestDone also removes the tester from its list. activate schedules
 * sendUndelivered every 20 seconds, which republishes stored reports that are not yet marked
 * delivered over MQTT, but only while connected and no test is running.
 */
package com.nokia.ndt.tests

import android.os.Build
import android.provider.Settings
import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.data.DeviceId
import com.nokia.ndt.data.ExperimentDetail
import com.nokia.ndt.data.KpiTime
import com.nokia.ndt.data.TestRequest
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.data.TestsStatus
import com.nokia.ndt.data.ThroughputResponse
import com.nokia.ndt.data.ThroughputSummary
import com.nokia.ndt.data.Topics
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.kpi_handlers.KpiHandler
import com.nokia.ndt.utils.Helper
import com.nokia.ndt.utils.Prefs
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * startTest compares experimentType against the same literal strings, so editing a value here
 * alone does not change routing.
 */
const val LATENCY_ONLY = "LATENCY_ONLY"
const val DNS_LOOKUP = "DNS_LOOKUP"
const val TRACEROUTE = "TRACEROUTE"
const val THROUGHPUT_ONLY = "THROUGHPUT_ONLY"

@Suppress("SpellCheckingInspection")
object TestHandler : Callback {
    /**
     * Background scope shared by sendUndelivered, sendEmptySummary, testsRequest and
     * testsRequestStatus.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by activate and cleared by deactivate; each resend pass checks it first.
     */
    private var active = false
    private val repository = TestReportRepository(App.appContext())
    /**
     * True while a resend pass is running; a pass that starts in that time returns at once instead
     * of sending the same rows again.
     */
    private var activeStateInProgress = false
    /**
     * One thread, but each tick only launches a coroutine, so overlapping passes are held off by
     * activeStateInProgress, not by this executor.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * The current periodic resend task, cancelled by activate and by deactivate.
     */
    private var handle: ScheduledFuture<*>? = null

    /**
     * Testers are appended by startTest and removed only by onTestDone; the stop methods stop
     * testers but leave them in these lists.
     */
    var latencyTesters: ArrayList<LatencyTester> = ArrayList()
    var bandwidthTesters: ArrayList<BandwidthTester> = ArrayList()
    private var tracerouteTester: TracerouteTester = TracerouteTester()
    /**
     * One shared instance serves every DNS_LOOKUP start.
     */
    private var dnsLookUpTester: DnsLookUpTester = DnsLookUpTester()
    const val DEFAULT_PKG_SIZE: Int = 60

    // Start checking for undelivered messages
    fun activate() {
        active = true
        // Stop old executions
        handle?.cancel(true)
        // Start new task every 20 sec to check for undelivered
        handle = executor.scheduleAtFixedRate({ sendUndelivered() }, 0, 20, TimeUnit.SECONDS)
    }

    fun deactivate() {
        active = false
        // Stops future ticks; a pass already past its active check finishes.
        handle?.cancel(true)
    }

    /**
     * A pass returns early when inactive, disconnected, already running, unconfigured or while any
     * tester is listed, so resends never compete with measurements. It then handles six categories
     * in order: latency detail, throughput detail, then throughput, latency, traceroute and DNS
     * summaries.
     */
    private fun sendUndelivered() {
        scope.launch(Dispatchers.IO) {
            if (!active || !ForegroundService.mainViewModel.uiState.value.isConnected) {
                return@launch
            }

            Timber.d(
                "Checking undelivered deliveries, waiting for tests to complete bandwidth Testers size %d and latency tester size %d and activeStateInProgress %s",
                bandwidthTesters.size,
                latencyTesters.size,
                activeStateInProgress
            )
            if (activeStateInProgress) return@launch
            val ndtConf = Prefs.getNdtConf()
            Timber.d(
                "Checking undelivered deliveries, waiting for tests to complete bandwidthTesters size %d and latency tester size %d",
                bandwidthTesters.size, latencyTesters.size
            )
            // Example: one latency tester still running means latencyTesters is not empty, so
            // nothing is resent until onTestDone removes it.
            if (ndtConf == null || (bandwidthTesters.isNotEmpty() || latencyTesters.isNotEmpty())) return@launch

            activeStateInProgress = true
            val conf = ndtConf.configuration
            // With no configured summary topic, Topics.parseTopic receives an empty string.
            val testSummaryTopic = conf?.testSummaryTopic ?: ""
            val topic = Topics.parseTopic(testSummaryTopic)

            // Detail reports go to a per-protocol topic built from the configured topic root and
            // each report's protocol.
            repository.getUndeliveredLatencyDetailed()?.let { items ->
                Timber.d("Sending undelivered latency details: %d", items.size)

                for (item in items) {
                    val topicRoot = conf?.topicRoot ?: ""
                    val protocol = item.report?.protocol ?: ""
                    val pubTopic =
                        Topics.parseTestResultTopic("/latency/\$PROTOCOL", topicRoot, protocol)

                    // A null handler or null result both become 0, which marks failure; break
                    // leaves the rest of this category for the next pass 20 seconds later, and
                    // items already sent stay marked.
                    item.mId = ForegroundService.mqttClient.mqttMessageHandler
                        ?.sendMessage(pubTopic, Gson().toJson(item.report) ?: "")?.messageId ?: 0
                    if (item.mId == 0) {
                        Timber.d("Failed sending undelivered, not storing")
                        break
                    }
                    // Marked delivered only after a non-zero message id; update stores both the
                    // flag and the id.
                    item.delivered = true
                    Timber.d("Storing updated token %d", item.mId)
                    repository.update(item)
                }
            }

            repository.getUndeliveredThroughputDetailed()?.let { items ->
                Timber.d("Sending undelivered bandwidth details %d", items.size)

                for (item in items) {
                    val topicRoot = conf?.topicRoot ?: ""
                    val protocol = item.report?.protocol ?: ""
                    val direction = item.report?.direction ?: ""
                    // Throughput detail topics also carry the report's direction, with an empty
                    // string when it is absent.
                    val pubTopic =
                        Topics.parseBandwidthTestResultTopic(
                            "/throughput/\$PROTOCOL/\$DIRECTION",
                            topicRoot,
                            protocol,
                            direction
                        )
                    item.mId = ForegroundService.mqttClient.mqttMessageHandler
                        ?.sendMessage(pubTopic, Gson().toJson(item.report) ?: "")?.messageId ?: 0
                    if (item.mId == 0) {
                        Timber.d("Failed sending undelivered, not storing")
                        break
                    }
                    item.delivered = true
                    Timber.d("Storing updated token %d", item.mId)
                    repository.update(item)
                }
            }

            // This block and the three after it all publish to the single summary topic computed
            // above; a failure stops only its own category, and the next category still runs.
            repository.getUndeliveredThroughputSummary()?.let { items ->
                Timber.d("Sending undelivered bandwidth summary: %d", items.size)
                for (item in items) {
                    item.mId = ForegroundService.mqttClient.mqttMessageHandler?.sendMessage(
                        topic,
                        Gson().toJson(item.report) ?: ""
                    )?.messageId ?: 0
                    if (item.mId == 0) {
                        Timber.d("Failed sending undelivered bandwidth summary, not storing")
                        break
                    }
                    item.delivered = true
                    Timber.d("Storing updated token for bandwidth summary %d", item.mId)
                    repository.update(item)
                }
            }

            repository.getUndeliveredLatencySummary()?.let { items ->
                Timber.d("Sending undelivered latency summary: %d", items.size)
                for (item in items) {
                    Timber.d("Sending to topic %s", topic)
                    item.mId = ForegroundService.mqttClient.mqttMessageHandler?.sendMessage(
                        topic,
                        Gson().toJson(item.report) ?: ""
                    )?.messageId ?: 0
                    if (item.mId == 0) {
                        Timber.d("Failed sending undelivered latency summary, not storing")
                        break
                    }
                    item.delivered = true
                    Timber.d("Storing updated token for latency summary %d", item.mId)
                    repository.update(item)
                }
            }

            repository.getUndeliveredTracerouteSummary()?.let { items ->
                Timber.d("Sending undelivered traceroute summary: %d", items.size)
                for (item in items) {
                    Timber.d("Sending to topic %s", topic)
                    item.mId = ForegroundService.mqttClient.mqttMessageHandler?.sendMessage(
                        topic,
                        Gson().toJson(item.report) ?: ""
                    )?.messageId ?: 0
                    if (item.mId == 0) {
                        Timber.d("Failed sending undelivered traceroute summary, not storing")
                        break
                    }
                    item.delivered = true
                    Timber.d("Storing updated token for traceroute summary %d", item.mId)
                    repository.update(item)
                }
            }

            repository.getUndeliveredDnsLookUpSummary()?.let { items ->
                Timber.d("Sending undelivered DNS look up summary: %d", items.size)
                for (item in items) {
                    Timber.d("Sending to topic %s", topic)
                    item.mId = ForegroundService.mqttClient.mqttMessageHandler?.sendMessage(
                        topic,
                        Gson().toJson(item.report) ?: ""
                    )?.messageId ?: 0
                    if (item.mId == 0) {
                        Timber.d("Failed sending undelivered DNS look up summary, not storing")
                        break
                    }
                    item.delivered = true
                    Timber.d("Storing updated token for DNS look up summary %d", item.mId)
                    repository.update(item)
                }
            }
            // Cleared so the next scheduled pass can run.
            activeStateInProgress = false
        }
    }

    // Starts that arrive together run on the message handler's pool at the same moment; one at a
    // time, so each lists and launches its own tester.
    @Synchronized
    fun startTest(conf: TestStartConf) {
        Timber.d("start test %s", conf.toString())
        // Every latency start gets a new tester, so several can run at once. conf.id and
        // conf.iocCorrelationId must be non-null, or !! throws. Example: two starts that share a
        // correlation id leave its count at 2.
        if (conf.experimentType == "LATENCY_ONLY") {
            val tester = LatencyTester()
            tester.id = conf.id.toString()
            if (KpiHandler.testCorrelationIdMap.containsKey(conf.iocCorrelationId)) {
                KpiHandler.testCorrelationIdMap[conf.iocCorrelationId!!] =
                    KpiHandler.testCorrelationIdMap[conf.iocCorrelationId]?.plus(1)
                        ?: 1
            } else {
                KpiHandler.testCorrelationIdMap[conf.iocCorrelationId!!] = 1
            }
            KpiHandler.testIdConfMap[conf.id!!] = conf
            // Listed before launch so Callback lookups such as isLatencyTestIdExists can find the
            // tester once it runs.
            latencyTesters.add(tester)
            tester.launch(conf, this)
        } else if (conf.experimentType == "THROUGHPUT_ONLY") {
            // Only one throughput test runs at a time; a start that arrives meanwhile gets an
            // immediate failed summary instead of a tester.
            if (bandwidthTesters.isEmpty()) {
                val tester = BandwidthTester()
                tester.id = conf.id.toString()
                if (KpiHandler.testCorrelationIdMap.containsKey(conf.iocCorrelationId)) {
                    KpiHandler.testCorrelationIdMap[conf.iocCorrelationId!!] =
                        KpiHandler.testCorrelationIdMap[conf.iocCorrelationId]?.plus(
                            1
                        ) ?: 1
                } else {
                    KpiHandler.testCorrelationIdMap[conf.iocCorrelationId!!] = 1
                }
                KpiHandler.testIdConfMap[conf.id!!] = conf
                Timber.d("SendEmpty 1")
                bandwidthTesters.add(tester)
                tester.launch(conf, this)
            } else {
                sendEmptySummary(conf)
            }
        } else if (conf.experimentType == "TRACEROUTE") {
            // Traceroute tests are not launched from here
        } else if (conf.experimentType == "DNS_LOOKUP") {
            // DNS lookups are not put in either list or in KpiHandler's maps, so no stop method
            // reaches them.
            dnsLookUpTester.launch(conf)
        }
    }

    /**
     * Stops the first tester whose id matches, checking latency testers before bandwidth testers,
     * and returns. Both loops hold the latencyTesters lock, which stopErrorTest, stopAllTests and
     * stop also take; startTest and onTestDone use other locks.
     */
    fun stopTest(testName: String) {
        Timber.d("stop test testName: %s", testName)
        synchronized(latencyTesters) {
            for (client in latencyTesters) {
                Timber.d("stop latency test id: %s", client.id)
                Timber.d("stop test KpiHandler.testIdMap[" + client.id + "]=" + KpiHandler.testIdMap[client.id].toString())
                if (testName == client.id) {
                    Timber.d("stopping latency test id: %s", client.id)
                    client.stop()
                    // Remove testname log entry as there is one less instance running now
                    if (KpiHandler.testIdMap.containsKey(client.id) && KpiHandler.testIdMap[client.id]!! > 0) {
                        KpiHandler.testIdMap[client.id] =
                            (KpiHandler.testIdMap[client.id] ?: 0) - 1
                        val remaining = if (KpiHandler.testIdMap.containsKey(client.id)) {
                            KpiHandler.testIdMap[client.id]
                        } else {
                            null
                        }
                        if (!KpiHandler.testIdMap.containsKey(client.id) || remaining == null || remaining == 0) {
                            KpiHandler.testIdMap.remove(client.id)
                            // A correlation count that reaches 0 is removed so the empty-map check
                            // in onTestDone can pass.
                            if (KpiHandler.testCorrelationIdMap.containsKey(KpiHandler.testIdConfMap[client.id]?.iocCorrelationId)) {
                                if (KpiHandler.testCorrelationIdMap[KpiHandler.testIdConfMap[client.id]?.iocCorrelationId]!! >= 1) {
                                    KpiHandler.testIdConfMap[client.id]?.iocCorrelationId?.let {
                                        KpiHandler.testCorrelationIdMap[it] = KpiHandler.testCorrelationIdMap[it]!! - 1
                                    }
                                }
                                if (KpiHandler.testCorrelationIdMap[KpiHandler.testIdConfMap[client.id]?.iocCorrelationId]!! == 0) {
                                    KpiHandler.testCorrelationIdMap.remove(
                                        KpiHandler.testIdConfMap[client.id]?.iocCorrelationId
                                    )
                                }
                            }
                            KpiHandler.testIdConfMap.remove(client.id)
                        }
                    } else if (KpiHandler.testIdMap.containsKey(client.id) && KpiHandler.testIdMap[client.id] == 0) {
                        KpiHandler.testIdMap.remove(client.id)
                        if (KpiHandler.testCorrelationIdMap[KpiHandler.testIdConfMap[client.id]?.iocCorrelationId]!! >= 1) {
                            KpiHandler.testIdConfMap[client.id]?.iocCorrelationId?.let {
                                KpiHandler.testCorrelationIdMap[it] = KpiHandler.testCorrelationIdMap[it]!! - 1
                            }
                        }
                        if (KpiHandler.testCorrelationIdMap[KpiHandler.testIdConfMap[client.id]?.iocCorrelationId]!! == 0) {
                            KpiHandler.testCorrelationIdMap.remove(
                                KpiHandler.testIdConfMap[client.id]?.iocCorrelationId
                            )
                        }
                        KpiHandler.testIdConfMap.remove(client.id)
                    }
                    return
                }
            }
            // A bandwidth tester's testIdMap entry is removed whatever its count, and its
            // correlation count is reduced by one.
            for (client in bandwidthTesters) {
                Timber.d("stop bandwidth test id: %s", client.id)
                if (testName == client.id) {
                    Timber.d("stopping bandwidth test id: %s", client.id)
                    client.stop()
                    KpiHandler.testIdMap.remove(client.id)
                    if (KpiHandler.testCorrelationIdMap[KpiHandler.testIdConfMap[client.id]?.iocCorrelationId]!! >= 1) {
                        KpiHandler.testIdConfMap[client.id]?.iocCorrelationId?.let {
                            KpiHandler.testCorrelationIdMap[it] = KpiHandler.testCorrelationIdMap[it]!! - 1
                        }
                    }
                    if (KpiHandler.testCorrelationIdMap[KpiHandler.testIdConfMap[client.id]?.iocCorrelationId]!! == 0) {
                        KpiHandler.testCorrelationIdMap.remove(
                            KpiHandler.testIdConfMap[client.id]?.iocCorrelationId
                        )
                    }
                    return
                }
            }
        }
        Timber.e("No client to stop")
    }

    /**
     * Same search as stopTest, but only testIdMap is adjusted, so the correlation and conf entries
     * stay. A bandwidth tester gets error() instead of stop().
     */
    fun stopErrorTest(testName: String, error: Boolean) {
        Timber.d("stop test testName: %s", testName)
        synchronized(latencyTesters) {
            for (client in latencyTesters) {
                Timber.d("stop latency test id: %s", client.id)
                Timber.d("stop test KpiHandler.testIdMap[" + client.id + "]=" + KpiHandler.testIdMap[client.id].toString())
                if (testName == client.id) {
                    client.stop()
                    // Remove testname log entry as there is one less instance running now
                    if (KpiHandler.testIdMap.containsKey(client.id) && KpiHandler.testIdMap[client.id]!! > 0) {
                        KpiHandler.testIdMap[client.id] =
                            (KpiHandler.testIdMap[client.id] ?: 0) - 1
                        val remaining = if (KpiHandler.testIdMap.containsKey(client.id)) {
                            KpiHandler.testIdMap[client.id]
                        } else {
                            null
                        }
                        if (!KpiHandler.testIdMap.containsKey(client.id) || remaining == null || remaining == 0) {
                            KpiHandler.testIdMap.remove(client.id)
                        }
                    } else if (KpiHandler.testIdMap.containsKey(client.id) && KpiHandler.testIdMap[client.id] == 0) {
                        KpiHandler.testIdMap.remove(client.id)
                    }
                    return
                }
            }
            for (client in bandwidthTesters) {
                Timber.d("stop bandwidth test id: %s", client.id)
                if (testName == client.id) {
                    client.error()
                    KpiHandler.testIdMap.remove(client.id)
                    return
                }
            }
        }
        Timber.e("No client to stop")
    }

    /**
     * Stops every listed tester without returning early. Latency counts drop by one per tester; a
     * bandwidth entry is removed only when its count is above 0. The correlation and conf maps are
     * left unchanged.
     */
    fun stopAllTests() {
        Timber.d("Stopping all tests")
        synchronized(latencyTesters) {
            for (client in latencyTesters) {
                client.stop()
                Timber.d("stop test KpiHandler.testIdMap[" + client.id + "]=" + KpiHandler.testIdMap[client.id].toString())
                // Remove testname log entry as there is one less instance running now
                if (KpiHandler.testIdMap.containsKey(client.id) && KpiHandler.testIdMap[client.id]!! > 0) {
                    KpiHandler.testIdMap[client.id] = (KpiHandler.testIdMap[client.id] ?: 0) - 1
                    val remaining = if (KpiHandler.testIdMap.containsKey(client.id)) {
                        KpiHandler.testIdMap[client.id]
                    } else {
                        null
                    }
                    if (!KpiHandler.testIdMap.containsKey(client.id) || remaining == null || remaining == 0) {
                        KpiHandler.testIdMap.remove(client.id)
                    }
                } else if (KpiHandler.testIdMap.containsKey(client.id) && KpiHandler.testIdMap[client.id] == 0) {
                    KpiHandler.testIdMap.remove(client.id)
                }
            }
            for (client in bandwidthTesters) {
                client.stop()
                if (KpiHandler.testIdMap.containsKey(client.id) && KpiHandler.testIdMap[client.id]!! > 0) {
                    KpiHandler.testIdMap.remove(client.id)
                }
            }
        }
    }

    /**
     * Matches by prefix: the echo goes to the first latency tester, in list order, whose id starts
     * the message.
     */
    fun gotEcho(message: String) {
        for (client in latencyTesters) {
            if (message.startsWith(client.id)) {
                Timber.d("got echo = %s", message)
                client.gotEcho(message)
                return
            }
        }
        Timber.e("No client for echo")
    }

    /**
     * Stops every tester and removes all three map entries for each one, whatever the counts.
     */
    fun stop() {
        synchronized(latencyTesters) {
            for (client in latencyTesters) {
                client.stop()
                KpiHandler.testIdMap.remove(client.id)
                KpiHandler.testCorrelationIdMap.remove(KpiHandler.testIdConfMap[client.id]?.iocCorrelationId)
                KpiHandler.testIdConfMap.remove(client.id)
            }
            for (client in bandwidthTesters) {
                client.stop()
                KpiHandler.testIdMap.remove(client.id)
                KpiHandler.testCorrelationIdMap.remove(KpiHandler.testIdConfMap[client.id]?.iocCorrelationId)
                KpiHandler.testIdConfMap.remove(client.id)
            }
        }
    }

    /**
     * Removes this test's entries from all three maps, dropping the correlation entry whatever its
     * count. It then removes matching testers through each iterator, since removing inside a
     * for-each would throw ConcurrentModificationException.
     */
    override fun onTestDone(testId: String) {
        synchronized(testId) {
            Timber.d("Test completed clearing " + KpiHandler.testIdMap.size + " " + KpiHandler.testIdConfMap.size + " " + KpiHandler.testCorrelationIdMap.size)
            KpiHandler.testIdMap.remove(testId)
            KpiHandler.testCorrelationIdMap.remove(KpiHandler.testIdConfMap[testId]?.iocCorrelationId)
            KpiHandler.testIdConfMap.remove(testId)
            val latencyIterator = latencyTesters.iterator()
            while (latencyIterator.hasNext()) {
                val tester = latencyIterator.next()
                if (tester.id.equals(testId)) {
                    latencyIterator.remove()
                }
            }
            val bandwidthIterator = bandwidthTesters.iterator()
            while (bandwidthIterator.hasNext()) {
                val tester = bandwidthIterator.next()
                if (tester.id.equals(testId)) {
                    bandwidthIterator.remove()
                }
            }
        }
        // Only when no test is left in any map is the experiment detail reset and the extra-KPI
        // handler stopped; another running test keeps its entries and blocks this.
        if (KpiHandler.testIdMap.isEmpty() && KpiHandler.testCorrelationIdMap.isEmpty() && KpiHandler.testIdConfMap.isEmpty()) {
            ForegroundService.mainViewModel.setExperimentDetail(ExperimentDetail())
            ForegroundService.mqttClient.mqttMessageHandler.stopHandlerForAdditionalKpis()
        }
        Timber.d(
            "Experiment name: %s",
            ForegroundService.mainViewModel.uiState.value.experimentDetail.experimentName
        )
        Timber.d("Test completed " + KpiHandler.testIdMap.size + " " + KpiHandler.testIdConfMap.size + " " + KpiHandler.testCorrelationIdMap.size)
    }

    /**
     * Linear scan; ids are compared as strings.
     */
    override fun isLatencyTestIdExists(id: String): Boolean {
        for (tester in latencyTesters) {
            if (tester.id == id) {
                return true
            }
        }
        return false
    }

    override fun isBandwidthTestIdExists(id: String): Boolean {
        for (tester in bandwidthTesters) {
            if (tester.id == id) {
                return true
            }
        }
        return false
    }

    /**
     * Searches bandwidth testers first, then latency testers.
     */
    override fun isTestIdExists(id: String): Boolean {
        for (tester in bandwidthTesters) {
            if (tester.id == id) {
                return true
            }
        }
        for (tester in latencyTesters) {
            if (tester.id == id) {
                return true
            }
        }
        return false
    }

    /**
     * Builds a summary with zeroed throughput figures and status HOST_UNREACHABLE. Protocol and
     * port come from conf, direction defaults to DOWNLINK and the timestamp comes from KpiTime.
     */
    internal fun createFailedSummary(conf: TestStartConf): ThroughputSummary {
        val throughput = ThroughputResponse(
            conf.throughput?.protocol,
            conf.throughput?.port,
            0.0,
            0.0,
            0,
            0.0,
            0.0,
            0.0,
            0.0
        )
        return ThroughputSummary(
            conf.id,
            conf.requestId,
            conf.iocCorrelationId,
            Helper.ipv4HostAddress,
            conf.destination,
            conf.destination,
            "",
            conf.experimentName,
            conf.experimentType,
            conf.durationSec,
            conf.direction ?: "DOWNLINK",
            conf.packetSizeByte,
            conf.measurementIntervalMs,
            "HOST_UNREACHABLE",
            throughput,
            KpiTime.instance.getTime()
        )
    }

    /**
     * Publishes the failed summary directly without storing it, so sendUndelivered never resends
     * it if this send fails.
     */
    private fun sendEmptySummary(conf: TestStartConf) {
        scope.launch {
            val ndtConf = Prefs.getNdtConf()
            val summary = createFailedSummary(conf)
            val topic = Topics.parseTopic(ndtConf?.configuration?.testSummaryTopic ?: "")
            ForegroundService.mqttClient.mqttMessageHandler
                ?.sendMessage(topic, Gson().toJson(summary) ?: "")
            Timber.d("SendEmpty X")
        }
    }

    /**
     * Delegates to a newly built BandwidthTester, not to the one in bandwidthTesters.
     */
    fun reportDetailedUplink(strRes: String) {
        BandwidthTester().reportDetailedUplink(strRes)
    }

    /**
     * Clears the stored test status and every stored report before publishing a SPEEDTEST request.
     * The request identifies the device by model and ANDROID_ID and carries the given correlation
     * id.
     */
    fun testsRequest(iocCorrelationId: String) {
        scope.launch {
            Prefs.deleteTestsStatus()
            repository.deleteAllTest()
            val testRequest = TestRequest()
            Prefs.saveTestsStatus(testRequest.clientCorrelationId ?: "")
            val deviceId = DeviceId()
            deviceId.family = "Android"
            deviceId.model = Build.MODEL
            deviceId.serial =
                Settings.Secure.getString(App.appContext().contentResolver, Settings.Secure.ANDROID_ID)
            testRequest.clientCorrelationId = iocCorrelationId
            testRequest.profile = "SPEEDTEST"
            testRequest.deviceId = deviceId
            val topicStr = Topics.parseTopic(Topics.testsRequest)
            ForegroundService.mqttClient.mqttMessageHandler
                ?.sendMessage(topicStr, Gson().toJson(testRequest) ?: "")
        }
    }

    /**
     * Each call launches a coroutine that collects the stored status and saves every emitted value
     * back, with null saved as an empty string.
     */
    fun testsRequestStatus(message: String) {
        val testsStatus = Gson().fromJson(message, TestsStatus::class.java)
        val startTestStatus = Prefs.getTestsStatus()
        scope.launch {
            startTestStatus.collect { value ->
                Prefs.saveTestsStatus(value ?: "")
            }
        }
    }
}
