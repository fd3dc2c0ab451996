/*
 * Runs the app's server-started tests end to end and checks what the app reports back: latency
 * over each protocol, DNS lookup, throughput with iperf3, stopping tests and resending stored
 * reports. The backend sends start and stop commands for the device. Listeners registered before
 * each test collect what the app publishes on the raw latency, raw throughput and summary topics
 * into three lists. Each test connects the app, starts tests and waits with eventually until a
 * summary for each id has arrived. It then checks the result codes, the per-protocol values, the
 * raw records and what TestReportRepository kept.
 */
package com.nokia.ndt.tests

import android.app.Application
import backend.Backend
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nokia.ndt.App
import com.nokia.ndt.AppTest
import com.nokia.ndt.configurationWithoutKpis
import com.nokia.ndt.connectApp
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.database.LatencySummaryReportEntity
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.device
import com.nokia.ndt.eventually
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Tests the server starts over MQTT: latency over each protocol, throughput with iperf3, stop, DNS lookup. */
class ServerTestsTest : AppTest() {
    /**
     * The MQTT callbacks add to these lists on another thread while the test thread reads them,
     * and iterating a synchronizedList still needs a lock on the list, so every filter, count or
     * map below runs inside synchronized(list).
     */
    private val details = Collections.synchronizedList(ArrayList<JsonObject>())
    private val throughput = Collections.synchronizedList(ArrayList<JsonObject>())
    private val summaries = Collections.synchronizedList(ArrayList<JsonObject>())
    /**
     * A getter rather than a stored value, so each use builds a new repository from
     * App.appContext() as it is at that moment.
     */
    private val repository get() = TestReportRepository(App.appContext() as Application)

    override val configuration = configurationWithoutKpis()

    @Before
    fun listenToTests() {
        // The # wildcard catches the per-protocol subtopics that the start message's
        // associated_topic_postfix appends.
        listen("nix/raw_data/$device/latency/#") { _, m -> details.add(json(m.payload)) }
        listen("nix/tests/summary/$device") { _, m -> summaries.add(json(m.payload)) }
        listen("nix/raw_data/$device/throughput/#") { _, m -> throughput.add(json(m.payload)) }
    }

    /**
     * A payload that is not a JSON object throws here, inside the listener, and is not added.
     */
    private fun json(payload: ByteArray) = JsonParser.parseString(String(payload)).asJsonObject

    /**
     * Gives the first summary with that id, or null until one arrives; a summary without an id is
     * skipped through the safe call.
     */
    private fun summaryOf(id: String): JsonObject? = synchronized(summaries) { summaries.firstOrNull { it["id"]?.asString == id } }

    @Test
    fun latencyOverEachProtocolReportsTheMeasuredRoundTrips() {
        connectApp()
        // two tests started in the same instant, as a server sends them: each reports under its own id
        // six seconds give each protocol a second round when a first echo waits out its 2 s timeout
        val protocolsOf = mapOf("lat1" to setOf("TCP", "UDP"), "lat5" to setOf("MQTT", "ICMP"))
        // Both starts are published back to back without waiting, so the app must run lat1 and
        // lat5 side by side.
        protocolsOf.forEach { (id, protocols) ->
            backend.startTest(device, Backend.test("Latency", "LATENCY_ONLY", "127.0.0.1", protocols.joinToString(","), 6, "c1", id = id))
        }
        eventually(30) { protocolsOf.keys.all { summaryOf(it) != null } }
        protocolsOf.forEach { (id, protocols) ->
            assertEquals(1, synchronized(summaries) { summaries.count { it["id"].asString == id } })
            val summary = summaryOf(id)!!
            assertEquals("COMPLETE", summary["result"].asString)
            assertEquals("c1", summary["ioc_correlation_id"].asString)
            // associate keeps the last entry for a repeated protocol, so comparing the key set
            // checks which protocols were reported, not how many times.
            val byProtocol = summary.getAsJsonArray("latency").associate { it.asJsonObject["protocol"].asString to it.asJsonObject }
            assertEquals(protocols, byProtocol.keys)
            byProtocol.values.forEach {
                assertTrue(it.toString(), it["avgLatency_ms"].asDouble > 0)
            }
            // A protocol counts as measured once any of its raw records has latency above 0; for
            // lat1 that needs at least one TCP and one UDP record.
            val measured = synchronized(details) { details.filter { it["id"].asString == id && it["latency"].asDouble > 0 }.map { it["protocol"].asString }.toSet() }
            assertEquals(protocols, measured)
        }
        // the reports are kept, delivered
        val stored = runBlocking(Dispatchers.IO) { repository.getLatencySummary().first() }
        // Either id is accepted because which of the two tests finishes last is not fixed.
        assertTrue(stored.report?.id in protocolsOf.keys)
        assertTrue(stored.delivered)
        // Empty undelivered queues for both summary and detailed reports show the app marked
        // everything it published as delivered.
        assertTrue(runBlocking(Dispatchers.IO) { repository.getUndeliveredLatencySummary() }.isEmpty())
        assertTrue(runBlocking(Dispatchers.IO) { repository.getUndeliveredLatencyDetailed() }.isEmpty())
    }

    @Test
    fun aDestinationThatDoesNotAnswerGivesFailedReportsAndAHostUnreachableSummary() {
        connectApp()
        // nothing listens on the echo port of this loopback address
        backend.startTest(device, Backend.test("Latency", "LATENCY_ONLY", "127.0.0.2", "TCP", 2, "c2", id = "lat2"))
        eventually(30) { summaryOf("lat2") != null }
        assertEquals("HOST_UNREACHABLE", summaryOf("lat2")!!["result"].asString)
        // all() is true on an empty list, so the next line checks that raw records arrived at all.
        assertTrue(synchronized(details) { details.filter { it["id"].asString == "lat2" } }.all { it["latency"].asDouble == 0.0 })
        assertTrue(details.isNotEmpty())
    }

    @Test
    fun stopEndsOneRunningTestAndStopAllEndsTheRest() {
        connectApp()
        backend.startTest(device, Backend.test("Latency", "LATENCY_ONLY", "127.0.0.1", "TCP", 60, "c3", id = "lat3"))
        backend.startTest(device, Backend.test("Latency", "LATENCY_ONLY", "127.0.0.1", "UDP", 60, "c3", id = "lat4"))
        // Waits until both tests have sent a raw record, so both are running when lat3 is stopped.
        eventually(30) { synchronized(details) { details.map { it["id"].asString }.containsAll(listOf("lat3", "lat4")) } }
        backend.stopTest(device, "lat3")
        eventually { summaryOf("lat3") != null }
        assertEquals("STOPPED", summaryOf("lat3")!!["result"].asString)
        // Stopping lat3 must remove only that tester; lat4 must still be running.
        assertEquals(listOf("lat4"), TestHandler.latencyTesters.map { it.id })

        // This stop carries no id and no device in its topic, so it ends every running test.
        backend.stopAllTests()
        eventually { summaryOf("lat4") != null }
        assertEquals("STOPPED", summaryOf("lat4")!!["result"].asString)
        // Checked with eventually because the tester list can still hold lat4 when its summary
        // arrives.
        eventually { TestHandler.latencyTesters.isEmpty() }
    }

    @Test
    fun dnsLookupResolvesTheNameAndPingsEachAddress() {
        connectApp()
        backend.startTest(device, Backend.test("Lookup", "DNS_LOOKUP", "localhost", "ICMP", 10, "c4", id = "dns1"))
        // a second lookup, started while the first still pings, waits for it and reports on its own
        Thread.sleep(2000)
        backend.startTest(device, Backend.test("Lookup", "DNS_LOOKUP", "no-such-host.invalid", "ICMP", 10, "c4", id = "dns2"))
        eventually(40) { summaryOf("dns1") != null && summaryOf("dns2") != null }
        assertEquals("localhost", summaryOf("dns1")!!["dst"].asString)
        val addresses = summaryOf("dns1")!!.getAsJsonArray("IPv4").map { it.asJsonObject }
        assertEquals(listOf("127.0.0.1"), addresses.map { it["address"].asString })
        // Ten seconds at Backend.test's measurement_interval_ms of 1000 gives the 10 packets sent
        // expected here.
        assertEquals(10, addresses[0]["pktsSent"].asInt)
        assertTrue(addresses[0]["avgLatency_ms"].asDouble > 0)
        assertEquals("no-such-host.invalid", summaryOf("dns2")!!["dst"].asString)
        // A name that does not resolve still gives a summary, with an empty IPv4 array.
        assertEquals(0, summaryOf("dns2")!!.getAsJsonArray("IPv4").size())
    }

    @Test
    fun aReportThatWasNotDeliveredIsResentOnceConnected() {
        connectApp {
            runBlocking(Dispatchers.IO) {
                // The backend never starts old1, so a summary with that id can only come from this
                // stored report.
                repository.insertLatencySummary(LatencySummaryReportEntity(report = LatencySummary(id = "old1", result = "COMPLETE"),
                    timestamp = 1, mId = 0))
            }
        }
        eventually(30) { summaryOf("old1") != null }
        // Checked with eventually because the report can be marked delivered after its summary is
        // seen.
        eventually { runBlocking(Dispatchers.IO) { repository.getUndeliveredLatencySummary() }.isEmpty() }
    }

    /**
     * Throughput starts share TCP, correlation id c6 and 50_000 kbps; port and destination default
     * to the backend's iperf3 port and loopback.
     */
    private fun throughputTest(id: String, direction: String, seconds: Int, port: Int = Backend.IPERF_PORT,
            destination: String = "127.0.0.1") =
        backend.startTest(device, Backend.test("Throughput", "THROUGHPUT_ONLY", destination, "TCP", seconds, "c6", id,
            direction = direction, bandwidthKbps = 50_000, port = port))

    /**
     * Throws if the summary is absent or has no throughput object, so it is called only after
     * eventually has seen the summary.
     */
    private fun meanOf(id: String) = summaryOf(id)!!.getAsJsonObject("throughput")["mean_bitrate_kbs"].asDouble

    @Test
    fun downlinkAndUplinkAgainstIperf3GiveIntervalReportsAndACompleteSummary() {
        connectApp()
        throughputTest("down1", "DOWNLINK", 3)
        eventually(40) { summaryOf("down1") != null }
        assertEquals("COMPLETE", summaryOf("down1")!!["result"].asString)
        assertTrue(meanOf("down1") > 0)
        // A 3-second test at a 1000 ms interval should give at least two interval records with a
        // bitrate above 0.
        assertTrue(synchronized(throughput) { throughput.filter { it["id"].asString == "down1" } }.count { it["bitrate"].asDouble > 0 } >= 2)

        // uplink: what the server reports receiving is kept for the uplink summary
        throughputTest("up1", "UPLINK", 3)
        eventually(40) { summaryOf("up1") != null }
        assertEquals("COMPLETE", summaryOf("up1")!!["result"].asString)
        assertTrue(meanOf("up1") > 0)
        // These records come from the backend, which turns the iperf3 server's interval lines into
        // messages on the device's uplink topic.
        val received = runBlocking(Dispatchers.IO) { repository.getThroughputUplinkDetailedByExperimentId("up1") }
        assertTrue(received.isNotEmpty() && received.all { it.report!!.bitrate > 0 })

        // over a gigabit per second (in 64-KB writes) iperf reports Gbits/sec
        backend.startTest(device, Backend.test("Throughput", "THROUGHPUT_ONLY", "127.0.0.1", "TCP", 2, "c6", "down3",
            bandwidthKbps = 3_000_000).replace("\"packet_size_byte\":60", "\"packet_size_byte\":65536"))
        eventually(40) { summaryOf("down3") != null }
        // A mean above 1_000_000 kbit/s is over 1 Gbit/s, so the Gbits/sec lines must be scaled
        // correctly.
        assertTrue(summaryOf("down3").toString(), meanOf("down3") > 1_000_000)
    }

    @Test
    fun aSecondThroughputTestIsRefusedAndStopEndsTheRunningOne() {
        connectApp()
        // started together, as a server sends them: one runs, the other is refused at once
        throughputTest("down5", "DOWNLINK", 3)
        throughputTest("down6", "DOWNLINK", 3)
        eventually(40) { summaryOf("down5") != null && summaryOf("down6") != null }
        val results = listOf("down5", "down6").associateWith { summaryOf(it)!!["result"].asString }
        // Sorting makes the check independent of which test ran: "COMPLETE" sorts before
        // "HOST_UNREACHABLE".
        assertEquals(listOf("COMPLETE", "HOST_UNREACHABLE"), results.values.sorted())
        val ran = results.entries.first { it.value == "COMPLETE" }.key
        assertTrue(synchronized(throughput) { throughput.count { it["id"].asString == ran } } >= 2)
        // Exactly two summaries, so the refused test reported once and nothing else reported.
        assertEquals(2, synchronized(summaries) { summaries.size })

        throughputTest("down2", "DOWNLINK", 60)
        // Waits for down2's first raw record so the stop reaches a running test.
        eventually(30) { synchronized(throughput) { throughput.any { it["id"].asString == "down2" } } }

        backend.stopTest(device, "down2")
        eventually { summaryOf("down2") != null }
        assertEquals("STOPPED", summaryOf("down2")!!["result"].asString)
    }

    @Test
    fun aClosedPortOrANameThatDoesNotResolveGivesTheHostUnreachableSummary() {
        connectApp()
        // a failure before the test's duration has passed is a failure, not an early end
        throughputTest("down4", "DOWNLINK", 10, port = 5209)
        eventually(30) { summaryOf("down4") != null }
        assertEquals("HOST_UNREACHABLE", summaryOf("down4")!!["result"].asString)

        // Names under .example are reserved and do not resolve in public DNS.
        throughputTest("down7", "DOWNLINK", 10, destination = "no-such-host.local.dac.example")
        eventually(30) { summaryOf("down7") != null }
        assertEquals("HOST_UNREACHABLE", summaryOf("down7")!!["result"].asString)
    }
}
