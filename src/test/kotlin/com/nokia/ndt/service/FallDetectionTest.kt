/*
 * Runs fall detection end to end. Motion sensors are fed and a fall is simulated. The tests then
 * follow the alert on screen, the row in the event repository and the messages on the device's
 * events topic. A fall is published after a countdown unless confirmed first, and Send event
 * publishes it at once. Confirm after publishing sends a CLEAR with the same event id. Sensitivity
 * sets the severity and a small jolt raises nothing. The settings page switches detection on and
 * sends an SOS, and with no gyroscope the option is absent.
 */
package com.nokia.ndt.service

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nokia.ndt.App
import com.nokia.ndt.AppTest
import com.nokia.ndt.DeviceInputs
import com.nokia.ndt.MainActivity
import com.nokia.ndt.connectApp
import com.nokia.ndt.database.EventDetectionRepository
import com.nokia.ndt.device
import com.nokia.ndt.eventually
import com.nokia.ndt.eventuallyOnScreen
import com.nokia.ndt.installApp
import com.nokia.ndt.launchEnrolled
import com.nokia.ndt.open
import com.nokia.ndt.connected
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.shows
import com.nokia.ndt.utils.Prefs
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

class FallDetectionTest : AppTest() {
    /** What the device publishes on its events topic. */
    private val events = Collections.synchronizedList(ArrayList<JsonObject>())
    /**
     * A new repository is made each time this property is read.
     */
    private val repository get() = EventDetectionRepository(App.appContext())
    private val sensors get() = App.appContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager

    @Before
    fun listenToEvents() {
        // Each payload is parsed as one JSON object, so events keeps them in arrival order.
        listen("nix/device/events/$device") { _, message ->
            events.add(JsonParser.parseString(String(message.payload)).asJsonObject)
        }
    }

    private fun launchWithFallDetection(on: Boolean = true): ActivityScenario<MainActivity> {
        DeviceInputs.motionSensors()
        // The fall detection choice is stored before the app launches.
        return launchEnrolled { Prefs.saveFallenDetection(on) }
    }

    /** The session is up and the fall detection service listens to the sensors. */
    private fun detecting() = connected() && shadowOf(sensors).listeners.isNotEmpty()

    /**
     * Runs the read on the repository on the IO dispatcher and returns its result.
     */
    private fun <T> stored(read: EventDetectionRepository.() -> T) = runBlocking(Dispatchers.IO) { repository.read() }

    @Test
    fun aFallNobodyAnswersIsPublishedAfterTheCountdownAndConfirmThenClearsIt() {
        launchWithFallDetection().use {
            compose.eventuallyOnScreen { detecting() }
            DeviceInputs.fall(160f)
            compose.eventuallyOnScreen { compose.shows("A fall has been detected") && compose.shows("Send event") }
            // The fall is stored as undelivered as soon as the alert shows.
            assertEquals(1, stored { getUndelivered() }.size)
            Thread.sleep(10_000)
            // After ten seconds nothing has been published, so the countdown must last longer than
            // that.
            assertTrue(events.isEmpty())
            // After the countdown, the event goes out and Send event disappears.
            compose.eventuallyOnScreen { events.isNotEmpty() && !compose.shows("Send event") }
            val fall = events.single()
            assertEquals("GENERATE", fall["event_type"].asString)
            // With no sensitivity set, the fall is MINOR, as for level 0 below.
            assertEquals("MINOR", fall["event_severity"].asString)
            assertTrue(fall["details"].asJsonObject.has("acceleration_change"))
            // Publishing moves the row to the delivered ones.
            assertEquals(1, stored { getDelivered() }.size)

            compose.onNodeWithText("Confirm").performClick()
            // Confirm after publishing sends a second event and closes the alert.
            compose.eventuallyOnScreen { events.size == 2 && !compose.shows("A fall has been detected") }
            assertEquals("CLEAR", events[1]["event_type"].asString)
            // The CLEAR refers to the fall by the same event id.
            assertEquals(fall["event_id"], events[1]["event_id"])
        }
    }

    @Test
    fun confirmDuringTheCountdownDropsTheFallAndSendPublishesAtOnce() {
        launchWithFallDetection().use {
            compose.eventuallyOnScreen { detecting() }
            DeviceInputs.fall(160f)
            compose.eventuallyOnScreen { compose.shows("A fall has been detected") }
            compose.onNodeWithText("Confirm").performClick()
            compose.eventuallyOnScreen(5) { !compose.shows("A fall has been detected") }
            // 16 seconds covers the countdown that would have published, and the 15 seconds before
            // the service takes the next fall.
            Thread.sleep(16_000)
            assertTrue(events.isEmpty())
            // The confirmed fall is in neither list.
            assertTrue(stored { getUndelivered().isEmpty() && getDelivered().isEmpty() })

            // 15 s on, the service takes the next fall
            DeviceInputs.fall(160f)
            // Send event publishes without waiting for the countdown.
            compose.open("Send event")
            compose.eventuallyOnScreen(5) { events.size == 1 && !compose.shows("Send event") }
            assertEquals("GENERATE", events[0]["event_type"].asString)
        }
    }

    @Test
    fun theSensitivityLevelGivesAFallItsSeverityAndASmallJoltRaisesNothing() {
        // Each call connects afresh with detection on at the given level. It waits until the
        // sensors have listeners and the UI state holds that level, and only then applies the
        // jolt.
        fun fallAt(level: Int, jolt: Float): MainViewModel {
            val vm = connectApp(settings = {
                Prefs.saveFallenDetection(true)
                Prefs.setFallenDetectionSensitivity(level)
            }) { DeviceInputs.motionSensors() }
            eventually { shadowOf(sensors).listeners.isNotEmpty() && vm.uiState.value.deviceFallenSensitivityLevels == level }
            DeviceInputs.fall(jolt)
            return vm
        }
        for ((level, severity) in listOf(0 to "MINOR", 1 to "MAJOR", 2 to "CRITICAL")) {
            // A 160 jolt raises a fall at every level, with MINOR, MAJOR and CRITICAL for levels
            // 0, 1 and 2.
            assertTrue(fallAt(level, 160f).uiState.value.deviceFallen.generated)
            // single requires exactly one undelivered row in each round.
            assertEquals(severity, stored { getUndelivered() }.single().eventDetection!!.eventSeverity)
        }
        // A 90 jolt raises no fall at level 0 and stores nothing.
        assertFalse(fallAt(0, 90f).uiState.value.deviceFallen.generated)
        assertTrue(stored { getUndelivered() }.isEmpty())
        // the services' 15-second checks pass before the next test raises a fall of its own
        Thread.sleep(15_000)
    }

    @Test
    fun fromTheSettingsDetectionIsSwitchedOnItsLevelSetAndAnSosSentAndCleared() {
        launchWithFallDetection(on = false).use {
            // frames come from the test's clock steps alone
            compose.mainClock.autoAdvance = false
            compose.eventuallyOnScreen { connected() }
            compose.open("Settings", "App settings", "Fall detection")
            // The fall detection page shows Send SOS, and the app settings rows such as Disable
            // client are gone.
            compose.eventuallyOnScreen { compose.shows("Send SOS") && !compose.shows("Disable client") }
            // Detection is still off, so no sensor listener is registered.
            assertFalse(detecting())

            compose.onNode(isToggleable()).performClick()
            compose.eventuallyOnScreen { detecting() && compose.shows("Active") }
            // The sensitivity slider starts at 0 of 0..2 with one step, and is set to 2.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0f, 0f..2f, 1)))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(2f) }
            compose.eventuallyOnScreen {
                compose.shows("Sensitivity High: even light falls are detected") &&
                    runBlocking { Prefs.fallenDetectionSensitivity.first() } == 2
            }

            compose.onNodeWithText("Send SOS").performClick()
            eventually { events.isNotEmpty() }
            val sos = events.single()
            // An SOS is CRITICAL and has no acceleration change in its details, unlike a detected
            // fall.
            assertEquals("CRITICAL", sos["event_severity"].asString)
            assertFalse(sos["details"].asJsonObject.has("acceleration_change"))
            compose.open("Clear SOS")
            compose.eventuallyOnScreen { compose.shows("Send SOS") }
            // Clearing the SOS brings back Send SOS without publishing a second event.
            assertEquals(1, events.size)
        }
    }

    @Test
    fun withoutAGyroscopeFallDetectionIsNotOffered() {
        // The app is installed as set up, and no session is started.
        installApp { Prefs.saveSetupStatus(1) }
        // Only an accelerometer is registered, with no gyroscope.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.open("Settings", "App settings")
            compose.eventuallyOnScreen { compose.shows("Location accuracy") }
            // Without a gyroscope, the app settings list has no Fall detection row.
            assertFalse(compose.shows("Fall detection"))
        }
    }
}
