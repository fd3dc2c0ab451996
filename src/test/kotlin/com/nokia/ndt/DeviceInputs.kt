/*
 * Feeds fixed modem, Wi-Fi, GPS, battery, memory and motion-sensor readings into Robolectric's
 * shadowed system services, so the app under test reads known values and a test can compare what
 * the app reports with these public constants. all() installs the steady readings at once, while
 * networkAvailable() and fall() are events a test fires later, at the moment it chooses. Every
 * setter fetches its service through the app getter at call time. fall() relies on motionSensors()
 * having added the sensors first.
 */
package com.nokia.ndt

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.telephony.TelephonyManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowWifiInfo

/**
 * What a device's modem, Wi-Fi, GPS, battery and motion sensors report, fed through Robolectric's shadows: the
 * host has none of them.
 */
object DeviceInputs {
    const val SUBSCRIPTION = 1
    const val SERVING_PCI = 287
    const val NEIGHBOUR_PCI = 311
    const val RSRP = -95
    const val SNR = 12
    const val SSID = "campus-net"
    const val BSSID = "A0:B1:C2:D3:E4:F5"
    const val WIFI_RSSI = -55
    const val WIFI_FREQUENCY = 5180
    const val LATITUDE = 60.1699
    const val LONGITUDE = 24.9384
    /**
     * Android's battery temperature extra is in tenths of a degree Celsius, so 315 means 31.5 °C.
     */
    const val BATTERY_TENTHS_C = 315
    const val BATTERY_LEVEL = 77
    /**
     * 4 × 2^30 bytes (4 GiB) in total and 1 GiB available, so a quarter of the memory reads as
     * free.
     */
    const val MEMORY_TOTAL = 4L shl 30
    const val MEMORY_AVAILABLE = 1L shl 30

    /**
     * A getter, not a stored value, so each call uses the context of the test that is currently
     * running.
     */
    private val app get() = App.appContext()

    /**
     * The network callback and the fall are left out because they are events, not standing
     * readings.
     */
    fun all() {
        cells(); wifi(); location(); battery(); memory(); motionSensors()
    }

    fun memory() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = MEMORY_TOTAL; availMem = MEMORY_AVAILABLE })
    }

    fun cells() {
        // Both cells share operator, band and channel and differ only in registration, cell id,
        // PCI and RSRP, so the app can tell the serving cell from the neighbour.
        fun lte(registered: Boolean, ci: Int, pci: Int, rsrp: Int) = CellInfoLteBuilder.newBuilder()
            .setRegistered(registered)
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("244").setMnc("91").setCi(ci).setPci(pci)
                .setTac(4100).setEarfcn(6300).setBands(intArrayOf(20)).setBandwidth(10000)
                .setLongOperatorName("Campus Mobile").setShortOperatorName("Campus").build())
            .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10)
                .setRssi(-65).setRssnr(SNR).build())
            .build()
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Default and data subscription both point at SUBSCRIPTION, and the manager for that id is
        // the same tm, so code that asks for a per-subscription manager reads the same cell list.
        ShadowSubscriptionManager.setDefaultSubscriptionId(SUBSCRIPTION)
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(SUBSCRIPTION)
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SUBSCRIPTION, tm)
        // The registered cell is the serving one at RSRP -95; the unregistered neighbour is
        // weaker, at -110.
        shadowOf(tm).setAllCellInfo(listOf(lte(true, 1234567, SERVING_PCI, RSRP), lte(false, 1234568, NEIGHBOUR_PCI, -110)))
    }

    /**
     * A test can pass another supplicant state to report Wi-Fi that is not fully associated.
     */
    fun wifi(state: SupplicantState = SupplicantState.COMPLETED) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            // WifiInfo returns a UTF-8 SSID wrapped in double quotes, so the shadow is given it in
            // that form.
            setSSID("\"$SSID\""); setBSSID(BSSID); setRssi(WIFI_RSSI); setFrequency(WIFI_FREQUENCY)
            setNetworkId(1); setSupplicantState(state)
        }
        val wm = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wm.isWifiEnabled = true
        shadowOf(wm).setConnectionInfo(info)
    }

    fun location() {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Every provider is enabled and given the same fix, so whichever provider the app asks
        // gives LATITUDE and LONGITUDE with a current timestamp.
        for (provider in lm.allProviders) {
            shadowOf(lm).setProviderEnabled(provider, true)
            shadowOf(lm).simulateLocation(Location(provider).apply {
                latitude = LATITUDE; longitude = LONGITUDE; altitude = 15.0; time = System.currentTimeMillis()
            })
        }
    }

    fun battery() {
        // Temperature arrives through the sticky ACTION_BATTERY_CHANGED intent, while level and
        // charging status come from BatteryManager properties, so both ways of reading the battery
        // are fed.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, BATTERY_TENTHS_C))
        val bm = app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, BATTERY_LEVEL)
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
    }

    /** The platform tells the app's network callbacks that the (Wi-Fi) network is there. */
    fun networkAvailable() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Without an active network this returns quietly and no callback is told anything.
        val network = cm.activeNetwork ?: return
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
    }

    /** The accelerometer and gyroscope that fall detection needs. */
    fun motionSensors() {
        listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE).forEach { shadowOf(sensors).addSensor(ShadowSensor.newInstance(it)) }
    }

    /**
     * A fall: the phone lies still, is jolted by [jolt] m/s² beyond gravity while it turns, then lies
     * still again. The app's low-pass filter sees 0.8 of a reading's change, hence the division.
     */
    fun fall(jolt: Float) {
        // getDefaultSensor finds a sensor only after motionSensors() has added it.
        fun send(type: Int, vararg values: Float) = sensors.getDefaultSensor(type).let {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(it, values).build(), it)
        }
        val gravity = SensorManager.GRAVITY_EARTH
        repeat(60) { send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, gravity) }
        // Worked example: jolt 160 gives z = 9.81 + 200 ≈ 209.8; 0.8 of the 200 change is the 160
        // that the filter passes on.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, gravity + jolt / 0.8f)
        send(Sensor.TYPE_GYROSCOPE, 1.5f, 2f, 0f)
        // The 60 still readings on each side make the jolt a single spike between resting
        // readings.
        repeat(60) { send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, gravity) }
    }

    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
}
