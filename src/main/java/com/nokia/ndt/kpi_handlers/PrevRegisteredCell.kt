package com.nokia.ndt.kpi_handlers

/**
 * This class is used to store the information of the cell, to which
 * the phone has camped before the current one.
 *
 * @property type - LTE, NR, etc.
 * @property identifier - PCI, EARFCN for LTE, etc.
 * @property connectedSince - Timestamp from which the phone has been connected to the identifier.
 *
 **/

class PrevRegisteredCell(
    var type: String,
    var identifier: Int,
    var connectedSince: Long
)
