/*
 * Bundles one settings object per test kind, each defaulting to a new instance when omitted.
 */
package com.nokia.ndt.data

data class Tests(
    val uplink: Uplink = Uplink(),
    val downlink: Downlink = Downlink(),
    val latency: Latency = Latency(),
    val dns_lookup: DnsLookup = DnsLookup(),
    val collect_additional_kpis: DriveTest = DriveTest()
)
