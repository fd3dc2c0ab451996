package com.nokia.iperflib

// Parameters of an iperf test run, passed to the native library
data class IPerfConfig(
    val hostname: String,
    val port: Int,
    val stream: String,
    val downlink: Boolean,
    val useUDP: Boolean,
    val interval: Float,
    val duration: Int,
    val bitrate: Int,
    val packetSize: Int
)
