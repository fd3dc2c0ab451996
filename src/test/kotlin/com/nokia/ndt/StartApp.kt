package com.nokia.ndt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import backend.Backend
import com.nokia.ndt.presentation.qrcode.QrCodes
import com.nokia.ndt.utils.Prefs
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a device would: the real App and MainActivity, the runtime permissions granted
 * as a user grants them, the main looper and the services it starts run for a while; then saves
 * what the screen shows to target/screen.png. Run it with the command in the README. With
 * -Dndt.start.enrolled=true the device starts enrolled: the local broker and the backend stand-in
 * run, the stored configuration points the app at them, and the radios, GPS and battery report
 * [DeviceInputs]; -Dndt.start.tab=Wi-Fi (or Device, Settings) then opens that tab, and
 * -Dndt.start.speedtest=true presses the play button; -Dndt.start.fall=true switches fall detection on
 * and lets the phone fall; -Dndt.start.press=A,B presses the texts A, then B, a second apart, from the
 * second second on ("back" presses back). With -Dndt.start.qr=true the device is not
 * enrolled: the camera shows a fresh enrolment QR code for the local broker (or the image that
 * -Dndt.camera.image names) and the user presses "Connect with QR code".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val fall = System.getProperty("ndt.start.fall") == "true"
        val enrolled = fall || System.getProperty("ndt.start.enrolled") == "true"
        val qr = System.getProperty("ndt.start.qr") == "true"
        if (qr && System.getProperty("ndt.camera.image") == null) {
            val image = File("target/enrolment-qr.png")
            QrCodes.showToCamera(QrCodes.token(System.currentTimeMillis()), image)
            System.setProperty("ndt.camera.image", image.absolutePath)
        }
        val backend = if (enrolled || qr) {
            Broker.start()
            Backend().start()
        } else null
        installApp {
            if (enrolled) {
                storeServer()
                Prefs.saveSetupStatus(1)
                Prefs.saveDisableClientStatus(true)
                Prefs.saveFallenDetection(fall)
            }
            if (qr) Prefs.saveSetupStatus(0)
        }
        if (enrolled) DeviceInputs.all()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val seconds = (System.getProperty("ndt.start.seconds") ?: "5").toLong()
        val presses = System.getProperty("ndt.start.press")?.split(",").orEmpty()
        repeat((seconds * 10).toInt()) { step ->
            runServices()
            if (enrolled) HostTrafficStats.transfer(50_000)
            if (fall && step == 30) DeviceInputs.fall(160f)
            if (step >= 20 && step % 10 == 0) presses.getOrNull(step / 10 - 2)?.let {
                if (it == "back") activity.onBackPressedDispatcher.onBackPressed() else compose.onNodeWithText(it).performClick()
            }
            if (qr && step == 10) compose.onNodeWithText("Connect with QR code").performClick()
            if (enrolled && step == 10) {
                DeviceInputs.networkAvailable()
                System.getProperty("ndt.start.tab")?.let { compose.onNodeWithText(it).performClick() }
                if (System.getProperty("ndt.start.speedtest") == "true") {
                    compose.onAllNodes(hasClickAction() and hasContentDescription(""))[0].performClick()
                }
            }
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${out.absolutePath}")
        if (ForegroundService.running) ForegroundService.stopService(activity)
        runServices()
        backend?.stop()
    }
}
