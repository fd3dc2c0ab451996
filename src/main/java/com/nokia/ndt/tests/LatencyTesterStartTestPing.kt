/*
 * Runs a ping measurement with index LatencyTester.index plus icmp_index and returns its result.
 */
package com.nokia.ndt.tests

import com.nokia.ndt.data.TestStartConf

internal suspend fun LatencyTester.startTestPing(
    t: String,
    testStart: TestStartConf
): Double {
    return ping(t, testStart, LatencyTester.index + icmp_index)
}
