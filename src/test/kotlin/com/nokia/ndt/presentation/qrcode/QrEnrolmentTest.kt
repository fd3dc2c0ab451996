/*
 * Runs QR enrolment end to end. A QR image made by QrCodes is written to a file, and the camera is
 * pointed at that file through the ndt.camera.image system property. The app is then launched not
 * yet set up, and the QR button is pressed. A fresh token must store the token's server and
 * connect. An expired token or text that is not a token must store nothing and show the expired
 * dialog.
 */
package com.nokia.ndt.presentation.qrcode

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.nokia.ndt.AppTest
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.MainActivity
import com.nokia.ndt.eventuallyOnScreen
import com.nokia.ndt.shows
import com.nokia.ndt.installApp
import com.nokia.ndt.utils.Prefs
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Enrolment by QR code, with the camera stand-in showing a QR image made as a server makes it. */
class QrEnrolmentTest : AppTest() {
    private val image = File("target/qr-test.png")

    @Before
    fun showCamera() {
        // This is set before any launch, so the camera reads this path.
        System.setProperty("ndt.camera.image", image.absolutePath)
    }

    @After
    fun removeImage() {
        // Each test writes its own image, so the file is removed afterwards.
        image.delete()
    }

    private fun scan(qr: String) {
        QrCodes.showToCamera(qr, image)
        // Setup status 0 brings up the screen with the QR connect button.
        installApp { Prefs.saveSetupStatus(0) }
        ActivityScenario.launch(MainActivity::class.java)
        compose.eventuallyOnScreen { compose.shows("Connect with QR code") }
        compose.onNodeWithText("Connect with QR code").performClick()
    }

    /** What the settings hold before any enrolment. */
    private val notEnrolled = "ssl://broker.example:8883"

    /**
     * Blocks for the first emitted server configuration and returns its URL.
     */
    private fun storedServer() = runBlocking { Prefs.serverConfiguration.first() }.serverUrl

    @Test
    fun aFreshTokenEnrolsTheDeviceWhichConnectsAndShowsTheTabs() {
        scan(QrCodes.token(System.currentTimeMillis()))
        // the service makes its client once it runs
        compose.eventuallyOnScreen { ForegroundService.running && runCatching { ForegroundService.mqttClient.isConnected() }.getOrDefault(false) }
        compose.eventuallyOnScreen { compose.shows("Cellular") && compose.shows("Wi-Fi") }
        // The stored server is the one in the token's payload.
        assertEquals("tcp://127.0.0.1:1883", storedServer())
    }

    @Test
    fun anExpiredTokenShowsTheExpiredDialogAndSavesNothing() {
        // A token issued 120_000 ms, two minutes, ago counts as expired.
        scan(QrCodes.token(System.currentTimeMillis() - 120_000))
        compose.eventuallyOnScreen { compose.shows("QR code has expired. Please try again...") }
        assertEquals(notEnrolled, storedServer())
    }

    @Test
    fun aCodeThatIsNotATokenSavesNothingAndIsReadOnceInTwoSeconds() {
        scan("hello")
        // Text that is not a token gets the same expired dialog.
        compose.eventuallyOnScreen { compose.shows("QR code has expired. Please try again...") }
        assertEquals(notEnrolled, storedServer())
        // the camera shows it twice a second for three seconds; each reading is refused with a toast
        val end = System.currentTimeMillis() + 3_000
        compose.eventuallyOnScreen { System.currentTimeMillis() > end }
        // Six showings in three seconds may give at most two toasts, so one code is read at most
        // once in two seconds.
        assertTrue(ShadowToast.shownToastCount() <= 2)
    }
}
