/*
 * Runs the MQTT session against the test backend, with no KPI reports configured. It covers
 * registration and heartbeats, disconnection, how configuration messages merge into the stored
 * configuration, and what a deactivation does to the screen and the test tables. After each
 * backend message, the configuration in Prefs is read again, blocking, until the app has applied
 * it.
 */
package com.nokia.ndt.mqtt

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.nokia.ndt.App
import com.nokia.ndt.AppTest
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.SERIAL
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.database.LatencySummaryReportEntity
import com.nokia.ndt.database.TestReportRepository
import com.nokia.ndt.device
import com.nokia.ndt.eventually
import com.nokia.ndt.eventuallyOnScreen
import com.nokia.ndt.shows
import com.nokia.ndt.configurationWithoutKpis
import com.nokia.ndt.connectApp
import com.nokia.ndt.connected
import com.nokia.ndt.launchEnrolled
import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MqttSessionTest : AppTest() {
    private val gson = Gson()

    /** The session alone, without KPI reports. */
    override val configuration = configurationWithoutKpis()

    private fun connect(): MainViewModel = connectApp()

    /**
     * Blocks on Prefs and throws if no configuration has been stored yet.
     */
    private fun storedConf(): RegistrationResult = runBlocking { Prefs.getNdtConf()!! }

    /** The device sends heartbeats once it is active and has its configuration. */
    private fun heartbeatSent() = backend.registrations.any { it.get("status")?.takeIf { s -> !s.isJsonNull }?.asString == "ALIVE" }

    @Test
    fun connectRegistersKeepsTheHeartbeatAndDisconnectEndsTheSession() {
        val vm = connect()
        val registration = backend.registrations.first()
        // The registration names the device by SERIAL inside its id object.
        assertEquals(SERIAL, registration.getAsJsonObject("id").get("serial").asString)
        // Eight KPI entries are stored from the backend's answer.
        assertEquals(8, storedConf().kpis.size)
        eventually { heartbeatSent() }

        vm.onEvent(UiEvent.DisConnectButtonClicked)
        // Both the UI state and the service's client must report the session ended.
        eventually { !vm.uiState.value.isConnected && !ForegroundService.mqttClient.isConnected() }
    }

    @Test
    fun configurationIsMergedByKpiType() {
        connect()
        val original = gson.fromJson(configuration, JsonObject::class.java)

        // the same number of KPIs: the message replaces the stored configuration
        val same = original.deepCopy()
        // Only status_period_time_sec changes, to 7. The change is made on a copy, so original
        // stays as the backend sent it.
        same.getAsJsonObject("configuration").addProperty("status_period_time_sec", 7)
        backend.configure(device, same.toString())
        eventually { storedConf().configuration?.statusPeriodTimeSec == 7 }

        // fewer KPIs: only the received types change, the stored configuration block stays
        val fewer = gson.fromJson("""{"kpis":[{"type":"GPS","collection_interval":9,"associated_topic_postfix":"/kpis/GPS","enabled":true}],
            "configuration":{"status_period_time_sec":11}}""", JsonObject::class.java)
        backend.configure(device, fewer.toString())
        // GPS takes interval 9, while the other seven types and the stored status period 7 stay as
        // they were. The 11 in this message is ignored.
        eventually { storedConf().kpis.first { it.type == "GPS" }.collectionInterval == 9 }
        assertEquals(8, storedConf().kpis.size)
        assertEquals(7, storedConf().configuration?.statusPeriodTimeSec)

        // an empty KPI list: the message replaces the stored configuration
        backend.configure(device, """{"kpis":[],"configuration":{"status_period_time_sec":13}}""")
        eventually { storedConf().configuration?.statusPeriodTimeSec == 13 }
        // Unlike the shorter list, an empty list clears every stored KPI and takes the new block
        // with 13.
        assertTrue(storedConf().kpis.isEmpty())
    }

    @Test
    fun deactivationShowsTheConnectionErrorScreenAndClearsTheTestTables() {
        launchEnrolled()
        // a deactivation must come after the activation the backend answers the registration with
        compose.eventuallyOnScreen { connected() && heartbeatSent() }
        val reports = TestReportRepository(App.appContext() as Application)
        runBlocking(Dispatchers.IO) {
            // A latency summary row is stored for the deactivation to clear.
            reports.insertLatencySummary(LatencySummaryReportEntity(report = LatencySummary(id = "t1"), timestamp = 1, mId = 1))
        }

        backend.deactivate(device, "Device disabled by the administrator")
        // The reason sent with the deactivation is shown as the error text.
        compose.eventuallyOnScreen { compose.shows("Device disabled by the administrator") }
        assertTrue(compose.shows("Connect with QR code"))
        // The table is cleared after the screen changes, so it is polled until its first emission
        // is null.
        eventually { runBlocking(Dispatchers.IO) { reports.getLatencySummary().first() } == null }
        assertNull(runBlocking(Dispatchers.IO) { reports.getLatencySummary().first() })
    }
}
