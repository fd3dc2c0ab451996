/*
 * Watches for any network with internet capability and reports each gain or loss to an MQTTClient
 * through isWiFiConnected. startMonitoring must run first: it stores the context and client that
 * the callback and isWiFiConnected read, then registers the callback. A loss is reported at once,
 * and a check runs five seconds later that sets wasDisconnected if still offline. A regained
 * network clears that flag unless airplane mode is on. stop unregisters the callback.
 */
package com.nokia.ndt.utils

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.provider.Settings
import com.nokia.ndt.App
import com.nokia.ndt.mqtt.MQTTClient
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ConnectivityHandler {
    private lateinit var context: Context
    /**
     * Volatile because the network callback reads this field on the ConnectivityManager thread,
     * while startMonitoring sets it on the caller's thread.
     */
    @Volatile
    private lateinit var mqttClient: MQTTClient
    /**
     * Seconds, as used with TimeUnit.SECONDS in onLost.
     */
    private val gracePeriod: Long = 5
    private var wasDisconnected: Boolean = false
    /**
     * Uses App.appContext() rather than the stored context, so it can be read before
     * startMonitoring. It gives false when there is no active network.
     */
    val isConnected: Boolean
        get() = (App.appContext().getSystemService(
            ConnectivityManager::class.java
        ) as ConnectivityManager).activeNetworkInfo?.let { it.isConnected } ?:false
    /**
     * Reads the context set by startMonitoring, so reading it earlier throws. A networkId of -1
     * means no WiFi network is joined.
     */
    val isWiFiConnected: Boolean
        get() = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.networkId !=-1

    val isLocationEnabled: Boolean
        get() {
            val locationManager =App.appContext(). getSystemService(LocationManager::class.java) as LocationManager
            // Counts location as enabled when either the GPS or the network provider is on.
            return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        }

    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Timber.d("Network available")
            // Any non-zero setting counts as airplane mode on; a missing setting defaults to 0,
            // which counts as off.
            val isAirplaneMode = Settings.System.getInt(
                context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON,
                0
            ) != 0

                if (wasDisconnected && !isAirplaneMode) {
                    wasDisconnected=false
                }

            // The first argument says a network is up, and the second says whether WiFi is the
            // link.
            mqttClient.isWiFiConnected(true, isWiFiConnected)
            super.onAvailable(network)
        }

        override fun onLost(network: Network) {
            Timber.d("Network lost")
            // Each loss event creates its own single-thread pool.
            val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
            executor.schedule(
                {
                    // Rechecks after the grace period, so a short switch between networks does not
                    // set the flag.
                    if (!isConnected) {
                        wasDisconnected=true
                    }
                }, gracePeriod, TimeUnit.SECONDS
            )
            // The scheduled check still runs; the pool's thread ends after it.
            executor.shutdown()
            // The loss is reported to the client at once, not after the grace period.
            mqttClient.isWiFiConnected(false, isWiFiConnected)
            super.onLost(network)
        }
    }
    fun startMonitoring(c: Context, mqttClient: MQTTClient) {
        this.context=c
        this.mqttClient=mqttClient
        val connectivityManager = c.getSystemService(
            ConnectivityManager::class.java
        ) as ConnectivityManager
        val request: NetworkRequest= NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // The callback stays registered until stop unregisters it.
        connectivityManager.requestNetwork(request, networkCallback)
    }
    fun stop() {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
