/*
 * Samples CPU usage on each getData call, publishes it as JSON over MQTT when interval is not -1,
 * and stores every sample in StatRepository with its MQTT message id and a delivered flag. Each
 * call also starts a background pass that republishes stored samples still marked undelivered. The
 * shared resendUndelivered flag keeps passes from overlapping, and a pass stops at the first send
 * that yields no message id.
 */
package com.nokia.ndt.kpi_handlers

import android.annotation.SuppressLint

import co.yml.charts.common.extensions.isNotNull

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.NdtKpiStat
import com.nokia.ndt.database.StatEntity
import com.nokia.ndt.database.StatRepository
import com.nokia.ndt.utils.Cpu

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class StatHandler : KpiHandler() {
    private val scope = CoroutineScope(Dispatchers.IO)

    @SuppressLint("TimberArgCount")
    override fun getData(currentTimeMillis: Long) {
        Timber.d("StatHandler time %d", currentTimeMillis)

        // The resend pass runs on the IO scope alongside the new sample, so it does not hold up
        // this publish.
        scope.launch(Dispatchers.IO) {
            resendUndelivered()
        }

        val stat =
            NdtKpiStat(
                CpuUsage = Cpu.getUsage()
            ).apply { this.date = currentTimeMillis }

        // With interval -1 nothing is sent and token stays null, so the stored entity gets mId 0
        // and delivered false, which leaves it for a later resend pass.
        val token = if (interval != -1) {
            mqttClient?.mqttMessageHandler?.sendMessage(
                topic,
                Gson().toJson(stat) ?: "")
        } else {
            null
        }

        scope.launch {
            withContext(Dispatchers.IO) {
                repository.insert(
                    StatEntity(
                        stat = stat,
                        timestamp = currentTimeMillis,
                        mId = token?.messageId ?: 0,
                        delivered = token?.messageId.isNotNull()
                    )
                )
            }
        }
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    val repository = StatRepository(App.appContext())
    /**
     * Launches the pass and returns at once without waiting for it to finish.
     */
    suspend fun resendUndelivered() {
        scope.launch(Dispatchers.IO) {
            // Only one resend pass may run at a time
            if (resendUndelivered) return@launch
            resendUndelivered = true
            repository.getUndelivered()?.let { undelivered ->
                if (interval != -1) {
                    Timber.d("Sending undelivereds: %d", undelivered.size)
                    undelivered.forEach { entity ->
                        val iMqttToken = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(entity.stat) ?: "")
                        entity.mId = iMqttToken?.messageId ?: 0
                        // A message id of 0 counts as a failed send: the pass ends here, and this
                        // entity and any later ones stay undelivered until the next getData call.
                        if (entity.mId != 0) {
                            Timber.d("Storing updated token %d", entity.mId)
                            entity.delivered = true
                            repository.update(entity)
                            // Spaces out consecutive resends by resendInterval milliseconds.
                            delay(resendInterval)
                        } else {
                            Timber.d("Failed sending undelivered, not storing")
                            resendUndelivered = false
                            return@launch
                        }
                    }
                }
            }
            resendUndelivered = false
        }
    }
}
