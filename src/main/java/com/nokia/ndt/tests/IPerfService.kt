/*
 * Runs as a foreground service that shows an ongoing notification about a bandwidth test and
 * contains no test logic of its own. onCreate registers the notification channel first, because
 * the notification built in onStartCommand refers to that channel id. Binding is refused, and the
 * service is not recreated after the system kills it.
 */
package com.nokia.ndt.tests

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.nokia.ndt.MainActivity
import com.nokia.ndt.R

import timber.log.Timber

class IPerfService : Service() {
    private val CHANNEL_ID = "IPerfServiceChannel"

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("iPerf service is running a bandwidth test")
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // startForeground rejects a notification id of 0, so any nonzero id works here.
        startForeground(1, notification)

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Timber.d("IPerfService destroyed")
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun createNotificationChannel() {
        val name = "iPerf Service Channel"

        val importance = NotificationManager.IMPORTANCE_DEFAULT

        // Re-creating a channel with an existing id does not change its importance on devices that
        // already have it.
        val mChannel = NotificationChannel(CHANNEL_ID, name, importance)

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(mChannel)
    }
}
