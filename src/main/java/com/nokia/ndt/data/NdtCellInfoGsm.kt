/*
 * Carries one GSM cell reading: operator codes and names, area and cell ids, channel, base-station
 * code, signal, error rate and timing advance.
 */
package com.nokia.ndt.data

/**
 * Defaults make each field optional, and cellType starts as GSM.
 */
data class NdtCellInfoGsm(
        override val cellType: String = "GSM",
        override val online_time: Long = 0,
        override val isRegistered: Boolean = false,
        val mcc: String = "",
        val mnc: String = "",
        override val operatorLong: String = "",
        override val operatorShort: String = "",

        val lac: Int = 0,
        val cid: Int = 0,
        val arfcn: Int = 0,
        val bsic: Int = 0,
        val rssi: Int = 0,
        val bitErrorRate: Int = 0,
        val timingAdvance: Int = 0,
        val level: Int = 0
) : NdtCellInfo()
