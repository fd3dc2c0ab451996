/*
 * Samples the device's current Wi-Fi connection on each getData call and turns it into an
 * NdtKpiWireless snapshot. It publishes that snapshot over MQTT and also stores it in a
 * WirelessRepository. Each stored row records the returned MQTT message id, or 0, along with a
 * delivered flag. resendUndelivered is launched at the start of every getData call; it walks the
 * undelivered rows and republishes them one at a time. That pass is skipped while the
 * resendUndelivered flag is set. Building a snapshot reads WifiManager, derives the channel, band
 * label and signal level, and normalizes the BSSID to upper-case, colon-separated hex.
 */
package com.nokia.ndt.kpi_handlers

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import co.yml.charts.common.extensions.isNotNull
import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.NdtKpiWireless
import com.nokia.ndt.database.WirelessEntity
import com.nokia.ndt.database.WirelessRepository
import java.lang.reflect.Method
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class WirelessHandler: KpiHandler() {
    private val WIFI_AP_STATE_ENABLED = 13
    private val AP_MODE = "AP"
    private val CLIENT_MODE = "Client"
    /**
     * IO-dispatched scope shared by the background resend pass and the repository inserts.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    val repository: WirelessRepository

    init {
        repository = WirelessRepository(App.appContext())
    }

    override fun start() {
        super.start()
    }
    override fun stop(){
        super.stop()
    }

    override fun getData(currentTimeMillis: Long) {
        Timber.d("WirelessHandler time %d", currentTimeMillis)
        scope.launch(Dispatchers.IO) {
            this@WirelessHandler.resendUndelivered()
        }

        val wirelessInfo = getWirelessInfo(currentTimeMillis)

        // Snapshots whose supplicant state is not COMPLETED are neither published nor stored.
        if (wirelessInfo.clientLinkStatus!= DISCONNECTED) {
            // An interval of -1 skips publishing and leaves token null, so the row is stored with
            // mId 0 and delivered false.
            val token = if (interval != -1) { mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(wirelessInfo) ?: "") } else { null }
            scope.launch {
                withContext(Dispatchers.IO){
                    repository.insert(WirelessEntity(
                        wirelessInfo = wirelessInfo,
                        timestamp = currentTimeMillis,
                        mId = token?.messageId ?: 0,
                        delivered = (token?.messageId).isNotNull()
                    ))
                }

            }
        }
    }

    /**
     * Returns the display name of the first enumerated interface starting with wlan or wlp, or
     * null when none matches.
     */
    fun getWifiInterfaceName(): String? {
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val networkInterface = interfaces.nextElement()
            if ((networkInterface.getDisplayName().startsWith("wlan") || networkInterface.getDisplayName().startsWith("wlp")))
                return networkInterface.getDisplayName()
        }
        return null
    }

    private fun getWirelessInfo(time: Long): NdtKpiWireless {
        Timber.d("in")
        val wm = App.appContext().getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val wifiInfo = wm?.connectionInfo
            ?: return NdtKpiWireless()

        // This is a band label only: a frequency below 5000 MHz, such as 2437, is reported as
        // wlan0 and anything else as wlan1.
        var ifType = if (wifiInfo.frequency < 5000) "wlan0" else "wlan1"
        // -127 marks an unavailable RSSI reading
        val rssi = if (wifiInfo.rssi != -127) wifiInfo.rssi else null
        val clientWiFiBandOperatingMode = getWifiMode(wm)

        // A BSSID not already in aa:bb:cc:dd:ee:ff form is rebuilt from its hex pairs, and both
        // paths are upper-cased below.
        val bssid = wifiInfo.bssid?.let {
            if (!isValidColonSeparatedFormat(it)) {
                convertToColonSeparatedFormat(it)
            } else {
                it
            }
        }

        val clientWiFiChannelNumber = getWifiChannel(wifiInfo.frequency)
        val clientWiFiChannelBSSID = bssid?.uppercase() ?: ""
        val wifiEnabled = wm!!.isWifiEnabled
        val clientLinkStatus = getWifiState(wifiInfo)
        // The SSID is reported with its quotes stripped, so a quoted "Home" becomes Home.
        val networkName = wifiInfo.ssid.replace("\"", "")
        // Scales RSSI into a level from 0 to 99, and a null RSSI leaves the quality null.
        val signalQuality = rssi?.let { WifiManager.calculateSignalLevel(it, 100) }

        val ndtKpiWireless =  NdtKpiWireless(
            wifiEnabled,
            clientLinkStatus,
            networkName,
            signalQuality,
            rssi,
            clientWiFiBandOperatingMode,
            wifiInfo.frequency,
            clientWiFiChannelNumber,
            clientWiFiChannelBSSID,
            ifType
        )
        ndtKpiWireless.date = time
        return ndtKpiWireless
    }

    private fun getWifiChannel(frequency: Int): Int {
        // Integer channel math, e.g. 2437 MHz gives (25/5)+1 = 6, 5200 MHz gives 40, 5745 MHz
        // gives (485/5)+52 = 149, and 2484 MHz is channel 14; any frequency outside both ranges
        // yields -1.
        return if (frequency == 2484) 14 else if (frequency in 2412..2484) {
            // 2.4GHz band
            ((frequency - 2412) / 5) + 1
        } else if (frequency in 5180..5825) {
            // 5GHz band
            if (frequency <= 5240)
                ((frequency - 5180) / 5) + 36
            else
                ((frequency - 5260) / 5) + 52
        } else {
            -1
        }
    }

    private fun isValidColonSeparatedFormat(bssid: String): Boolean {
        // Check if the BSSID string is in the colon-separated format
        return bssid.matches(Regex("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}"))
    }

    /**
     * Collects every two-hex-digit run in order and puts a colon after each of the first five, so
     * aabbccddeeff becomes AA:BB:CC:DD:EE:FF.
     */
    private fun convertToColonSeparatedFormat(bssid: String): String {
        // Convert BSSID string to colon-separated format
        val colonSeparatedBuilder = StringBuilder()
        Regex("[0-9A-Fa-f]{2}").findAll(bssid).forEachIndexed { index, matchResult ->
            colonSeparatedBuilder.append(matchResult.value)
            if (index < 5) {
                colonSeparatedBuilder.append(":")
            }
        }
        return colonSeparatedBuilder.toString().uppercase()
    }

    /**
     * Only SupplicantState.COMPLETED counts as connected; any other state, including an
     * association still in progress, is reported as DISCONNECTED.
     */
    private fun getWifiState(wifiInfo: WifiInfo): String {
        return if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
            CONNECTED
        } else {
            DISCONNECTED
        }
    }

    /**
     * Reads the access-point state by reflection on getWifiApState. Only WIFI_AP_STATE_ENABLED
     * yields AP. Any lookup, invocation or cast failure is logged and treated as Client.
     */
    private fun getWifiMode(wm: WifiManager): String {
        try {
            val method: Method = wm.javaClass.getMethod("getWifiApState")
            val apstate = method.invoke(wm) as Int
            Timber.d("apstate =$apstate")
            if (apstate == WIFI_AP_STATE_ENABLED) {
                return AP_MODE
            } else {
                return CLIENT_MODE
            }
        } catch (e: Exception) {
            Timber.e(e.message)
            return CLIENT_MODE
        }
    }

    suspend fun resendUndelivered() {
        scope.launch(Dispatchers.IO) {
            // The flag makes an overlapping call return at once, and the exits below clear it
            // again.
            if (resendUndelivered) return@launch
            resendUndelivered = true

            val undelivered = repository.getUndelivered()

            // A null result or an interval of -1 ends the pass without sending anything.
            if (undelivered == null || interval == -1) {
                resendUndelivered = false
                return@launch
            }

            Timber.d("Sending undelivereds: %d", undelivered.size)

            for (x in undelivered) {
                // A missing client, handler or token gives mId 0.
                x.mId = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(x.wirelessInfo) ?: "")?.messageId
                    ?: 0
                // On success the row is updated with its new id and marked delivered. On the first
                // failure the loop stops, leaving the remaining rows untouched for a later pass.
                if (x.mId != 0) {
                    Timber.d("Storing updated token %d", x.mId)
                    x.delivered = true
                    repository.update(x)
                } else {
                    Timber.d("Failed sending undelivered, not storing")
                    break
                }
                // Spaces successive resends apart by resendInterval.
                delay(resendInterval)
            }
            resendUndelivered = false
        }
    }
}
