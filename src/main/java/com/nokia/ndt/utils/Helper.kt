/*
 * Stateless helpers: formatting epoch-millisecond timestamps as local date strings, finding the
 * first non-loopback IPv4 address, and computing the mean and population standard deviation of a
 * list of doubles.
 */
package com.nokia.ndt.utils

import android.text.format.DateFormat
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow
import timber.log.Timber

object Helper {
    fun getDateFromTimeStamp(timestamp: Long?): String {
        val calendar = Calendar.getInstance(Locale.getDefault())
        // A null timestamp becomes 0, the epoch start, shown in the device's time zone.
        calendar.setTimeInMillis(timestamp?:0L)
        return DateFormat.format("E, dd MMM yyyy, HH:mm:ss", calendar).toString()
    }

    fun getDateTimeFromTimeStamp(timestamp: Long?): String {
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.setTimeInMillis(timestamp?:0L)
        return DateFormat.format("HH:mm:ss", calendar).toString()
    }

    val ipv4HostAddress: String
        get() {
            try {
                // The non-local return leaves the getter at the first interface that has a
                // non-loopback IPv4 address, so the list built by map is never used. Interfaces
                // are checked in enumeration order.
                NetworkInterface.getNetworkInterfaces()?.toList()?.map { networkInterface ->
                    networkInterface.inetAddresses?.toList()?.find {
                        !it.isLoopbackAddress && it is Inet4Address
                    }?.let { return it.hostAddress ?: "" }
                }
            } catch (e: Exception) {
                Timber.e("Unable to get getIpv4HostAddress "+e.message)
            }
            // Returned when no address matches or the lookup throws.
            return "UNABLE_TO_FETCH_IP_V4_ADDRESS"
        }
    fun sd(table: ArrayList<Double>): Double {
        val mean = mean(table)
        var squaredDeviations = 0.0
        for (d in table) {
            squaredDeviations += (d - mean).pow(2.0)
        }
        // Population deviation, dividing by n rather than n-1. For example, [2, 4] has mean 3,
        // squared deviations 1 + 1 = 2, and 2 / 2 = 1, so the result is sqrt(1) = 1.
        return Math.sqrt(squaredDeviations / table.size)
    }
    fun mean(table: ArrayList<Double>): Double {
        var sum = 0.0
        for (d in table) {
            sum += d
        }
        // An empty list gives 0.0 / 0, which is NaN, and sd then returns NaN as well.
        return sum / table.size
    }
}
