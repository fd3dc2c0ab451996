/*
 * Builds the results screen by collecting throughput summaries from the view model and keeping
 * only reports whose iocCorrelationId equals the current testsStatus. Those reports supply
 * downlink and uplink figures. Together with testsStatus and the app bar title, the figures pick a
 * heading that decides the message, the detail view and the rerun button. Once both bitrates are
 * positive or a failure heading applies, the title becomes "Test Results", which makes the flow
 * filter drop further updates.
 */
package com.nokia.ndt.presentation.test

import androidx.compose.ui.res.stringResource
import com.nokia.ndt.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.ThroughputSummary
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.tests.TestHandler
import kotlinx.coroutines.flow.filter

/**
 * Displays the speed test results and a button to run the test again.
 */
@Composable
fun TestResult(model: MainViewModel = viewModel()) {
    // Reading uiState through the delegate makes this composable recompose whenever the view
    // model's state changes.
    val uiState by model.uiState
    val testsStatus = uiState.testsStatus

    // Cache the data flow to avoid recreating it on every recomposition;
    // updates are ignored once the results screen title is shown
    val throughputResultSummaryStateFlow = remember(model) {
        // The filter reads uiState.value when each value is emitted, not at composition, so a
        // later title change takes effect without rebuilding the flow.
        model.throughputResultSummary().filter {
            model.uiState.value.appBarTitle != "Test Results"
        }
    }
    
    // Starts as null, so on the first frame no report matches and every figure below keeps its
    // default.
    val throughputResultSummary by throughputResultSummaryStateFlow.collectAsState(initial = null)

    // These defaults stand when no matching report exists for a direction: zero bitrate, empty
    // text and a null summary.
    var down = 0.0
    var up = 0.0
    var downloadResult: ThroughputSummary? = null
    var uploadResult: ThroughputSummary? = null
    var downloadServer = ""
    var uploadServer = ""
    var testResult = ""

    // Only reports whose iocCorrelationId equals the current testsStatus count; if several match
    // one direction, the last in the list wins, and testResult comes from whichever matching report came
    // last.
    throughputResultSummary?.forEach { result ->
        result?.report?.let { throughputDetails ->
            if (throughputDetails.iocCorrelationId == testsStatus) {
                // Directions other than "DOWNLINK" and "UPLINK" are ignored.
                when (throughputDetails.direction) {
                    "DOWNLINK" -> {
                        // A missing throughput block counts as 0.0, which keeps the both-positive
                        // check below false.
                        down = throughputDetails.throughput?.meanBitrateKbs ?: 0.0
                        downloadServer = "${throughputDetails.dst}"
                        testResult = "${throughputDetails.result}"
                        downloadResult = throughputDetails
                    }
                    "UPLINK" -> {
                        up = throughputDetails.throughput?.meanBitrateKbs ?: 0.0
                        uploadServer = "${throughputDetails.dst}"
                        testResult = "${throughputDetails.result}"
                        uploadResult = throughputDetails
                    }
                    else -> {}
                }
            }
        }
    }

    // The first matching case wins. For example, testsStatus "REJECTED" beats a STOPPED report,
    // and an empty testsStatus with no other match falls to "HOST_UNREACHABLE".
    val mainHeading = when {
        testsStatus == "REJECTED" -> "REJECTED"
        testResult == "STOPPED" -> "STOPPED"
        uiState.appBarTitle == "No Internet Connection" -> "HOST_UNREACHABLE"
        testsStatus.isNotEmpty() -> "Connecting"
        else -> "HOST_UNREACHABLE"
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // "Connecting" maps to an empty message, so text appears here only for failures.
        Text(
            text = when (mainHeading) {
                "REJECTED" -> "Server is busy. Please try again."
                "HOST_UNREACHABLE" -> "Speed test failed. Please try again."
                "STOPPED" -> "User stopped the test."
                else -> ""
            }
        )
        // Per-direction results appear only while no failure case matched.
        if (mainHeading == "Connecting" || mainHeading.isEmpty()) {
            TestResultInfo(model = model, bitrateDownLink = down, bitrateUpLink = up, downlinkSummary = downloadResult, uplinkSummary = uploadResult)
        }
        // With down 50000.0 and up 0.0, the button stays hidden until the uplink report arrives,
        // unless a failure heading applies.
        if ((down > 0.0 && up > 0.0) || mainHeading == "STOPPED" || mainHeading == "REJECTED" || mainHeading == "HOST_UNREACHABLE") {
            // The switch to "Test Results" is skipped when no title is set, or when the title or
            // experiment status is "No Internet Connection".
            if (uiState.appBarTitle.isNotEmpty() && uiState.appBarTitle != "No Internet Connection") {
                if (model.uiState.value.experimentDetail.experimentStatus != "No Internet Connection") {
                    model.onEvent(UiEvent.AppBarTitle(appBarTitle = "Test Results"))
                }
            }
            Button(
                onClick = {
                    if (TestHandler.bandwidthTesters.isEmpty() && TestHandler.latencyTesters.isEmpty()) {
                        // Resetting the title first lets the summary filter pass new results again
                        // before the tests start.
                        model.onEvent(UiEvent.AppBarTitle(NdtNavItem.SpeedTest.label))
                        model.onEvent(UiEvent.TestsExecute)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .height(43.dp),
                enabled = uiState.isConnected,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.primary,
                    contentColor = MaterialTheme.colors.secondary
                )
            )
            {
                Text(text = stringResource(R.string.test_again))
            }
        }
    }
}
