/*
 * Renders a test run's throughput and latency results as Compose UI. TestResultInfo stacks two
 * rows: ThroughputTestResultInfo shows download and upload columns, and LatencyTestResultInfo
 * shows latency and jitter columns. Values come from two places: the bitrates and summaries passed
 * in by the caller, and flows from MainViewModel. A flow's report is used only when its
 * iocCorrelationId equals uiState.testsStatus. Low/High detail rows from TestResultDetailed appear
 * only when no experiment name is set and the matching summary has data. Font sizes depend on
 * screen width, but only widths below 360dp get smaller sizes.
 */
package com.nokia.ndt.presentation.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.data.LatencyDetailed
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.data.ThroughputDetailed
import com.nokia.ndt.data.ThroughputSummary
import com.nokia.ndt.getResourceIdByName

/**
 * Emits two rows and two spacers straight into the caller's layout without a wrapping Column, so
 * the parent decides how they stack; model defaults to the activity- or navigation-scoped
 * MainViewModel.
 */
@Composable
fun TestResultInfo(model: MainViewModel = viewModel(), bitrateDownLink: Double, bitrateUpLink: Double, downlinkSummary: ThroughputSummary?, uplinkSummary: ThroughputSummary?) {
    Row(modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically) {
        ThroughputTestResultInfo(model, bitrateDownLink, bitrateUpLink, downlinkSummary, uplinkSummary)
    }
    Spacer(Modifier.height(24.dp))
    Row(modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically) {
        LatencyTestResultInfo(model)
    }
    Spacer(Modifier.height(24.dp))
}

/**
 * Shows one "label value" pair. The label is looked up as a string resource name. A null value
 * shows the label alone. With isDivide, the value is divided by 1024 and given two decimals, so
 * 51200.0 becomes "50.00". Without it, the value is truncated to an integer, so 12.9 becomes "12".
 */
@Composable
fun TestResultDetailed(label: String, value: Double?, isDivide: Boolean){
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Only screens narrower than 360dp get a different size (10.sp); every other branch yields
    // h6's own size.
    var fontSize:TextUnit = when {
        // Phone devices
        screenWidthDp < 360 -> MaterialTheme.typography.h6.copy(fontSize = 10.sp).fontSize // Small phones
        screenWidthDp < 480 -> MaterialTheme.typography.h6.fontSize // Standard phones
        // Tablet devices
        screenWidthDp < 720 -> MaterialTheme.typography.h6.fontSize // Small tablets
        else -> MaterialTheme.typography.h6.fontSize // Large tablets
    }
    val context = LocalContext.current
    val textResId = getResourceIdByName(context, label)
    // An id of -1 is treated as no matching resource, so the raw label text is shown instead.
    val resolvedText = if (textResId != -1) stringResource(textResId) else label

    Row( // Use Row for horizontal arrangement
        modifier = Modifier,
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Bottom,
    ) {
        // First value display
        Text(
            text = resolvedText,
            fontSize = fontSize,
            style = MaterialTheme.typography.h6,
        )

        // The padding modifier on an empty Spacer gives 4dp on each side, so the two texts sit
        // about 8dp apart.
        Spacer(modifier = Modifier.padding(4.dp)) // Add some spacing between the two values

        // Second value display (if available)
        value?.let { secondValue ->
            val formattedValue = if (isDivide) {
                // String.format uses the default locale, so the decimal separator can be a comma
                // on some devices.
                String.format("%.2f", secondValue / 1024)
            } else {
                secondValue.toInt().toString() // Display as integer when not dividing
            }
            Text(
                text = formattedValue, // Use the determined formatted value
                fontSize = fontSize,
            )
        }
    }
}


/**
 * Emits a download column and an upload column side by side in the caller's Row. Each column shows
 * the caller's bitrate if it is positive, or else the live detailed report for the current run,
 * and otherwise a dash.
 */
@Composable
fun ThroughputTestResultInfo(model: MainViewModel = viewModel(), bitrateDownLink: Double, bitrateUpLink: Double, downlinkSummary: ThroughputSummary?, uplinkSummary: ThroughputSummary?) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val descriptionFontSize = when {
        // Phone devices
        screenWidthDp < 360 -> MaterialTheme.typography.h6.copy(fontSize = 10.sp).fontSize // Small phones
        screenWidthDp < 480 -> MaterialTheme.typography.h6.fontSize // Standard phones
        // Tablet devices
        screenWidthDp < 720 -> MaterialTheme.typography.h6.fontSize // Small tablets
        else -> MaterialTheme.typography.h6.fontSize // Large tablets
    }
    // The large number text uses h4's size, shrunk to 12.sp only below 360dp.
    val fontSize = when {
        // Phone devices
        screenWidthDp < 360 -> MaterialTheme.typography.h4.copy(fontSize = 12.sp).fontSize // Small phones
        screenWidthDp < 480 -> MaterialTheme.typography.h4.fontSize // Standard phones
        // Tablet devices
        screenWidthDp < 720 -> MaterialTheme.typography.h4.fontSize // Small tablets
        else -> MaterialTheme.typography.h4.fontSize // Large tablets
    }
    // remember(model) keeps one flow instance across recompositions, so collectAsState does not
    // restart collection each time; the state is null until the flow first emits.
    val throughputDetailed = remember(model) {
        model.throughputDetailed()
    }
        .collectAsState(null)

    // A null state or null report falls back to a default ThroughputDetailed, so the comparisons
    // below always have an object to read.
    val throughput = throughputDetailed.value?.report ?: ThroughputDetailed()
    // Reports whose iocCorrelationId differs from this status belong to another run and fall
    // through to the "Connecting" branch.
    val testsStatus = model.uiState.value.testsStatus

    // The text of the Triple also works as a direction tag: only "Download Mbps" lets value reach
    // the download column, and only "Upload Mbps" lets it reach the upload column.
    val (value, color, text) = when {
        throughput.iocCorrelationId == testsStatus &&  throughput.direction == "DOWNLINK" -> {
            Triple(
                throughput.bitrate.toFloat(),
                listOf(
                    Color(0xFF005AFF),
                    Color(0xFF005AFF)
                ),
                "Download Mbps"
            )
        }

        throughput.iocCorrelationId == testsStatus &&  throughput.direction == "UPLINK" -> {
            Triple(
                throughput.bitrate.toFloat(),
                listOf(
                    Color(0xFF003480),
                    Color(0xFF003480)
                ),
                "Upload Mbps"
            )
        }

        else -> {
            // A mismatched correlation id or any other direction string gives 0 and "Connecting",
            // so both columns fall back to their caller bitrate or a dash.
            Triple(
                0f,
                listOf(
                    Color(0xFF757575),
                    Color(0xFF757575)
                ),
                "Connecting"
            )
        }
    }

    Column(modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,verticalArrangement = Arrangement.SpaceAround) {
        // Precedence example: bitrateDownLink 0 and a live downlink bitrate of 20480 gives
        // "20.00"; bitrateDownLink 10240 gives "10.00" whatever the live report says.
        Text(
            text = if (bitrateDownLink > 0) {
                String.format("%.2f", bitrateDownLink / 1024)
            } else if(text == "Download Mbps"){
                String.format("%.2f", value / 1024)
            } else {
                "-"
            },
            color = Color(0xFF005AFF),
            style = MaterialTheme.typography.h4.copy(fontSize = fontSize),
        )
        Text(
            text = stringResource(R.string.DownloadMbps),
            fontSize = descriptionFontSize,
            fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
            textAlign = TextAlign.Center
        )
        // A non-empty experiment name hides the Low/High rows; only runs without one show them.
        val experimentDetail = model.uiState.value.experimentDetail.experimentName
        if(experimentDetail.isEmpty()) {
            // Matching is by substring, so any result text containing "COMPLETE" qualifies. A null
            // summary or null result skips the rows, and the `== true` check lets downlinkSummary
            // be used as non-null inside.
            if (downlinkSummary?.result?.contains("COMPLETE") == true) {
                Spacer(modifier = Modifier.height(16.dp))
                // The minimum and maximum bitrates go through the /1024 formatting in
                // TestResultDetailed.
                TestResultDetailed(label = "Low", value = downlinkSummary.throughput?.minBitrateKbs, isDivide = true)
                Spacer(modifier = Modifier.height(4.dp))
                TestResultDetailed(label = "High", value = downlinkSummary.throughput?.maxBitrateKbs, isDivide = true)
            }
        }
    }
    // Mirrors the download column for uplink, using the same colour and the same "Upload Mbps" tag
    // check.
    Column(modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,verticalArrangement = Arrangement.SpaceAround) {
        Text(
            text = if (bitrateUpLink > 0) {
                String.format("%.2f", bitrateUpLink / 1024)
            } else if(text == "Upload Mbps"){
                String.format("%.2f", value / 1024)
            } else {
                "-"
            },
            color = Color(0xFF005AFF),
            style = MaterialTheme.typography.h4.copy(fontSize = fontSize),
        )
        Text(
            text = stringResource(R.string.UploadMbps),
            fontSize = descriptionFontSize,
            fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
            textAlign = TextAlign.Center
        )
        val experimentDetail = model.uiState.value.experimentDetail.experimentName
        if(experimentDetail.isEmpty()) {
            if (uplinkSummary?.result?.contains("COMPLETE") == true) {
                Spacer(modifier = Modifier.height(16.dp))
                TestResultDetailed(label = "Low", value = uplinkSummary.throughput?.minBitrateKbs, isDivide = true)
                Spacer(modifier = Modifier.height(4.dp))
                TestResultDetailed(label = "High", value = uplinkSummary.throughput?.maxBitrateKbs, isDivide = true)
            }
        }
    }
}

/**
 * Keeps the latency and jitter texts in remembered state, so the last shown values stay on screen
 * when no matching report is present. They are reset to "-" when the experiment's correlation id
 * changes.
 */
@Composable
fun LatencyTestResultInfo(model: MainViewModel = viewModel()) {
    val testsStatus = model.uiState.value.testsStatus
    val latencySummary = remember(model) { model.latencySummary() }.collectAsState(null)
    val latencyDetailed = remember(model) { model.latencyDetailed() }.collectAsState(null)
    val latencyText = remember { mutableStateOf("-") }
    val jitterText = remember { mutableStateOf("-")}
    // Holds the correlation id that the currently shown texts belong to; it starts empty.
    val testIOCCorrelationIdRetainer = remember { mutableStateOf("") }

    // Without an experiment id, this only tracks testsStatus and never clears the texts.
    if(testsStatus.isNotEmpty() && model.uiState.value.experimentDetail.iocCorrelationId.isEmpty()){
        testIOCCorrelationIdRetainer.value = testsStatus
    }

    // When an experiment id is set and differs from the one retained, the texts are cleared once
    // and the retainer is updated, so later recompositions with the same id do not clear them
    // again.
    if(model.uiState.value.experimentDetail.iocCorrelationId.isNotEmpty() && testIOCCorrelationIdRetainer.value != model.uiState.value.experimentDetail.iocCorrelationId){
        latencyText.value = "-"
        jitterText.value = "-"
        testIOCCorrelationIdRetainer.value = model.uiState.value.experimentDetail.iocCorrelationId
    }

    // A summary counts only if its report's correlation id equals testsStatus. A null report id is
    // compared as "", so it matches only while testsStatus is empty. Otherwise a default
    // LatencySummary is used.
    val contents = latencySummary.value?.let {
        if(testsStatus != (it.report?.iocCorrelationId ?: "")) null else it
    }?.report ?: LatencySummary()

    val contentsDetailed = latencyDetailed.value?.let {
        if(testsStatus != (it.report?.iocCorrelationId ?: "")) null else it
    }?.report ?: LatencyDetailed()

    // The texts are rewritten only once a detailed report with a non-null id exists for this run;
    // before that they keep their earlier values.
    if(contentsDetailed.id!=null){
        // Precedence: the summary's first average above 0, then the detailed latency, then "-".
        // For example, an average of 0.0 and a detailed value of 12.346 gives "12.35".
        latencyText.value = if((contents.latency?.firstOrNull()?.avgLatencyMs ?: 0.0) > 0.0) {
            String.format("%.2f", contents.latency?.firstOrNull()?.avgLatencyMs)
        } else if(contentsDetailed.latency!=null){
            String.format("%.2f", contentsDetailed.latency)
        } else {
            "-"
        }

        // Jitter uses the same precedence with avgJitterMs and the detailed jitter.
        jitterText.value = if((contents.latency?.firstOrNull()?.avgJitterMs ?: 0.0) > 0.0){
            String.format("%.2f", contents.latency?.firstOrNull()?.avgJitterMs)
        } else if(contentsDetailed.jitter!=null){
            String.format("%.2f", contentsDetailed.jitter)
        } else {
            "-"
        }
    }

    Column(modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,verticalArrangement = Arrangement.SpaceAround) {
        DisplayLatency(latencyText.value)
        val experimentDetail = model.uiState.value.experimentDetail.experimentName
        if(experimentDetail.isEmpty()) {
            // Low/High appear only when the first summary entry's average latency is above 0; a
            // null or empty latency list hides them.
            if ((contents.latency?.firstOrNull()?.avgLatencyMs != null) &&
                contents.latency?.firstOrNull()?.avgLatencyMs!! > 0.0
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                // isDivide is false, so the minimum and maximum latency in ms are shown truncated
                // to integers.
                TestResultDetailed(label = "Low", value = contents.latency?.firstOrNull()?.minLatencyMs, isDivide = false)
                Spacer(modifier = Modifier.height(4.dp))
                TestResultDetailed(label = "High", value = contents.latency?.firstOrNull()?.maxLatencyMs, isDivide = false)
            }
        }
    }
    Column(modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,verticalArrangement = Arrangement.SpaceAround) {
        DisplayJitter(jitterText.value)
        val experimentDetail = model.uiState.value.experimentDetail.experimentName
        if(experimentDetail.isEmpty()) {
            // The jitter rows are gated on the average latency, not the average jitter, so they
            // appear and disappear together with the latency rows.
            if ((contents.latency?.firstOrNull()?.avgLatencyMs != null) &&
                contents.latency?.firstOrNull()?.avgLatencyMs!! > 0.0
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                TestResultDetailed(label = "Low", value = contents.latency?.firstOrNull()?.minJitterMs, isDivide = false)
                Spacer(modifier = Modifier.height(4.dp))
                TestResultDetailed(label = "High", value = contents.latency?.firstOrNull()?.maxJitterMs, isDivide = false)
            }
        }
    }
}

/**
 * Shows the value in blue over a bold label. The explicit fontSize overrides the size of the h5
 * style, so the number takes h4's size, or 12.sp below 360dp.
 */
@Composable
private fun DisplayLatency(latencyValue: String) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val descriptionFontSize = when {
        // Phone devices
        screenWidthDp < 360 -> MaterialTheme.typography.h6.copy(fontSize = 10.sp).fontSize // Small phones
        screenWidthDp < 480 -> MaterialTheme.typography.h6.fontSize // Standard phones
        // Tablet devices
        screenWidthDp < 720 -> MaterialTheme.typography.h6.fontSize // Small tablets
        else -> MaterialTheme.typography.h6.fontSize // Large tablets
    }
    val fontSize = when {
        // Phone devices
        screenWidthDp < 360 -> MaterialTheme.typography.h4.copy(fontSize = 12.sp).fontSize // Small phones
        screenWidthDp < 480 -> MaterialTheme.typography.h4.fontSize // Standard phones
        // Tablet devices
        screenWidthDp < 720 -> MaterialTheme.typography.h4.fontSize // Small tablets
        else -> MaterialTheme.typography.h4.fontSize // Large tablets
    }
    Text(
        text = latencyValue,
        color = Color(0xFF005AFF),
        fontSize = fontSize,
        style = MaterialTheme.typography.h5
    )
    Text(
        text = stringResource(R.string.Latencyms),
        fontSize = descriptionFontSize,
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        textAlign = TextAlign.Center
    )
}

/**
 * Same layout as DisplayLatency, but with the jitter value and the Jitterms label.
 */
@Composable
private fun DisplayJitter(jitterValue: String) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val descriptionFontSize = when {
        // Phone devices
        screenWidthDp < 360 -> MaterialTheme.typography.h6.copy(fontSize = 10.sp).fontSize // Small phones
        screenWidthDp < 480 -> MaterialTheme.typography.h6.fontSize // Standard phones
        // Tablet devices
        screenWidthDp < 720 -> MaterialTheme.typography.h6.fontSize // Small tablets
        else -> MaterialTheme.typography.h6.fontSize // Large tablets
    }
    val fontSize = when {
        // Phone devices
        screenWidthDp < 360 -> MaterialTheme.typography.h4.copy(fontSize = 12.sp).fontSize // Small phones
        screenWidthDp < 480 -> MaterialTheme.typography.h4.fontSize // Standard phones
        // Tablet devices
        screenWidthDp < 720 -> MaterialTheme.typography.h4.fontSize // Small tablets
        else -> MaterialTheme.typography.h4.fontSize // Large tablets
    }
    Text(
        text = jitterValue,
        color = Color(0xFF005AFF),
        fontSize = fontSize,
        style = MaterialTheme.typography.h5
    )
    Text(
        text = stringResource(R.string.Jitterms),
        fontSize = descriptionFontSize,
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        textAlign = TextAlign.Center
    )
}
