/*
 * Stand-in for the NDT backend, the server that commands the devices (not rebuilt here). Over the
 * local broker it answers a device's registration with its activation and the configuration in
 * stubs/backend/configuration.json, and can deactivate a device or rename it.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class Backend(
    brokerUrl: String = "tcp://127.0.0.1:1883",
    private val configuration: String = File("stubs/backend/configuration.json").readText()
) {
    private val client = MqttClient(brokerUrl, "backend-stand-in-" + System.nanoTime(), MemoryPersistence())
    private val gson = Gson()

    /** Every message a device sent on the registration topic, registrations and heartbeats. */
    val registrations = CopyOnWriteArrayList<JsonObject>()

    fun start(): Backend {
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
        client.subscribe(REGISTER, 1) { _, message ->
            val registration = gson.fromJson(String(message.payload), JsonObject::class.java)
            registrations.add(registration)
            val id = registration.getAsJsonObject("id")
            val device = id.get("model").asString + "/" + id.get("serial").asString
            if (registration.get("status")?.takeIf { !it.isJsonNull } == null) {
                publish("nix/device/registration/$device", """{"status":true,"inProgress":false,"details":{"code":0,"message":"active"}}""")
                publish("nix/device/configuration/$device", configuration)
            }
        }
        return this
    }

    /** Sends a configuration to the device, as the server does when its settings change. */
    fun configure(device: String, configuration: String) = publish("nix/device/configuration/$device", configuration)

    fun deactivate(device: String, message: String) =
        publish("nix/device/registration/$device", """{"status":false,"inProgress":false,"details":{"code":1,"message":${gson.toJson(message)}}}""")

    fun rename(device: String, friendlyName: String) =
        publish("nix/device/updates/$device", """{"id":"UPDATE_DEVICE_FRIENDLY_NAME","friendly_name":${gson.toJson(friendlyName)}}""")

    fun publish(topic: String, payload: String) {
        client.publish(topic, payload.toByteArray(), 1, false)
    }

    fun stop() {
        runCatching { client.disconnect() }
        client.close()
    }

    companion object {
        const val REGISTER = "nix/device/configuration/get"
    }
}
