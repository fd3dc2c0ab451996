package com.nokia.ndt.utils

import java.io.File

/**
 * CPU usage of the whole device, from the counters in /proc/stat.
 */
object Cpu {
    private var lastTotal = 0L
    private var lastIdle = 0L

    /**
     * Percentage (0-100) of the time the CPUs were busy since the previous call; the first call
     * measures since boot. Returns 0 when the counters cannot be read.
     */
    @Synchronized
    fun getUsage(): Int {
        val fields = runCatching { File("/proc/stat").useLines { it.first() } }.getOrNull()
            ?.trim()?.split(Regex("\\s+"))?.drop(1)?.mapNotNull { it.toLongOrNull() } ?: return 0
        if (fields.size < 4) return 0
        val idle = fields[3] + (fields.getOrNull(4) ?: 0L)
        val total = fields.sum()
        val deltaTotal = total - lastTotal
        val deltaIdle = idle - lastIdle
        lastTotal = total
        lastIdle = idle
        return if (deltaTotal <= 0) 0 else ((deltaTotal - deltaIdle) * 100 / deltaTotal).toInt()
    }
}
