/*
 * Runs an iperf throughput test and turns its output into per-interval and summary reports, which
 * are posted over MQTT when a configuration is loaded and kept in the local database. launch
 * resets the shared state, stores a failed placeholder summary and builds an IPerfConfig for
 * startTest. startTest starts IPerfService, registers the iperf callbacks, schedules a timeout job
 * and issues the request. Each interval line goes through reportDetailed, which adds bitrate,
 * transferred data and retransmissions to three lists that reportSummary reduces to last, mean,
 * min, max and standard deviation. The success and error callbacks, stop() and the timeout all end
 * in reportSummary, which replaces the placeholder row found through summaryUid.
 */
package com.nokia.ndt.tests

import android.content.Intent
import com.google.gson.Gson
import com.nokia.iperflib.IPerf
import com.nokia.iperflib.IPerfCallbacks
import com.nokia.iperflib.IPerfConfig
import com.nokia.iperflib.IPerfException
import com.nokia.ndt.App
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.data.ThroughputDetailed
import com.nokia.ndt.data.ThroughputResponse
import com.nokia.ndt.data.ThroughputSummary
import com.nokia.ndt.data.Topics
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.database.ThroughputDetailedReportEntity
import com.nokia.ndt.database.ThroughputSummaryReportEntity
import com.nokia.ndt.kpi_handlers.KpiHandler
import com.nokia.ndt.utils.Helper
import com.nokia.ndt.utils.Prefs
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import timber.log.Timber

class BandwidthTester {
    /**
     * Test id of the run being reported. reportSummary empties it after calling onTestDone, so a
     * later call for the same run skips the report.
     */
    var id: String = ""
    /**
     * Result for failed runs and for createFailedSummary. reportSummary turns it into COMPLETE
     * when the run lasted at least the configured duration.
     */
    internal val errorStr = "HOST_UNREACHABLE"
    internal val stopStr = "STOPPED"
    internal val successStr = "COMPLETE"
    private val connFailStr = "CONN_FAIL"
    internal val repository = TestReportRepository(App.appContext())
    /**
     * Cancelled by cancelIperfJob and cancelIperfScheduler, but not by stopIperfJob.
     */
    internal var bandwidthFutureStopJob: Job? = null  // stops iperf once the configured duration has passed
    internal var testData: TestStartConf = TestStartConf()
    /**
     * Collects error text from the error callback; reportSummary only logs it.
     */
    internal val resultBuilder = StringBuilder()
    /**
     * Per-interval bitrates in Kbits/sec. transferredKBytes and retransmissions are kept at the
     * same length, with one entry per parsed interval line.
     */
    internal val bitrates = ArrayList<Double>()
    internal val transferredKBytes = ArrayList<Double>()
    internal val retransmissions = ArrayList<Int>()
    /**
     * Fixed at 1 second. reportDetailed uses it to round each interval timestamp down to a whole
     * second.
     */
    private var interval: Long = 1
    internal val iperf = IPerf()
    /**
     * Holds the async job created in startTest; set to null whenever it is cancelled.
     */
    private var bandwidthFuture: Job? = null
    private lateinit var callback: Callback
    /**
     * Set by the first error() call and cleared by launch and stop(), so a failure is reported
     * only once.
     */
    private var error = false
    /**
     * Added to each rounded interval timestamp in reportDetailed.
     */
    private val index = 1
    /**
     * Row id of the placeholder summary that clearSummary inserts; reportSummary updates this row.
     */
    internal var summaryUid: Int = 0
    /**
     * Wall-clock ms just before iperf.request. end is set only by the error callback, and the two
     * give the elapsed time that reportSummary compares with duration.
     */
    internal var start: Long = 0
    internal var end: Long = 0
    /**
     * Set only by stop(). While true, interval lines are ignored, the success callback reports
     * STOPPED and the timeout job does nothing.
     */
    internal var stopped: Boolean = false
    internal var duration: Int = 0
    internal var ndtConf: RegistrationResult? = null
    internal val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Pool of eight threads used only by launch.
     */
    private val customDispatcher = Executors.newFixedThreadPool(8).asCoroutineDispatcher()

    /**
     * Starts a new run. All state left from a previous run is reset inside the coroutine, so
     * launch returns before the reset takes effect.
     */
    fun launch(conf: TestStartConf, doneCallBack: Callback) {
        scope.launch(customDispatcher) {
            // Runs first so that summaryUid points at a fresh row before any result can be
            // reported.
            clearSummary(conf)
            callback = doneCallBack
            id = conf.id ?: ""
            KpiHandler.testIdMap[id] = 1
            stopped = false
            error = false
            bitrates.clear()
            transferredKBytes.clear()
            retransmissions.clear()
            resultBuilder.clear()
            // A copy of conf, so later changes to the caller's object do not reach the reports.
            testData = conf.copy()
            duration = 0
            end = 0
            start = 0
            // Only the exact string "UDP" selects UDP; a null protocol or any other value runs
            // TCP.
            val protocol = testData.throughput?.protocol ?:"TCP"
            val isUdp = protocol == "UDP"
            // A null or unknown direction counts as downlink; only "UPLINK" runs an uplink test.
            val isDownlink = "UPLINK" != testData.direction
            Timber.d("downlink=$isDownlink")
            val file = File(App.appContext().filesDir, "iperf3.XXXXXX")
            // Fills the file with packetSizeByte zero bytes, 1400 when unset; its path is passed
            // to iperf as the stream.
            file.writeBytes(ByteArray(conf.packetSizeByte ?: 1400))

            // Seconds. reportSummary compares the elapsed time against this value, and it defaults
            // to 10.
            duration = conf.durationSec ?: 10
            //if the hostname is an IP address then send it straight
            //if the hostname is NDT hostname then use it as url and use URL to IP convertor to get the IP of it
            var hostname = conf.destination ?: "speedtest.uztelecom.uz";
            // Only destinations containing this marker are resolved here. getByName does a
            // blocking DNS lookup; a name it cannot resolve ends the test as HOST_UNREACHABLE.
            // Other destinations go to iperf as given, IP or name.
            if (conf.destination?.contains("local.dac.example") == true) {
                hostname = try {
                    InetAddress.getByName(conf.destination.toString()).hostAddress ?:"speedtest.uztelecom.uz"
                } catch (e: UnknownHostException) {
                    ndtConf = Prefs.getNdtConf()
                    error()
                    // The test ends here; startTest is never called and no iperf request is made.
                    return@launch
                }

            }
            // The default iperf port is 5201 when the configuration has none.
            var port = conf.throughput?.port ?:5201
            // interval is converted from ms to seconds, so 500 ms gives 0.5. bitrate and
            // packetSize are 0 when unset, while duration defaults to 10 as above.
            val config = IPerfConfig(
                hostname = hostname,
                port = port,
                stream = file.path,
                downlink = isDownlink,
                useUDP = isUdp,
                interval = (conf.measurementIntervalMs ?: 1000L).toFloat() / 1000,
                duration = conf.durationSec ?: 10,
                bitrate = conf.throughput?.bandwidth ?: 0,
                packetSize = conf.packetSizeByte ?: 0
            )
             Timber.d("iPerf - %s", config)
            startTest(config)
        }
    }


    /**
     * Order matters. The callbacks are set before iperf.request so that no update is missed, and
     * start is taken just before the request so that elapsed-time checks measure the run itself.
     */
    private fun startTest(config: IPerfConfig) {
        scope.launch() {
            bandwidthFuture = async {
                // The service is given the direction, host and port. It is stopped again in
                // reportSummary, but only for the four known results.
                val mIntent = Intent(App.appContext(), IPerfService::class.java)
                mIntent.putExtra("EXTRA_DOWNLINK", config.downlink)
                mIntent.putExtra("EXTRA_HOSTNAME", config.hostname)
                mIntent.putExtra("EXTRA_PORT", config.port)
                App.appContext().startService(mIntent)
                // Loaded before any report can be made. When it is null, reportDetailed and
                // reportSummary skip MQTT and store 0 as the message id.
                ndtConf = Prefs.getNdtConf()
                try {
                    iperf.callbacks = (object : IPerfCallbacks {
                        // One callback ends the run. Because stop() sets stopped before it stops
                        // iperf, a user stop is reported as STOPPED instead of COMPLETE.
                        override fun success() {
                            Timber.d("iPerf request success")
                            if (!stopped)
                                reportSummary(successStr)
                            else
                                reportSummary(stopStr)
                        }

                        override fun update(text: String) {
                            //Remove non-ASCII characters before the report is parsed
                            val cleanText = removeInvalidUtf8Characters(text)
                            Timber.d("iPerf- BANDWIDTH INTERVAL REPORT: $text")
                            // Each line is parsed in its own coroutine, so several lines can be
                            // parsed at the same time; that is why reportDetailed adds to the
                            // lists under a lock.
                            scope.launch(Dispatchers.IO) {
                                async {
                                    reportDetailed(cleanText)
                                }
                            }
                        }

                        override fun error(e: Exception) {
                            if (e != null) {
                                // Only this path sets end; reportSummary uses it to decide whether
                                // a host error came late enough to count as complete.
                                end = System.currentTimeMillis()
                                resultBuilder.append("\niPerf request failed: " + e.message)
                            }
                            Timber.e(resultBuilder.toString())
                            error()
                        }
                    })
                    //Added to stop IPerf if IPerf test fails after "$config.duration" seconds
                    bandwidthFutureStopJob = async {
                        //there can be 10 seconds more until the results are created
                        delay(((config.duration + 10) * 1000).toLong())
                        // Example: with durationSec 10 this runs after 20000 ms. If no interval
                        // line was parsed by then, the run ends as CONN_FAIL; otherwise whatever
                        // was collected is reported as COMPLETE.
                        if (!stopped) {
                            Timber.d("iPerf bandwidth duration completed from delay block, stopping gracefully to send summary")
                            try {
                                //In this case we need to send what ever results we have got, instead of send error
                                //stop iperf
                                stopIperfJob()
                            } catch (e: Exception) {
                                Timber.e("iPerf - Error in stopping bandwidth test id %s", id, e)
                            }
                            if (bitrates.isEmpty() && transferredKBytes.isEmpty()) {
                                Timber.e("iPerf - Error in starting test on destination %s -> ${config.hostname}:${config.port}")
                                error(connFailStr)
                            } else {
                                reportSummary(successStr)
                            }
                        } else {
                            Timber.d("iPerf bandwidth test already stopped")
                        }
                    }
                    start = System.currentTimeMillis()
                    iperf.request(config)
                    Timber.d("iPerf request done ")
                } catch (e: IPerfException) {
                    Timber.e("iPerf - bandwidth error on IPerfException() -> ${e.message}")
                    error()
                } catch (e: Exception) {
                    Timber.e("iPerf - bandwidth error on doStartRequest() -> ${e.message}")
                    Timber.e("iPerf - bandwidth error -> ${e.message}")
                    error()
                }
            }
        }
    }

    /**
     * Strips every character outside 0x00 to 0x7F. The UTF-8 round trip that follows leaves a pure
     * ASCII string unchanged, so the result is the ASCII-only text.
     */
    internal fun removeInvalidUtf8Characters(input: String): String {
        //Remove non-ASCII char including left quote and right quote and replace with blank
        val output = input.replace("[^\\x00-\\x7F]".toRegex(), "") //remove non-ASCII char including left quote and right quote
        val bytes = output.toByteArray(Charsets.UTF_8)
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * Parses one JSON detailed report and stores it with message id 1 and marked as delivered.
     * Unlike reportDetailed, it posts nothing over MQTT.
     */
    fun reportDetailedUplink(resultStr: String) {
        val result = Gson().fromJson(resultStr, ThroughputDetailed::class.java)
        scope.launch {
            withContext(Dispatchers.IO) {
                repository.insertThroughputDetailed(
                    ThroughputDetailedReportEntity(0, result, result.id ?: "", System.currentTimeMillis(), 1, true)
                )
            }
        }
    }

    /**
     * Keeps only interval lines. A line must mention a bits/sec rate, and lines tagged sender or
     * receiver, which are iperf's end-of-test totals, are skipped so they do not count as
     * intervals.
     */
    internal suspend fun reportDetailed(resultStr: String) {
        withContext(Dispatchers.IO) {
            if (!stopped)
                if (resultStr.contains("Mbits/sec") || resultStr.contains("Kbits/sec") || resultStr.contains("bits/sec")) {
                    if (!resultStr.contains("sender") && !resultStr.contains("receiver")) {
                        Timber.d("iPerf - reportDetailed bandwidth update %s", resultStr)
                        val bitrate = parseBitrate(resultStr)
                        // Lines are parsed on several threads at once, so the three lists grow
                        // together under one lock.
                        synchronized(bitrates) {
                            bitrates.add(bitrate)
                            transferredKBytes.add(parseTransferredKiloBytes(resultStr))
                            retransmissions.add(parseRetransmissions(resultStr))
                        }

                        val currentTime = System.currentTimeMillis()
                        // Rounds down to the whole second and adds index. For example,
                        // 1700000012345 ms becomes 1700000012000 + 1 = 1700000012001. This value
                        // is both the report date and the row timestamp.
                        val date = currentTime - currentTime % ((interval) * 1000) + index
                        Timber.d("iPerf - reportDetailed bandwidth date $date interval ${interval * 1000} ts $currentTime")
                        val bandwidthDetailed = ThroughputDetailed(
                            testData.id,
                            testData.iocCorrelationId,
                            testData.requestId,
                            testData.experimentName,
                            testData.experimentType,
                            testData.destination,
                            testData.destination,
                            "",
                            Helper.ipv4HostAddress,
                            testData.durationSec,
                            testData.direction ?: "DOWNLINK",
                            testData.packetSizeByte,
                            testData.measurementIntervalMs,
                            bitrate,
                            testData.throughput?.protocol ?: "TCP",
                            date,
                        )
                        //parse and post result on MQTT
                        var mqttToken: IMqttDeliveryToken? = null
                        val protocol = testData.throughput?.protocol ?: "TCP"
                        val direction = testData.direction ?:"DOWNLINK"

                        // Builds the topic from the test's topic postfix, the configured topic
                        // root, the protocol and the direction.
                        if (ndtConf != null) {
                            val bandwidthTestResultTopic = Topics.parseBandwidthTestResultTopic(
                                testData.throughput?.associatedTopicPostfix ?: "",
                                ndtConf?.configuration?.topicRoot ?: "",
                                protocol,
                                direction

                            )
                            //Post on MQTT and insert in Db with delivered if MQTT post success and insert into Db with delivered false, if MQTT posts fail
                            mqttToken =
                                ForegroundService.mqttClient.mqttMessageHandler.sendMessage(bandwidthTestResultTopic, Gson().toJson(bandwidthDetailed)?:"")
                            //Only Post the downlink details on Db.
                        }
                        // Compares the direction after the DOWNLINK default is applied, so a test
                        // with no direction is also stored. The row keeps the MQTT message id, or
                        // 0, and whether a token was returned.
                        if(bandwidthDetailed.direction == "DOWNLINK") {
                            withContext(Dispatchers.IO) {
                                repository.insertThroughputDetailed(
                                    ThroughputDetailedReportEntity(
                                        0,
                                        bandwidthDetailed,
                                        bandwidthDetailed.id ?: "",
                                        date,
                                        mqttToken?.messageId ?: 0,
                                        mqttToken != null
                                    )
                                )
                            }
                        }
                    }
                }
        }
    }

    /**
     * Cancels the scheduled jobs first, without stopping iperf, so that the timeout cannot report
     * a second time after this call.
     */
    internal fun reportSummary(result: String) {
        cancelIperfScheduler()
        // Runs only for results other than COMPLETE, and only when this test's correlation id has
        // additional KPI collection running.
        if(result != successStr && KpiHandler.testCorrelationIdMap.size > 0 && (KpiHandler.testCorrelationIdMap[KpiHandler.testIdConfMap[id]?.iocCorrelationId] ?: 0) > 0){
            // Walks every running test id and skips this test's own id.
            val iterator = KpiHandler.testIdMap.keys.iterator() //Check if bandwidth has failed and we have any additional tests which have to be terminated or not
            while (iterator.hasNext() ){
                val mKey = iterator.next()
                if(mKey != id){
                // stopHandlerForAdditionalKpis is called once for every other test id in testIdMap
                // that shares this test's correlation id.
                if(testData.iocCorrelationId == KpiHandler.testIdConfMap[mKey]?.iocCorrelationId){
                    Timber.d("iPerf - bandwidth test is either stopped or failed, hence initiating stop additional handlers ")
                    ForegroundService.mqttClient.mqttMessageHandler.stopHandlerForAdditionalKpis()
                }
            }
        }
        }
        // Reports only when the test has an id, the callback still knows it and id has not already
        // been emptied. Emptying id right after onTestDone makes every later call for this run
        // skip to the end.
        if (testData.id != null && callback.isBandwidthTestIdExists(testData.id ?: "") && id != "") {
            Timber.d("iPerf - bandwidth summary result :$result")
            Timber.d(resultBuilder.toString())
            callback.onTestDone(id)
            id = ""
            var bandwidthSummary: ThroughputSummary
            // Any other result string gets createFailedSummary, which reports HOST_UNREACHABLE
            // with all figures at 0.
            if (result == successStr || result == errorStr || result == stopStr || result == connFailStr) {
                bandwidthSummary = ThroughputSummary(
                    testData.id,
                    testData.requestId,
                    testData.iocCorrelationId,
                    Helper.ipv4HostAddress,
                    testData.destination,
                    testData.destination,
                    "",
                    testData.experimentName,
                    testData.experimentType,
                    testData.durationSec,
                    testData.direction ?: "DOWNLINK",
                    testData.packetSizeByte,
                    testData.measurementIntervalMs,
                    // a host error after roughly the full test duration still counts as complete
                    if (result == errorStr) {
                        Timber.d("iPerf - bandwidth test has stopped with $errorStr, hence checking the time")
                        Timber.d("iPerf - bandwidth test has stopped actual duration $duration, time taken ${(end - start) / 1000}")
                        // The elapsed time is only known when the error callback has set end.
                        // Example: duration 10 and an error after 1 s gives HOST_UNREACHABLE; an
                        // error after 10 s or more gives COMPLETE. If end is still 0 while start
                        // is set, the elapsed time is negative and the result stays HOST_UNREACHABLE.
                        if((end - start)/1000 < duration)
                        errorStr
                        else
                        successStr
                    }
                    else result,
                    ThroughputResponse(
                        protocol = testData.throughput?.protocol,
                        port = testData.throughput?.port,
                        transferredKbytes = transferredKBytes.sum(),//Kilo bytes
                        bandwidthKbps = if (bitrates.isNotEmpty()) bitrates.last() else 0.0,//Kilo bits per second
                        retransmissions = if (bitrates.isNotEmpty()) retransmissions.max() else 0,//Retransmission
                        meanBitrateKbs = if (bitrates.isNotEmpty()) Helper.mean(bitrates) else 0.0,//Kilo bits per second
                        minBitrateKbs = if (bitrates.isNotEmpty()) bitrates.min() else 0.0,//Kilo bits per second
                        maxBitrateKbs = if (bitrates.isNotEmpty()) bitrates.max() else 0.0,//Kilo bits per second
                        stddevBitrateKbs = if (bitrates.isNotEmpty()) Helper.sd(bitrates) else 0.0//Standard deviation bitrate
                    ),
                    System.currentTimeMillis(),
                )
                App.appContext().stopService(Intent(App.appContext(), IPerfService::class.java))
            } else
                bandwidthSummary = createFailedSummary(testData)

            // Post on MQTT and insert in Db with delivered if MQTT post success and insert into Db with delivered false, if MQTT posts fail
            var mqttToken: IMqttDeliveryToken? = null
            // Without a loaded configuration nothing is posted, mqttToken stays null and the
            // stored message id becomes 0.
            if (ndtConf != null) {
            val topic = Topics.parseTopic(
                    (ndtConf?.configuration?.testSummaryTopic ?: ""))
                Timber.d("iPerf - Sending bandwidth summary to: %s dir:%s", topic, testData.direction)
                mqttToken = ForegroundService.mqttClient.mqttMessageHandler.sendMessage(
                    topic,
                    Gson().toJson(bandwidthSummary) ?:""
                )
                Timber.d("iPerf - Sending bandwidth summary mId: %d", mqttToken?.messageId)
            }

            scope.launch{
                withContext(Dispatchers.IO) {
                    // An uplink summary is rebuilt from the detailed rows the repository returns
                    // for the test id, which replace the locally parsed bitrates and transferred
                    // sizes. Retransmissions keep their locally parsed values.
                    if (bandwidthSummary.direction != "DOWNLINK") { //Bandwidth Uplink case
                        //calculate bandwidthSummary
                        if (bandwidthSummary.id != null) {
                            val uplinkBandwidthResultList = repository.getThroughputUplinkDetailedByExperimentId(bandwidthSummary.id ?: "")
                            bitrates.clear()
                            transferredKBytes.clear()

                            for (bandwidthDetailed in uplinkBandwidthResultList) {
                                bitrates.add(bandwidthDetailed.report?.bitrate ?: 0.0)
                                transferredKBytes.add(bandwidthDetailed.report?.transferredData ?: 0.0)
                            }

                            // Repeats the status and statistics logic of the first summary, this
                            // time over the reloaded lists; the direction default here is UPLINK.
                            bandwidthSummary = ThroughputSummary(
                                testData.id,
                                testData.requestId,
                                testData.iocCorrelationId,
                                Helper.ipv4HostAddress,
                                testData.destination,
                                testData.destination,
                                "",
                                testData.experimentName,
                                testData.experimentType,
                                testData.durationSec,
                                testData.direction ?: "UPLINK",
                                testData.packetSizeByte,
                                testData.measurementIntervalMs,
                                // a host error after roughly the full test duration still counts as complete
                                if(result == errorStr) {
                                    if((end - start)/1000 < duration)
                                        errorStr
                                    else
                                        successStr
                                }
                                else result,
                                ThroughputResponse(
                                    protocol = testData.throughput?.protocol,
                                    port = testData.throughput?.port,
                                    transferredKbytes = transferredKBytes.sum(),//Kilo bytes
                                    bandwidthKbps = if (bitrates.isNotEmpty()) bitrates.last() else 0.0,//Kilo bits per second
                                    retransmissions = if (bitrates.isNotEmpty()) retransmissions.maxOrNull() ?: 0 else 0,//Retransmission
                                    meanBitrateKbs = if (bitrates.isNotEmpty()) Helper.mean(bitrates) else 0.0,//Kilo bits per second
                                    minBitrateKbs = if (bitrates.isNotEmpty()) bitrates.min() else 0.0,//Kilo bits per second
                                    maxBitrateKbs = if (bitrates.isNotEmpty()) bitrates.max() else 0.0,//Kilo bits per second
                                    stddevBitrateKbs = if (bitrates.isNotEmpty()) Helper.sd(bitrates) else 0.0//Standard deviation bitrate
                                ),
                                System.currentTimeMillis(),
                            )
                            // Overwrites the placeholder row inserted by clearSummary. A fresh
                            // entity is passed only when that row cannot be found.
                            val entity =     repository.getThroughputSummaryWithUid(summaryUid)
                            entity?.report = bandwidthSummary
                            entity?.timestamp = System.currentTimeMillis()
                            entity?.mId = mqttToken?.messageId ?: 0
                            entity?.delivered = false
                            repository.update(entity ?:ThroughputSummaryReportEntity(0, bandwidthSummary, System.currentTimeMillis(), mqttToken?.messageId ?: 0, false))
                        }
                    }
                    else {
                        // The downlink summary is stored as built above, in the same placeholder
                        // row.
                        val entity =     repository.getThroughputSummaryWithUid(summaryUid)
                        entity?.report = bandwidthSummary
                        entity?.timestamp = System.currentTimeMillis()
                        entity?.mId = mqttToken?.messageId ?: 0
                        entity?.delivered = false
                        repository.update(entity ?: ThroughputSummaryReportEntity(0, bandwidthSummary, System.currentTimeMillis(), mqttToken?.messageId ?: 0, mqttToken != null))
                        Timber.d("iPerf - bandwidth summary uid=%d", entity?.uid)
                    }
                }
            }
        }
    }

    /**
     * Checks Mbits/sec first, then Kbits/sec, then Gbits/sec, and takes the first number that
     * comes before the unit.
     */
    private fun parseBitrate(iperfOutput: String): Double {
        val patternRx = Pattern.compile("([\\d.]+) Mbits/sec")
        val patternRxKBit = Pattern.compile("([\\d.]+) Kbits/sec")
        val patternRxGBit = Pattern.compile("([\\d.]+) Gbits/sec")

        val matcherRx = patternRx.matcher(iperfOutput)
        if (matcherRx.find()) {
            val mBytes = matcherRx.group(1)?:"0.0"
            // Mbits/sec are scaled by 1000 to Kbits/sec, so "10.5 Mbits/sec" gives 10500.0, and
            // Gbits/sec by 1000000. A rate in any other unit gives 0.0.
            return mBytes.toDouble() * 1000
        }
        else {
            val matcherRxKBit = patternRxKBit.matcher(iperfOutput)
            if (matcherRxKBit.find()) {
                val kBytes = matcherRxKBit.group(1)?:"0.0"
                return kBytes.toDouble()
            }
        }
        val matcherRxGBit = patternRxGBit.matcher(iperfOutput)
        if (matcherRxGBit.find()) {
            return (matcherRxGBit.group(1) ?: "0.0").toDouble() * 1000 * 1000
        }
        return 0.0
    }

    /**
     * Reads the number after "Retr". Lines without it, such as UDP output, give 0.
     */
    private fun parseRetransmissions(result: String): Int {
        val pattern = Pattern.compile("Retr\\s+([\\d]+)") // Retr    180		TCP has only this
        val matcher = pattern.matcher(result)
        if (matcher.find()) {
            return matcher.group(1)?.toInt() ?: 0
        }
        return 0 //No retransmissions
    }

    /**
     * Returns kilobytes. MBytes are multiplied by 1024, so "1.26 MBytes" gives 1290.24. When there
     * is no MBytes value, or it is 0, the KBytes value is used as given. Any other unit gives 0.0.
     */
    private fun parseTransferredKiloBytes(output: String): Double {
        val patternRxMBytes = "\\s((\\d+\\.\\d+)|(\\d+))\\sMBytes".toRegex()  //[  1.26 MBytes  10.5 Mbits/sec]
        val matcherRxMBytes = patternRxMBytes.find(output)
        val mBytes = matcherRxMBytes?.groups?.get(1)?.value?.toDouble()
        if (mBytes != 0.0 && mBytes != null) {
            val number = matcherRxMBytes.groups[1]?.value
            Timber.d("iPerf - Bandwidth TransferredBytes %s", number)
            return number?.toDouble()?.times(1024) ?: 0.0
        } else {
            val patternRxKBytes = "\\s((\\d+\\.\\d+)|(\\d+))\\sKBytes".toRegex() //2.27 Kbits/sec or [  1.26 MBytes  10.5 Mbits/sec]
            val matcherRxKBytes = patternRxKBytes.find(output)
            val kBytes = matcherRxKBytes?.groups?.get(1)?.value?.toDouble()
            if (kBytes != 0.0 && kBytes != null) {
                val number = matcherRxKBytes.groups[1]?.value
                Timber.d("iPerf - Bandwidth TransferredBytes %s", number)
                return number?.toDouble() ?: 0.0
            }
        }
        return 0.0 //0.0 in Kilo bytes
    }

    /**
     * Sets stopped before stopping iperf, so the success callback that follows reports STOPPED and
     * later interval lines are ignored.
     */
    fun stop() {
        stopped = true
        error = false
        cancelIperfJob()
    }

    /**
     * Reports HOST_UNREACHABLE once per run; later calls only cancel the scheduled jobs again.
     */
    fun error() {
        stopped = false
        cancelIperfScheduler()
        if (!error) {
            error = true
            reportSummary(errorStr)
        }
    }

    /**
     * Same as error() but reports the given result string. Because both share the error flag,
     * whichever is called first decides the result.
     */
    internal fun error(errMsg: String) {
        stopped = false
        cancelIperfScheduler()
        if (!error) {
            error = true
            reportSummary(errMsg)
        }
    }

    /**
     * Stops iperf and cancels both jobs; called by stop().
     */
    private fun cancelIperfJob() {
        iperf.stopIperf()
        bandwidthFuture?.cancel()
        bandwidthFutureStopJob?.cancel()
        bandwidthFuture = null
        bandwidthFutureStopJob =  null
    }

    /**
     * Stops iperf and cancels the request job only; called from inside the timeout job.
     */
    internal fun stopIperfJob() {
        iperf.stopIperf()
        bandwidthFuture?.cancel()
        bandwidthFuture = null
    }

    /**
     * Cancels both jobs but leaves iperf running; used before a summary is reported.
     */
    private fun cancelIperfScheduler() {
        bandwidthFuture?.cancel()
        bandwidthFutureStopJob?.cancel()
       bandwidthFuture = null
        bandwidthFutureStopJob = null
    }

    /**
     * Inserts a failed summary with message id -1 and keeps its row id in summaryUid. A run that
     * never reaches reportSummary therefore leaves HOST_UNREACHABLE stored.
     */
    private suspend fun clearSummary(conf: TestStartConf) {
        // Store a failed summary first; it is replaced once the test reports its result
        val entity =  ThroughputSummaryReportEntity(0,createFailedSummary(conf), System.currentTimeMillis(), -1, false)
        summaryUid = repository.insertThroughputSummary(entity).toInt()
        Timber.d("iPerf - clearSummary uid = %d", summaryUid)
    }

    /**
     * Builds a HOST_UNREACHABLE summary with every figure at 0. It serves as the placeholder row
     * and as the fallback for result strings that reportSummary does not recognise.
     */
    private fun createFailedSummary (conf: TestStartConf): ThroughputSummary{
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
            errorStr,
            ThroughputResponse(
                protocol = conf.throughput?.protocol,
                port = conf.throughput?.port,
                transferredKbytes = 0.0,//Kilo bytes
                bandwidthKbps = 0.0,//Kilo bits per second
                retransmissions = 0,//Retransmission
                meanBitrateKbs = 0.0,//Kilo bits per second
                minBitrateKbs = 0.0,//Kilo bits per second
                maxBitrateKbs = 0.0,//Kilo bits per second
                stddevBitrateKbs = 0.0//Standard deviation bitrate
            ),
            System.currentTimeMillis(),
        )
    }
}
