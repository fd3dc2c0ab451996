/*
 * Runs KPI collection end to end against the test backend. The app connects with fed device
 * inputs. Every message it publishes on its KPI topics is recorded under the topic's last level.
 * The published values are checked against the inputs and against the copy each handler stores.
 * The stub configuration has its collection intervals lowered from 5 to 1, so reports come
 * quickly. Further tests cover unusable readings being dropped, undelivered rows being resent, and
 * the cellular and Wi-Fi tabs showing the reported values.
 */
package com.nokia.ndt.kpi_handlers

import android.app.Application
import android.net.wifi.SupplicantState
import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.nokia.ndt.App
import com.nokia.ndt.AppTest
import com.nokia.ndt.DeviceInputs
import com.nokia.ndt.HostTrafficStats
import com.nokia.ndt.MainActivity
import com.nokia.ndt.data.NdtKpiMemInfo
import com.nokia.ndt.database.CellInfoRepository
import com.nokia.ndt.database.ClientTrafficRepository
import com.nokia.ndt.database.DeviceRepository
import com.nokia.ndt.database.LocationRepository
import com.nokia.ndt.database.MemInfoEntity
import com.nokia.ndt.database.MemInfoRepository
import com.nokia.ndt.database.RateRepository
import com.nokia.ndt.database.StatRepository
import com.nokia.ndt.database.WirelessRepository
import com.nokia.ndt.device
import com.nokia.ndt.eventually
import com.nokia.ndt.eventuallyOnScreen
import com.nokia.ndt.shows
import com.nokia.ndt.connectApp
import com.nokia.ndt.installApp
import com.nokia.ndt.storeServer
import com.nokia.ndt.utils.Prefs
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class KpiCollectionTest : AppTest() {
    /** Every message on the device's KPI topics, by the KPI type the topic ends in. */
    private val published = ConcurrentHashMap<String, MutableList<JsonElement>>()
    private val app get() = App.appContext() as Application

    /**
     * Only the exact text "collection_interval": 5 is replaced. An entry with other spacing or
     * another value keeps its interval.
     */
    override val configuration = File("stubs/backend/configuration.json").readText()
        .replace("\"collection_interval\": 5", "\"collection_interval\": 1")

    @Before
    fun listenToKpis() {
        // The trailing # takes every KPI subtopic, and the key is the last topic level, e.g.
        // CELLULAR from .../kpis/CELLULAR. The concurrent map and synchronized lists let the
        // listener add messages while the test reads them.
        listen("nix/raw_data/$device/kpis/#") { topic, message ->
            published.getOrPut(topic.substringAfterLast('/')) { java.util.Collections.synchronizedList(ArrayList()) }
                .add(JsonParser.parseString(String(message.payload)))
        }
    }


    /**
     * A report is either one object or an array, such as CELLULAR with one entry per cell. For an
     * array the first entry is taken. It throws if the type was never published.
     */
    private fun last(type: String) = published[type]!!.last().let { if (it.isJsonArray) it.asJsonArray[0] else it }.asJsonObject

    /**
     * Blocks on the IO dispatcher until the flow emits, and returns that first value.
     */
    private fun <T> latest(flow: Flow<T>): T = runBlocking(Dispatchers.IO) { flow.first() }

    @Test
    fun everyKpiTypePublishesAndStoresWhatItsSourceReports() {
        connectApp(inputs = DeviceInputs::all)
        val types = listOf("CELLULAR", "GPS", "DEVICE", "MEMINFO", "RATE", "STAT", "WIRELESS", "CLIENT_TRAFFIC")
        // the client-traffic report that starts with its handler covers no traffic yet
        eventually(30) {
            // Each poll adds more host traffic, so a later client-traffic report has traffic to
            // measure.
            HostTrafficStats.transfer(125_000)
            published.keys.containsAll(types) && last("CLIENT_TRAFFIC")["OutClientTrafficRateKbps"].asDouble > 0
        }

        // The CELLULAR array lists the serving cell first, then the neighbour.
        val cells = published["CELLULAR"]!!.last().asJsonArray
        assertEquals(listOf(DeviceInputs.SERVING_PCI, DeviceInputs.NEIGHBOUR_PCI), cells.map { it.asJsonObject["pci"].asInt })
        assertEquals(DeviceInputs.RSRP, last("CELLULAR")["rsrp"].asInt)
        assertTrue(last("CELLULAR")["isRegistered"].asBoolean)
        // an LTE cell id is the eNodeB id (tower) and an 8-bit sector
        assertEquals(1234567 ushr 8, last("CELLULAR")["cid_tower"].asInt)
        // With 1234567, the tower is 1234567 ushr 8 = 4822 and the sector is 1234567 and 0xFF =
        // 135.
        assertEquals(1234567 and 0xFF, last("CELLULAR")["cid_sector"].asInt)
        assertEquals(DeviceInputs.SNR.toDouble(), last("CELLULAR")["snr"].asDouble, 1e-9)
        assertEquals(DeviceInputs.LATITUDE, last("GPS")["Latitude_degrees"].asDouble, 1e-9)
        // The battery input is in tenths of a degree, so the report holds it divided by 10.
        assertEquals(DeviceInputs.BATTERY_TENTHS_C / 10.0, last("DEVICE")["DeviceTemperature"].asDouble, 1e-6)
        assertEquals(DeviceInputs.BATTERY_LEVEL, last("DEVICE")["BatteryLevel"].asInt)
        assertEquals(DeviceInputs.MEMORY_TOTAL, last("MEMINFO")["MemTotal"].asLong)
        // The reported MemFree is the available-memory input.
        assertEquals(DeviceInputs.MEMORY_AVAILABLE, last("MEMINFO")["MemFree"].asLong)
        assertTrue(last("RATE")["InRateKbps"].asDouble > 0)
        assertEquals("wlan1", last("RATE")["network_interface"].asString)
        assertTrue(last("STAT")["CpuUsage"].asInt in 0..100)
        assertEquals(DeviceInputs.SSID, last("WIRELESS")["SSID"].asString)
        assertEquals(DeviceInputs.BSSID, last("WIRELESS")["BSSID"].asString)
        assertEquals(36, last("WIRELESS")["Channel"].asInt)

        // each handler keeps a copy of what it sent
        eventually {
            // The stored copies may lag the published messages, so all repositories are read again
            // on each poll until every one holds its value. For client traffic, only the delivered
            // flag is checked.
            latest(CellInfoRepository(app).getLatestSlot1CellInfo())?.cellInfos?.size == 2 &&
                latest(LocationRepository(app).getCurrentLocation())?.location?.latitude == DeviceInputs.LATITUDE &&
                latest(DeviceRepository(app).get())?.device?.BatteryLevel == DeviceInputs.BATTERY_LEVEL &&
                latest(MemInfoRepository(app).get())?.memInfo?.MemTotal == DeviceInputs.MEMORY_TOTAL &&
                latest(RateRepository(app).get())?.rate?.isNotEmpty() == true &&
                latest(StatRepository(app).get())?.stat != null &&
                latest(WirelessRepository(app).get())?.wirelessInfo?.ssid == DeviceInputs.SSID &&
                latest(ClientTrafficRepository(app).get())?.delivered == true
        }
    }

    @Test
    fun aWifiReadingWithoutLinkAndALocationWithoutFixAreNeitherSentNorStored() {
        connectApp {
            // Only cells, battery and memory are fed as they are. No location is given, and Wi-Fi
            // is fed in a disconnected state.
            DeviceInputs.cells(); DeviceInputs.battery(); DeviceInputs.memory()
            DeviceInputs.wifi(SupplicantState.DISCONNECTED)
        }
        // Three DEVICE reports mean several collection rounds have passed, long enough for
        // WIRELESS and GPS to appear if they were sent.
        eventually(30) { (published["DEVICE"]?.size ?: 0) >= 3 }
        assertFalse(published.containsKey("WIRELESS") || published.containsKey("GPS"))
        // Nothing was stored for the dropped readings either, so each flow's first value is null.
        assertNull(latest(WirelessRepository(app).get()))
        assertNull(latest(LocationRepository(app).getCurrentLocation()))
    }

    @Test
    fun aRowThatWasNotDeliveredIsResentAndMarkedDelivered() {
        val repository = MemInfoRepository(App.appContext() as Application)
        connectApp {
            DeviceInputs.all()
            // The row with mId 0 is inserted in connectApp's setup block, so it waits undelivered
            // for the session.
            runBlocking(Dispatchers.IO) {
                // recent: each insert drops rows older than 30 minutes
                repository.insert(MemInfoEntity(memInfo = NdtKpiMemInfo(MemTotal = 1234, MemFree = 56),
                    timestamp = System.currentTimeMillis(), mId = 0))
            }
        }
        // MemTotal 1234 picks out the stored row among the live MEMINFO reports.
        eventually(30) { published["MEMINFO"]?.any { it.asJsonObject["MemTotal"].asLong == 1234L } == true }
        // Once resent, the row is marked delivered, leaving no undelivered rows.
        eventually { runBlocking(Dispatchers.IO) { repository.getUndelivered() }.isEmpty() }
    }

    @Test
    fun cellularAndWifiTabsShowTheReportedValues() {
        // The app is installed as set up, with a stored server and the client disabled.
        installApp {
            storeServer()
            Prefs.saveSetupStatus(1)
            Prefs.saveDisableClientStatus(true)
        }
        DeviceInputs.all()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The tab shows the full cell id, 1234567, not its tower and sector parts.
            compose.eventuallyOnScreen { compose.shows("Serving - LTE") && compose.shows("CI 1234567") }
            assertTrue(compose.shows("Neighbor - LTE"))

            // The network is made available before the Wi-Fi tab is opened.
            DeviceInputs.networkAvailable()
            compose.onNodeWithText("Wi-Fi").performClick()
            // Idling the main looper runs tasks posted to it, which Robolectric's paused looper
            // holds back between checks.
            compose.eventuallyOnScreen { shadowOf(Looper.getMainLooper()).idle(); compose.shows(DeviceInputs.SSID) }
            assertTrue(compose.shows(DeviceInputs.BSSID))
        }
    }
}
