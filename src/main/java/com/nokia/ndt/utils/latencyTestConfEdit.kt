/*
 * Builds, without writing anything, an edit block that copies a LatencyTestConfiguration's five
 * fields into preference keys.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.MutablePreferences
import com.nokia.ndt.data.LatencyTestConfiguration

/**
 * Nothing is stored until the caller runs the returned lambda inside a DataStore edit, which
 * writes all five keys in one transaction.
 */
internal fun latencyTestConfEdit(conf: LatencyTestConfiguration): suspend MutablePreferences.() -> Unit =
    {
        this[Prefs.LATENCY_TEST_PACKET_SIZE] = conf.packetSize
        this[Prefs.LATENCY_TEST_PROTOCOL] = conf.protocol
        this[Prefs.LATENCY_TEST_DESTINATION] = conf.destination
        this[Prefs.LATENCY_TEST_DURATION] = conf.duration
        this[Prefs.LATENCY_TEST_INTERVAL] = conf.interval
    }
