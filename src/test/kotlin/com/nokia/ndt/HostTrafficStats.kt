package com.nokia.ndt

import android.net.TrafficStats
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Per-interface traffic counters for the host, which has no network stats service: read from
 * this machine's /proc/net/dev (0 for an interface it lacks), plus the traffic a test feeds with
 * [transfer] (each way, on every interface, one packet per 1000 bytes). robolectric.properties
 * names it for every test.
 */
@Implements(TrafficStats::class)
class HostTrafficStats {
    companion object {
        @Volatile private var fed = 0L

        fun transfer(bytes: Long) { fed += bytes }

        private fun counter(iface: String, column: Int): Long = (if (column % 8 == 0) fed else fed / 1000) +
            (runCatching {
                File("/proc/net/dev").readLines().firstOrNull { it.trim().startsWith("$iface:") }
                    ?.substringAfter(':')?.trim()?.split(Regex("\\s+"))?.get(column)?.toLong()
            }.getOrNull() ?: 0L)

        @JvmStatic @Implementation fun getRxBytes(iface: String): Long = counter(iface, 0)
        @JvmStatic @Implementation fun getRxPackets(iface: String): Long = counter(iface, 1)
        @JvmStatic @Implementation fun getTxBytes(iface: String): Long = counter(iface, 8)
        @JvmStatic @Implementation fun getTxPackets(iface: String): Long = counter(iface, 9)
    }
}
