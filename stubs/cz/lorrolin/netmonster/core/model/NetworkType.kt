/*
 * Stand-in for the NetMonster Core library: the network type the app prints and searches for
 * "enDcAvailable=true".
 */
package cz.lorrolin.netmonster.core.model

data class NrNsaState(val enDcAvailable: Boolean)

data class NetworkType(val technology: Int, val nrNsa: NrNsaState)
