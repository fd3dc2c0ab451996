/*
 * Stand-in for the NDT backend, the server that commands the devices (not rebuilt here). Over the
 * local broker it answers a device's registration with its activation and the configuration in
 * stubs/backend/configuration.json, and can deactivate a device or rename it. It answers a speed
 * test request with the tests a server starts (to 127.0.0.1, under the request's correlation id),
 * starts and stops tests on request, and is the latency responder: TCP and UDP echo on the
 * configuration's latency port. It runs Debian's iperf3 server for the throughput tests and, as
 * the server does, publishes what it receives during an uplink test on the device's uplink topic.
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
    private var iperfServer: Process? = null
    /** The uplink test the iperf3 server's lines belong to: device and test start. */
    @Volatile private var uplink: Pair<String, JsonObject>? = null
    /** Speed tests waiting for their downlink to end: downlink id to the uplink test to start. */
    private val pendingUplinks = java.util.concurrent.ConcurrentHashMap<String, Pair<String, String>>()

    fun start(): Backend {
        startEcho(gson.fromJson(configuration, JsonObject::class.java).getAsJsonObject("configuration")
            ?.get("tcp_latency_port")?.asInt ?: 7007)
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
        startIperfServer()
        client.subscribe("nix/tests/summary/#", 1) { _, message ->
            val id = gson.fromJson(String(message.payload), JsonObject::class.java).get("id")?.asString
            pendingUplinks.remove(id)?.let { (device, conf) -> startTest(device, conf) }
        }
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

    /**
     * The tests a speed test runs, as the server starts them for the request's correlation id:
     * latency and downlink throughput at once, uplink when the downlink has ended.
     */
    fun speedTest(device: String, correlationId: String) {
        pendingUplinks["$correlationId-down"] = device to test(SPEED_TEST, "THROUGHPUT_ONLY", "127.0.0.1", "TCP", 5,
            correlationId, "$correlationId-up", direction = "UPLINK", bandwidthKbps = 100_000)
        startTest(device, test(SPEED_TEST, "LATENCY_ONLY", "127.0.0.1", "TCP", 5, correlationId, "$correlationId-latency"))
        startTest(device, test(SPEED_TEST, "THROUGHPUT_ONLY", "127.0.0.1", "TCP", 5, correlationId,
            "$correlationId-down", direction = "DOWNLINK", bandwidthKbps = 100_000))
    }

    fun startTest(device: String, conf: String) {
        val test = gson.fromJson(conf, JsonObject::class.java)
        if (test.get("direction")?.asString == "UPLINK") uplink = device to test
        publish("nix/tests/$device/start", conf)
    }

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

    /** Debian's iperf3 server on the throughput port; its interval lines during an uplink test are published. */
    private fun startIperfServer() {
        val process = ProcessBuilder("iperf3", "-s", "-p", IPERF_PORT.toString(), "--forceflush")
            .redirectErrorStream(true).start().also { iperfServer = it }
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        thread(isDaemon = true) {
            runCatching { process.inputStream.bufferedReader().forEachLine { line ->
                val (device, test) = uplink ?: return@forEachLine
                val interval = INTERVAL.find(line)?.takeIf { "sender" !in line && "receiver" !in line } ?: return@forEachLine
                val (amount, amountUnit, rate, rateUnit) = interval.destructured
                val detail = JsonObject().apply {
                    listOf("id", "ioc_correlation_id", "requestId", "experiment_name", "experiment_type", "destination",
                        "duration_sec", "direction").forEach { key -> test.get(key)?.let { add(if (key == "destination") "dst" else key, it) } }
                    addProperty("protocol", test.getAsJsonObject("throughput")?.get("protocol")?.asString ?: "TCP")
                    addProperty("bitrate", rate.toDouble() * UNITS.getValue(rateUnit) / 1000)
                    addProperty("transferredData", amount.toDouble() * KBYTES.getValue(amountUnit))
                    addProperty("date", System.currentTimeMillis())
                }
                publish("nix/kpis/THROUGHPUT/UPLINK/$device", detail.toString())
            } } // the stream ends when stop() ends the server
        }
        Thread.sleep(300)
    }

    fun stop() {
        iperfServer?.destroy()
        echo.forEach { runCatching { it.close() } }
        runCatching { client.disconnect() }
        client.close()
    }

    companion object {
        const val REGISTER = "nix/device/configuration/get"
        const val TEST_REQUEST = "nix/tests/request"

        const val SPEED_TEST = "Speed Test"
        const val IPERF_PORT = 5201
        private val INTERVAL = Regex("sec\\s+([\\d.]+) ([KMG]?)Bytes\\s+([\\d.]+) ([KMG]?)bits/sec")
        private val UNITS = mapOf("" to 1.0, "K" to 1e3, "M" to 1e6, "G" to 1e9)
        private val KBYTES = mapOf("" to 1.0 / 1024, "K" to 1.0, "M" to 1024.0, "G" to 1024.0 * 1024)

        /** A test start as the server sends it; [protocol] is the latency or throughput protocol. */
        fun test(name: String, type: String, destination: String, protocol: String, seconds: Int,
                 correlationId: String, id: String = "$type-${System.nanoTime()}", direction: String = "DOWNLINK",
                 bandwidthKbps: Int = 0, port: Int = IPERF_PORT) = """
            {"experiment_name":"$name","experiment_type":"$type","destination":"$destination",
             "packet_size_byte":60,"duration_sec":$seconds,"measurement_interval_ms":1000,"direction":"$direction",
             "latency":{"protocol":"$protocol","associated_topic_postfix":"/latency/${'$'}PROTOCOL"},
             "throughput":{"protocol":"$protocol","bandwidth_kbps":$bandwidthKbps,"port":$port,
                           "associated_topic_postfix":"/throughput/${'$'}PROTOCOL/${'$'}DIRECTION"},
             "id":"$id","requestId":1,"ioc_correlation_id":"$correlationId","collect_additional_kpis":[]}""".trimIndent()
    }
}
