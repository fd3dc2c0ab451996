/*
 * Drives the settings screens of an enrolled app. It covers the client switch ending and
 * restarting the session, the language choice, and the location accuracy slider with its effect on
 * location requests. It also covers a setting stored from outside reaching the screen, the
 * diagnostic choice surviving a restart, and the information screens with their privacy link. open
 * clicks the given labels in turn, and each stored choice is read back from Prefs by blocking on
 * its flow's first value.
 */
package com.nokia.ndt.presentation.settings

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.location.LocationRequest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nokia.ndt.App
import com.nokia.ndt.AppTest
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.MainActivity
import com.nokia.ndt.endApp
import com.nokia.ndt.eventuallyOnScreen
import com.nokia.ndt.launchEnrolled
import com.nokia.ndt.open
import com.nokia.ndt.connected
import com.nokia.ndt.shows
import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    @Test
    fun theClientSwitchEndsAndStartsTheSession() {
        launchEnrolled().use {
            compose.eventuallyOnScreen { connected() }
            compose.open("Settings", "App settings")
            compose.eventuallyOnScreen { compose.shows("Disable client") }
            // isToggleable must match exactly one node here, or onNode fails the click.
            compose.onNode(isToggleable()).performClick()
            compose.eventuallyOnScreen {
                // Switching off must stop the service and disconnect the client. After this click,
                // the stored disable-client status reads false.
                !ForegroundService.running && !ForegroundService.mqttClient.isConnected() &&
                    !runBlocking { Prefs.disableClientStatus.first() }
            }
            compose.onNode(isToggleable()).performClick()
            // Switching back on must bring the session up again.
            compose.eventuallyOnScreen { connected() }
        }
    }

    @Test
    fun aChosenLanguageIsStoredAndTheLabelsFollowIt() {
        launchEnrolled().use { scenario ->
            compose.open("Settings", "App settings", "Language", "French")
            // French is stored as the tag fr.
            compose.eventuallyOnScreen { runBlocking { Prefs.langPreferences.first() } == "fr" }
            // Going back shows the settings title in French.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.eventuallyOnScreen { compose.shows("Paramètres de l'application") }
        }
    }

    @Test
    fun theAccuracyLevelRestartsTheLocationUpdatesWithIt() {
        launchEnrolled().use {
            compose.eventuallyOnScreen { connected() }
            compose.open("Settings", "App settings", "Location accuracy")
            compose.eventuallyOnScreen { compose.shows("Medium accuracy balances battery and precision.") }
            // The slider is found by its current state: value 1 in 0..2 with one step, so the
            // values are 0, 1 and 2. SetProgress moves it from 1 to 2.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..2f, 1)))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(2f) }
            compose.eventuallyOnScreen {
                compose.shows("High accuracy gives the most precise location and uses more battery.") &&
                    runBlocking { Prefs.locationAccuracyLevel.first() } == 2
            }
            val locations = App.appContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The shadow records each request made to the GPS provider. The latest must have
            // high-accuracy quality, so the updates were restarted with level 2.
            val requests = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER)
            assertEquals(LocationRequest.QUALITY_HIGH_ACCURACY, requests.last().quality)
        }
    }

    @Test
    fun aSettingStoredWhileTheAppRunsReachesTheScreen() {
        launchEnrolled().use {
            compose.eventuallyOnScreen { connected() }
            // The level is stored directly, not through the screen, so the screen must pick it up
            // from the preference flow.
            runBlocking { Prefs.setLocationAccuracyLevel(2) }
            compose.open("Settings", "App settings", "Location accuracy")
            compose.eventuallyOnScreen { compose.shows("High accuracy gives the most precise location and uses more battery.") }
        }
    }

    @Test
    fun theDiagnosticChoiceSurvivesARestartAndReachesCrashlytics() {
        launchEnrolled().use {
            compose.open("Settings", "App settings", "Diagnostic data")
            compose.eventuallyOnScreen { compose.shows("Send diagnostic data") }
            // The single toggle on this page switches diagnostic data on.
            compose.onNode(isToggleable()).performClick()
            compose.eventuallyOnScreen { runBlocking { Prefs.crashlytics.first() } }
        }
        // The app is ended and launched anew, so the enabled collection can only come from the
        // stored choice.
        endApp()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.eventuallyOnScreen { compose.shows("Settings") }
            assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        }
    }

    @Test
    fun eachInformationScreenOpensWithItsTitleAndThePrivacyLinkOpensTheBrowser() {
        launchEnrolled().use { scenario ->
            compose.open("Settings", "About, terms & privacy")
            // its title hides the bottom bar
            compose.eventuallyOnScreen { compose.shows("Version") && !compose.shows("Wi-Fi") }
            assertTrue(compose.shows("2025.5.5.105"))
            compose.open("Terms & privacy")
            // Each pair is the row to open and the title its screen must show.
            for ((row, title) in listOf("EULA" to "EULA", "Privacy policy" to "Privacy",
                    "Supplemental privacy policy" to "Supplemental privacy policy")) {
                compose.open(row)
                // The Terms & privacy header must be gone while the opened screen shows.
                compose.eventuallyOnScreen { compose.shows(title) && !compose.shows("Terms & privacy") }
                if (row == "Privacy policy") {
                    val policy = compose.onNode(hasText("please visit", substring = true))
                    val layout = ArrayList<TextLayoutResult>()
                        .also { policy.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }[0]
                    val text = layout.layoutInput.text
                    // The privacy text must carry exactly one URL annotation, or single throws.
                    val link = text.getStringAnnotations("URL", 0, text.length).single()
                    // Clicking the centre of the link's first character opens the link.
                    policy.performTouchInput { click(layout.getBoundingBox(link.start).center) }
                    // The started intent must be a VIEW of the annotated URL.
                    val browser = shadowOf(App.appContext()).nextStartedActivity
                    assertEquals(Intent.ACTION_VIEW, browser.action)
                    assertEquals(link.item, browser.dataString)
                }
                // Back returns to the Terms & privacy list for the next row.
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            }
        }
    }
}
