/*
 * Resolves a test's destination to IPv4 addresses, pings each one and reports the collected
 * results as a summary. launch loads the registration config from preferences, then startTest
 * queues the work on a single-thread executor, so runs execute one at a time in submission order.
 * Each run resets the shared pingers list, builds one Pinger per address, awaits all results and
 * passes the non-null ones to sendSummary. sendSummary publishes the summary as JSON over MQTT
 * only when a config is loaded, then stores a report row in the repository in either case.
 */
package com.nokia.ndt.tests


import co.yml.charts.common.extensions.isNotNull

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.data.DnsLookUpSummary
import com.nokia.ndt.data.IPv4
import com.nokia.ndt.data.KpiTime
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.data.Topics
import com.nokia.ndt.database.DnsLookUpSummaryReportEntity
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.utils.Prefs

import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.Executors

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken

import timber.log.Timber

class DnsLookUpTester {

    private var ndtConf: RegistrationResult? = null
    private val repository: TestReportRepository = TestReportRepository(App.appContext())
    private var ips = ArrayList<IPv4>()
    private var request = TestStartConf()
    /**
     * One worker thread means queued runs never overlap, which is why request and pingers can be
     * plain fields mutated inside the task.
     */
    private val executor = Executors.newSingleThreadExecutor()
    var pingers = ArrayList<Pinger>()

    fun launch(testStart: TestStartConf) {
        // Blocks the caller until the config load returns, so ndtConf is assigned before the run
        // is queued.
        runBlocking {
            ndtConf = Prefs.getNdtConf()
        }
        startTest(testStart)
    }

    private fun startTest(testStart: TestStartConf) {
        executor.execute {
            // Set here, in the queued run, so a lookup started meanwhile does not change this one.
            request = testStart
            ips.clear()
            pingers.clear()
            // A null destination is looked up as an empty host, and a lookup that throws returns
            // an empty list; either way no pingers may be created and sendSummary still runs with
            // an empty result list.
            for(host in dnsLookup(request.destination ?: "")){
                pingers.add(Pinger(host))
            }

            runBlocking {
                // These async blocks inherit runBlocking's single thread, so the pings overlap
                // only where Pinger.launch suspends.
                val deferredPingResults = pingers.map{pinger ->
                    async { pinger.launch() }
                }
                // awaitAll keeps list order, so results line up with the resolved addresses; if
                // any launch throws, awaitAll rethrows and no summary is sent for this run.
                val pingResults = deferredPingResults.awaitAll()
                pingResults.forEach {
                    Timber.d(it.toString())
                }

                sendSummary(ArrayList(pingResults.filterNotNull()))
            }

        }
    }

    fun dnsLookup(host: String): ArrayList<String> {
        val ips = ArrayList<String>()
        try {
            val addresses = InetAddress.getAllByName(host)
            for (address in addresses) {
                Timber.d("IP address: ${address.hostAddress}")
                // Only IPv4 addresses are kept, so a host with one IPv4 and one IPv6 address
                // yields a one-element list, although both addresses are logged.
                if (address is Inet4Address) {
                    ips.add(address.hostAddress ?: "")
                }
            }
        } catch (e: Exception) {
            Timber.e("Error occurred: ${e.message}")
        }
        return ips
    }

    private fun sendSummary(results: ArrayList<IPv4>) {
        val data = DnsLookUpSummary()
        data.date = KpiTime.getInstance().time
        data.dst = request.destination
        data.id = request.id
        data.result = "COMPLETE"
        data.experimentName = request.experimentName
        data.experimentType = request.experimentType
        data.IPv4 = results
        data.iocCorrelationId = request.iocCorrelationId

        // Stays null when no config is loaded, so the stored report then gets message id 0 and a
        // false sent flag.
        var token: IMqttDeliveryToken? = null

        //topic
        if (ndtConf != null) {
            val topic = Topics.parseTopic(
                ndtConf?.configuration?.testSummaryTopic ?: ""
            )
            Timber.d("topic: %s", topic)
            token = ForegroundService.mqttClient.mqttMessageHandler.sendMessage(topic, Gson().toJson(data) ?: "")
        }

        runBlocking {
            val testReportEntity = DnsLookUpSummaryReportEntity(
                0,
                data,
                KpiTime.getInstance().time,
                token?.messageId ?: 0,
                token?.messageId.isNotNull()
            )
            repository.insertDnsLookUpSummary(
                testReportEntity
            )
        }
    }
}
