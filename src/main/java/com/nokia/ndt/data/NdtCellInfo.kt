/*
 * Turns the platform's per-technology cell records (NR, LTE, GSM, CDMA, TD-SCDMA, WCDMA) into
 * NdtCellInfo subclasses. Each init method reads the cell's identity and signal strength, asks
 * handleOnlineTime how long that cell has been registered, and passes everything to the matching
 * subclass constructor. handleOnlineTime keeps the shared prevRegisteredCells list in step with
 * registration: a registered cell is added on first sight and timed on later calls, and an
 * unregistered one is dropped. For NR and LTE, an optional NetMonster cell supplies EN-DC
 * availability and extra signal values.
 */
package com.nokia.ndt.data

import android.Manifest
import android.content.pm.PackageManager
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr

import androidx.core.app.ActivityCompat

import com.nokia.ndt.App
import com.nokia.ndt.kpi_handlers.PrevRegisteredCell
import com.nokia.ndt.kpi_handlers.prevRegisteredCells

import cz.lorrolin.netmonster.core.factory.NetMonsterFactory
import cz.lorrolin.netmonster.core.model.cell.CellLte
import cz.lorrolin.netmonster.core.model.cell.CellNr

import timber.log.Timber

/**
 * BaseClass used during NDT measurement for hold Cell info. Several subclasses represent details of each CellInfo
 *
 */
abstract class NdtCellInfo {

    /**
     * Ignores its argument and returns an NR object built with no arguments, so a cell of an
     * unrecognised type still yields an NdtCellInfo.
     */
    fun initUnknownNode(ci: CellInfo): NdtCellInfo{
        Timber.d("Unknown cell")
        return NdtCellInfoNr()
    }

    fun initNrNode(ci: CellInfoNr, nmCell: CellNr?): NdtCellInfo {
        // Casts the identity and signal strength to their NR types so the NR-only getters below
        // can be read.
        val cellIdentity: CellIdentityNr = ci.cellIdentity as CellIdentityNr
        val cellSignalStrength: CellSignalStrengthNr = ci.cellSignalStrength as CellSignalStrengthNr

        cellIdentity.let { nrIdentity ->
            // Track how long the cell has been registered
            val online_time = handleOnlineTime(ci.isRegistered, nrIdentity.pci, "NR")

            // EN-DC is checked only when a NetMonster cell exists and fine location, coarse
            // location and phone state permissions are all granted. It is true when the network
            // type's string form contains "enDcAvailable=true", and false in every other case.
            val isEnDcAvailable = run {
                if (nmCell != null) {
                    if (ActivityCompat.checkSelfPermission(App.appContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(App.appContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(App.appContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        // The NetMonster cell's subscription ID picks which subscription's network
                        // type is read.
                        val networkType = NetMonsterFactory.get(App.appContext()).getNetworkType(nmCell.subscriptionId)
                        Timber.e("$networkType")
                        "${networkType}".contains("enDcAvailable=true")
                    } else {
                        Timber.e("No permission to use subscription ID")
                        false
                    }
                } else {
                    false
                }
            }

            // Platform values equal to CellInfo.UNAVAILABLE become null, as do empty operator
            // names, so missing data is not stored as a sentinel. Only the first reported band is
            // kept, and csiSinr comes from the NetMonster cell, so it is null when none is given.
            cellSignalStrength.let { ss ->
                return NdtCellInfoNr(
                    cellType = "NR",
                    online_time,
                    isRegistered = ci.isRegistered,
                    nr_mcc = nrIdentity.mccString,
                    nr_mnc = nrIdentity.mncString,
                    operatorLong = nrIdentity.operatorAlphaLong.toString().takeIf { !it.isEmpty() },
                    operatorShort = nrIdentity.operatorAlphaShort.toString().takeIf { !it.isEmpty() },
                    isEnDcAvailable,
                    nrarfcn = nrIdentity.nrarfcn,
                    nr_pci = nrIdentity.pci,
                    nr_tac = nrIdentity.tac,
                    ncival = nrIdentity.nci.takeIf { it != CellInfo.UNAVAILABLE_LONG },
                    nr_band = if (nrIdentity.bands.isNotEmpty()) nrIdentity.bands[0] else null,
                    csiCqiReport = ss.csiCqiReport,
                    nr_cqi = ss.csiCqiReport.let { it ->
                        if (it.size == 1) {
                            // A single CQI report is used as is. Several reports are averaged and
                            // truncated, e.g. reports 7 and 10 average to 8.5 and are stored as 8.
                            // An empty report list gives null.
                            it[0]
                        } else if (it.size > 1) {
                            it.average().toInt()
                        } else {
                            null
                        }
                    },
                    ssRsrp = ss.ssRsrp.takeIf { it != CellInfo.UNAVAILABLE },
                    ssRsrq = ss.ssRsrq.takeIf { it != CellInfo.UNAVAILABLE },
                    ssSinr = ss.ssSinr.takeIf { it != CellInfo.UNAVAILABLE },
                    csiRsrp = ss.csiRsrp.takeIf { it != CellInfo.UNAVAILABLE },
                    csiRsrq = ss.csiRsrq.takeIf { it != CellInfo.UNAVAILABLE },
                    nmCell?.signal?.csiSinr,
                    level = ss.level
                )
            }
        }
    }

    /**
     * Builds the LTE record the same way as the NR path: online time from handleOnlineTime, the
     * same permission-gated EN-DC check, and UNAVAILABLE values and empty operator names mapped to
     * null. SNR comes from the NetMonster cell and is null without one.
     */
    fun initLteNode(ci: CellInfoLte, nmCell: CellLte?): NdtCellInfo {
        // Track how long the cell has been registered
        val online_time = handleOnlineTime(ci.isRegistered, ci.cellIdentity.pci, "LTE")
        val isEnDcAvailable = run {
            if (nmCell != null){
                if(ActivityCompat.checkSelfPermission(App.appContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(App.appContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(App.appContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                    val networkType = NetMonsterFactory.get(App.appContext()).getNetworkType(nmCell.subscriptionId)
                    Timber.e("$networkType")
                    "${networkType}".contains("enDcAvailable=true")
                } else {
                    Timber.e("No permission to use subscription ID")
                    false
                }
            }
            else{
                false
            }
        }

        // The cell identity is split with the low 8 bits as the sector and the rest as the tower,
        // e.g. ci 1193131 (0x1234AB) gives tower 4660 and sector 171. Bandwidth is divided by
        // 1000, so 20000 becomes 20. RSSI fills both rssi and signal_strength.
        return NdtCellInfoLte(cellType = "LTE", online_time,
                isRegistered = ci.isRegistered, mcc = ci.cellIdentity.mccString,
                mnc = ci.cellIdentity.mncString, operatorLong = ci.cellIdentity.operatorAlphaLong.toString().takeIf { !it.isEmpty() },
                operatorShort = ci.cellIdentity.operatorAlphaShort.toString().takeIf { !it.isEmpty() },
                isEnDcAvailable,
                ci = ci.cellIdentity.ci, cid_tower = ci.cellIdentity.ci ushr 8, cid_sector = ci.cellIdentity.ci and 0xFF,
                pci = ci.cellIdentity.pci, tac = ci.cellIdentity.tac,
                earfcn = ci.cellIdentity.earfcn, bandwidth = ci.cellIdentity.bandwidth.takeIf { it != CellInfo.UNAVAILABLE }?.div(1000),
                band = if(ci.cellIdentity.bands.isNotEmpty()) ci.cellIdentity.bands[0] else null,
                snr = nmCell?.signal?.snr, rssi = ci.cellSignalStrength.rssi.takeIf { it != CellInfo.UNAVAILABLE },
                signal_strength = ci.cellSignalStrength.rssi.takeIf { it != CellInfo.UNAVAILABLE },
                rsrp = ci.cellSignalStrength.rsrp.takeIf { it != CellInfo.UNAVAILABLE },
                rsrq = ci.cellSignalStrength.rsrq.takeIf { it != CellInfo.UNAVAILABLE },
                rssnr = ci.cellSignalStrength.rssnr.takeIf { it != CellInfo.UNAVAILABLE },
                cqi = ci.cellSignalStrength.cqi.takeIf { it != CellInfo.UNAVAILABLE }, timingAdvance = ci.cellSignalStrength.timingAdvance.takeIf { it != CellInfo.UNAVAILABLE },
                level = ci.cellSignalStrength.level, asuLevel = ci.cellSignalStrength.asuLevel, dbm = ci.cellSignalStrength.dbm)
    }

    /**
     * GSM, TD-SCDMA and WCDMA cells are timed by their cid, and CDMA cells by their base station
     * ID, so a cell keeps its online time only while that number stays the same. In this path a
     * missing MCC or MNC becomes an empty string, and signal values are passed on without
     * UNAVAILABLE filtering.
     */
    fun initGsmNode(ci: CellInfoGsm): NdtCellInfo {
        // Track how long the cell has been registered
        val cellIdentity = ci.getCellIdentity()
        val cellSignalStrength = ci.getCellSignalStrength()
        // The pair of "GSM" and the cid is the key looked up in prevRegisteredCells.
        val online_time = handleOnlineTime(ci.isRegistered, cellIdentity.cid, "GSM")
        val ndtCellInfoGsm = NdtCellInfoGsm(
            cellType = "GSM", online_time,
            isRegistered = ci.isRegistered, // @todo; Log additional signal parameters
            mcc = cellIdentity.mccString ?: "",
            mnc = cellIdentity.mncString ?: "",
            operatorLong = cellIdentity.operatorAlphaLong.toString(),
            operatorShort = cellIdentity.operatorAlphaShort.toString(),
            lac = cellIdentity.lac, cid = cellIdentity.cid,
            arfcn = cellIdentity.arfcn, bsic = cellIdentity.bsic, rssi = cellSignalStrength.rssi,
            bitErrorRate = cellSignalStrength.bitErrorRate, timingAdvance = cellSignalStrength.timingAdvance,
            level = cellSignalStrength.level
        )
        return ndtCellInfoGsm
    }

    fun initCdmaNode(ci: CellInfoCdma): NdtCellInfo {
        // Track how long the cell has been registered
        val cellIdentity = ci.getCellIdentity()
        val cellSignalStrength = ci.getCellSignalStrength()
        // The base station ID is the tracking key here. MCC and MNC are always empty strings in
        // this path, because none are read from the identity.
        val online_time = handleOnlineTime(ci.isRegistered, cellIdentity.basestationId, "CDMA")
        val ndtCellInfoCdma = NdtCellInfoCdma(
            cellType = "CDMA", online_time,
            isRegistered = ci.isRegistered, // @todo; Log additional signal parameters
            mcc = "",
            mnc = "",
            operatorLong = cellIdentity.operatorAlphaLong.toString(),
            operatorShort = cellIdentity.operatorAlphaShort.toString(),
            networkId = cellIdentity.networkId, systemId = cellIdentity.systemId,
            basestationId = cellIdentity.basestationId, longitude = cellIdentity.longitude,
            latitude = cellIdentity.latitude, cdmaDbm = cellSignalStrength.cdmaDbm,
            cdmaEcio = cellSignalStrength.cdmaEcio, evdoDbm = cellSignalStrength.evdoDbm,
            evdoEcio = cellSignalStrength.evdoEcio, evdoSnr = cellSignalStrength.evdoSnr,
            level = cellSignalStrength.level
        )
        return ndtCellInfoCdma
    }

    fun initTdscdmaNode(ci: CellInfoTdscdma): NdtCellInfo {
        // Track how long the cell has been registered
        val cellIdentity = ci.getCellIdentity()
        val cellSignalStrength = ci.getCellSignalStrength()
        // The type string is part of the match, so a TD-SCDMA cid is only compared with other
        // TD-SCDMA entries, even if a GSM or WCDMA cell has the same number.
        val online_time = handleOnlineTime(ci.isRegistered, cellIdentity.cid, "TDSCDMA")
        val ndtCellInfoTDscdma = NdtCellInfoTdscdma(
            cellType = "TDSCDMA", online_time,
            isRegistered = ci.isRegistered, mcc = cellIdentity.mccString ?: "",
            mnc = cellIdentity.mncString ?: "", operatorLong = cellIdentity.operatorAlphaLong.toString(),
            operatorShort = cellIdentity.operatorAlphaShort.toString(),
            lac = cellIdentity.lac, cid = cellIdentity.cid, cpid = cellIdentity.cpid,
            uarfcn = cellIdentity.uarfcn, // @todo; Log additional signal parameters
            dbm = cellSignalStrength.dbm,
            asuLEvel = cellSignalStrength.asuLevel, rscp = cellSignalStrength.rscp,
            level = cellSignalStrength.level
        )
        return ndtCellInfoTDscdma
    }

    fun initWcdmaNode(ci: CellInfoWcdma): NdtCellInfo {
        // Track how long the cell has been registered
        val online_time = handleOnlineTime(ci.isRegistered, ci.cellIdentity.cid, "WCDMA")
        // The WCDMA signal is limited to level, Ec/No and ASU level, and no dBm value is passed.
        val ndtCellInfoWcdma = NdtCellInfoWcdma(
            cellType = "WCDMA", online_time,
            isRegistered = ci.isRegistered, // @todo; Log additional signal parameters
            mcc = ci.cellIdentity.mccString ?: "",
            mnc = ci.cellIdentity.mncString ?: "", operatorLong = ci.cellIdentity.operatorAlphaLong.toString(),
            operatorShort = ci.cellIdentity.operatorAlphaShort.toString(),
            lac = ci.cellIdentity.lac, cid = ci.cellIdentity.cid,
            psc = ci.cellIdentity.psc,
            uarfcn = ci.cellIdentity.uarfcn,
            level = ci.cellSignalStrength.level, ecNo = ci.cellSignalStrength.ecNo,
            asuLevel = ci.cellSignalStrength.asuLevel
        )
        return ndtCellInfoWcdma
    }

    /**
     * Set once, when the object is constructed, from the shared KpiTime clock.
     */
    var date = KpiTime.getInstance().time
    /**
     * Every subclass must supply these common fields. online_time is in whole seconds and is 0 for
     * a cell seen for the first time or not registered.
     */
    abstract val cellType: String
    abstract val online_time: Long
    abstract val isRegistered: Boolean
    abstract val operatorLong: String?
    abstract val operatorShort: String?

    private fun handleOnlineTime(isRegistered: Boolean, identifier: Int, type: String): Long {
        // Returns how many whole seconds a registered cell has been tracked, matching on both
        // identifier and type. A first sighting adds an entry and returns 0, and a later call made
        // 90,500 ms after connectedSince returns 90. An unregistered cell returns 0 and loses
        // every matching entry, so its timer restarts the next time it registers.
        var on_time: Long = 0
        if(isRegistered) {
            // Update online time
            var prev_cell_found = false
            // The list is shared with other code, so each read and each change holds its lock.
            synchronized(prevRegisteredCells) {
                for (prevRegisteredCell in prevRegisteredCells) {
                    if (prevRegisteredCell.identifier == identifier && prevRegisteredCell.type == type) {
                        on_time = (System.currentTimeMillis()
                            - prevRegisteredCell.connectedSince) / 1000
                        prev_cell_found = true
                        // Stops at the first match, so any later duplicates are not consulted.
                        break
                    }
                }
            }
            // Add if not available
            if (!prev_cell_found) {
                // The new entry's connectedSince comes from KpiTime, and later calls subtract it
                // from System.currentTimeMillis.
                synchronized(prevRegisteredCells) {
                    prevRegisteredCells.add(
                        PrevRegisteredCell(
                            type,
                            identifier,
                            KpiTime.getInstance().time
                        )
                    )
                }
            }
        }else {
            // Remove if not registered
            synchronized(prevRegisteredCells) {
                // An iterator is used so matching entries can be removed inside the loop without a
                // concurrent-modification error. Every duplicate is removed, not just the first.
                val iter = prevRegisteredCells.iterator()
                while (iter.hasNext()) {
                    val prevRegisteredCell = iter.next()
                    if (prevRegisteredCell.identifier == identifier && prevRegisteredCell.type == type) {
                        iter.remove()
                    }
                }
            }
        }
        return on_time
    }
}
