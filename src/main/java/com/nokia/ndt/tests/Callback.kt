package com.nokia.ndt.tests

/**
 * Hears which test id finished and answers whether a test id is already known.
 */
interface Callback {
    fun onTestDone(testId: String)
    fun isTestIdExists(testId: String): Boolean
    fun isLatencyTestIdExists(testId: String): Boolean
    fun isBandwidthTestIdExists(testId: String): Boolean
}
