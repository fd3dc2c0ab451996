/*
 * Carries a single profile name, defaulting to BANDWIDTHANDLATENCY.
 */
package com.nokia.ndt.data

data class Latency(
    val profile: String = "BANDWIDTHANDLATENCY"
)
