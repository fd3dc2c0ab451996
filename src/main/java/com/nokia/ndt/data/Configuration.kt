/*
 * Holds settings read from JSON through Gson: three latency ports, a set of topic strings, a
 * status period and a maximum backoff in seconds, and two client test topics. Every field is
 * nullable and defaults to null, so a key missing from the JSON leaves its field null and callers
 * must check it before use.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Property names mirror their JSON keys except the last two, where client_test_req_topic maps to
 * testsRequest and client_test_status_topic maps to testsRequestStatus.
 */
data class Configuration(
    @SerializedName("udp_latency_port")
    var udpLatencyPort: Int? = null,
    @SerializedName("tcp_latency_port")
    var tcpLatencyPort: Int? = null,
    @SerializedName("http_latency_port")
    var httpLatencyPort: Int? = null,
    @SerializedName("topic_root")
    var topicRoot: String? = null,
    @SerializedName("heartbeat_topic")
    var heartbeatTopic: String? = null,
    @SerializedName("test_start_topic")
    var testStartTopic: String? = null,
    @SerializedName("test_stop_topic")
    var testStopTopic: String? = null,
    @SerializedName("all_tests_stop_topic")
    var allTestsStopTopic: String? = null,
    @SerializedName("all_tests_stop_general_topic")
    var allTestsStopGeneralTopic: String? = null,
    @SerializedName("test_summary_topic")
    var testSummaryTopic: String? = null,
    @SerializedName("mqtt_latency_test_topic")
    var mqttLatencyTestTopic: String? = null,
    @SerializedName("k_station_status_topic")
    var kStationStatusTopic: String? = null,
    @SerializedName("status_period_time_sec")
    var statusPeriodTimeSec: Int? = null,
    @SerializedName("max_backoff_period_sec")
    var maxBackoffPeriodSec: Int? = null,

    @SerializedName("client_test_req_topic")
    var testsRequest: String? = null,
    @SerializedName("client_test_status_topic")
    var testsRequestStatus: String? = null
)
