/*
 * Renders a scrollable screen that starts a downlink TCP throughput test and shows the latest
 * detailed and summary results. BandwidthScreen gets two flows from MainViewModel and collects
 * them as Compose state, so the screen recomposes whenever either flow emits. The Start button
 * builds a TestStartConf and hands it to TestHandler.startTest. Results reach the cards only
 * through those flows, so the button press and the values on screen are not linked directly here.
 * ThroughputCard and ThroughputSummaryCard hold no state of their own and render whatever report
 * they receive.
 */
package com.nokia.ndt.presentation.test

import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.App
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.data.DeviceId
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.data.ThroughputDetailed
import com.nokia.ndt.data.ThroughputRequest
import com.nokia.ndt.data.ThroughputSummary
import com.nokia.ndt.presentation.kpi.InfoRow
import com.nokia.ndt.tests.TestHandler
import com.nokia.ndt.utils.Helper

@Composable
fun BandwidthScreen(model: MainViewModel = viewModel())
{
    // remember keyed on model keeps the same flow across recompositions. If
    // model.throughputDetailed() were called on every recomposition, collectAsState would get a
    // new flow each time and restart collection. The state stays null until the first emission.
    val throughputDetailed = remember(model) { model.throughputDetailed() }
    val throughputDetailedEntity by throughputDetailed.collectAsState(null)

    // Uses the same keyed remember as above. Here the State object is kept instead of delegated
    // with by, so it is read through summary.value below.
    val summary = remember(model) { model.throughputSummary() }.collectAsState(initial = null)


    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())) {
        // Each click builds a new TestStartConf from fixed values plus this device's model and
        // Settings.Secure.ANDROID_ID, then passes it to TestHandler.startTest. Nothing here waits
        // for or reads a result.
        Button(onClick = {
                    val conf = TestStartConf()
                    val deviceId = DeviceId()
                    deviceId.family="Android"
                    deviceId.model= Build.MODEL
                    deviceId.serial = Settings.Secure.getString(App.appContext().contentResolver, Settings.Secure.ANDROID_ID)
                    conf.deviceId = deviceId
                    conf.experimentName = "Test Plan"
                    conf.experimentType="THROUGHPUT_ONLY"
                    conf.packetSizeByte = 1400
                    conf.durationSec=20
                    conf.runExclusively=false
                    conf.enqueueAfterCompletion=false
                    conf.measurementIntervalMs=500
                    conf.throughput= ThroughputRequest("TCP", 1000, 5202, "/throughput/\$PROTOCOL/\$DIRECTION")
                    conf.direction="DOWNLINK"
                    conf.id="c63c6ce3-4609-4744-9571-128cbe15b592"
                    conf.requestId = 1
                    conf.iocCorrelationId="df919645-d617-414e-a6c4-218c087f49c0"

                    TestHandler.startTest(conf)
        }, content = { Text("Start") }, modifier = Modifier.align(
            Alignment.CenterHorizontally))

        // When no entity has arrived yet, or the entity has no report, a default
        // ThroughputDetailed is passed so the card still renders.
        val detailedReport = throughputDetailedEntity?.report ?: ThroughputDetailed()

        ThroughputCard(detailedReport)

        val summaryEntity = summary.value
        // Uses the same fallback as the detailed report: a missing entity or report becomes a
        // default ThroughputSummary.
        val summaryReport = summaryEntity?.report ?: ThroughputSummary()

        // A summary entity with mId -1 is not shown
        if(summary.value?.mId != -1) {
            // When summary.value is null, the comparison null != -1 is true, so the card still
            // appears and shows the default ThroughputSummary.
            ThroughputSummaryCard(summaryReport)
        }
    }
}

@Composable
fun ThroughputCard(report: ThroughputDetailed) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .clickable { },
        elevation = 10.dp
    ) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = "Throughput results",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            InfoRow("Name", report.experimentName ?: "")
            // Turning the raw timestamp into display text is left entirely to
            // Helper.getDateFromTimeStamp.
            InfoRow("Date", Helper.getDateFromTimeStamp(report.date))
            InfoRow("bitrate", report.bitrate.toString())
        }
    }
}

@Composable
fun ThroughputSummaryCard(report: ThroughputSummary) {
    // Uses the same card and column styling as ThroughputCard; only the title and the rows differ.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .clickable { },
        elevation = 10.dp
    ) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = "Throughput summary",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            InfoRow("Name", report.experimentName ?: "")
            InfoRow("Date", Helper.getDateFromTimeStamp(report.date))
            InfoRow("Src", report.src ?: "")
            // This Spacer only adds 10.dp of padding, which visually separates the header fields
            // from the throughput metrics below.
            Spacer(Modifier.padding(10.dp))
            // These rows read throughput with ?., so when throughput is null, toString() on the
            // null result shows the text "null". The name and source rows instead use ?: "" and
            // show an empty string.
            InfoRow("Protocol", report.throughput?.protocol.toString())
            InfoRow("Direction", report.direction.toString())
            InfoRow("Transferred kBytes", report.throughput?.transferredKbytes.toString())
            InfoRow("BandwidthKbps", report.throughput?.bandwidthKbps.toString())
            InfoRow("min bitrate", report.throughput?.minBitrateKbs.toString())
            InfoRow("mean bitrate", report.throughput?.meanBitrateKbs.toString())
            InfoRow("max bitrate", report.throughput?.maxBitrateKbs.toString())
            InfoRow("stddev bitrate", report.throughput?.stddevBitrateKbs.toString())
            InfoRow("Retransmissions", report.throughput?.retransmissions.toString())
            Spacer(Modifier.padding(10.dp))
            // currentPacketSize is shown as is. On a default report it is whatever value
            // ThroughputSummary starts with.
            InfoRow("pkg size", report.currentPacketSize.toString())

        }
    }
}
