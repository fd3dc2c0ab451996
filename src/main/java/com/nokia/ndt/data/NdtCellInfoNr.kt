/*
 * Holds one NR cell's identity, signal readings and registration state as an immutable value,
 * overriding the shared fields of NdtCellInfo, with defaults so callers can pass any subset of
 * fields.
 */
package com.nokia.ndt.data

/**
 * As a data class, equality, hashCode and copy() cover every constructor field. cellType defaults
 * to "NR", and the nullable readings stay null unless they are passed.
 */
data class NdtCellInfoNr(
    override val cellType: String = "NR",
    override val online_time: Long = 0L,
    override val isRegistered: Boolean = false,
    val nr_mcc: String? = null,
    val nr_mnc: String? = null,
    override val operatorLong: String? = null,
    override val operatorShort: String? = null,
    val endc: Boolean = false,
    val nrarfcn: Int = 0,
    val nr_pci: Int = 0,
    val nr_tac: Int = 0,
    val ncival: Long? = null,

    val nr_band: Int? = null,
    val csiCqiReport: List<Int> = emptyList(),
    val nr_cqi: Int? = null,

    val ssRsrp: Int? = null,
    val ssRsrq: Int? = null,
    val ssSinr: Int? = null,

    val csiRsrp: Int? = null,
    val csiRsrq: Int? = null,
    val csiSinr: Int? = null,

    val level: Int = 0

) : NdtCellInfo()
