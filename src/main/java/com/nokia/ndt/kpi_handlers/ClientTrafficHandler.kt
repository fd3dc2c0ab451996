/*
 * Each call reads the MQTT client's byte and packet counters, divides them by interval (bytes also
 * converted to kilobits) and publishes the result as JSON on topic. It stores every sample in the
 * repository along with the returned message id and whether a delivery token came back, then
 * zeroes the counters. Each call also starts a background pass that republishes stored undelivered
 * samples one by one. The resendUndelivered flag keeps those passes from overlapping.
 */
package com.nokia.ndt.kpi_handlers

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.NdtKpiClientTraffic
import com.nokia.ndt.database.ClientTrafficEntity
import com.nokia.ndt.database.ClientTrafficRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import timber.log.Timber

class ClientTrafficHandler : KpiHandler() {
    /**
     * Repository storing the client traffic data
     */
    private val repository: ClientTrafficRepository

    /**
     *  A Coroutine Scope with dispatchers.IO which will be bound to all running coroutines
     *  executed from within that context.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    init {
        repository = ClientTrafficRepository(App.appContext())
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    override fun getData(currentTimeMillis: Long) {
        Timber.d("ClientTrafficHandler time %d", currentTimeMillis)
        // The resend pass runs in its own coroutine, so sampling and publishing below never wait
        // for it.
        scope.launch(Dispatchers.IO) {
            resendUndelivered()
        }

        // Rates per interval; byte counts are converted to kilobits
        val clientTraffic = NdtKpiClientTraffic(
                (mqttClient?.inBytes?.toDouble() ?: 0.0) * 8.0 / 1000.0 / interval,
                (mqttClient?.inPackets?.toDouble() ?: 0.0) / interval,
                (mqttClient?.outBytes?.toDouble() ?: 0.0) * 8.0 / 1000.0 / interval,
                (mqttClient?.outPackets?.toDouble() ?: 0.0) / interval,
                currentTimeMillis
        )

        // With interval -1 there is no period to give the rates, so nothing is sent or stored.
        var token: IMqttDeliveryToken? = null
        if (interval != -1) {
            // A null client or message handler leaves token null, so the stored entity gets
            // message id 0 and false.
            token = mqttClient?.mqttMessageHandler?.sendMessage(
                    topic,
                    Gson().toJson(clientTraffic)
            )
        }
        if (interval != -1) scope.launch {
            withContext(Dispatchers.IO)
            {
                val clientTrafficEntity =
                        ClientTrafficEntity(
                                0,
                                clientTraffic,
                                currentTimeMillis,
                                token?.messageId ?: 0,
                                token != null,
                        )
                repository.insert(clientTrafficEntity)
            }
        }

        // Zeroing after the snapshot makes the next call count only traffic since this one.
        mqttClient?.outBytes = 0
        mqttClient?.inBytes = 0
        mqttClient?.outPackets = 0
        mqttClient?.inPackets = 0
    }

    /**
     * Although marked suspend, this only launches a coroutine and returns at once; the caller does
     * not wait for the pass to finish.
     */
    suspend fun resendUndelivered() {
        scope.launch(Dispatchers.IO) {
            // A pass already running leaves this one with nothing to do.
            if (resendUndelivered)
                return@launch
            resendUndelivered = true
            val undelivered = repository.getUndelivered()
            if (undelivered == null ||
                    interval == -1
            ) {
                // Every exit path must clear the flag, or no later pass would ever start.
                resendUndelivered = false
                return@launch
            }
            Timber.d("Sending undelivereds: %d", undelivered.size)
            for (entity in undelivered) {
                val token = mqttClient?.mqttMessageHandler?.sendMessage(
                        topic,
                        Gson().toJson(entity.clientTraffic) ?: ""
                )
                entity.mId = token?.messageId ?: 0
                // A missing token gives id 0; the loop stops, and the remaining entities stay
                // undelivered for the next pass.
                if (entity.mId == 0) {
                    Timber.d("Failed sending undelivered, not storing")
                    break
                }
                Timber.d("Storing updated token %d", entity.mId)
                entity.delivered = true
                repository.update(entity)
                // Waits resendInterval milliseconds between republished messages.
                delay(resendInterval.toLong())
            }
            resendUndelivered = false
        }
    }
}
