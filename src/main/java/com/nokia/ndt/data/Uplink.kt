/*
 * Holds immutable defaults: exception list ["downlink"] and profile BANDWIDTHANDLATENCY.
 */
package com.nokia.ndt.data

data class Uplink(
    val exception: List<String> = listOf("downlink"),
    val profile  : String = "BANDWIDTHANDLATENCY"
)
