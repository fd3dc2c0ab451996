/*
 * Checks under Robolectric that Prefs gives back what it saves through its flows: a server
 * configuration, a device activation status, and the location accuracy level set through
 * setLocationAccuracyLevel.
 */
package com.nokia.ndt.utils

import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.data.DeviceActivationDetails
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    @Test
    fun savedConfigurationComesBackThroughItsFlows() = runBlocking {
        // The arguments are positional; the assertions read the first, third and last back as
        // serverUrl, password and friendlyName.
        Prefs.saveConf("tcp://127.0.0.1:1883", "user", "secret", "1700000000", "campus", "slice",
            "5G", "token", "http://127.0.0.1:8443", "phone")
        val conf = Prefs.serverConfiguration.first()
        assertEquals("tcp://127.0.0.1:1883", conf.serverUrl)
        assertEquals("secret", conf.password)
        assertEquals("phone", conf.friendlyName)
        // serverConfiguration and getServerConfiguration() must give equal values.
        assertEquals(conf, Prefs.getServerConfiguration().first())

        Prefs.saveDeviceStatus(DeviceActivation(DeviceActivationDetails(message = "waiting"), status = false, inProgress = true))
        assertEquals(DeviceActivation(DeviceActivationDetails(message = "waiting"), false, true), Prefs.getDeviceStatus().first())

        setLocationAccuracyLevel(2)
        assertEquals(2, Prefs.locationAccuracyLevel.first())
    }
}
