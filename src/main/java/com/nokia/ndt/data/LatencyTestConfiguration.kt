/*
 * Holds latency test settings as strings, with a comma-separated protocol list.
 */
package com.nokia.ndt.data

/**
 * Defaults are packet size 60, duration 10 and interval 1.
 */
data class LatencyTestConfiguration(
                           var packetSize : String = "60",
                           var protocol : String = "ICMP,TCP,UDP,MQTT",
                           var destination: String = "latency-target.example",
                           var duration : String = "10",
                           var interval : String = "1")
