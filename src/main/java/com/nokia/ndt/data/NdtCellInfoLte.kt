package com.nokia.ndt.data

/**
 * LTE cell as NdtCellInfo.initLteNode fills it. Values the modem reports as unavailable are null.
 */
data class NdtCellInfoLte(
    override val cellType: String = "LTE",
    override val online_time: Long = 0L,
    override val isRegistered: Boolean = false,
    val mcc: String? = null,
    val mnc: String? = null,
    override val operatorLong: String? = null,
    override val operatorShort: String? = null,
    val endc: Boolean = false,
    val ci: Int = 0,
    val cid_tower: Int = 0,
    val cid_sector: Int = 0,
    val pci: Int = 0,
    val tac: Int = 0,
    val earfcn: Int = 0,
    val bandwidth: Int? = null,
    val band: Int? = null,
    val snr: Double? = null,
    val rssi: Int? = null,
    val signal_strength: Int? = null,
    val rsrp: Int? = null,
    val rsrq: Int? = null,
    val rssnr: Int? = null,
    val cqi: Int? = null,
    val timingAdvance: Int? = null,
    val level: Int = 0,
    val asuLevel: Int = 0,
    val dbm: Int = 0
) : NdtCellInfo()
