/*
 * Gathers device KPIs (battery temperature, level and charging state, uptime, and seconds since
 * the MQTT connection was made), measures latency by pinging the host set through setHost, and
 * publishes each sample as JSON over MQTT. getData and getAdditionalData both build an
 * NdtKpiDevice and pass it to ping. ping reaches sendResult whether the ping succeeds or fails.
 * sendResult stores every sample in the local repository together with the message id of its send
 * token. resendUndelivered later republishes stored records still marked undelivered, and the
 * shared resendUndelivered flag keeps two passes from running at once.
 */
package com.nokia.ndt.kpi_handlers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.SystemClock
import android.telephony.SubscriptionManager
import co.yml.charts.common.extensions.isNotNull
import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.NdtKpiDevice
import com.nokia.ndt.database.DeviceEntity
import com.nokia.ndt.database.DeviceRepository
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import timber.log.Timber

class DeviceHandler : KpiHandler() {

    private val scope = CoroutineScope(Dispatchers.IO)

    private val repository = DeviceRepository(App.appContext())

    private var host = ""
    /**
     * Seconds passed to ping's -W option for regular samples; getAdditionalData uses the
     * one-second value below instead.
     */
    private val ping_timeout = 3
    private val ping_additional_timeout = 1

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    /**
     * KpiHandler interface. Actual data getter
     */
    override fun getData(time: Long) {
        Timber.d("DeviceHandler time %d", time)

        // Retrying earlier samples runs on the IO scope, so it never delays collecting the current
        // one.
        scope.launch(Dispatchers.IO) {
            resendUndelivered()
        }

        // Registering a null receiver only returns the current sticky battery intent and registers
        // nothing; when it is null, no sample is built or sent.
        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                App.appContext().registerReceiver(null, ifilter)
            }

        batteryStatus?.let { intent ->
            val temperature: Int = (intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0)
            val bm = App.appContext().getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val batLevel: Int = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

            val batStatus: Int = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
            val isCharging: Boolean =
                batStatus == BatteryManager.BATTERY_STATUS_CHARGING || batStatus == BatteryManager.BATTERY_STATUS_FULL
            var timestamp = 0L
            mqttClient?.let {
                val connectedSince = it.connectedSince
                // Without a client or a connection time the value stays 0. For example, now minus
                // connectedSince of 500,000 ms gives 500 seconds.
                if (connectedSince > 0f) {
                    val currentTimeMillis = System.currentTimeMillis()
                    timestamp = (currentTimeMillis - connectedSince).toLong() / 1000
                }
            }
            val devInfo = NdtKpiDevice(
                DeviceTemperature = temperature / 10f,
                Uptime = SystemClock.uptimeMillis() / 1000,
                BatteryLevel = batLevel,
                isCharging = isCharging,
                ConnectedTime = timestamp
            )
            devInfo.date = time

            ping(devInfo, ping_timeout)
        }
    }

    /**
     * This path collects the same fields as getData with a shorter ping timeout, but does not
     * retry undelivered records.
     */
    override fun getAdditionalData(time: Long) {
        Timber.d("DeviceHandler additional time %d", time)
        var timestamp = 0L

        mqttClient?.let {
            val connectedSince = it.connectedSince
            if (connectedSince > 0f) {
                val currentTimeMillis = System.currentTimeMillis()
                timestamp = (currentTimeMillis - connectedSince).toLong() / 1000
            }
        }

        val bm = App.appContext().getSystemService(Context.BATTERY_SERVICE) as BatteryManager

        val batStatus: Int = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
        val batLevel: Int = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val isCharging: Boolean =
            batStatus == BatteryManager.BATTERY_STATUS_CHARGING || batStatus == BatteryManager.BATTERY_STATUS_FULL

        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                App.appContext().registerReceiver(null, ifilter)
            }

        batteryStatus?.let { intent ->
            val temperature: Int = (intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0)

            val devInfo = NdtKpiDevice(
                DeviceTemperature = temperature / 10f,
                Uptime = SystemClock.uptimeMillis() / 1000,
                BatteryLevel = batLevel,
                isCharging = isCharging,
                ConnectedTime = timestamp
            )
            devInfo.date = time

            ping(devInfo, ping_additional_timeout)
        }
    }

    private fun sendResult(devInfo: NdtKpiDevice) {
        var token: IMqttDeliveryToken? = null

        // When interval is -1 nothing is published, so the token stays null and the record is
        // stored with mId 0 and delivered false.
        if (interval != -1) {
            Timber.d("in send")
            token = mqttClient?.mqttMessageHandler?.sendMessage(
                topic,
                Gson().toJson(devInfo) ?: ""
            )
        }

        // The insert happens on the IO scope after this method has returned. delivered only means
        // a token came back, not that the broker acknowledged the message.
        scope.launch {
            withContext(Dispatchers.IO) {
                val entity = DeviceEntity(
                    device = devInfo,
                    timestamp = devInfo.date,
                    mId = token?.messageId ?: 0,
                    delivered = token?.messageId.isNotNull()
                )
                repository.insert(entity)
            }
        }
    }

    fun getActiveNetwork(): String {
        val wifiManager =
            App.appContext().getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val info = wifiManager?.connectionInfo

        // A networkId of -1 means Wi-Fi has no current network, so the interface is named from the
        // default data SIM slot instead: slot 0 gives WAN1, slot 1 gives WAN2, and anything else,
        // including no subscription, gives Unknown.
        if (wifiManager?.connectionInfo?.networkId == -1) {
            val subscriptionManager =
                SubscriptionManager.from(App.appContext())

            val info =
                subscriptionManager.getActiveSubscriptionInfo(
                    SubscriptionManager.getDefaultDataSubscriptionId()
                )

            val i = info?.simSlotIndex ?: -1
            return when {
                i == 0 -> {
                    "WAN1"
                }
                i == 1 -> {
                    "WAN2"
                }
                else -> {
                    "Unknown"
                }
            }
        }

        // Frequency is in MHz: 5180 maps to wlan1 and 2437 to wlan0.
        return if ((info?.frequency ?: 0) >= 5000) {
            "wlan1"
        } else {
            "wlan0"
        }
    }

    private fun ping(devInfo: NdtKpiDevice, mTimeout: Int) {
        try {
            // Resolving the name first makes a DNS failure throw here, so the sample is still sent
            // below without latency.
            val inetAddress = InetAddress.getByName(host)
            Timber.d("Resolved IP Address: " + inetAddress.hostAddress)

            Timber.d("ping $host")
            // Sends a single echo request, so at most one reply line carries a time= value.
            val ping = "ping -c 1 -W $mTimeout $host"
            var latency: String? = null

            val process = Runtime.getRuntime().exec(ping)
            val bufferedReader =
                BufferedReader(InputStreamReader(process.inputStream))
            var line: String?
            while (
                bufferedReader.readLine().also { line = it } != null
            ) {
                Timber.d(line)
                if (line?.contains("time=") == true) {
                    // From a line such as "64 bytes ... time=12.3 ms" the group captures "12.3",
                    // which is later parsed as a Double.
                    val pattern = Pattern.compile("time=([0-9]+(\\.[0-9]+)?)")
                    val matcher = pattern.matcher(line)
                    if (matcher.find()) {
                        latency = matcher.group(1)
                    }
                }
            }
            // exitValue throws unless the process has exited, so the wait must come first.
            process.waitFor()
            // Closes the process's streams; it has already ended.
            process.destroy()
            // Both a zero exit code and a parsed time are required. Otherwise ndt_latency is left
            // as built and only the interface is filled in.
            if (process.exitValue() == 0 && latency != null) {
                Timber.d("Ping successful")
                devInfo.ndt_latency = latency.toDouble()
                devInfo.latency_interface = getActiveNetwork()
                sendResult(devInfo)
                return
            } else {
                Timber.e("Ping failed")
            }
        } catch (e: Exception) {
            Timber.e("Error: ${e.message}")
        }
        devInfo.latency_interface = getActiveNetwork()
        sendResult(devInfo)
    }

    /**
     * The caller does not suspend until the resend finishes: the work is launched and the call
     * returns at once.
     */
    suspend fun resendUndelivered() {
        scope.launch(Dispatchers.IO) {
            // A pass already in progress makes this call a no-op, so records are not published
            // twice.
            if (resendUndelivered) {
                return@launch
            }

            resendUndelivered = true

            val undeliveredList = repository.getUndelivered()
            // A null list or a disabled interval ends the pass and clears the flag so a later call
            // can try again.
            if (undeliveredList == null || interval == -1) {
                resendUndelivered = false
                return@launch
            }

            Timber.d("Sending undelivereds: %d", undeliveredList.size)
            for (undelivered in undeliveredList) {
                val token: IMqttDeliveryToken? =
                    mqttClient?.mqttMessageHandler?.sendMessage(
                        topic,
                        Gson().toJson(undelivered.device) ?: ""
                    )

                undelivered.mId = token?.messageId ?: 0
                // An id of 0 means the send produced no token. The pass stops there, and this
                // record and the ones after it stay undelivered for the next call.
                if (undelivered.mId == 0) {
                    Timber.d("Failed sending undelivered, not storing")
                    resendUndelivered = false
                    return@launch
                }
                Timber.d("Storing updated token %d", undelivered.mId)
                undelivered.delivered = true
                repository.update(undelivered)

                // Spaces out republished messages by resendInterval so that a backlog is not sent
                // in one burst.
                delay(resendInterval)
            }
            resendUndelivered = false
        }
    }

    fun setHost(serverUrl: String) {
        val domain: List<String> = serverUrl.split(":")

        if (domain.size >= 3) {
            val mPort: String = domain[1]
            val cleanHost: String = mPort.removePrefix("//")
            val parts: List<String> = cleanHost.split(":")
            host = parts.firstOrNull() ?: ""
        }
    }
}
