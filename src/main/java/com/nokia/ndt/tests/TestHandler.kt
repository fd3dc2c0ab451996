package com.nokia.ndt.tests

/**
 * Each test type name equals its constant's own identifier.
 */
const val LATENCY_ONLY = "LATENCY_ONLY"
const val DNS_LOOKUP = "DNS_LOOKUP"
const val TRACEROUTE = "TRACEROUTE"
const val THROUGHPUT_ONLY = "THROUGHPUT_ONLY"
