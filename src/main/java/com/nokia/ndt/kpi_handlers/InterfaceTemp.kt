/*
 * Holds a named interface's previously stored receive and transmit byte and packet counts, all
 * mutable and defaulting to empty or zero.
 */
package com.nokia.ndt.kpi_handlers

data class InterfaceTemp(var name: String = "", var prevRxBytes: Float = 0f, var prevRxPkts: Float = 0f,
                         var prevTxBytes: Float = 0f, var prevTxPkts: Float = 0f)
