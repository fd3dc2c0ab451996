/*
 * Stand-in for the NetMonster Core library (not served by any registry): only the members the app
 * calls, reading the cells and the network type from Android's TelephonyManager.
 */
package cz.lorrolin.netmonster.core.factory

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import cz.lorrolin.netmonster.core.model.NetworkType
import cz.lorrolin.netmonster.core.model.NrNsaState
import cz.lorrolin.netmonster.core.model.cell.CellCdma
import cz.lorrolin.netmonster.core.model.cell.CellGsm
import cz.lorrolin.netmonster.core.model.cell.CellLte
import cz.lorrolin.netmonster.core.model.cell.CellNr
import cz.lorrolin.netmonster.core.model.cell.CellTdscdma
import cz.lorrolin.netmonster.core.model.cell.CellWcdma
import cz.lorrolin.netmonster.core.model.cell.ICell
import cz.lorrolin.netmonster.core.model.signal.SignalLte
import cz.lorrolin.netmonster.core.model.signal.SignalNr

object NetMonsterFactory {
    fun get(context: Context, subId: Int = Int.MAX_VALUE): INetMonster = INetMonster(context, subId)
}

class INetMonster(private val context: Context, private val subId: Int) {

    private fun telephony(subscriptionId: Int): TelephonyManager {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return if (subscriptionId == Int.MAX_VALUE) tm else tm.createForSubscriptionId(subscriptionId)
    }

    /** The cells the modem reports now, each tagged with the subscription it was read for. */
    val cells: List<ICell>
        @SuppressLint("MissingPermission")
        get() {
        val sub = if (subId == Int.MAX_VALUE) SubscriptionManager.getDefaultSubscriptionId() else subId
        // Cells come only from TelephonyManager.getAllCellInfo and keep just a PCI or cell id plus
        // at most one signal value, whereas NetMonster Core's cells carry full identities and
        // signal readings.
        return (telephony(subId).allCellInfo ?: emptyList()).mapNotNull { ci ->
            when (ci) {
                is CellInfoNr -> {
                    val ss = ci.cellSignalStrength as CellSignalStrengthNr
                    val pci = (ci.cellIdentity as android.telephony.CellIdentityNr).pci
                    CellNr(pci.known(), sub, SignalNr(ss.csiSinr.known()))
                }
                is CellInfoLte -> CellLte(ci.cellIdentity.pci.known(), sub,
                    SignalLte(ci.cellSignalStrength.rssnr.known()?.toDouble()))
                is CellInfoWcdma -> CellWcdma(ci.cellIdentity.cid.known(), sub)
                is CellInfoCdma -> CellCdma(ci.cellIdentity.basestationId.known(), sub)
                is CellInfoTdscdma -> CellTdscdma(ci.cellIdentity.cid.known(), sub)
                is CellInfoGsm -> CellGsm(ci.cellIdentity.cid.known(), sub)
                else -> null
            }
        }
    }

    /** EN-DC availability as the serving registration reports it. */
    @SuppressLint("MissingPermission")
    fun getNetworkType(subId: Int): NetworkType {
        val state = telephony(subId).serviceState?.toString() ?: ""
        return NetworkType(telephony(subId).dataNetworkType, NrNsaState(state.contains("isEnDcAvailable=true")))
    }

    private fun Int.known(): Int? = takeIf { it != Int.MAX_VALUE }
}
