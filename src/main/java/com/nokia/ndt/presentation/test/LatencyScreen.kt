/*
 * Renders the latency test screen with Jetpack Compose: protocol checkboxes and text fields edit
 * the latency configuration held in the view model's UI state, a Start button turns that
 * configuration into a test start request, and two cards show the latest detailed and summary
 * results. Every edit, whether from calculateProtocol or a field's onValueChange, rebuilds the
 * whole LatencyTestConfiguration from the current state with one value replaced and sends it as a
 * LatencyConfigurationChanged event. The screen then redraws from the new state. Results come from
 * view model flows that are collected during composition and start as null until the first
 * emission.
 */
package com.nokia.ndt.presentation.test

import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.App
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.UiState
import com.nokia.ndt.data.DeviceId
import com.nokia.ndt.data.LatencyDetailed
import com.nokia.ndt.data.LatencyRequest
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.data.LatencyTestConfiguration
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.presentation.kpi.InfoRow
import com.nokia.ndt.tests.TestHandler
import com.nokia.ndt.utils.Helper
import timber.log.Timber

/**
 * Lays out the whole screen in one scrolling column: protocol selection, five configuration
 * fields, the Start button, then result cards that appear only once their flows have emitted.
 * Every field reads from the same state snapshot taken at the top, so each edit builds its new
 * configuration from the values visible in this composition.
 */
@Composable
fun LatencyScreen(model: MainViewModel = viewModel()) {
    val state = model.uiState.value
    // Keyed on the model, so the same flow instance survives recomposition and collectAsState does
    // not restart collection each time the screen redraws; the null initial value keeps the
    // detailed card hidden until the first report arrives.
    val latencyDetailed = remember(model) {
        model.latencyDetailed()
    }.collectAsState(null)
    // Same pattern as the detailed flow: one remembered flow per model, starting from null so the
    // summary card stays hidden at first.
    val latencySummary = remember(model) {
        model.latencySummary()
    }.collectAsState(null)

    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    )
    {
        // The checkboxes are the only writer of the protocol text shown in the disabled field just
        // below.
        ProtocolCheckBoxes(model, state)

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Shows the comma-separated protocol list built by calculateProtocol, for example
            // "ICMP,TCP". The field is disabled, so typing cannot reach its onValueChange and the
            // list changes only through the checkboxes.
            val value = state.latencyTestConfiguration.protocol
            // The configuration constructor takes packetSize, protocol, destination, duration,
            // interval in that order, and each field's handler passes its new text at its own
            // position while copying the other four from state.
            TextField(
                value = value,
                onValueChange = {
                    model.onEvent(
                        UiEvent.LatencyConfigurationChanged(
                            LatencyTestConfiguration(
                                state.latencyTestConfiguration.packetSize,
                                it,
                                state.latencyTestConfiguration.destination,
                                state.latencyTestConfiguration.duration,
                                state.latencyTestConfiguration.interval
                            )
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 5.dp)
                    .padding(5.dp),
                enabled = false,
                readOnly = false,
                label = { Text(text = "Protocol") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                singleLine = true,
                isError = false,
            )
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Packet size is kept as text, so partial or empty input is stored as typed, and the
            // number keyboard does not stop other characters from being stored. Start parses it
            // later.
            val value = state.latencyTestConfiguration.packetSize.toString()
            TextField(
                value = value,
                onValueChange = {
                    model.onEvent(
                        UiEvent.LatencyConfigurationChanged(
                            LatencyTestConfiguration(
                                it,
                                state.latencyTestConfiguration.protocol,
                                state.latencyTestConfiguration.destination,
                                state.latencyTestConfiguration.duration,
                                state.latencyTestConfiguration.interval
                            )
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 5.dp)
                    .padding(5.dp),
                readOnly = false,
                label = { Text(text = "Packet size") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                singleLine = true,
                isError = false,
            )
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Destination is passed unchanged into the start request's destination.
            val value = state.latencyTestConfiguration.destination
            TextField(
                value = value,
                onValueChange = {
                    model.onEvent(
                        UiEvent.LatencyConfigurationChanged(
                            LatencyTestConfiguration(
                                state.latencyTestConfiguration.packetSize,
                                state.latencyTestConfiguration.protocol,
                                it,
                                state.latencyTestConfiguration.duration,
                                state.latencyTestConfiguration.interval
                            )
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 5.dp)
                    .padding(5.dp),
                readOnly = false,
                label = { Text(text = "Destination") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                singleLine = true,
                isError = false,
            )
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Sent to the start request as durationSec, so the number is read as seconds.
            val value = state.latencyTestConfiguration.duration.toString()
            TextField(
                value = value,
                onValueChange = {
                    model.onEvent(
                        UiEvent.LatencyConfigurationChanged(
                            LatencyTestConfiguration(
                                state.latencyTestConfiguration.packetSize,
                                state.latencyTestConfiguration.protocol,
                                state.latencyTestConfiguration.destination,
                                it,
                                state.latencyTestConfiguration.interval
                            )
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 5.dp)
                    .padding(5.dp),
                readOnly = false,
                label = { Text(text = "Duration") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                singleLine = true,
                isError = false,
            )
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Entered in seconds and converted to milliseconds when Start is pressed.
            val value = state.latencyTestConfiguration.interval.toString()
            TextField(
                value = value,
                onValueChange = {
                    model.onEvent(
                        UiEvent.LatencyConfigurationChanged(
                            LatencyTestConfiguration(
                                state.latencyTestConfiguration.packetSize,
                                state.latencyTestConfiguration.protocol,
                                state.latencyTestConfiguration.destination,
                                state.latencyTestConfiguration.duration,
                                it,
                            )
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 5.dp)
                    .padding(5.dp),
                readOnly = false,
                label = { Text(text = "Interval") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                singleLine = true,
                isError = false,
            )
        }
        // Builds a TestStartConf from the current configuration and hands it to TestHandler. Any
        // field that fails to parse ends the click early, so no partially built request is
        // started.
        Button(modifier = Modifier.align(Alignment.CenterHorizontally),
            onClick = {
                val conf = TestStartConf().apply {
                    // Identifies the device by platform family, the Build.MODEL string and the
                    // ANDROID_ID secure setting used as the serial.
                    deviceId = DeviceId().apply {
                        family = "Android"
                        this.model = Build.MODEL
                        serial = Settings.Secure.getString(
                            App.appContext().contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    }
                    experimentName = "Latency test"
                    experimentType = "LATENCY_ONLY"
                    // The destination text is copied as typed, with no parsing step, so an empty
                    // destination still reaches startTest.
                    destination = state.latencyTestConfiguration.destination
                    // packetSize, duration and interval are held as text. Empty or non-digit text in
                    // any of them leaves Start without effect.
                    packetSizeByte = state.latencyTestConfiguration.packetSize.toIntOrNull() ?: return@Button
                    durationSec = state.latencyTestConfiguration.duration.toIntOrNull() ?: return@Button
                    runExclusively = false
                    enqueueAfterCompletion = false
                    // Seconds to milliseconds: an interval of "2" becomes 2L * 1000 = 2000 ms.
                    measurementIntervalMs = (state.latencyTestConfiguration.interval.toLongOrNull() ?: return@Button) * 1000
                    // The protocol list is passed as the same comma-separated text the checkboxes
                    // build.
                    latency =
                        LatencyRequest(
                            protocol = state.latencyTestConfiguration.protocol,
                            associatedTopicPostfix = "/latency/\$PROTOCOL"
                        )
                    // Direction, ids and request number are fixed literals, the same on every run
                    // regardless of the configuration entered.
                    direction = "UPLINK"
                    id = "X"
                    requestId = 1
                    iocCorrelationId = "X"
                }
                TestHandler.startTest(conf)
            }
        ) {
            Text(text = "Start")
        }

        // The card appears as soon as any value has been emitted, even one without a report.
        val detailed = latencyDetailed.value
        if (detailed != null) {
            // A missing report falls back to a default-constructed LatencyDetailed, so the card
            // still shows, filled with that object's default values.
            val detailedReport = detailed.report ?: LatencyDetailed()
            LatencyCard(detailedReport)
        }
        val summary = latencySummary.value
        if (summary != null) {
            // Same fallback as the detailed card, using a default LatencySummary.
            val summaryReport = summary.report ?: LatencySummary()
            // An mId of -1 hides the summary card even though a value was emitted.
            if (summary.mId != -1) {
                LatencySummaryCard(
                    report = summaryReport
                )
            }
        }
    }
}

/**
 * Shows one detailed latency result as a titled card of InfoRow lines. Null experiment name and
 * protocol are shown as empty text, while latency and jitter are printed with toString, so a null
 * there would appear as "null". The card is clickable, but its click handler has an empty body.
 */
@Composable
fun LatencyCard(report: LatencyDetailed) {
    val latencyClick: () -> Unit = {}


    return Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .clickable(onClick = latencyClick),
        elevation = 10.dp,
    ) {

        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Latency results",
                color = MaterialTheme.colors.onSecondary,
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
                textAlign = TextAlign.Start,
            )

            InfoRow(title = "Name", value = report.experimentName ?: "")
            // The raw date timestamp is formatted for display by Helper.getDateFromTimeStamp.
            InfoRow(title = "Date", value = Helper.getDateFromTimeStamp(report.date))
            InfoRow(title = "Protocol", value = report.protocol ?: "")
            InfoRow(title = "Latency", value = report.latency.toString())
            InfoRow(title = "Jitter", value = report.jitter.toString())
        }
    }
}

/**
 * Shows the summary result as a titled card: a header with name, date and source, then one block
 * of nine latency and jitter statistics for each entry in report.latency, then the packet size. An
 * empty latency list leaves only the header rows and the packet size. The card is clickable, but
 * its click handler has an empty body.
 */
@Composable
fun LatencySummaryCard(report: LatencySummary) {
    val latencySummaryClick: () -> Unit = {}
    return Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .clickable(onClick = latencySummaryClick),
        elevation = 10.dp,
    ) {

        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Latency summary",
                color = MaterialTheme.colors.onSecondary,
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
                textAlign = TextAlign.Start,
            )

            InfoRow(title = "Name", value = report.experimentName ?: "")
            InfoRow(title = "Date", value = Helper.getDateFromTimeStamp(report.date))
            InfoRow(title = "Src", value = report.src ?: "")
            Spacer(modifier = Modifier.padding(10.dp))
            // Each block is followed by its own spacer, so entries for different protocols are
            // visually separated and the last one is separated from the packet size row.
            report.latency.forEach() {
                InfoRow(title = "Protocol", value = it.protocol.toString())
                InfoRow(title = "Latency Min", value = it.minLatencyMs.toString())
                InfoRow(title = "Latency Max", value = it.maxLatencyMs.toString())
                InfoRow(title = "Latency Avg", value = it.avgLatencyMs.toString())
                InfoRow(title = "stddev latency", value = it.stddevLatencyMs.toString())
                InfoRow(title = "Jitter Min", value = it.minJitterMs.toString())
                InfoRow(title = "Jitter Max", value = it.maxJitterMs.toString())
                InfoRow(title = "Jitter Avg", value = it.avgJitterMs.toString())
                InfoRow(title = "stddev jitter", value = it.stddevJitterMs.toString())
                Spacer(modifier = Modifier.padding(10.dp))

            }
            InfoRow(title = "pkg size", value = report.currentPacketSize.toString())
        }
    }
}

/**
 * Adds or removes one protocol in the comma-separated protocol text and sends the rebuilt
 * configuration as an event. Example: "ICMP,TCP" with TCP unchecked splits to [ICMP, TCP], removes
 * TCP and sends "ICMP"; checking UDP on "ICMP" sends "ICMP,UDP". An empty protocol text splits
 * into one empty entry, so adding TCP to it would give ",TCP".
 */
private fun calculateProtocol(vm: MainViewModel, state: UiState, protocol: String, value: Boolean) {

    val oldProtocols =
        state.latencyTestConfiguration.protocol.split(",").toCollection(ArrayList<String>())
    Timber.d("old %s, protocol= %s, value=%s", oldProtocols.toString(), protocol, value)
    // The contains check avoids adding a duplicate when an already listed protocol is checked
    // again.
    if (value && !oldProtocols.contains(protocol))
        oldProtocols.add(protocol)
    else if (!value && oldProtocols.size != 1) {
        oldProtocols.remove(protocol)
    }
    // Entries are rejoined in their existing order, with a newly added protocol placed at the end.
    val newProtocol = oldProtocols.joinToString(",")
    Timber.d("new protocols %s", newProtocol)
    vm.onEvent(
        UiEvent.LatencyConfigurationChanged(
            LatencyTestConfiguration(
                state.latencyTestConfiguration.packetSize,
                newProtocol,
                state.latencyTestConfiguration.destination,
                state.latencyTestConfiguration.duration,
                state.latencyTestConfiguration.interval
            )
        )
    )
}

/**
 * Draws four labelled checkboxes for ICMP, TCP, UDP and MQTT. Each checkbox keeps its own
 * remembered checked flag and, on change, forwards the protocol name to calculateProtocol, which
 * updates the shared configuration text.
 */
@Composable
fun ProtocolCheckBoxes(vm: MainViewModel, state: UiState) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each flag is seeded once, on first composition, from a substring match on the protocol
        // text. Because remember has no key, later changes to that text from elsewhere do not
        // re-sync the checkboxes.
        var checkedIcmp = remember { mutableStateOf(state.latencyTestConfiguration.protocol.contains("ICMP")) }
        var checkedTcp = remember { mutableStateOf(state.latencyTestConfiguration.protocol.contains("TCP")) }
        var checkedUdp = remember { mutableStateOf(state.latencyTestConfiguration.protocol.contains("UDP")) }
        var checkedMqtt = remember { mutableStateOf(state.latencyTestConfiguration.protocol.contains("MQTT")) }
        // Unchecking is ignored unless the protocol text contains a comma, that is, unless at
        // least two protocols are listed. This matches the single-entry guard in
        // calculateProtocol, so at least one box stays checked and the flag and the text stay in
        // step.
        Checkbox(
            checked = checkedIcmp.value,
            onCheckedChange = { b ->
                if (b || state.latencyTestConfiguration.protocol.contains(",")) {
                    checkedIcmp.value = b
                    calculateProtocol(vm, state, "ICMP", b)
                }
            }
        )
        Text(text = "ICMP")
        // Same guard and update as ICMP, for TCP.
        Checkbox(
            checked = checkedTcp.value, onCheckedChange = { b ->
                if (b || state.latencyTestConfiguration.protocol.contains(",")) {
                    checkedTcp.value = b
                    calculateProtocol(vm, state, "TCP", b)
                }
            }
        )
        Text(text = "TCP")
        // Same guard and update as ICMP, for UDP.
        Checkbox(
            checked = checkedUdp.value, onCheckedChange = { b ->
                if (b || state.latencyTestConfiguration.protocol.contains(",")) {
                    checkedUdp.value = b
                    calculateProtocol(vm, state, "UDP", b)
                }
            }
        )
        Text(text = "UDP")
        // Same guard and update as ICMP, for MQTT.
        Checkbox(
            checked = checkedMqtt.value,
            onCheckedChange = { b ->
                if (b || state.latencyTestConfiguration.protocol.contains(",")) {
                    checkedMqtt.value = b
                    calculateProtocol(vm, state, "MQTT", b)
                }
            }
        )
        Text(text = "MQTT")
    }
}
