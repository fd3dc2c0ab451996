/*
 * Runs sendDetailedReport in the given scope and suspends until it completes, so the caller
 * resumes only after the report is handled.
 */
package com.nokia.ndt.tests

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun LatencyTester.sendFailedSummary(
    scope: CoroutineScope,
    res: Double,
    t: String,
    measurementIntervalInMs: Long,
    index: Int
) {
    scope.async {
        sendDetailedReport(res, t, measurementIntervalInMs, index)
    }.join()
}
