package com.nokia.ndt.tests

/**
 * Receives finished test data and answers whether a test id is already known.
 */
interface Callback {
    fun onTestDone(data: String)
    fun isTestIdExists(testId: String): Boolean
    fun isLatencyTestIdExists(testId: String): Boolean
    fun isBandwidthTestIdExists(testId: String): Boolean
}
