/*
 * Holds one cell's readings in a single flat record: operator codes and names, signal strength
 * values, channel, band, area code, physical cell id and SNR.
 */
package com.nokia.ndt.data

/**
 * This is a plain class, not a data class, so it has no generated equals or copy; only dbm and
 * bandwidth have defaults, so every other argument must be passed.
 */
class NdtCellInformation (
    val cellType: String,
    val online_time: Long,
    val isRegistered: Boolean,
    val mcc: String?,
    val mnc: String?,
    val operatorLong: String?,
    val operatorShort: String?,
    val rsrp: Int,
    val rsrq: Int,
    val rssi: Int,
    val ci: Int,
    val endc : Boolean,
    val dbm: String? = "", // dBm
    val asuLevel: Int,
    val band: Int,
    val earfcn: Int,
    val bandwidth: String? = "", // Bandwidth
    val tac: Int,
    val pci: Int,
    val snr: Double
)
