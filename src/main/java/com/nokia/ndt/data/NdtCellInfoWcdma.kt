package com.nokia.ndt.data

/**
 * As a data class, equality covers every constructor field, including online_time, so two readings
 * of the same cell at different times compare unequal.
 */
data class NdtCellInfoWcdma(
    override val cellType: String = "WCDMA",
    override val online_time: Long = 0,
    override val isRegistered: Boolean = false,

    // WCDMA specific fields
    val mcc: String = "", // Mobile Country Code
    val mnc: String = "", // Mobile Network Code
    override val operatorLong: String = "",
    override val operatorShort: String = "",
    val lac: Int = 0, // Location Area Code
    val cid: Int = 0, // Cell Identity
    val psc: Int = 0, // Primary Scrambling Code
    val uarfcn: Int = 0, // UMTS Absolute Radio Frequency Channel
    val level: Int = 0, 
    val ecNo: Int = 0,
    val asuLevel: Int = 0,
) : NdtCellInfo()
