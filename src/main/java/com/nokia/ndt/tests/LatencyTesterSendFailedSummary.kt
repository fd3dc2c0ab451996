package com.nokia.ndt.tests

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal suspend fun LatencyTester.sendFailedSummary(
    scope: CoroutineScope,
    report: Ref.ObjectRef<Deferred<Int>>,
    res: Double,
    t: String,
    measurementIntervalInMs: Long,
    index: Int
) {
    // The deferred goes into the shared ref before joining, so the caller holds the same job.
    report.element = scope.async {
        sendDetailedReport(res, t, measurementIntervalInMs, index)
    }
    report.element?.join()
}
