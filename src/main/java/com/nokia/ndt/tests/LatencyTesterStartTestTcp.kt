/*
 * Runs a TCP echo measurement using tcp_index and returns its Double result.
 */
package com.nokia.ndt.tests

import com.nokia.ndt.data.TestStartConf

internal suspend fun LatencyTester.startTestTcp(
    t: String,
    testStart: TestStartConf
): Double {
    return tcpEcho(t,testStart, tcp_index)
}
