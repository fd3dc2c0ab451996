/*
 * Immutable test screen state: readings as preformatted strings and numbers, a progress flag,
 * direction text, two gradient colours, destination address and optional latency and throughput
 * summaries.
 */
package com.nokia.ndt.presentation.test

import androidx.compose.ui.graphics.Color

import com.nokia.ndt.data.LatencyDetailed
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.data.ThroughputSummary

/**
 * Only the four nullable summaries lack defaults, so callers must pass them, even as null.
 */
class TestParameterUiState(
    val speed: String = "0.0",
    val ping: String = "0.0",
    val maxSpeed: String = "0.0",
    val arcValue: Float = 0f,
    val inProgress: Boolean = false,
    val direction: String = "Connecting",
    val gradientColor: List<Color> = (listOf(Color(0xFF005AFF), Color(0xFF005AFF))),
    val downLink: Double = 0.0,
    val upLink: Double = 0.0,
    val bitrate: Float = 0f,
    val destIp:String = "",
    val latencyDetailedSummary: LatencyDetailed?,
    val latencySummary : LatencySummary?,
    val downlinkSummary: ThroughputSummary?,
    val uplinkSummary: ThroughputSummary?
)
