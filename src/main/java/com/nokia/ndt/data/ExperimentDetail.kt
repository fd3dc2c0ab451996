/*
 * Mutable holder for an experiment's name, type, correlation id and status, all empty by default.
 */
package com.nokia.ndt.data

data class ExperimentDetail(
    var experimentName: String = "",
    var experimentType: String = "",
    var iocCorrelationId: String = "",
    var experimentStatus: String = ""
)
