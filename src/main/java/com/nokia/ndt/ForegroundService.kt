/*
 * Runs location updates and an MQTT connection inside a foreground service. Callers use the
 * companion's startService, which stores the connection settings and view model in static fields
 * and then asks the system to start the service. onStartCommand reads those fields to build the
 * location manager, MQTT client and connectivity monitor, and onDestroy tears them down.
 * updateLocationUpdatesPriority needs the location manager, so it only works after onStartCommand
 * has run.
 */
package com.nokia.ndt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.nokia.ndt.location.LocationManager
import com.nokia.ndt.mqtt.MQTTClient
import com.nokia.ndt.utils.ConnectivityHandler
import timber.log.Timber

class ForegroundService : Service() {

    private val CHANNEL_ID = "NdtForegroundService"
    private lateinit var connectivityHandler: ConnectivityHandler

    /**
     * Static state shared between the companion helpers and the service instance; it lasts only as
     * long as the process.
     */
    companion object {
        var running: Boolean = false
        var serverUrl: String = ""
        var username: String = ""
        var password: String = ""
        var apiUrl: String = ""

        /**
         * Assigned in onStartCommand; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        @Volatile
        lateinit var mqttClient: MQTTClient

        @Volatile
        lateinit var mainViewModel: MainViewModel

        @Volatile
        lateinit var locationManager: LocationManager

        fun startService(
            context: Context,
            serverUrl: String,
            username: String,
            password: String,
            apiUrl: String,
            mainViewModel: MainViewModel
        ) {
            Timber.d("startService")

            // These must be set before startForegroundService, because onStartCommand reads them
            // when the system delivers the start.
            ForegroundService.username = username
            ForegroundService.password = password
            ForegroundService.serverUrl = serverUrl
            ForegroundService.apiUrl = apiUrl
            ForegroundService.mainViewModel = mainViewModel

            ContextCompat.startForegroundService(context, Intent(context, ForegroundService::class.java))
            // Set as soon as the start is requested, so it records the last request rather than
            // whether the service is actually up.
            running = true
        }

        fun stopService(context: Context) {
            Timber.d("stopService")
            context.stopService(Intent(context, ForegroundService::class.java))
            running = false
        }

        /**
         * Restarts updates using the accuracy level currently held in the view model's UI state.
         */
        fun updateLocationUpdatesPriority() {
            locationManager.stopLocationUpdates()
            locationManager.startLocationUpdates(App.appContext(), mainViewModel.uiState.value.locationAccuracyLevels)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand")

        // The channel must exist before a notification using CHANNEL_ID is posted; creating an
        // existing channel again is allowed.
        createNotificationChannel()

        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // A service launched through startForegroundService must call startForeground promptly;
        // the declared types cover the location and data sync work below.
        startForeground(
            90210, notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
        )

        locationManager = LocationManager()
        locationManager.startLocationUpdates(applicationContext, mainViewModel.uiState.value!!.locationAccuracyLevels)

        Timber.d("Create mqttclient")
        // Each start command builds a new client from the settings stored by startService and
        // connects with the stored credentials.
        mqttClient = MQTTClient(serverUrl, apiUrl, "" , mainViewModel)
        mqttClient.connect(username, password)

        connectivityHandler = ConnectivityHandler()
        connectivityHandler.startMonitoring(this, mqttClient)

        // If the system kills the service, it is not recreated; only another startService call
        // runs it again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        // Releases what onStartCommand created, so it relies on that method having run first.
        connectivityHandler.stop()

        locationManager.stopLocationUpdates()
        mqttClient.disconnect()
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.app_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }
}
