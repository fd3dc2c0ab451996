/*
 * Runs a UDP echo measurement using udp_index and returns its Double result.
 */
package com.nokia.ndt.tests

import com.nokia.ndt.data.TestStartConf

internal suspend fun LatencyTester.startTestUdp(
    t: String,
    testStart: TestStartConf
): Double {
    return udpEcho(t, testStart, udp_index)
}
