/*
 * Wraps a native iperf library: request passes each IPerfConfig field to the native setup, waits
 * for the native run's result and reports success or error through callbacks; stopIperf asks the
 * native side to stop, and update relays text to callbacks.
 */
package com.nokia.iperflib

import timber.log.Timber

class IPerf {

    /**
     * Must be assigned before request or update, since reading it unset throws.
     */
    lateinit var callbacks: IPerfCallbacks

    companion object {
        init {
            System.loadLibrary("iperflib")
        }
    }

    private external fun initIperfTest(
        hostname: String,
        port: Int,
        stream: String,
        download: Boolean,
        useUDP: Boolean,
        interval: Float,
        duration: Int,
        bitrate: Int,
        packetSize: Int)

    private fun setupIperfTest(config: IPerfConfig) {
        initIperfTest(config.hostname, config.port, config.stream, config.downlink, config.useUDP, config.interval, config.duration, config.bitrate, config.packetSize)
    }

    // Start Iperf test.
    // Returns 0 if the test succeeds.
    private external fun startIperfTest(): Int

    fun request(config: IPerfConfig) {
        setupIperfTest(config)
        val ret = startIperfTest()
        Timber.d("startIperfTest returned $ret")
        // Only a native return of 0 counts as success.
        if (ret == 0) {
            callbacks.success()
        } else {
            callbacks.error(Exception("Iperf test failed"))
        }
    }
    // Stop Iperf test.
    private external fun stopIperfTest(): Int
    fun stopIperf() {
        try {
            val ret = stopIperfTest()
            Timber.d("stopIperf returned $ret")
        } catch (e: Exception) {
            Timber.e("Error in stopIperf: ${e.message}")
        }
    }

    fun update(message : String)
    {
       callbacks.update(message)
    }
}
