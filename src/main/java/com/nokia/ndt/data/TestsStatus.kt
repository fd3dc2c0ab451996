/*
 * Mutable status record whose date is read from KpiTime whenever no date is passed.
 */
package com.nokia.ndt.data

data class TestsStatus(
    var testsStatusId: String = "",
    var status: String = "",
    val date: Long = KpiTime.getInstance().time,
    var client_correlation_id: String = ""
)
