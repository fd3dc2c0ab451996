/*
 * Samples the device's cells on each tick and both publishes and stores the sample. It asks
 * Android to refresh its cell info, reads the cells the system has cached plus NetMonster's view
 * of them, and converts each CellInfo to an NdtCellInfo subtype; LTE and NR entries are enriched
 * by matching PCI. The list is sent as JSON to the MQTT topic unless the gating interval is -1,
 * then saved on the IO scope together with the returned message id. getData and getAdditionalData
 * follow the same path, differing in the interval that gates sending, and getData also starts a
 * resend pass guarded by the shared resendUndelivered flag.
 */
package com.nokia.ndt.kpi_handlers

import android.content.Context
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.NdtCellInfo
import com.nokia.ndt.data.NdtCellInfoCdma
import com.nokia.ndt.data.NdtCellInfoGsm
import com.nokia.ndt.data.NdtCellInfoLte
import com.nokia.ndt.data.NdtCellInfoNr
import com.nokia.ndt.data.NdtCellInfoTdscdma
import com.nokia.ndt.data.NdtCellInfoWcdma
import com.nokia.ndt.database.CellInfoEntity
import com.nokia.ndt.database.CellInfoRepository

import cz.lorrolin.netmonster.core.factory.NetMonsterFactory
import cz.lorrolin.netmonster.core.model.cell.CellCdma
import cz.lorrolin.netmonster.core.model.cell.CellGsm
import cz.lorrolin.netmonster.core.model.cell.CellLte
import cz.lorrolin.netmonster.core.model.cell.CellNr
import cz.lorrolin.netmonster.core.model.cell.CellTdscdma
import cz.lorrolin.netmonster.core.model.cell.CellWcdma
import cz.lorrolin.netmonster.core.model.cell.ICell

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Holds the previously registered cells.
 */
var prevRegisteredCells: ArrayList<PrevRegisteredCell> = ArrayList()

/**
 * Collects cell infos, publishes them over MQTT and stores them in the database.
 */
class CellularHandler : KpiHandler() {

    // Background scope that runs the database inserts and the resend passes, so getData returns
    // without waiting for either.
    private val scope = CoroutineScope(Dispatchers.IO)
    private val repository = CellInfoRepository(App.appContext())
    // A single thread that receives the callback from requestCellInfoUpdate.
    private val executor = Executors.newSingleThreadExecutor()

    // The refreshed list delivered here is only logged; each tick reads tm.allCellInfo instead,
    // right after asking for the refresh.
    private val listener = object : TelephonyManager.CellInfoCallback() {
        override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
            Timber.d("Cell infos updated by system")
        }
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    override fun getData(currentTimeMillis: Long) {

        Timber.d("CellularHandler time %d", currentTimeMillis)

        // The resend pass is launched rather than awaited, so a backlog of old entries never
        // delays the current sample.
        scope.launch(Dispatchers.IO) {
            resendUndelivered()
        }

        val tm = App.appContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Here we request Android to refresh cell infos.
        tm.requestCellInfoUpdate(executor, listener)

        // NetMonster's cells are used only to enrich LTE and NR entries through findNmCell.
        val nmCells = NetMonsterFactory.get(App.appContext()).cells
        Timber.d("NTM-RES %s", nmCells.joinToString("\n"))

        // Here we take the cell infos that were refreshed previously.
        val allCellInfos = tm.allCellInfo

        // Null results are skipped when building the list.
        val ndtCellInfos = ArrayList<NdtCellInfo>()
        for (ci in allCellInfos) {
            Timber.d("ci = %s", ci)
            val newCellInfo = createNdtCellInfo(ci, nmCells, currentTimeMillis)
            if (newCellInfo != null) {
                ndtCellInfos.add(newCellInfo)
            }
        }

        // An interval of -1 turns sending off; the token is then null and the entity is stored
        // with mId 0 and delivered false, which is also what happens when there is no mqttClient.
        val iMqttToken = if (interval != -1) {
            mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(ndtCellInfos) ?: "")
        } else {
            null
        }

        // ndtCellInfos is not changed after this point, so the background insert can use it
        // safely. delivered is true whenever sendMessage returned a token, because that token
        // always carries a messageId.
        scope.launch {
            withContext(Dispatchers.IO) {
                // save data to database
                val cellInfoEntity = CellInfoEntity(
                    0, 0, // slot 0: the first SIM slot, which the Cellular tab reads
                    ndtCellInfos,
                    currentTimeMillis,
                    App.appContext().lastLocation,
                    iMqttToken?.messageId ?: 0,
                    iMqttToken?.messageId != null,
                )

                repository.insert(cellInfoEntity)
            }
        }

        Timber.d("out")
    }

    // Repeats the getData path but is gated by additionalInterval and does not start a resend
    // pass.
    override fun getAdditionalData(currentTimeMillis: Long) {

        Timber.d("CellularHandler additional time %d", currentTimeMillis)

        val tm = App.appContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Here we request Android to refresh cell infos.
        tm.requestCellInfoUpdate(executor, listener)

        val nmCells = NetMonsterFactory.get(App.appContext()).cells
        Timber.d("NTM-RES %s", nmCells.joinToString("\n"))

        // Here we take the cell infos that were refreshed previously.
        val allCellInfos = tm.allCellInfo

        val ndtCellInfos = ArrayList<NdtCellInfo>()
        for (ci in allCellInfos) {
            Timber.d("ci = %s", ci)
            val newCellInfo = createNdtCellInfo(ci, nmCells, currentTimeMillis)
            if (newCellInfo != null) {
                ndtCellInfos.add(newCellInfo)
            }
        }

        // The message goes to the same topic as getData; only the gating interval differs.
        val iMqttToken = if (additionalInterval != -1) {
            mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(ndtCellInfos) ?: "")
        } else {
            null
        }

        scope.launch {
            withContext(Dispatchers.IO) {
                // save data to database
                val cellInfoEntity = CellInfoEntity(
                    0, 0, // slot 0: the first SIM slot, which the Cellular tab reads
                    ndtCellInfos,
                    currentTimeMillis,
                    App.appContext().lastLocation,
                    iMqttToken?.messageId ?: 0,
                    iMqttToken?.messageId != null,
                )

                repository.insert(cellInfoEntity)
            }
        }

        Timber.d("out")
    }

    // Dispatches on the runtime subtype and stamps every node with the tick time. Only NR and LTE
    // are matched against NetMonster, by PCI. For example, a CellInfoLte with pci 301 finds a
    // CellLte with pci 301, which is passed to initLteNode. If the first match were a CellNr with
    // that PCI, the as? cast gives null and the node is built from platform data alone. Any
    // subtype not listed falls to initUnknownNode on an NdtCellInfoNr.
    private fun createNdtCellInfo(ci: CellInfo, nmCells: List<ICell>, lastTime: Long): NdtCellInfo? {
        return if (ci is CellInfoNr) {
            // For CellInfoNr, cellIdentity is declared as the generic CellIdentity, so it must be
            // cast before pci can be read.
            val id = ci.cellIdentity as CellIdentityNr
            val match = findNmCell(id.pci, nmCells)
            val nrnode = NdtCellInfoNr().initNrNode(ci, match as? CellNr)
            nrnode.date = lastTime
            nrnode
        } else if (ci is CellInfoLte) {
            val id = ci.cellIdentity
            val match = findNmCell(id.pci, nmCells)
            val ltenode = NdtCellInfoLte().initLteNode(ci, match as? CellLte)
            ltenode.date = lastTime
            ltenode
        } else if (ci is CellInfoWcdma) {
            val wcdmanode = NdtCellInfoWcdma().initWcdmaNode(ci)
            wcdmanode.date = lastTime
            wcdmanode
        } else if (ci is CellInfoCdma) {
            val cdmanode = NdtCellInfoCdma().initCdmaNode(ci)
            cdmanode.date = lastTime
            cdmanode
        } else if (ci is CellInfoTdscdma) {
            val tdscdmanode = NdtCellInfoTdscdma().initTdscdmaNode(ci)
            tdscdmanode.date = lastTime
            tdscdmanode
        } else if (ci is CellInfoGsm) {
            val gsmnode = NdtCellInfoGsm().initGsmNode(ci)
            gsmnode.date = lastTime
            gsmnode
        } else {
            val unknownNode = NdtCellInfoNr().initUnknownNode(ci)
            unknownNode.date = lastTime
            unknownNode
        }
    }

    // Finds the NetMonster cell whose identifier matches the given id
    private fun findNmCell(id: Int, nmCells: List<ICell>): ICell? {
        // The first match in list order wins, and the id is compared against a different field for
        // each type. A PCI can therefore equal a GSM cid, which is why callers narrow the result
        // with as?.
        return nmCells.firstOrNull {
            when (it) {
                is CellLte -> it.pci == id
                is CellNr -> it.pci == id
                is CellWcdma -> it.ci == id
                is CellCdma -> it.bid == id
                is CellTdscdma -> it.ci == id
                is CellGsm -> it.cid == id
                else -> false
            }
        }
    }

    /* resends all entries that are not delivered */
    suspend fun resendUndelivered() {
        // The suspend function returns as soon as the pass is launched; the pass itself runs in
        // the scope and sets and clears the shared flag.
        scope.launch {
            // A call made while a pass is running starts nothing; the running pass continues.
            if (resendUndelivered) {
                return@launch
            }

            resendUndelivered = true

            val undelivered = repository.getUndelivered()
            // With a null list or sending disabled, the flag is cleared before returning, so a
            // later tick can try again.
            val canResend = undelivered != null && interval != -1
            if (!canResend) {
                resendUndelivered = false
                return@launch
            }

            Timber.d("Sending undelivered: %d", undelivered!!.size)
            for (item in undelivered) {
                // send undelivered CellInfoEntity entries
                val iMqttToken = mqttClient?.mqttMessageHandler?.sendMessage(topic, Gson().toJson(item.cellInfos) ?: "")
                // A non-zero message id counts as success: the entity is marked delivered and
                // updated in the repository, then the pass waits resendInterval before sending the
                // next one, which spaces the messages out.
                item.mId = iMqttToken?.messageId ?: 0
                if (item.mId != 0) {
                    Timber.d("Storing updated token %d", item.mId)
                    item.delivered = true
                    repository.update(item)
                    delay(resendInterval)
                } else {
                    // The current item and every item after it stay undelivered until a later
                    // getData starts a new pass.
                    Timber.d("Failed sending undelivered, not storing")
                    // stop resending after the first failure
                    resendUndelivered = false
                    return@launch
                }
            }

            // Clearing the flag once every item has been sent lets the next getData call start a
            // fresh pass.
            resendUndelivered = false
        }
    }
}
