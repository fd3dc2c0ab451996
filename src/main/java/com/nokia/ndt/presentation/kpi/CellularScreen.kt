/*
 * Renders the slot-1 cell measurements as a scrolling list of cards, one per cell. CellularScreen
 * collects a flow of CellInfoEntity from MainViewModel into Compose state. On every recomposition
 * it hands each NdtCellInfo in that entity to buildNode, which chooses a builder for the cell's
 * radio technology by its runtime type. Each builder titles its card "Serving" or "Neighbor" from
 * isRegistered and lists label/value pairs through InfoRow. InfoRow drops empty text, the text
 * "null" and the decimal text of Int.MAX_VALUE, so fields without a value leave no row.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel

import com.nokia.ndt.MainViewModel
import com.nokia.ndt.data.NdtCellInfo
import com.nokia.ndt.data.NdtCellInfoCdma
import com.nokia.ndt.data.NdtCellInfoGsm
import com.nokia.ndt.data.NdtCellInfoLte
import com.nokia.ndt.data.NdtCellInfoNr
import com.nokia.ndt.data.NdtCellInfoTdscdma
import com.nokia.ndt.data.NdtCellInfoWcdma
import com.nokia.ndt.database.CellInfoEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry composable for the cellular screen; the model defaults to the ViewModel from the current
 * ViewModelStoreOwner, so every call in the same owner shares one MainViewModel.
 */
@Composable
fun CellularScreen(model: MainViewModel = viewModel()) {

    // The flow is created once per model instance. Without remember, each recomposition would call
    // slot1CellInfo again, and collectAsState, which keys its collection on the flow instance,
    // would cancel and restart collecting.
    val cellInfo = remember(model) { model.slot1CellInfo() }
    // Starts as null, so the screen shows only the button until the flow emits; after that each
    // emission replaces the value and recomposes the readers.
    val cellInfoObserver = cellInfo.collectAsState(initial = null)

    LaunchedEffect(Unit) {
    }

    // Scrolls vertically because a serving cell plus several neighbours easily overflow the
    // screen; items stack from the top and align to the start edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Centered within the otherwise start-aligned Column through the align modifier of
        // ColumnScope.
        Button(
            onClick = {
                model.viewModelScope.launch(Dispatchers.IO) {
                }
            },
            modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
        ) {
            // The content description is the only text on the button, so it gives screen readers
            // the label.
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = "Refresh cellular info"
            )
        }
        // Reading the state here subscribes this composable to it. A null entity draws nothing
        // below the button; a non-null entity with a null cellInfos list still adds the 50 dp
        // bottom spacer.
        cellInfoValue(cellInfoObserver)?.let {
            // Cells are drawn in list order, so whatever order the entity holds (serving first or
            // not) is the order on screen.
            it.cellInfos?.forEach { cellInfo -> buildNode(cellInfo) }
            Spacer(Modifier.height(50.dp))
        }
    }
}

/**
 * Routes one cell to its technology-specific card. The checks run top to bottom and the first
 * matching type wins; any other NdtCellInfo subtype, or the base type itself, falls through to
 * buildUnknownNode.
 */
@Composable
fun buildNode(ci: NdtCellInfo) {
    if (ci is NdtCellInfoWcdma) {
        buildWcdmaNode(ci)
    } else if (ci is NdtCellInfoLte) {
        buildLteNode(ci)
    } else if (ci is NdtCellInfoNr) {
        buildNrNode(ci)
    } else if (ci is NdtCellInfoCdma) {
        buildCdmaNode(ci)
    } else if (ci is NdtCellInfoTdscdma) {
        buildTdscdmaNode(ci)
    } else if (ci is NdtCellInfoGsm) {
        buildGsmNode(ci)
    } else {
        buildUnknownNode(ci)
    }
}

/**
 * Builds an NR card. For example, a registered cell is titled "Serving - NR" and an unregistered
 * one "Neighbor - NR".
 */
@Composable
fun buildNrNode(ci: NdtCellInfoNr) {
    // Always overwritten by the branch below; the empty start value is never shown.
    var title = ""
    if (ci.isRegistered) {
        title = "Serving - "
    } else {
        title = "Neighbor - "
    }
    // Padding sits outside the Card, giving 15 dp between neighbouring cards. The inner Column
    // paints the secondary colour, so the text uses onSecondary for contrast.
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(15.dp)
        .clickable { },
        elevation = 10.dp) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //heading row
            Text(
                text = title + "NR",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            // The timestamp is formatted by Helper; if that returns an empty string the Date row
            // is hidden like any other empty value.
            InfoRow("Date", com.nokia.ndt.utils.Helper.getDateFromTimeStamp(ci.date))
            // Null strings are mapped to "" so InfoRow hides the row, rather than showing a
            // literal value.
            InfoRow("Operator", value = ci.operatorLong ?: "")
            InfoRow("ConnectedTime(s)", value = "${ci.online_time}")
            InfoRow("MCC", value = ci.nr_mcc ?: "")
            // The elvis operator inside the template turns a null MNC into "" and hides it.
            // Without it the template would produce "null", which InfoRow also filters, so both
            // forms hide the row.
            InfoRow("MNC", value = "${ci.nr_mnc ?: ""}")
            InfoRow("EN-DC", value = "${ci.endc}")
            InfoRow("NRARFCN", value = "${ci.nrarfcn}")
            InfoRow("PCI", value = "${ci.nr_pci}")
            InfoRow("TAC", value = "${ci.nr_tac}")
            // Numeric fields are passed through string templates, so a value equal to
            // Int.MAX_VALUE becomes "2147483647" and is filtered by InfoRow. Note that a Long
            // field holding a different sentinel would not match and would still show.
            InfoRow("NCI", value = "${ci.ncival}")
            InfoRow("BAND", value = "${ci.nr_band}")
            InfoRow("CSI CQI REPORT", value = "${ci.csiCqiReport}")
            InfoRow("SS-RSRP", value = "${ci.ssRsrp}")
            InfoRow("SS-RSRQ", value = "${ci.ssRsrq}")
            InfoRow("SS-SINR", value = "${ci.ssSinr}")
            InfoRow("CSI-RSRP", value = "${ci.csiRsrp}")
            InfoRow("CSI-RSRQ", value = "${ci.csiRsrq}")
            InfoRow("CSI-SINR", value = "${ci.csiSinr}")
            InfoRow("LEVEL", value = "${ci.level}")

        }
    }
}

/**
 * Builds an LTE card with the same title rule and layout as the NR card, but with a larger set of
 * radio fields.
 */
@Composable
fun buildLteNode(ci: NdtCellInfoLte) {
    var title = ""
    if (ci.isRegistered) {
        title = "Serving - "
    } else {
        title = "Neighbor - "
    }

    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(15.dp)
        .clickable { },
        elevation = 10.dp) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //heading row
            Text(
                text = title + "LTE",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            InfoRow("Date", com.nokia.ndt.utils.Helper.getDateFromTimeStamp(ci.date))
            InfoRow("Operator", value = ci.operatorLong ?: "")
            InfoRow("ConnectedTime(s)", value = "${ci.online_time}")
            InfoRow("MCC", value = ci.mcc ?: "")
            // Same null-to-empty mapping as the Operator and MCC rows, so an unknown MNC produces
            // no row instead of "null".
            InfoRow("MNC", value = "${ci.mnc ?: ""}")
            InfoRow("EN-DC", value = "${ci.endc}")
            InfoRow("CI", value = "${ci.ci}")
            InfoRow("EARFCN", value = "${ci.earfcn}")
            InfoRow("PCI", value = "${ci.pci}")
            InfoRow("TAC", value = "${ci.tac}")
            InfoRow("Bandwidth", value = "${ci.bandwidth}")
            InfoRow("Band", value = "${ci.band}")
            InfoRow("SNR", value = "${ci.snr}")
            InfoRow("RSSI", value = "${ci.rssi}")
            InfoRow("CQI", value = "${ci.cqi}")
            InfoRow("ASU Level", value = "${ci.asuLevel}")
            // Signal values are printed as raw numbers, with no units added; the label alone
            // identifies the quantity.
            InfoRow("RSRP", value = "${ci.rsrp}")
            InfoRow("RSRQ", value = "${ci.rsrq}")
            InfoRow("RSSNR", value = "${ci.rssnr}")
            InfoRow("DBM", value = "${ci.dbm}")
            InfoRow("Timing advance", value = "${ci.timingAdvance}")
        }
    }
}

/**
 * Builds a WCDMA card. Unlike the NR and LTE builders, the string fields are passed without a null
 * fallback.
 */
@Composable
fun buildWcdmaNode(ci: NdtCellInfoWcdma) {

    var title = ""
    if (ci.isRegistered) {
        title = "Serving - "
    } else {
        title = "Neighbor - "
    }
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(15.dp)
        .clickable { },
        elevation = 10.dp) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //heading row
            Text(
                text = title + "WCDMA",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            //info rows
            InfoRow("Date", com.nokia.ndt.utils.Helper.getDateFromTimeStamp(ci.date))
            // Passed as-is; if this holds an empty string or the text "null", InfoRow hides the
            // row.
            InfoRow("Operator", value = ci.operatorLong)
            // toString on a number gives the same text as a template, so the Int.MAX_VALUE filter
            // in InfoRow still applies here.
            InfoRow("ConnectedTime(s)", value = ci.online_time.toString())
            InfoRow("MCC", value = ci.mcc)
            InfoRow("MNC", value = ci.mnc)
            InfoRow("LAC", value = "${ci.lac}")
            InfoRow("CID", value = "${ci.cid}")
            InfoRow("PSC", value = "${ci.psc}")
            InfoRow("UARFCN", value = "${ci.uarfcn}")
            InfoRow("level", value = "${ci.level}")
            InfoRow("ecNo", value = "${ci.ecNo}")
            InfoRow("ASULevel", value = "${ci.asuLevel}")
        }
    }
}

/**
 * Shows one label/value line, or nothing. For example, value "" is hidden, "null" is hidden,
 * "2147483647" (Int.MAX_VALUE printed in decimal) is hidden, and "-95" is shown. The checks
 * compare exact text, so "-2147483648" or " null" would still be shown.
 */
@Composable
fun InfoRow(title: String, value: String) {
    if (value.length > 0 && value != "2147483647" && value != "null") {
        // Only emitted together with a visible row, so hidden fields leave no gap; the padding on
        // an empty Spacer yields a 2 dp vertical gap between rows.
        Spacer(Modifier.padding(1.dp))
        // The 1 dp onSecondary border outlines each row separately, so adjacent rows appear as
        // stacked boxes.
        Row(
            Modifier
                .border(BorderStroke(1.dp, MaterialTheme.colors.onSecondary))
                .padding(1.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                color = MaterialTheme.colors.onSecondary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
            // Weighted Spacer takes all the remaining width, pushing the value to the right edge.
            // TextAlign.Center on the two wrapping Texts only matters when a label or value breaks
            // over several lines.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = value,
                color = MaterialTheme.colors.onSecondary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Builds a TD-SCDMA card; it uses the same title, colours and row filtering as the other
 * technology cards.
 */
@Composable
fun buildTdscdmaNode(ci: NdtCellInfoTdscdma) {
    var title = ""
    if (ci.isRegistered) {
        title = "Serving - "
    } else {
        title = "Neighbor - "
    }
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(15.dp)
        .clickable { },
        elevation = 10.dp) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //heading row
            Text(
                text = title + "TDSCDMA",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            //info rows
            InfoRow("Date", com.nokia.ndt.utils.Helper.getDateFromTimeStamp(ci.date))
            InfoRow("Operator", value = ci.operatorLong)
            InfoRow("ConnectedTime(s)", value = ci.online_time.toString())
            InfoRow("MCC", value = ci.mcc)
            InfoRow("MNC", value = ci.mnc)
            InfoRow("LAC", value = "${ci.lac}")
            InfoRow("CID", value = "${ci.cid}")
            InfoRow("CPID", value = "${ci.cpid}")
            InfoRow("UARFCN", value = "${ci.uarfcn}")
            InfoRow("dbm", value = "${ci.dbm}")
            // The field is accessed under the spelling asuLEvel, which is how the
            // NdtCellInfoTdscdma property is used here.
            InfoRow("asulevel", value = "${ci.asuLEvel}")
            InfoRow("rscp", value = "${ci.rscp}")
            InfoRow("level", value = "${ci.level}")
        }
    }
}

/**
 * Builds a CDMA card, which also carries base station position fields alongside the signal
 * readings.
 */
@Composable
fun buildCdmaNode(ci: NdtCellInfoCdma) {
    var title = ""
    if (ci.isRegistered) {
        title = "Serving - "
    } else {
        title = "Neighbor - "
    }
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(15.dp)
        .clickable { },
        elevation = 10.dp) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //heading row
            Text(
                text = title + "CDMA",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            //info rows
            InfoRow("Date", com.nokia.ndt.utils.Helper.getDateFromTimeStamp(ci.date))
            InfoRow("Operator", value = ci.operatorLong)
            InfoRow("ConnectedTime(s)", value = ci.online_time.toString())
            InfoRow("MCC", value = ci.mcc)
            InfoRow("MNC", value = ci.mnc)
            InfoRow("Network ID", value = "${ci.networkId}")
            InfoRow("System ID", value = "${ci.systemId}")
            InfoRow("Basestation ID", value = "${ci.basestationId}")
            // A floating-point coordinate is printed in Kotlin's default Double or Float format;
            // only the exact text "2147483647" is filtered, so other placeholder numbers would
            // still be displayed.
            InfoRow("Longitude", value = "${ci.longitude}")
            InfoRow("Latitude", value = "${ci.latitude}")
            InfoRow("CDMA DBM", value = "${ci.cdmaDbm}")
            InfoRow("evdoECIO", value = "${ci.evdoEcio}")
            InfoRow("evdoSNR", value = "${ci.evdoSnr}")
            InfoRow("level", value = "${ci.level}")
        }
    }
}

/**
 * Builds a GSM card using the same structure as the WCDMA card, with GSM-specific channel and
 * identity rows.
 */
@Composable
fun buildGsmNode(ci: NdtCellInfoGsm) {
    var title = ""
    if (ci.isRegistered) {
        title = "Serving - "
    } else {
        title = "Neighbor - "
    }
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(15.dp)
        .clickable { },
        elevation = 10.dp) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //heading row
            Text(
                text = title + "GSM",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            //info rows
            InfoRow("Date", com.nokia.ndt.utils.Helper.getDateFromTimeStamp(ci.date))
            InfoRow("Operator", value = ci.operatorLong)
            InfoRow("ConnectedTime(s)", value = ci.online_time.toString())
            InfoRow("MCC", value = ci.mcc)
            InfoRow("MNC", value = ci.mnc)
            InfoRow("LAC", value = "${ci.lac}")
            InfoRow("CID", value = "${ci.cid}")
            InfoRow("ARFCN", value = "${ci.arfcn}")
            InfoRow("BSIC", value = "${ci.bsic}")
            InfoRow("RSSI", value = "${ci.rssi}")
            // Printed raw; whatever integer the data class holds is shown unless it equals
            // Int.MAX_VALUE.
            InfoRow("bitErrorRate", value = "${ci.bitErrorRate}")
            InfoRow("timingAdvance", value = "${ci.timingAdvance}")
            InfoRow("level", value = "${ci.level}")
        }
    }
}

/**
 * Fallback for unmatched cell types. It draws a bare white heading without a Card, so it ignores
 * ci and uses a fixed colour instead of the theme colours.
 */
@Composable
fun buildUnknownNode(ci: NdtCellInfo) {
    Text(
        text = "Unknown cell",
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

/**
 * Reads the current value. Because this is called during composition of CellularScreen, the read
 * registers a dependency on the state, and each new emission recomposes the screen.
 */
private fun cellInfoValue(state: State<CellInfoEntity?>): CellInfoEntity? {
    return state.value;
}
