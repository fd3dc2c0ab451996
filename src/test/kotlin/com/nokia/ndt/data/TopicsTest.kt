/*
 * Checks that the MQTT topics name the device by its model and Android ID, and that stop topics
 * and result-topic templates give back the parts they were built from.
 */
package com.nokia.ndt.data

import android.os.Build
import android.provider.Settings
import com.nokia.ndt.App
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopicsTest {

    @Before
    fun setSerial() {
        // The expected topics embed this ID as the serial, after the model, so it must be set
        // before any topic is checked.
        Settings.Secure.putString(App.appContext().contentResolver, Settings.Secure.ANDROID_ID, "serial42")
    }

    @Test
    fun topicsNameThisDeviceAndTheStopTopicYieldsItsTest() {
        val device = "${Build.MODEL}/serial42"
        assertEquals("nix/device/registration/$device", Topics.registration)
        assertEquals("nix/tests/$device/start", Topics.testsStart)
        assertEquals("ping", Topics.stopSpecificTest(Topics.getStopTopic("ping")))
        // Stopping all tests carries no test name, so the name decoded from it is empty.
        assertEquals("", Topics.stopSpecificTest(Topics.allTestsStop))
        // The postfix is appended to the prefix. $ROUTER_MODEL/$ROUTER_SERIAL become the model and
        // serial, and $PROTOCOL becomes UDP.
        assertEquals("nix/raw_data/$device/kpis/UDP", Topics.parseTestResultTopic("/kpis/\$PROTOCOL", "nix/raw_data/\$ROUTER_MODEL/\$ROUTER_SERIAL", "UDP"))
    }
}
