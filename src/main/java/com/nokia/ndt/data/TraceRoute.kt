/*
 * Carries a traceroute request profile whose name defaults to TRACEROUTE.
 */
package com.nokia.ndt.data

data class TraceRoute(val profile: String = "TRACEROUTE")
