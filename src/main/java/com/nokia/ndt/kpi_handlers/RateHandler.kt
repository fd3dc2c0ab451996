/*
 * Samples per-interface traffic counters, turns the growth since the previous sample into rates,
 * publishes each rate over MQTT and stores the batch with its delivery state. getData drives each
 * cycle: it starts a background resend of stored undelivered batches, lists IPv4 interfaces, and
 * passes them to getTrafficStats. getTrafficStats reads the counters and compares them with the
 * snapshots kept in interfaceList, which findInterface creates on demand. Because the snapshots
 * persist between calls, an interface yields a rate only from its second sample onward. The
 * resendUndelivered flag keeps resend passes from overlapping.
 */
package com.nokia.ndt.kpi_handlers

import android.annotation.SuppressLint
import android.content.Context
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager

import co.yml.charts.common.extensions.isNotNull

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.MqttNetworkInterface
import com.nokia.ndt.data.NdtKpiRate
import com.nokia.ndt.database.RateEntity
import com.nokia.ndt.database.RateRepository

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Enumeration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken

import timber.log.Timber

class RateHandler : KpiHandler() {

    /**
     * Database inserts and resend passes run in this scope, off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    val repository =
        RateRepository(App.appContext())

    /**
     * Holds the last counter snapshot per interface name, so each getData call measures only the
     * growth since the previous call.
     */
    var interfaceList = ArrayList<InterfaceTemp>()

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    override fun getData(time: Long) {
        Timber.d("RateHandler time %d", time)
        // The resend runs alongside this cycle's sampling rather than before it.
        scope.launch(Dispatchers.IO) {

            resendUndelivered()
        }
        // Real kernel names are kept here because the TrafficStats lookups in getTrafficStats are
        // made by interface name.
        val ifaces = getNetworkInterfaces(false)

        val stats = getTrafficStats(ifaces, time)
        if (stats.isEmpty()) {
            Timber.d("No interfaces available, not storing rates")
            return
        }
        var token: IMqttDeliveryToken? = null
        // With interval -1 there is no period to give the rates, so nothing is sent or stored.
        if (interval != -1) {
            // Only the last send's token is kept. With three rates where the third send returns
            // null, the stored batch gets mId 0 and delivered false even if the first two were
            // sent.
            for (stat in stats) {
                token = mqttClient?.mqttMessageHandler?.sendMessage(
                    topic, Gson().toJson(stat) ?: ""
                ) // TO-DO - this gson is here only for json formatting, think how to adjust in kpi message

            }
        }
        if (interval != -1) scope.launch {
            withContext(Dispatchers.IO) {
                // The whole batch is stored as one entity, and delivered is true only when the
                // last send produced a message id.
                val rateEntity = RateEntity(
                    rate = stats,
                    mId = token?.messageId ?: 0,
                    timestamp = time,
                    delivered = token?.messageId.isNotNull()
                )
                repository.insert(rateEntity)
            }
        }
    }


    /**
     * Adds one entry per non-loopback IPv4 address, so an interface with two IPv4 addresses
     * appears twice. Each entry also carries an UP or DOWN state.
     */
    fun getNetworkInterfaces(rename: Boolean = true): ArrayList<MqttNetworkInterface> {
        val ifaces = ArrayList<MqttNetworkInterface>()
        val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
        while (en.hasMoreElements()) {
            val intf = en.nextElement()
            val enumIpAddr = intf.inetAddresses
            while (enumIpAddr.hasMoreElements()) {
                val inetAddress = enumIpAddr.nextElement()
                if (!inetAddress.isLoopbackAddress) {
                    if (inetAddress is Inet4Address) {
                        val iname = intf.name
                        val descr: String = if (intf.isUp) {
                            "UP"
                        } else {
                            "DOWN"
                        }
                        ifaces.add(MqttNetworkInterface(iname, descr, inetAddress.hostAddress ?: ""))
                    }
                }
            }
        }
        // Any name containing rmnet is relabelled in list order. For example, rmnet0 and rmnet1
        // become rmnet_data2 and rmnet_data4.
        if (rename) {
            var suffix = 2
            for (i in ifaces) {
                if (i.interface_name.contains("rmnet")) {
                    i.interface_name = "rmnet_data" + suffix
                    suffix += 2
                }
            }
        }
        return ifaces
    }

    /* Maps the active connection to an interface label: Wi-Fi by band, cellular by SIM slot */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getActiveNetwork(): String {
        var ifaceName = "Unknown"
        val wifiManager =
            App.appContext().getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val wifiInfo = wifiManager?.connectionInfo
        // A networkId of -1 means Wi-Fi is not connected, so the default data subscription's SIM
        // slot decides the label.
        if (wifiManager?.connectionInfo?.networkId == -1) {
            /* Cellular network case */
            val subscriptionManager = SubscriptionManager.from(App.appContext())
            val subInfo: SubscriptionInfo? = subscriptionManager.
            getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId())
            // With no active subscription the slot falls back to -1, which gives Unknown.
            when (subInfo?.simSlotIndex ?: -1) {
                0 -> { //TODO how to distinguish known 2 SIMs? Hardcoded assigning sim to interface?
                    ifaceName = "WAN1"
                }
                1 -> {
                    ifaceName = "WAN2"
                }
                else -> {
                    ifaceName = "Unknown" //Otherwise no active network
                }
            }
        } else {
            /* Wifi network case */
            val freq: Int = wifiInfo?.frequency!!
            // Frequency is in MHz. For example, 2437 gives wlan0 and 5180 gives wlan1.
            ifaceName = if (freq >= 5000) {
                "wlan1"
            } else {
                "wlan0"
            }
        }
        return ifaceName
    }

    /**
     * Every rate is labelled with the active network label from getActiveNetwork, not with the
     * interface it was measured on.
     */
    private fun getTrafficStats(ifaceName: ArrayList<MqttNetworkInterface>, time: Long): ArrayList<NdtKpiRate> {
        val stats = ArrayList<NdtKpiRate>()
        val ifaceId = getActiveNetwork()
        for (iface in ifaceName) {
            val iface_temp = findInterface(iface.interface_name)
            // Below Android S the byte counters stay 0. prevRxBytes then never leaves 0, so the
            // check below blocks every rate on those versions.
            val rxBytes: Float =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (TrafficStats.getRxBytes(iface.interface_name)).toFloat()
                } else {
                    0f
                }
            val rxPkts: Float = (TrafficStats.getRxPackets(iface.interface_name)).toFloat()
            val txBytes: Float =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (TrafficStats.getTxBytes(iface.interface_name)).toFloat()
                } else {
                    0f
                }

            val txPkts: Float = (TrafficStats.getTxPackets(iface.interface_name)).toFloat()
            // The first sample only seeds the snapshot. A rate needs an earlier non-zero byte
            // count and growth since then. For example, 1,000,000 then 1,250,000 bytes with
            // interval 10 gives 250000*8/1000/10 = 200 kbps.
            if (iface_temp.prevRxBytes != 0f && rxBytes - iface_temp.prevRxBytes > 0) {
                val ndtKpiRate = NdtKpiRate(
                    InRateKbps = (rxBytes - iface_temp.prevRxBytes) * 8 / 1000 / interval,
                    InRatePkts = (rxPkts - iface_temp.prevRxPkts) / interval,
                    OutRateKbps = (txBytes - iface_temp.prevTxBytes) * 8 / 1000 / interval,
                    OutRatePkts = (txPkts - iface_temp.prevTxPkts) / interval,
                    InterfaceName = ifaceId
                )
                ndtKpiRate.date = time
                stats.add(ndtKpiRate)
            }
            // The snapshot is refreshed whether or not a rate was produced, so a rejected sample
            // still becomes the next baseline.
            for (it in interfaceList) {
                if (it.name == iface.interface_name) {
                    it.prevRxBytes = rxBytes
                    it.prevRxPkts = rxPkts
                    it.prevTxBytes = txBytes
                    it.prevTxPkts = txPkts
                }
            }
        }
        return stats
    }

    /**
     * Returns the stored snapshot for the name, or registers a new one so later cycles find it.
     */
    private fun findInterface(name: String): InterfaceTemp {
        for (it in interfaceList) {
            if (it.name == name) {
                return it
            }
        }
        val i = InterfaceTemp(name)
        interfaceList.add(i)
        return i
    }

    /**
     * Returns at once and does the work in a launched coroutine. The flag makes any call that
     * arrives during a running pass skip its own pass.
     */
    suspend fun resendUndelivered() {
        scope.launch(Dispatchers.IO) {
            if (resendUndelivered) return@launch
            resendUndelivered = true
            val undelivered = repository.getUndelivered()
            // Nothing is resent when interval is -1, matching getData, which also sends nothing
            // then.
            if (undelivered == null || interval == -1) {
                resendUndelivered = false
                return@launch
            }
            Timber.d("Sending undelivereds: %d", undelivered.size)
            for (u in undelivered) {
                u.rate?.let { it ->
                    if (it.isNotEmpty()) {
                        for (r in it) {
                            Timber.d("" + r)
                            val token = mqttClient?.mqttMessageHandler?.sendMessage(
                                topic, Gson().toJson(r) ?: ""
                            )  // TO-DO - this gson is here only for json formatting, think how to adjust in kpi message
                            // After the loop, mId holds the id from the batch's last send only.
                            u.mId = token?.messageId ?: 0
                        }

                        // A failed last send ends the whole pass, leaving this batch and the ones
                        // after it undelivered for the next getData call.
                        if (u.mId == 0) {
                            Timber.d("Failed sending undelivered, not storing")
                            resendUndelivered = false
                            return@launch
                        }
                        Timber.d("Storing updated token %d", u.mId)
                        u.delivered = true
                        repository.update(u)
                    }
                }
                // Waits resendInterval after each stored batch, including empty ones, to pace the
                // resends.
                delay(resendInterval)
            }
            // Clearing the flag lets the next getData call start a new pass.
            resendUndelivered = false
        }
    }

}
