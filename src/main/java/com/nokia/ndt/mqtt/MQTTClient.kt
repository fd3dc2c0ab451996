package com.nokia.ndt.mqtt

import android.provider.Settings
import com.google.gson.Gson
import com.melvaro.security.aes.EncrypterDecrypter
import com.nokia.ndt.App
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.data.TestsStatus
import com.nokia.ndt.data.Topics
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import timber.log.Timber

/**
 * The app's MQTT session with the server: connects with the stored credentials, keeps the
 * subscriptions, hands every message to MQTTMessageHandler and reports the connection and device
 * status to the view model.
 */
class MQTTClient(
    private val serverUrl: String,
    private val apiUrl: String,
    clientIdSuffix: String,
    private val mainViewModel: MainViewModel
) {
    val mqttMessageHandler = MQTTMessageHandler()
    private val serial: String = Settings.Secure.getString(App.appContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    private val client = MqttAsyncClient(serverUrl, android.os.Build.MODEL + "_" + serial + clientIdSuffix, MemoryPersistence())
    private val subscriptions = LinkedHashSet<String>()
    private var countTraffic = false

    /** Traffic of this session for the client-traffic KPI; the handler resets it after each report. */
    var inBytes: Long = 0
    var inPackets: Long = 0
    var outBytes: Long = 0
    var outPackets: Long = 0
    var connectedSince: Long = 0
    var iocCorrelationId: String? = null
    var testsStatus: TestsStatus = TestsStatus()
        set(value) {
            field = value
            iocCorrelationId = value.client_correlation_id
        }

    init {
        mqttMessageHandler.setClient(this)
        client.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                Timber.d("Connected to %s, reconnect %s", serverURI, reconnect)
                connectedSince = System.currentTimeMillis()
                mainViewModel.onEvent(UiEvent.Connected)
                listOf(Topics.registration, Topics.configuration, Topics.deviceUpdate).forEach { subscribe(it) }
                if (reconnect) {
                    subscriptions.toList().forEach { subscribe(it) }
                    mqttMessageHandler.reSubscribe()
                }
                mqttMessageHandler.sendRegistrationData()
            }

            override fun connectionLost(cause: Throwable?) {
                Timber.d("Connection lost: %s", cause?.message)
                mainViewModel.onEvent(UiEvent.Disconnected)
                mainViewModel.onEvent(UiEvent.ClientButtonStatus("Trying to reconnect"))
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                if (countTraffic) {
                    inBytes += message.payload.size
                    inPackets++
                }
                mqttMessageHandler.handleMessage(this@MQTTClient, topic, String(message.payload))
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                mqttMessageHandler.deliveryComplete(token)
            }
        })
    }

    /**
     * Connects with the stored credentials, which the enrolment saved encrypted. The server learns
     * of an unexpected loss through the last will on Topics.will.
     */
    fun connect(username: String, password: String) {
        val options = MqttConnectOptions().apply {
            isAutomaticReconnect = true
            isCleanSession = true
            userName = decrypt(username)
            this.password = decrypt(password).toCharArray()
            setWill(Topics.will, Gson().toJson(mapOf("serial" to serial, "model" to android.os.Build.MODEL, "status" to "offline")).toByteArray(), 1, false)
        }
        Timber.d("Connecting to %s (api %s)", serverUrl, apiUrl)
        client.connect(options, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {}

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                Timber.e("Connection failed: %s", exception?.message)
                mainViewModel.onEvent(UiEvent.Disconnected)
            }
        })
    }

    fun disconnect() {
        mqttMessageHandler.stopHeartbeat()
        mqttMessageHandler.shutDownHandlers()
        // also while an automatic reconnect is under way: the forced close ends that cycle
        runCatching { if (client.isConnected) client.disconnect().waitForCompletion(2000) }
            .onFailure { Timber.e("Disconnect failed: %s", it.message) }
        runCatching { client.disconnectForcibly(0, 1000) }
        runCatching { client.close(true) }
        mainViewModel.onEvent(UiEvent.Disconnected)
    }

    fun isConnected(): Boolean = client.isConnected

    fun subscribe(topic: String) {
        subscriptions.add(topic)
        if (client.isConnected) client.subscribe(topic, 1)
    }

    fun publish(topic: String, message: String): IMqttDeliveryToken? {
        if (!client.isConnected) return null
        if (countTraffic) {
            outBytes += message.length
            outPackets++
        }
        return client.publish(topic, message.toByteArray(), 1, false)
    }

    /** Switches the traffic counting of the client-traffic KPI on or off. */
    fun calculateTraffic(enabled: Boolean) {
        countTraffic = enabled
    }

    /** The connectivity monitor reports Wi-Fi changes; the UI shows them. */
    fun isWiFiConnected(available: Boolean, isWiFiConnected: Boolean) {
        mainViewModel.onEvent(UiEvent.WiFiConnected(available && isWiFiConnected))
    }

    /**
     * The registration topic says the device is not active (or only known): the status it sends
     * goes to the UI, and the KPI handlers stop.
     */
    fun reset(message: String) {
        val status = runCatching { Gson().fromJson(message, DeviceActivation::class.java) }.getOrNull()
            ?: DeviceActivation(status = false, inProgress = message.contains("init"))
        mainViewModel.onEvent(UiEvent.DeviceStatus(status))
        mqttMessageHandler.stopHandlers()
    }

    /** The registration topic says the device is active: the status goes to the UI and the test topics are renewed. */
    fun resetConnection() {
        mainViewModel.onEvent(UiEvent.DeviceStatus(DeviceActivation(status = true, inProgress = false)))
        mqttMessageHandler.reSubscribe()
    }

    fun saveActivationStatus(registrationConf: RegistrationResult) {
        mainViewModel.saveActivationStatus(registrationConf)
    }

    private fun decrypt(value: String): String =
        runCatching { EncrypterDecrypter().decrypt256(value, ENCRYPTION_KEY) }.getOrDefault(value)

    companion object {
        /** The key the QR enrolment encrypts the credentials with. */
        private const val ENCRYPTION_KEY = "<encryption-key>"
    }
}
