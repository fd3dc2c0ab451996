/*
 * Turns one latency sample for a protocol into a LatencyDetailed report with test metadata, an
 * interval-aligned timestamp and jitter against that protocol's previous latency. When ndtConf is
 * set, the report is sent as JSON over MQTT, and it is always stored through the repository. The
 * per-protocol testTimeStamp map is written here so that the next call can detect a repeated
 * timestamp.
 */
package com.nokia.ndt.tests

import co.yml.charts.common.extensions.isNotNull
import com.google.gson.Gson
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.data.LatencyDetailed
import com.nokia.ndt.data.Topics
import com.nokia.ndt.database.LatencyDetailedReportEntity
import com.nokia.ndt.utils.Helper
import kotlin.math.abs

internal suspend fun LatencyTester.recordDetailedReport(
    t: Long,
    measurementIntervalInMs: Long,
    index: Int,
    protocol: String,
    res: Double
) {
    // Align the timestamp to the measurement interval, offset by the index
    var ts = t
    // Example: t = 10250, interval = 1000 and index = 2 give 10000, then 10002.
    ts -= ts % measurementIntervalInMs
    ts += index
    if (testTimeStamp[protocol].isNotNull()) {
        // Same timestamp as the previous report: move to the next interval
        if (testTimeStamp[protocol] == ts) {
            // If 10002 was already recorded for this protocol, ts becomes 11000, and the index is
            // not added on this path.
            ts = t - t % measurementIntervalInMs
            ts += measurementIntervalInMs
        }
    }

    testTimeStamp[protocol] = ts
    val latencyDetailedReport = LatencyDetailed()
    latencyDetailedReport.latency = res

    // Jitter is the absolute difference from prevLatency for this protocol, so 30.0 and 42.5 give
    // 12.5; a zero result or no previous value gives 0.0.
    val jitter = if (res != 0.0) {
        val jitter = prevLatency[protocol]?.minus(res) ?: 0.0
        abs(jitter)
    } else {
        0.0
    }

    latencyDetailedReport.jitter = jitter
    latencyDetailedReport.id = this.testData?.id
    latencyDetailedReport.experimentName = this.testData?.experimentName
    latencyDetailedReport.experimentType = this.testData?.experimentType
    latencyDetailedReport.iocCorrelationId = this.testData?.iocCorrelationId
    latencyDetailedReport.requestId = this.testData?.requestId
    latencyDetailedReport.dst = this.testData?.destination
    latencyDetailedReport.dstIp = this.testData?.destination
    latencyDetailedReport.src = Helper.ipv4HostAddress
    latencyDetailedReport.durationSec = this.testData?.durationSec
    latencyDetailedReport.direction = this.testData?.direction ?: "UPLINK"
    latencyDetailedReport.currentPacketSize = this.testData?.packetSizeByte
    latencyDetailedReport.measurementIntervalMs = this.testData?.measurementIntervalMs
    latencyDetailedReport.measurementIntervalMs = testData?.measurementIntervalMs
    latencyDetailedReport.protocol = protocol
    latencyDetailedReport.date = ts

    val sentMsg = if (this.ndtConf != null) {
        val associatedTopic = Topics.parseTestResultTopic(
            testData?.latency?.associatedTopicPostfix ?: "",
            this.ndtConf?.configuration?.topicRoot ?: "",
            protocol
        )
        ForegroundService.mqttClient.mqttMessageHandler.sendMessage(
            associatedTopic,
            Gson().toJson(latencyDetailedReport)?:""
        )
    } else {
        null
    }

    // With no sent message, mId is 0 and delivered is false.
    val report = LatencyDetailedReportEntity(
        report = latencyDetailedReport,
        timestamp = ts,
        mId = sentMsg?.messageId ?: 0,
        delivered = sentMsg.isNotNull()
    )
    repository.insertLatencyDetailed(report)
}
