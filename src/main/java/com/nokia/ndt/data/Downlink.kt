/*
 * Defaults to the "BANDWIDTHANDLATENCY" profile, with "uplink" in its exception list.
 */
package com.nokia.ndt.data

data class Downlink(
    val exception: List<String> = listOf("uplink"),
    val profile: String = "BANDWIDTHANDLATENCY"
)
