/*
 * Stand-in for the NetMonster Core library: the cell types the app matches, with the identifiers
 * and signals it reads.
 */
package cz.lorrolin.netmonster.core.model.cell

import cz.lorrolin.netmonster.core.model.signal.SignalLte
import cz.lorrolin.netmonster.core.model.signal.SignalNr

interface ICell {
    val subscriptionId: Int
}

data class CellNr(val pci: Int?, override val subscriptionId: Int, val signal: SignalNr) : ICell

data class CellLte(val pci: Int?, override val subscriptionId: Int, val signal: SignalLte) : ICell

data class CellWcdma(val ci: Int?, override val subscriptionId: Int) : ICell

data class CellCdma(val bid: Int?, override val subscriptionId: Int) : ICell

data class CellTdscdma(val ci: Int?, override val subscriptionId: Int) : ICell

data class CellGsm(val cid: Int?, override val subscriptionId: Int) : ICell
