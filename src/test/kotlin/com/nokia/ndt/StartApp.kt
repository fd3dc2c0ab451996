package com.nokia.ndt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import backend.Backend
import com.nokia.ndt.utils.Prefs
import java.io.File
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
 * run, and the stored configuration points the app at them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp", shadows = [HostTrafficStats::class])
class StartApp {
    @Test
    fun start() {
        val enrolled = System.getProperty("ndt.start.enrolled") == "true"
        val backend = if (enrolled) {
            Broker.start()
            Backend().start()
        } else null
        installApp {
            if (enrolled) {
                Prefs.saveConf("tcp://127.0.0.1:1883", "device", "secret", "", "campus", "slice", "5G",
                    "token", "http://127.0.0.1:8443", "phone one")
                Prefs.saveSetupStatus(1)
                Prefs.saveDisableClientStatus(true)
            }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val seconds = (System.getProperty("ndt.start.seconds") ?: "5").toLong()
        repeat((seconds * 10).toInt()) {
            runServices()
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
