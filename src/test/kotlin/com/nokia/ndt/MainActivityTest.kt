/*
 * Robolectric UI tests of MainActivity's routing: first-run consent, refused permissions, the tabs
 * and back handling, the failed-setup route and the location-off dialog. Each test installs and
 * launches the app with its own stored settings through launchApp, then drives and checks the
 * screen by its texts with waitFor. endApp runs after every test, so services, sessions and view
 * models from one test cannot write into the next.
 */
package com.nokia.ndt

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.nokia.ndt.utils.Prefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This class runs in its own sandbox, which installApp's endApp of another class cannot reach,
     * so it cleans up itself.
     */
    @After
    fun end() = endApp()

    /**
     * Polls up to 100 times; each round advances the composition clock 100 ms, drains the main
     * looper and sleeps 20 ms, which allows about 10 s of UI time. With present = false it waits
     * for the text to disappear instead.
     */
    private fun waitFor(text: String, present: Boolean = true) {
        repeat(100) {
            if (compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present) return
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        throw AssertionError("\"$text\" ${if (present) "never shown" else "still shown"}")
    }

    @Test
    fun freshInstallShowsTheFirstUserScreenAndConsentLeadsOn() {
        // Permissions granted and nothing stored: a fresh install, which starts on the consent
        // screen.
        launchApp()
        waitFor("Before we get started")
        compose.onNodeWithText("Accept and continue").performClick()
        waitFor("Run a test")
        compose.onNodeWithText("Next").performClick()
        waitFor("Send diagnostic data")
    }

    @Test
    fun aDeniedOrInterruptedLocationPermissionRequestFinishesTheActivity() {
        // an interrupted request answers with no permissions and no results
        for (denied in listOf(true, false)) launchApp(grant = false).onActivity { activity ->
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val asked = shadowOf(activity).lastRequestedPermission
            if (denied) activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
            else activity.onRequestPermissionsResult(asked.requestCode, arrayOf(), IntArray(0))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun withSetupDoneEachTabOpensItsScreen() {
        // Setup marked done, with the broker URL and device name stored and the other
        // configuration fields empty.
        val scenario = launchApp {
            Prefs.saveSetupStatus(1)
            Prefs.saveConf("tcp://127.0.0.1:1883", "", "", "", "", "", "", "", "", "phone one")
        }
        // The home screen has loaded once this text appears.
        waitFor("Serving - LTE")
        compose.onNodeWithText("Network Diagnostic Tool").assertIsDisplayed()
        compose.onNodeWithText("Device").performClick()
        // The device name saved by saveConf's last argument must appear on the Device tab.
        waitFor("phone one")
        compose.onNodeWithText("Settings").performClick()
        waitFor("About, terms & privacy")
        compose.onNodeWithText("Wi-Fi").performClick()
        // The Wi-Fi tab replaces the whole screen: neither the Settings nor the home screen text
        // is left.
        waitFor("About, terms & privacy", present = false)
        assertTrue(compose.onAllNodesWithText("Serving - LTE").fetchSemanticsNodes().isEmpty())
        // On a main tab, with no title, the system's back closes the app.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
    }

    @Test
    fun excludedTitlesHideTheBottomBarAndBackThenDoesNotCloseTheApp() {
        // Only the setup status is stored here; no server configuration is needed to reach the
        // settings screens.
        val scenario = launchApp { Prefs.saveSetupStatus(1) }
        waitFor("Settings")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("App settings").performClick()
        compose.onNodeWithText("Location accuracy").performClick()
        waitFor("Medium accuracy balances battery and precision.")
        // The Wi-Fi tab label disappears because this screen's title hides the bottom bar.
        waitFor("Wi-Fi", present = false)
        scenario.onActivity { it.onBackPressed(); assertFalse(it.isFinishing) }
    }

    @Test
    fun splashLeadsToTheConnectionErrorScreenWhenSetupFailed() {
        // A stored setup status of 0 routes the splash to the screen that offers a QR enrolment.
        launchApp { Prefs.saveSetupStatus(0) }
        waitFor("Connect with QR code")
    }

    @Test
    fun locationOffShowsTheLocationDialog() {
        val locationManager = ApplicationProvider.getApplicationContext<App>()
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both providers are switched off before launch, so the app finds location disabled as it
        // starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        launchApp()
        waitFor("Location disabled")
    }
}
