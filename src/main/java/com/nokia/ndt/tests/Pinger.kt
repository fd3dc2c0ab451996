/*
 * Runs the system ping command against one host and turns its text output into an IPv4 result
 * record. launch moves the blocking work onto the IO dispatcher, hands ping to
 * CompletableFuture.supplyAsync and waits for it with get(). ping then starts the process, reads
 * all of its output and passes it to parsePingResult, which pulls out counts and timings with
 * regular expressions. Any exception along that path is logged, and launch returns null.
 */
package com.nokia.ndt.tests

import com.nokia.ndt.data.IPv4
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class Pinger(private val address: String) {
    /**
     * Shut down once launch has a result; the shutdown is not reached when an exception is thrown.
     */
    private val executor = Executors.newSingleThreadExecutor()

    // suspend means that this function can be paused
    // or resumed (in coroutine way) during its life
    suspend fun launch(): IPv4? {
        return withContext(Dispatchers.IO) {
            // get() wraps a failure inside ping in an ExecutionException, which is caught here
            // like any other exception.
            return@withContext try {
                CompletableFuture
                    .supplyAsync {
                        ping(address)
                    }.get().also {
                        executor.shutdown()
                    }
            } catch (error: Exception) {
                Timber.e(error.toString())
                null
            }
        }
    }

    /**
     * Each field becomes null when its pattern is absent. Example: "10 packets transmitted, 9
     * received, 10% packet loss" and "rtt min/avg/max/mdev = 1.234/2.500/4.900/0.800 ms" give sent
     * 10, lost 1, loss 10, min 1, max 4, avg 2.5, stddev 0.8.
     */
    fun parsePingResult(pingResult: String, address: String): IPv4 {
        val transmittedPackets = Regex("(\\d+) packets transmitted").find(pingResult)
        val receivedPackets = Regex("(\\d+) received").find(pingResult)
        val packetLoss = Regex("(\\d+)% packet loss").find(pingResult)
        val statistics = Regex(
            "rtt min/avg/max/mdev = (\\d+\\.\\d+)/(\\d+\\.\\d+)/(\\d+\\.\\d+)/(\\d+\\.\\d+) ms"
        ).find(pingResult)

        val numberOfTransmittedPackets = transmittedPackets?.groups?.get(1)?.value?.toInt()
        val numberOfReceivedPackets = receivedPackets?.groups?.get(1)?.value?.toInt()
        val packetLossPercentage = packetLoss?.groups?.get(1)?.value?.toInt()
        // drop(1) skips group 0, the whole match, and keeps the four captures; a missing rtt line
        // yields four nulls so the destructuring still works.
        val (minTime, avgTime, maxTime, mdevTime) = statistics
            ?.groups
            ?.drop(1)
            ?.map { it?.value?.toDouble() }
            ?: listOf(null, null, null, null)

        // Null only when the transmitted count is missing; a missing received count counts as 0
        // received.
        val numberOfLostPackets = numberOfTransmittedPackets?.minus(numberOfReceivedPackets ?: 0)

        return IPv4(
            address = address,
            avgLatencyMs = avgTime,
            minLatencyMs = minTime?.toInt(),
            maxLatencyMs = maxTime?.toInt(),
            stddevLatencyMs = mdevTime,
            pktLoss = packetLossPercentage,
            pktsSent = numberOfTransmittedPackets,
            pktsLost = numberOfLostPackets
        )
    }

    fun ping(host: String): IPv4 {
        // -c 10 with -i 1 sends ten requests one second apart, so this blocks for about ten
        // seconds; merging stderr sends error text to the parser, which then yields nulls.
        val process = ProcessBuilder()
            .command("ping", "-c", "10", "-i", "1", host)
            .redirectErrorStream(true)
            .start()
        val pingResult = BufferedReader(InputStreamReader(process.inputStream)).readText()
        // The output ends when ping does; this closes the process's streams.
        process.destroy()
        return parsePingResult(pingResult, host)
    }
}
