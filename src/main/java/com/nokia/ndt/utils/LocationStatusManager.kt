/*
 * Reports whether any location provider is on. A receiver registered at construction reruns the
 * provider check on every provider-change broadcast and invokes one of two optional callbacks.
 * Callbacks are set after construction, and unregister must be called when done, since the
 * receiver stays registered with the given context until then.
 */
package com.nokia.ndt.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager

class LocationStatusManager(private val context: Context)
{
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationStatusReceiver = LocationStatusReceiver()
    private var onLocationEnabled: (() -> Unit)? = null
    private var onLocationDisabled: (() -> Unit)? = null

    init {
        val filter = IntentFilter("android.location.PROVIDERS_CHANGED")
        context.registerReceiver(locationStatusReceiver, filter)
        // This runs before any setter can be called, so both callbacks are still null and this
        // first check invokes nothing.
        checkLocationStatus()
    }

    fun setOnLocationEnabled(callback: () -> Unit) {
        onLocationEnabled = callback
    }

    fun setOnLocationDisabled(callback: () -> Unit) {
        onLocationDisabled = callback
    }

    fun unregister() {
        context.unregisterReceiver(locationStatusReceiver)
    }

    private fun checkLocationStatus() {
        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Either provider is enough to count as enabled; the disabled callback runs only when both
        // are off.
        if (isGpsEnabled || isNetworkEnabled) {
            onLocationEnabled?.invoke()
        } else {
            onLocationDisabled?.invoke()
        }
    }

    inner class LocationStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkLocationStatus()
        }
    }
}
