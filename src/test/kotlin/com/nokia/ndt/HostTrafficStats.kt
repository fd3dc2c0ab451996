package com.nokia.ndt

import android.net.TrafficStats
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Per-interface traffic counters for the host, which has no network stats service: read from
 * this machine's /proc/net/dev (0 for an interface it lacks).
 */
@Implements(TrafficStats::class)
class HostTrafficStats {
    companion object {
        private fun counter(iface: String, column: Int): Long =
            runCatching {
                File("/proc/net/dev").readLines().firstOrNull { it.trim().startsWith("$iface:") }
                    ?.substringAfter(':')?.trim()?.split(Regex("\\s+"))?.get(column)?.toLong()
            }.getOrNull() ?: 0L

        @JvmStatic @Implementation fun getRxBytes(iface: String): Long = counter(iface, 0)
        @JvmStatic @Implementation fun getRxPackets(iface: String): Long = counter(iface, 1)
        @JvmStatic @Implementation fun getTxBytes(iface: String): Long = counter(iface, 8)
        @JvmStatic @Implementation fun getTxPackets(iface: String): Long = counter(iface, 9)
    }
}
