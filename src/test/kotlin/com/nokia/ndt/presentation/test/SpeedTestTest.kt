/*
 * Runs the test screen of an enrolled app. A test started by the backend shows a running banner
 * until it finishes. The play button asks the backend for a speed test, then shows the measured
 * values. Test again repeats the test under a new correlation id.
 */
package com.nokia.ndt.presentation.test

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import backend.Backend
import com.nokia.ndt.AppTest
import com.nokia.ndt.device
import com.nokia.ndt.eventuallyOnScreen
import com.nokia.ndt.shows
import com.nokia.ndt.launchEnrolled
import com.nokia.ndt.connected
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SpeedTestTest : AppTest() {
    /**
     * Matches a node whose text is digits, a point and exactly two decimals, such as 12.34.
     */
    private val aMeasuredValue = SemanticsMatcher("a value in ms") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d+\\.\\d\\d")) } == true
    }

    @Test
    fun aServerTestShowsTheRunningBannerUntilItEnds() {
        launchEnrolled().use {
            compose.eventuallyOnScreen { connected() }
            // The two-second pause comes after connecting, before the backend sends its test.
            Thread.sleep(2000)
            backend.startTest(device, Backend.test("Campus latency", "LATENCY_ONLY", "127.0.0.1", "TCP", 3, "c5"))
            compose.eventuallyOnScreen { compose.shows("Test is running") && compose.shows("Exit") }
            // The banner must go away by itself once the test ends, without Exit being pressed.
            compose.eventuallyOnScreen { !compose.shows("Test is running") }
        }
    }

    @Test
    fun playButtonRunsASpeedTestWhoseResultsAreShownAndTestAgainRepeatsIt() {
        launchEnrolled().use {
            // The play button is a clickable node with an empty content description. The first
            // such node is pressed.
            val play = hasClickAction() and hasContentDescription("")
            compose.eventuallyOnScreen { compose.onAllNodes(play).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(play)[0].performClick()
            compose.eventuallyOnScreen { backend.testRequests.isNotEmpty() }
            // The app's request to the backend uses the SPEEDTEST profile.
            assertEquals("SPEEDTEST", backend.testRequests[0]["profile"].asString)
            // download, upload, latency and jitter
            compose.eventuallyOnScreen(90) { compose.shows("Test again") }
            // At least four two-decimal values must be on screen.
            assertTrue(compose.onAllNodes(aMeasuredValue).fetchSemanticsNodes().size >= 4)

            compose.onNodeWithText("Test again").performClick()
            compose.eventuallyOnScreen { backend.testRequests.size == 2 }
            // Each run sends a client correlation id different from the last.
            assertTrue(backend.testRequests[1]["client_correlation_id"].asString != backend.testRequests[0]["client_correlation_id"].asString)
        }
    }
}
