/*
 * Stand-in for the NDT backend, the server that commands the devices (not rebuilt here). Over the
 * local broker it answers a device's registration with its activation and the configuration in
 * stubs/backend/configuration.json, and can deactivate a device or rename it. It answers a speed
 * test request with the tests a server starts (to 127.0.0.1, under the request's correlation id),
 * starts and stops tests on request, and is the latency responder: TCP and UDP echo on the
 * configuration's latency port.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.Closeable
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import kotlin.concurrent.thread
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class Backend(
    brokerUrl: String = "tcp://127.0.0.1:1883",
    private val configuration: String = File("stubs/backend/configuration.json").readText()
) {
    private val client = MqttClient(brokerUrl, "backend-stand-in-" + System.nanoTime(), MemoryPersistence())
    private val gson = Gson()

    /** Every message a device sent on the registration topic, registrations and heartbeats. */
    val registrations = CopyOnWriteArrayList<JsonObject>()

    /** Every speed test request a device sent. */
    val testRequests = CopyOnWriteArrayList<JsonObject>()
    private val echo = ArrayList<Closeable>()

    fun start(): Backend {
        startEcho(gson.fromJson(configuration, JsonObject::class.java).getAsJsonObject("configuration")
            ?.get("tcp_latency_port")?.asInt ?: 7007)
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
        client.subscribe(TEST_REQUEST, 1) { _, message ->
            val request = gson.fromJson(String(message.payload), JsonObject::class.java)
            testRequests.add(request)
            val id = request.getAsJsonObject("deviceId")
            speedTest(id.get("model").asString + "/" + id.get("serial").asString, request.get("client_correlation_id").asString)
        }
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

    /** The tests a speed test runs, as the server starts them for the request's correlation id. */
    fun speedTest(device: String, correlationId: String) = startTest(device, test("Speed Test", "LATENCY_ONLY",
        "127.0.0.1", "TCP", 5, correlationId))

    fun startTest(device: String, conf: String) = publish("nix/tests/$device/start", conf)

    fun stopTest(device: String, id: String) = publish("nix/tests/$device/stop", "{\"id\":${gson.toJson(id)}}")

    fun stopAllTests() = publish("nix/tests/stop", "{}")

    fun publish(topic: String, payload: String) {
        client.publish(topic, payload.toByteArray(), 1, false)
    }

    /** TCP and UDP echo on [port] of 127.0.0.1, the servers the devices' latency tests measure. */
    private fun startEcho(port: Int) {
        val loopback = InetAddress.getLoopbackAddress()
        val tcp = ServerSocket(port, 50, loopback).also { echo.add(it) }
        val udp = DatagramSocket(port, loopback).also { echo.add(it) }
        thread(isDaemon = true) {
            while (true) {
                val socket = runCatching { tcp.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { socket.use { runCatching { it.getInputStream().copyTo(it.getOutputStream()) } } }
            }
        }
        thread(isDaemon = true) {
            val buffer = ByteArray(65535)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                if (runCatching { udp.receive(packet) }.isFailure) break
                udp.send(DatagramPacket(packet.data, packet.length, packet.socketAddress))
            }
        }
    }

    fun stop() {
        echo.forEach { runCatching { it.close() } }
        runCatching { client.disconnect() }
        client.close()
    }

    companion object {
        const val REGISTER = "nix/device/configuration/get"
        const val TEST_REQUEST = "nix/tests/request"

        /** A test start as the server sends it; [protocol] is the latency protocol list. */
        fun test(name: String, type: String, destination: String, protocol: String, seconds: Int,
                 correlationId: String, id: String = "$type-${System.nanoTime()}") = """
            {"experiment_name":"$name","experiment_type":"$type","destination":"$destination",
             "packet_size_byte":60,"duration_sec":$seconds,"measurement_interval_ms":1000,
             "latency":{"protocol":"$protocol","associated_topic_postfix":"/latency/${'$'}PROTOCOL"},
             "id":"$id","requestId":1,"ioc_correlation_id":"$correlationId","collect_additional_kpis":[]}""".trimIndent()
    }
}
