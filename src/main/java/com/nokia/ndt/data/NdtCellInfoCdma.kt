/*
 * Carries one CDMA cell reading: operator codes and names, network, system and base-station ids,
 * coordinates, and CDMA and EVDO signal values.
 */
package com.nokia.ndt.data

/**
 * Every parameter has a default, so callers may name only the fields they know; cellType defaults
 * to CDMA.
 */
data class NdtCellInfoCdma(
        override val cellType: String = "CDMA",
        override val online_time: Long = 0,
        override val isRegistered: Boolean = false,
        val mcc: String = "",
        val mnc: String = "",
        override val operatorLong: String = "",
        override val operatorShort: String = "",

        val networkId: Int = 0,
        val systemId: Int = 0,
        val basestationId: Int = 0,
        val longitude: Int = 0,
        val latitude: Int = 0,

        val cdmaDbm: Int = 0,
        val cdmaEcio: Int = 0,
        val evdoDbm: Int = 0,
        val evdoEcio: Int = 0,
        val evdoSnr: Int = 0,
        val level: Int = 0
) : NdtCellInfo()
