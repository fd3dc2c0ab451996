/*
 * Stand-in for the NetMonster Core library: the signal values the app reads.
 */
package cz.lorrolin.netmonster.core.model.signal

data class SignalNr(val csiSinr: Int?)

data class SignalLte(val snr: Double?)
