/*
 * Publishes the app's last known location as JSON over MQTT and stores each send attempt in a
 * local repository, so that failed sends can be retried. getData and getAdditionalData skip
 * missing or zero-coordinate fixes and call the base class. They stop if the relevant interval is
 * -1; otherwise they stamp the time, send, and insert a row marked delivered when the send
 * returned a result. getData also starts a resend pass over undelivered rows, and a shared flag
 * keeps those passes from overlapping.
 */
package com.nokia.ndt.kpi_handlers

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.database.LocationEntity
import com.nokia.ndt.database.LocationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class LocationHandler : KpiHandler() {
    /**
     * All database writes and resend passes run in this scope, on the IO dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private val repository = LocationRepository(App.appContext())

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    override fun getData(currentTimeMillis: Long) {
        Timber.d("LocationHandler time %d", currentTimeMillis)
        val location = App.appContext().lastLocation
        // A latitude or longitude of exactly 0.0 counts as no fix, so nothing is sent or stored.
        if (location == null || location.latitude == 0.0 || location.longitude == 0.0) {
            return
        }

        // The resend pass runs on its own coroutine, so its order relative to this reading's send
        // is not fixed.
        scope.launch(Dispatchers.IO) {
            resendUndelivered()
        }

        super.getData(currentTimeMillis)
        // The interval is checked after the base call, so -1 skips both the send and the insert.
        if (interval == -1) {
            return
        }

        location.date = currentTimeMillis
        // A null result (no client, no handler, or no return) gives mId 0 and delivered false,
        // which is what resendUndelivered later retries.
        val code = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(location) ?: "")
        scope.launch {
            withContext(Dispatchers.IO) {
                repository.insert(
                    LocationEntity(
                        location = location,
                        timestamp = currentTimeMillis,
                        mId = code?.messageId ?: 0,
                        delivered = code != null
                    )
                )
            }
        }
    }

    /**
     * Unlike getData, this sends whatever lastLocation holds, with no coordinate or interval check
     * and no resend pass.
     */
    fun sendLocationData(currentTimeMillis: Long) {
        Timber.d("LocationHandler Test time %d", currentTimeMillis)
        val location = App.appContext().lastLocation

        location?.date = currentTimeMillis
        val code = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(location) ?: "")
        scope.launch {
            withContext(Dispatchers.IO) {
                repository.insert(
                    LocationEntity(
                        location = location,
                        timestamp = currentTimeMillis,
                        mId = code?.messageId ?: 0,
                        delivered = code != null
                    )
                )
            }
        }
    }

    override fun getAdditionalData(currentTimeMillis: Long) {
        Timber.d("LocationHandler additional time %d", currentTimeMillis)
        val location = App.appContext().lastLocation
        if (location == null || location.latitude == 0.0 || location.longitude == 0.0) {
            return
        }
        super.getAdditionalData(currentTimeMillis)
        // This checks additionalInterval, not interval.
        if (additionalInterval == -1) {
            return
        }

        location.date = currentTimeMillis
        val code = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(location) ?: "")
        scope.launch {
            withContext(Dispatchers.IO) {
                repository.insert(
                    LocationEntity(
                        location = location,
                        timestamp = currentTimeMillis,
                        mId = code?.messageId ?: 0,
                        delivered = code != null
                    )
                )
            }
        }
    }

    suspend fun resendUndelivered() {
        // The function returns as soon as the pass is launched, not when it finishes.
        scope.launch(Dispatchers.IO) {
            // Only one resend pass runs at a time
            if (resendUndelivered) {
                return@launch
            }

            resendUndelivered = true
            val undelivered = repository.getUndelivered()
            // Clearing the flag on this early exit lets a later call start a new pass.
            if (undelivered == null || interval == -1) {
                resendUndelivered = false
                return@launch
            }

            Timber.d("Sending undelivereds: %d", undelivered.size)
            for (locationEntity in undelivered) {
                val code = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(locationEntity.location) ?: "")
                locationEntity.mId = code?.messageId ?: 0
                // An mId of 0 is treated as failure, matching the 0 stored when a send gave no
                // result.
                if (locationEntity.mId != 0) {
                    Timber.d("Storing updated token %d", locationEntity.mId)
                    locationEntity.delivered = true
                    repository.update(locationEntity)
                    // The wait follows only successful resends, so they are paced by
                    // resendInterval.
                    delay(resendInterval)
                } else {
                    Timber.d("Failed sending undelivered, not storing")
                    resendUndelivered = false
                    // The first failure ends the pass, and the remaining rows stay undelivered for
                    // the next one.
                    break
                }
            }

            resendUndelivered = false
        }
    }
}
