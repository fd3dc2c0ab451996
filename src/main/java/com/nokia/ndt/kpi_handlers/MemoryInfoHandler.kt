/*
 * Reads the device's total and available memory on each getData call, publishes it as JSON over
 * MQTT unless interval is -1, and stores every sample in the database with its message id and a
 * delivered flag. Each getData also starts a background pass that resends stored undelivered
 * samples. The shared resendUndelivered flag is checked to skip a new pass while one is marked
 * running.
 */
package com.nokia.ndt.kpi_handlers

import android.app.ActivityManager
import android.content.Context

import co.yml.charts.common.extensions.isNotNull

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.NdtKpiMemInfo
import com.nokia.ndt.database.MemInfoEntity
import com.nokia.ndt.database.MemInfoRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken

import timber.log.Timber

class MemoryInfoHandler: KpiHandler() {

    private val scope = CoroutineScope(Dispatchers.IO)
    private val repository = MemInfoRepository(App.appContext())


    override fun start() {
        super.start()
    }

    override fun getData(time: Long) {
        Timber.d("MemoryInfoHandler time %d", time)

        scope.launch(Dispatchers.IO) {
            resendUndelivered()
        }

        var memInfo = ActivityManager.MemoryInfo()
        val activityManager = App.appContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        activityManager.getMemoryInfo(memInfo)
        val ndtKpiMemInfo = NdtKpiMemInfo(memInfo.totalMem, memInfo.availMem)
        ndtKpiMemInfo.date = time
        var message: IMqttDeliveryToken? = null

        // An interval of -1 turns off sending, but the sample is still stored below with id 0 and
        // delivered false.
        if (interval != -1) {
            message = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(ndtKpiMemInfo) ?: "")
        }
        /**
         * Store to Db
         */
        scope.launch {
            withContext(Dispatchers.IO) {
                // Delivered is true only when sendMessage returned a token, so a missing client or
                // handler marks the row for a later resend.
                val memInfoEntity = MemInfoEntity(0, ndtKpiMemInfo,time, message?.messageId ?: 0, message?.messageId.isNotNull())
                repository.insert(memInfoEntity)
            }
        }
    }

    override fun stop() {
        super.stop()
    }

    suspend fun resendUndelivered() {
        scope.launch(Dispatchers.IO) {
            if (resendUndelivered) return@launch

            resendUndelivered = true
            val memInfoEntities = repository.getUndelivered()
            // Clearing the flag on this early exit lets the next getData call try again.
            if (memInfoEntities == null || interval == -1) {
                resendUndelivered = false
                return@launch
            }

            Timber.d("Sending undelivereds: %d", memInfoEntities.size)
            for (memInfoEntity in memInfoEntities) {
                // A null token becomes id 0. The loop then stops, so this row and later ones stay
                // undelivered for the next pass.
                memInfoEntity.mId = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(memInfoEntity.memInfo) ?: "")?.messageId ?: 0
                if (memInfoEntity.mId == 0) {
                    Timber.d("Failed sending undelivered, not storing")
                    break
                }
                Timber.d("Storing updated token %d", memInfoEntity.mId)
                memInfoEntity.delivered = true
                repository.update(memInfoEntity)
                delay(resendInterval)
            }
            resendUndelivered = false
        }
    }
}
