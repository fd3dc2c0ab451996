/*
 * Carries only a profile name, which defaults to "DNS".
 */
package com.nokia.ndt.data

data class DnsLookup(
    val profile: String = "DNS"
)
