package com.nokia.ndt.kpi_handlers

/**
 * Values kept from a previously registered cell.
 */
class PrevRegisteredCell(val id: String,
                         val tech: String,
                         val provider: String,
                         val mClr: String)

/**
 * Holds the previously registered cells.
 */
var prevRegisteredCells: ArrayList<PrevRegisteredCell> = ArrayList()
