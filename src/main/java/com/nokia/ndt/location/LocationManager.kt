/*
 * Keeps App.lastLocation at the newest device location. startLocationUpdates registers one shared
 * listener with the system location service, and stopLocationUpdates removes it. Each fix becomes
 * an NdtKpiLocation whose date is the fix time in epoch milliseconds.
 */
package com.nokia.ndt.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager as AndroidLocationManager
import android.location.LocationRequest
import com.nokia.ndt.App
import com.nokia.ndt.data.NdtKpiLocation
import timber.log.Timber

/**
 * Location updates for the KPI handlers: keeps App.lastLocation current, at the rate and priority
 * that the accuracy level (0 low, 1 medium, 2 high) gives.
 */
class LocationManager {
    /**
     * Kept so that stopLocationUpdates removes the listener from the same service it was added to.
     */
    private var manager: AndroidLocationManager? = null

    private val listener = LocationListener { location: Location ->
        App.appContext().lastLocation = NdtKpiLocation(
            latitude = location.latitude,
            longitude = location.longitude,
            altitudeMeters = location.altitude,
            speedMetersPerSecond = location.speed,
            bearingDegrees = location.bearing,
            date = location.time
        )
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates(context: Context, accuracyLevel: Int) {
        // Removes any earlier registration first, so repeated starts leave only one active
        // request.
        stopLocationUpdates()
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as AndroidLocationManager
        manager = locationManager
        // Example: level 0 asks for low power every 60 s, level 2 for high accuracy every 1 s, and
        // 1 or any other value for balanced every 10 s.
        val (quality, interval) = when (accuracyLevel) {
            0 -> LocationRequest.QUALITY_LOW_POWER to 60_000L
            2 -> LocationRequest.QUALITY_HIGH_ACCURACY to 1_000L
            else -> LocationRequest.QUALITY_BALANCED_POWER_ACCURACY to 10_000L
        }
        val provider = if (quality == LocationRequest.QUALITY_HIGH_ACCURACY) AndroidLocationManager.GPS_PROVIDER
            else AndroidLocationManager.FUSED_PROVIDER
        // High accuracy uses GPS, and the other levels use the fused provider, or GPS where the
        // device lists no fused provider.
        val source = if (locationManager.allProviders.contains(provider)) provider else AndroidLocationManager.GPS_PROVIDER
        try {
            locationManager.requestLocationUpdates(source, LocationRequest.Builder(interval).setQuality(quality).build(),
                context.mainExecutor, listener)
            // The last known fix, if there is one, fills lastLocation before the first update
            // arrives.
            locationManager.getLastKnownLocation(source)?.let { listener.onLocationChanged(it) }
        } catch (e: Exception) {
            // A failure, such as a missing permission, is only logged, and no updates follow.
            Timber.e("Location updates failed: %s", e.message)
        }
    }

    fun stopLocationUpdates() {
        manager?.removeUpdates(listener)
        manager = null
    }
}
