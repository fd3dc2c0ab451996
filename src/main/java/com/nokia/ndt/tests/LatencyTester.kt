/*
 * Runs the test loop on an IO coroutine. Each round measures every requested protocol in turn,
 * counts the attempt, keeps positive results per protocol and reports each one, then waits for the
 * interval. When time runs out or stop is called, finish builds a summary with one response per
 * protocol from attempts and results, publishes and stores it, and then notifies the callback.
 * mqttEcho and gotEcho share pendingEcho to match each MQTT echo to its request.
 */
package com.nokia.ndt.tests

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.data.LatencyResponse
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.data.Topics
import com.nokia.ndt.database.LatencySummaryReportEntity
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.kpi_handlers.KpiHandler
import com.nokia.ndt.presentation.test.COMPLETE
import com.nokia.ndt.presentation.test.HOST_UNREACHABLE
import com.nokia.ndt.presentation.test.STOPPED
import com.nokia.ndt.utils.Helper
import com.nokia.ndt.utils.Prefs
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.math.sqrt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Latency test started by the server: every measurement interval it measures the round trip to
 * the destination over each requested protocol (TCP and UDP echo on the configured ports, the
 * MQTT echo topic, ICMP ping), publishes and stores a detailed report per result, and at the end
 * a summary per protocol. A destination that never answers gets a failed summary.
 */
class LatencyTester {
    var id: String = ""
    internal var testData: TestStartConf? = null
    internal var ndtConf: RegistrationResult? = null
    internal val repository = TestReportRepository(App.appContext())
    internal val testTimeStamp = HashMap<String, Long>()
    internal val prevLatency = HashMap<String, Double>()
    /**
     * Each *_index equals the position of its protocol in PROTOCOLS, which is the value the loop
     * passes as index; MQTT, for example, gives 2.
     */
    internal val tcp_index = 0
    internal val udp_index = 1
    internal val mqtt_index = 2
    internal val icmp_index = 3
    private val scope = CoroutineScope(Dispatchers.IO)
    private var job: Job? = null
    private var callback: Callback? = null
    private var protocols = listOf("ICMP")
    /**
     * attempts counts every measurement per protocol, whether it failed or not, and becomes
     * pktsSent, while results holds only the answers above 0.
     */
    private val attempts = HashMap<String, Int>()
    /**
     * Holds the text of the MQTT echo being awaited and the deferred that gotEcho completes with
     * the arrival time; it is null while no echo is awaited.
     */
    private var pendingEcho: Pair<String, CompletableDeferred<Long>>? = null
    private val results = HashMap<String, MutableList<Double>>()

    companion object {
        /** Offset added to the ICMP timestamps, so ping reports never share a slot with the others. */
        var index = 0
        // Bounds the TCP connect and reads, the UDP receive and the MQTT wait, and gives ping a -W
        // of 2000 / 1000 = 2 seconds.
        private const val TIMEOUT_MS = 2000
        private val PROTOCOLS = listOf("TCP", "UDP", "MQTT", "ICMP")
    }

    fun launch(conf: TestStartConf, callback: Callback) {
        testData = conf
        this.callback = callback
        KpiHandler.testIdMap[id] = 1
        // Example: "tcp, udp" becomes "TCP, UDP", splits into "TCP", "" and "UDP", and filters
        // down to TCP and UDP. A field with no known name, or no field at all, falls back to ICMP
        // alone.
        protocols = (conf.latency?.protocol ?: "ICMP").uppercase().split(',', ' ', ';')
            .filter { it in PROTOCOLS }.ifEmpty { listOf("ICMP") }
        job = scope.launch {
            // The configuration is read once, so the ports and the summary topic stay as they were
            // stored when the test started.
            ndtConf = Prefs.getNdtConf()
            val interval = conf.measurementIntervalMs ?: 1000L
            // With the default of 10 s the end lies 10 000 ms ahead. It is checked only between
            // rounds, and each round lasts as long as its measurements plus the interval.
            val end = System.currentTimeMillis() + (conf.durationSec ?: 10) * 1000L
            while (isActive && System.currentTimeMillis() < end) {
                for (protocol in protocols) {
                    // t ends each payload, so an echo can be matched to its request, and it also
                    // becomes the report timestamp.
                    val t = System.currentTimeMillis().toString()
                    val res = when (protocol) {
                        "TCP" -> startTestTcp(t, conf)
                        "UDP" -> startTestUdp(t, conf)
                        "MQTT" -> startTestMqtt(t, conf)
                        else -> startTestPing(t, conf)
                    }
                    attempts[protocol] = (attempts[protocol] ?: 0) + 1
                    val index = PROTOCOLS.indexOf(protocol)
                    // Only a positive time counts as an answer, since every measurement gives 0.0
                    // on a timeout, an error or a missing port.
                    if (res > 0) {
                        results.getOrPut(protocol) { ArrayList() }.add(res)
                        sendDetailedReport(res, t, interval, index)
                    } else {
                        // no answer within the timeout: the failed measurement is reported as 0
                        sendFailedSummary(this, res, t, interval, index)
                    }
                    prevLatency[protocol] = res
                }
                delay(interval)
            }
            finish(null)
        }
    }

    fun stop() {
        // A job that never started or has already ended returns here, so a second summary is not
        // sent.
        if (job?.isActive != true) return
        job?.cancel()
        // The summary runs in a new coroutine on the same scope, because the cancelled job cannot
        // run it.
        scope.launch { finish(STOPPED) }
    }

    private suspend fun finish(status: String?) {
        // Without a start configuration, neither the summary nor the callback happens.
        sendSummary(testData ?: return, status)
        callback?.onTestDone(id)
    }

    /** An echo on the MQTT echo topic; it answers the request whose text it repeats. */
    fun gotEcho(message: String) {
        val pending = pendingEcho ?: return
        // An echo with different text, such as a late one from an earlier round with another
        // timestamp, is ignored.
        if (message == pending.first) pending.second.complete(System.currentTimeMillis())
    }

    internal suspend fun tcpEcho(t: String, testStart: TestStartConf, index: Int): Double = withContext(Dispatchers.IO) {
        val port = ndtConf?.configuration?.tcpLatencyPort ?: return@withContext 0.0
        runCatching {
            Socket().use { socket ->
                socket.soTimeout = TIMEOUT_MS
                socket.connect(InetSocketAddress(testStart.destination, port), TIMEOUT_MS)
                val payload = payload(t, testStart)
                val start = System.nanoTime()
                socket.getOutputStream().apply { write(payload); flush() }
                val input = socket.getInputStream()
                var read = 0
                // Reads until as many bytes have come back as were sent, without comparing them; a
                // stream that ends sooner gives 0.0.
                while (read < payload.size) {
                    val n = input.read(ByteArray(payload.size - read))
                    if (n < 0) break
                    read += n
                }
                // The nanoTime difference becomes milliseconds with a fraction: 12 345 678 ns
                // gives 12.345678 ms.
                if (read < payload.size) 0.0 else (System.nanoTime() - start) / 1_000_000.0
            }
        }.getOrDefault(0.0)
    }

    internal suspend fun udpEcho(t: String, testStart: TestStartConf, index: Int): Double = withContext(Dispatchers.IO) {
        val port = ndtConf?.configuration?.udpLatencyPort ?: return@withContext 0.0
        runCatching {
            DatagramSocket().use { socket ->
                socket.soTimeout = TIMEOUT_MS
                val payload = payload(t, testStart)
                val start = System.nanoTime()
                socket.send(DatagramPacket(payload, payload.size, InetAddress.getByName(testStart.destination), port))
                // The first datagram of up to the payload size plus 64 bytes stops the clock, and
                // its contents are not checked. If none arrives within the timeout, an exception
                // is thrown, which gives 0.0.
                socket.receive(DatagramPacket(ByteArray(payload.size + 64), payload.size + 64))
                (System.nanoTime() - start) / 1_000_000.0
            }
        }.getOrDefault(0.0)
    }

    internal suspend fun mqttEcho(t: String, testStart: TestStartConf, index: Int): Double {
        val message = "$id $t"
        val answer = CompletableDeferred<Long>()
        pendingEcho = message to answer
        val start = System.currentTimeMillis()
        ForegroundService.mqttClient.mqttMessageHandler.sendEcho(message)
        // Timing here is in whole milliseconds. No echo within 2000 ms gives null, and so 0.0.
        val end = withTimeoutOrNull(TIMEOUT_MS.toLong()) { answer.await() }
        pendingEcho = null
        return if (end == null) 0.0 else (end - start).toDouble()
    }

    /** One ICMP echo through the ping binary, read the way Pinger reads its output. */
    internal suspend fun ping(t: String, testStart: TestStartConf, index: Int): Double = withContext(Dispatchers.IO) {
        val destination = testStart.destination ?: return@withContext 0.0
        runCatching {
            // Sends one echo request with a 2 s wait, and stderr is merged into stdout so that the
            // parser also sees error text.
            val process = ProcessBuilder("ping", "-c", "1", "-W", (TIMEOUT_MS / 1000).toString(), destination)
                .redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            // Output with no average gives 0.0, the same as a failed ping.
            Pinger(destination).parsePingResult(output, destination).avgLatencyMs ?: 0.0
        }.getOrDefault(0.0)
    }

    /** Publishes and stores one result; index shifts the report's timestamp within its interval. */
    internal suspend fun sendDetailedReport(res: Double, t: String, measurementIntervalInMs: Long, index: Int): Int {
        recordDetailedReport(t.toLong(), measurementIntervalInMs, index, PROTOCOLS[index], res)
        return index
    }

    private fun payload(t: String, testStart: TestStartConf): ByteArray =
        "$id $t".padEnd(maxOf(testStart.packetSizeByte ?: 0, id.length + t.length + 1), '.').toByteArray()

    private suspend fun sendSummary(conf: TestStartConf, status: String?) {
        val summary = LatencySummary(
            id = conf.id, experimentName = conf.experimentName, experimentType = conf.experimentType,
            iocCorrelationId = conf.iocCorrelationId, requestId = conf.requestId, dst = conf.destination,
            dstIp = conf.destination, src = Helper.ipv4HostAddress, durationSec = conf.durationSec,
            direction = conf.direction ?: "UPLINK", currentPacketSize = conf.packetSizeByte,
            measurementIntervalMs = conf.measurementIntervalMs, date = System.currentTimeMillis()
        )
        // STOPPED from stop takes precedence. Otherwise the result is COMPLETE if any protocol got
        // an answer, and HOST_UNREACHABLE if none did.
        summary.result = status ?: if (results.values.any { it.isNotEmpty() }) COMPLETE else HOST_UNREACHABLE
        summary.latency = ArrayList(protocols.map { protocol -> response(protocol, results[protocol] ?: emptyList()) })
        // Without a summary topic nothing is published, but the summary is still stored, with
        // message id 0 and delivered false.
        val sent = ndtConf?.configuration?.testSummaryTopic?.let {
            ForegroundService.mqttClient.mqttMessageHandler.sendMessage(Topics.parseTopic(it), Gson().toJson(summary))
        }
        repository.insertLatencySummary(LatencySummaryReportEntity(report = summary, timestamp = summary.date ?: 0,
            mId = sent?.messageId ?: 0, delivered = sent != null))
        Timber.d("Latency summary %s", summary.result)
    }

    private fun response(protocol: String, values: List<Double>): LatencyResponse {
        // Example: 10 attempts with 8 answers give pktsLost 2 and pktLoss 20.0, and zero attempts
        // give a pktLoss of 0.0.
        val sent = attempts[protocol] ?: 0
        // Jitter is the gap between neighbouring answers: latencies of 10, 14 and 11 give jitters
        // of 4 and 3, with an average of 3.5.
        val jitters = values.zipWithNext { a, b -> kotlin.math.abs(b - a) }
        // Population standard deviation, which is null for an empty list.
        fun stddev(v: List<Double>) = if (v.isEmpty()) null else sqrt(v.map { (it - v.average()) * (it - v.average()) }.average())
        return LatencyResponse(
            protocol = protocol,
            avgLatencyMs = values.takeIf { it.isNotEmpty() }?.average(), minLatencyMs = values.minOrNull(),
            maxLatencyMs = values.maxOrNull(), stddevLatencyMs = stddev(values),
            avgJitterMs = jitters.takeIf { it.isNotEmpty() }?.average(), minJitterMs = jitters.minOrNull(),
            maxJitterMs = jitters.maxOrNull(), stddevJitterMs = stddev(jitters),
            pktsSent = sent, pktsLost = (sent - values.size).coerceAtLeast(0),
            pktLoss = if (sent > 0) (sent - values.size).coerceAtLeast(0) * 100.0 / sent else 0.0
        )
    }
}
