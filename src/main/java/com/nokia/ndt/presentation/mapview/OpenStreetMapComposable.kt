/*
 * Shows an osmdroid map centred on the given coordinates, with one marker per location history
 * entry. The AndroidView factory builds the MapView and stores it in mapView. The LaunchedEffect
 * reads that state to recentre the map and redraw the markers, and it does nothing on a run where
 * the view is not yet stored. DisposableEffect detaches the same view when the composable leaves
 * composition.
 */
package com.nokia.ndt.presentation.mapview

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import androidx.core.content.res.ResourcesCompat

import com.nokia.ndt.App
import com.nokia.ndt.R
import com.nokia.ndt.database.LocationEntity
import com.nokia.ndt.utils.Helper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@Composable
fun OpenStreetMapComposable(
    locationHistory: List<LocationEntity>?,
    latitude: Double,
    longitude: Double,
    date: Long,
    isMapLoading: MutableState<Boolean>
) {
    val context = LocalContext.current
    val packageManager = context.packageManager
    val packageName = context.packageName
    val appName = getAppName(packageManager, packageName)
    // Tile servers such as OpenStreetMap's expect an identifying User-Agent, so the app label is
    // set here on every recomposition.
    Configuration.getInstance().userAgentValue = appName
    val mapView = remember { mutableStateOf<MapView?>(null) }
    val density = LocalDensity.current
    // sizeIn keeps the map at least 350dp square, and fillMaxSize then lets it grow to the
    // available space.
    val minSize = 350.dp
    // This reruns when the coordinates, the history or the date change, redrawing the markers.
    LaunchedEffect(latitude, longitude, locationHistory, date) {
        mapView.value?.let {
            // Centring, overlay changes and the loading flag are all done in this coroutine on the
            // main dispatcher.
            launch(Dispatchers.Main) {
                it.controller.setCenter(GeoPoint(latitude, longitude))
                it.controller.setZoom(18)
                // Clearing the overlays stops markers from an earlier run piling up under the new
                // ones.
                it.overlays.clear()
                mapView.value!!.controller.setZoom(18)
                    // When the history is null or empty, the map is only recentred, and the
                    // loading flag is still reset below.
                    if (!locationHistory.isNullOrEmpty()) {
                        isMapLoading.value = true
                        val it = locationHistory.iterator()
                        while (it.hasNext()) {
                            val locationEntity = it.next()
                            val marker = Marker(mapView.value)
                            // An entity with no location is placed at 0.0, 0.0.
                            marker.position = GeoPoint(
                                locationEntity.location?.latitude ?: 0.0,
                                locationEntity.location?.longitude ?: 0.0
                            )
                            // The newest location gets its own icon
                            if (locationHistory.last().location?.date == locationEntity.location?.date) {
                                // Every entity whose date equals the last entry's date gets
                                // map_dot. If the last entry has no location, every other entry
                                // without a location matches too, because both sides are null.
                                marker.icon = ResourcesCompat.getDrawable(
                                    context.resources,
                                    R.drawable.map_dot,
                                    null
                                )
                            } else {
                                marker.icon = ResourcesCompat.getDrawable(
                                    context.resources,
                                    R.drawable.map_connecting_dot,
                                    null
                                )
                            }
                            // Every marker gets the same title, the device's ANDROID_ID.
                            marker.title = Settings.Secure.getString(
                                App.appContext().contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                            // Each marker shows its own entity's date; one without a location
                            // shows the date parameter.
                            marker.snippet =
                                Helper.getDateFromTimeStamp(locationEntity.location?.date ?: date)
                            mapView.value!!.overlays.add(marker)
                        }
                    }
                    // This runs once all markers are added, so the flag is true only while the
                    // loop is adding them.
                    isMapLoading.value = false
            }
        }
    }
    AndroidView(
        factory = { ctx ->
            MapView(ctx).apply {
                this.controller.setCenter(GeoPoint(latitude, longitude))
                this.controller.setZoom(18)
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                setBuiltInZoomControls(true)
                // Storing the view lets the effect and onDispose reach it later.
                mapView.value = this
            }
        },
        modifier = Modifier
            .padding(0.dp)
            .sizeIn(minSize, minSize)
            .fillMaxSize()
    )
    // The Unit key makes this set up once, so onDetach runs only when the composable leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            mapView.value?.onDetach()
        }
    }
}

/**
 * Returns the label from the package's ApplicationInfo, or "Unknown" if the package manager cannot
 * find the package name.
 */
fun getAppName(packageManager: PackageManager, packageName: String): String {
    return try {
        val applicationInfo: ApplicationInfo =
            packageManager.getApplicationInfo(packageName, 0)
        packageManager.getApplicationLabel(applicationInfo).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        "Unknown"
    }
}
