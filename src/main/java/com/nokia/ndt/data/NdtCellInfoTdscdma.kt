package com.nokia.ndt.data

/**
 * Every field has a default, so NdtCellInfoTdscdma() builds an empty record; a zero here may be an
 * unset value rather than a measured one.
 */
data class NdtCellInfoTdscdma(
    override val cellType: String = "TDSCDMA",
    override val online_time: Long = 0L,
    override val isRegistered: Boolean = false,

    // TDSCDMA specific fields
    val mcc: String = "", // Mobile Country Code
    val mnc: String = "", // Mobile Network Code
    override val operatorLong: String = "",
    override val operatorShort: String = "",
    val lac: Int = 0, // Location Area Code
    val cid: Int = 0, // Cell Identity
    val cpid: Int = 0, // Cell Parameter ID
    val uarfcn: Int = 0, // UMTS Absolute Radio Frequency Channel
    val dbm: Int = 0, // dBm
    val asuLEvel: Int = 0, // ASU level
    val rscp: Int = 0,  // RSCP
    val level: Int = 0
) : NdtCellInfo()
