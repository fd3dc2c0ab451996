/*
 * Carries only a profile name, which defaults to "BANDWIDTHANDLATENCY".
 */
package com.nokia.ndt.data

data class DriveTest(
    val profile: String = "BANDWIDTHANDLATENCY"
)
