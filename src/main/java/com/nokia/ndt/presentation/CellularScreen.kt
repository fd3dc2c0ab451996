/*
 * Renders the cellular screen as one scrolling list: a connection-status block, one block per cell
 * reported for slot 1, a location map card, and a placeholder while no cells are known.
 * buildDataNode flattens each cell record, whatever its radio technology, into one
 * NdtCellInformation. The RSRP, RSRQ and third metric of that record feed three gauge cards drawn
 * by showRsrp, which sorts each value into a quality band with a colour and a bar fill. For the
 * registered cell, rate and signal history flows from the view model are drawn as graphs, but only
 * when the newest rate sample's interface name contains "WAN". The status keys "Trying to
 * reconnect" and "We are back online" are advanced by two LaunchedEffect blocks, and StatusScreen
 * picks its banner from those same values.
 */
package com.nokia.ndt.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import com.nokia.ndt.presentation.emptycard.EmptyCellularScreen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import co.yml.charts.common.extensions.isNotNull
import com.nokia.ndt.getResourceIdByName
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.NdtCellInfo
import com.nokia.ndt.data.NdtCellInfoCdma
import com.nokia.ndt.data.NdtCellInfoGsm
import com.nokia.ndt.data.NdtCellInfoLte
import com.nokia.ndt.data.NdtCellInfoNr
import com.nokia.ndt.data.NdtCellInfoTdscdma
import com.nokia.ndt.data.NdtCellInfoWcdma
import com.nokia.ndt.data.NdtCellInformation
import com.nokia.ndt.data.NdtKpiLocation
import com.nokia.ndt.presentation.cellular.LteOperator
import com.nokia.ndt.presentation.charts.CellularSingleGraphCard
import com.nokia.ndt.presentation.charts.RateGraphCard
import com.nokia.ndt.presentation.common.PausedData
import com.nokia.ndt.presentation.mapview.OpenStreetMapComposable
import com.nokia.ndt.utils.ConnectivityHandler
import kotlinx.coroutines.delay

/**
 * Reads the view model's UI state directly on each composition, so a state change recomposes the
 * whole list. The slot 1 cell flow is collected with an initial null, which becomes an empty list,
 * so the placeholder card shows until the first emission.
 */
@Composable
fun CellularScreen(model: MainViewModel = viewModel()) {
    val isDarkTheme = isSystemInDarkTheme()
    val uiState = model.uiState.value
    val isConnected = uiState.isConnected
    val clientStatus = uiState.clientButtonStatus
    val appBarTitle = uiState.appBarTitle
    // The title is compared with the localized app name, so a title equal to this string counts as
    // the default and is kept.
    val ndtCollector = stringResource(id = R.string.app_name_desc)

    // Reset the app bar title unless it shows the app name or the offline notice
    LaunchedEffect(appBarTitle.isNotEmpty()) {
        // The effect is keyed on isNotEmpty() rather than on the title itself, so it re-runs only
        // when the title flips between empty and non-empty, not when one non-empty title replaces
        // another.
        if (appBarTitle.isNotEmpty() && appBarTitle != ndtCollector) {
            if (appBarTitle != "No Internet Connection")
                // Clearing the title to "" flips the key to false and relaunches the effect, but
                // the emptiness check then does nothing, so the reset does not repeat.
                model.onEvent(UiEvent.AppBarTitle(""))
        }
    }
    // Display latest status of network connection
    LaunchedEffect(isConnected, clientStatus) {
        // A two-step hand-off: once connected while showing "Trying to reconnect", the status
        // becomes "We are back online". That change re-keys this effect, which takes the second
        // branch and clears the status after a delay. If isConnected or the status changes during
        // the delay, the coroutine is cancelled before the clear.
        if (isConnected && clientStatus == "Trying to reconnect") {
            model.onEvent(UiEvent.ClientButtonStatus("We are back online"))
        } else if (isConnected && clientStatus == "We are back online") {
            // Keeps the back-online notice visible for about one second before it is cleared.
            delay(1000)
            model.onEvent(UiEvent.ClientButtonStatus(""))
        }
    }
    // remember(model) keeps one flow instance per view model, so recompositions do not start a new
    // collection.
    val slot1CellInfo by remember(model) {
        model.slot1CellInfo()
    }.collectAsState(initial = null)
    // Both a null slot result and a null cellInfos list become an empty list, which drives the
    // placeholder below.
    val latestSlot1Info = slot1CellInfo?.cellInfos ?: emptyList()

    HandleBackPress()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colors.secondary)
            .padding(16.dp),
    ) {
        item {
            // The status block is suppressed while the title shows the offline notice.
            if (appBarTitle != "No Internet Connection") StatusScreen(model)
        }
        // Each cell is converted again on every recomposition. Items are index-based with no key,
        // so blocks are matched by position when cells appear or disappear.
        items(latestSlot1Info.size) { index ->
            LteInfoRow(buildDataNode(latestSlot1Info[index]), isDarkTheme, model)
        }
        item {
            // LocationScreen decides for itself whether to draw anything, so this item can be
            // empty.
            LocationScreen(model)
        }
        item {
            // Until the first cells arrive, the empty LTE card holds their place.
            if (latestSlot1Info.isEmpty() && appBarTitle != "No Internet Connection") EmptyCellularScreen(isDarkTheme)
        }
    }
}

/**
 * Flattens one technology-specific cell record into the common NdtCellInformation shape used by
 * every row. Fields a technology lacks are filled with 0, false or "", so the rows render without
 * null checks, and a missing MCC or MNC becomes "". Any other NdtCellInfo subtype falls to the
 * else branch and keeps only the type, time, registration flag and operator names. Example: an LTE
 * record with rsrp -98 and a null bandwidth yields rsrp -98 and bandwidth "-".
 */
fun buildDataNode(ci: NdtCellInfo): NdtCellInformation = when (ci) {
    is NdtCellInfoWcdma -> {
        // WCDMA supplies no RSRP, RSRQ or RSSI, so its gauges receive 0. Its UARFCN goes into the
        // earfcn slot and its cid into ci.
        NdtCellInformation(
            cellType = ci.cellType,
            online_time = ci.online_time,
            isRegistered = ci.isRegistered,
            mcc = ci.mcc?:"",
            mnc = ci.mnc?:"",
            operatorLong = ci.operatorLong,
            operatorShort = ci.operatorShort,
            rsrp = 0,
            rsrq = 0,
            rssi = 0,
            ci = ci.cid,
            endc = false,
            dbm = "",
            asuLevel = ci.asuLevel,
            band = 0,
            earfcn = ci.uarfcn,
            bandwidth = "",
            tac = 0,
            pci = 0,
            snr = 0.0
        )
    }

    is NdtCellInfoLte -> {
        NdtCellInformation(
            cellType = ci.cellType,
            online_time = ci.online_time,
            isRegistered = ci.isRegistered,
            mcc = ci.mcc?:"",
            mnc = ci.mnc?:"",
            operatorLong = ci.operatorLong,
            operatorShort = ci.operatorShort,
            rsrp = ci.rsrp?.toInt() ?: 0,
            rsrq = ci.rsrq?.toInt() ?: 0,
            rssi = ci.rssi?.toInt() ?: 0,
            ci = ci.ci,
            endc = ci.endc,
            dbm = ci.dbm.toString()?:"",
            asuLevel = ci.asuLevel,
            band = ci.band?.toInt() ?: 0,
            earfcn = ci.earfcn,
            bandwidth = ci.bandwidth?.toString() ?: "-",
            tac = ci.tac,
            pci = ci.pci,
            snr = ci.snr?.toDouble()?: 0.0
        )
    }

    is NdtCellInfoNr -> {
        // For NR, SS-RSRP and SS-RSRQ go into rsrp and rsrq, while SS-SINR goes into the rssi
        // slot. lteMeasurement and CellularGraphs label that third value SINR for every cell type
        // other than "LTE". The NR-specific MCC, MNC, band, TAC and PCI fields and the NR-ARFCN
        // fill the common slots, and a null NCI becomes ci 0.
        NdtCellInformation(
            cellType = ci.cellType,
            online_time = ci.online_time,
            isRegistered = ci.isRegistered,
            mcc = ci.nr_mcc?:"",
            mnc = ci.nr_mnc?:"",
            operatorLong = ci.operatorLong,
            operatorShort = ci.operatorShort,
            rsrp = ci.ssRsrp?.toInt() ?: 0,
            rsrq = ci.ssRsrq?.toInt() ?: 0,
            rssi = ci.ssSinr?.toInt() ?: 0,
            ci = ci.ncival?.toInt() ?: 0,
            endc = ci.endc,
            dbm = "-",
            asuLevel = ci.level,
            band = ci.nr_band?.toInt() ?: 0,
            earfcn = ci.nrarfcn,
            bandwidth = "-",
            tac = ci.nr_tac,
            pci = ci.nr_pci,
            snr = 0.0
        )
    }

    is NdtCellInfoCdma -> {
        // CDMA keeps only its signal level, stored in asuLevel; every radio measurement slot is
        // zeroed, so its gauges show 0.
        NdtCellInformation(
            cellType = ci.cellType,
            online_time = ci.online_time,
            isRegistered = ci.isRegistered,
            mcc = ci.mcc?:"",
            mnc = ci.mnc?:"",
            operatorLong = ci.operatorLong,
            operatorShort = ci.operatorShort,
            rsrp = 0,
            rsrq = 0,
            rssi = 0,
            ci = 0,
            endc = false,
            dbm = "",
            asuLevel = ci.level,
            band = 0,
            earfcn = 0,
            bandwidth = "",
            tac = 0,
            pci = 0,
            snr = 0.0
        )
    }

    is NdtCellInfoTdscdma -> {
        NdtCellInformation(
            cellType = ci.cellType,
            online_time = ci.online_time,
            isRegistered = ci.isRegistered,
            mcc = ci.mcc?:"",
            mnc = ci.mnc?:"",
            operatorLong = ci.operatorLong,
            operatorShort = ci.operatorShort,
            rsrp = 0,
            rsrq = 0,
            rssi = 0,
            ci = 0,
            endc = false,
            dbm = ci.dbm.toString()?:"",
            asuLevel = ci.asuLEvel,
            band = ci.dbm ?: 0,
            earfcn = ci.uarfcn,
            bandwidth = "",
            tac = 0,
            pci = 0,
            snr = 0.0
        )
    }

    is NdtCellInfoGsm -> {
        // GSM keeps only identity, registration and operator fields; even asuLevel is 0 here.
        NdtCellInformation(
            cellType = ci.cellType,
            online_time = ci.online_time,
            isRegistered = ci.isRegistered,
            mcc = ci.mcc?:"",
            mnc = ci.mnc?:"",
            operatorLong = ci.operatorLong,
            operatorShort = ci.operatorShort,
            rsrp = 0,
            rsrq = 0,
            rssi = 0,
            ci = 0,
            endc = false,
            dbm = "",
            asuLevel = 0,
            band = 0,
            earfcn = 0,
            bandwidth = "",
            tac = 0,
            pci = 0,
            snr = 0.0
        )
    }

    else -> {
        // Fallback for any other subtype: no MCC or MNC, and all measurements are zero.
        NdtCellInformation(
            cellType = ci.cellType,
            online_time = ci.online_time,
            isRegistered = ci.isRegistered,
            mcc = "",
            mnc = "",
            operatorLong = ci.operatorLong,
            operatorShort = ci.operatorShort,
            rsrp = 0,
            rsrq = 0,
            rssi = 0,
            ci = 0,
            endc = false,
            dbm = "",
            asuLevel = 0,
            band = 0,
            earfcn = 0,
            bandwidth = "",
            tac = 0,
            pci = 0,
            snr = 0.0
        )
    }
}

/**
 * Heading block with the title above the subtitle, both in the onSecondary colour and 8 dp apart.
 */
@Composable
fun lteTitle(title: String, subTitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = MaterialTheme.colors.onSecondary,
            style = MaterialTheme.typography.h6
        )
        Text(
            text = subTitle,
            color = MaterialTheme.colors.onSecondary,
            style = MaterialTheme.typography.subtitle1
        )
    }
}

/**
 * Draws one gauge: label and unit, a quality word, the raw value, a bar and the range ends. The
 * metric is chosen by a substring match on the measurement key, checked in the order RSRP, RSRQ,
 * RSSI, SINR. A key containing none of them gets range 0..1, an empty quality word and a grey bar.
 * The label, unit and quality word are all looked up through getResourceIdByName by name,
 * including the four quality words and the empty word.
 */
@Composable
fun showRsrp(measurement: String, measurementUnit: String, measurementValue: Int) {
    val context = LocalContext.current
    val strengthColor = Color(0x1F000000)
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    // Header text shrinks only below 360 dp; the 360–479 and 480–719 bands both use 14 sp, and 720
    // dp and wider gets 18 sp.
    val headerFontSize = when {
        screenWidthDp < 360 -> 10.sp     // Very small screens
        screenWidthDp < 480 -> 14.sp     // Small screens
        screenWidthDp < 720 -> 14.sp     // Medium screens
        else -> 18.sp                    // Large screens
    }
    // Range-label size grows in four steps with screen width; for example, a 400 dp wide screen
    // gets 10 sp.
    val measurementFontSize = when {
        screenWidthDp < 360 -> 8.sp     // Very small screens
        screenWidthDp < 480 -> 10.sp     // Small screens
        screenWidthDp < 720 -> 14.sp     // Medium screens
        else -> 18.sp                    // Large screens
    }
    // Define valid ranges for rsrp, rsrq, and rssi
    val validRange = when {
        measurement.contains("RSRP") -> -120f..-90f   // Using top end for 100%
        measurement.contains("RSRQ") -> -20f..-8f    // Using top end for 100%
        measurement.contains("RSSI") -> -90f..-60f    // Using top end for 100%
        measurement.contains("SINR") -> 0F..20f  // Using top end for 100%
        else -> 0f..1f    // Using top end for 100%
    }

    var color = Color(0x1F000000)
    // For each metric, a value strictly above the top threshold is Excellent, then inclusive lower
    // bounds give Good and Poor, and anything below is Weak. Examples: RSRP -105 is Good, -106 is
    // Poor and -121 is Weak; SINR 20 is Good and 21 is Excellent.
    val colorQuality: String = if(measurement.contains("RSRP")){
        when {
            measurementValue > -90 -> "Excellent"
            measurementValue >= -105 -> "Good"
            measurementValue >= -120 -> "Poor"
            else -> "Weak"
        }
    }
    else if(measurement.contains("RSRQ")){
        when {
            measurementValue > -8 -> "Excellent"
            measurementValue >= -11 -> "Good"
            measurementValue >= -20 -> "Poor"
            else -> "Weak"
        }
    }
    else if(measurement.contains("RSSI")){
        when {
            measurementValue > -60 -> "Excellent"
            measurementValue >= -75 -> "Good"
            measurementValue >= -90 -> "Poor"
            else -> "Weak"
        }
    }
    else if(measurement.contains("SINR")){
        when {
            measurementValue > 20 -> "Excellent"
            measurementValue >= 13 -> "Good"
            measurementValue >= 0 -> "Poor"
            else -> "Weak"
        }
    }
    else{
        ""
    }

    // Any quality other than the four words, which means the empty word of an unknown metric, uses
    // the same translucent grey as the bar track.
    color = when (colorQuality) {
        "Weak" -> Color(4291368212)  // Red
        "Poor" -> Color(4294944000)  // Orange
        "Good" -> Color(4294956800)  // Yellow
        "Excellent" -> Color(4281846899)  // Green
        else -> { Color(0x1F000000) }
    }

    // Normalize progress to be between 0f and 1f
    val normalizedProgress = (measurementValue.toFloat().coerceIn(validRange) - validRange.start) /
            (validRange.endInclusive - validRange.start) * 100f / 100

    // Label and unit stack in their own column. The spacer and the next column are emitted
    // straight into the caller's layout, which in lteMeasurement is a Column, so the three pieces
    // stack vertically.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Show the measurement label (RSRP, RSRQ, RSSI)
        Text(
            text = stringResource(getResourceIdByName(context = context, measurement)),
            style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
        )
        Text(
            text = stringResource(getResourceIdByName(context = context, measurementUnit)),
            style = MaterialTheme.typography.body1
        )
    }

    Spacer(modifier = Modifier.height(4.dp)) // Space between label and quality text
    // Quality word, value, bar and range ends are grouped here with 8 dp between them.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Show the signal quality label
        Text(
            text = stringResource(getResourceIdByName(context = context, colorQuality)),
            style = MaterialTheme.typography.body1.copy(fontSize = headerFontSize)
        )

        // Show the measurement LinearProgressIndicator
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // Raw integer value, shown bold at the header size.
            Text(
                text = measurementValue.toString(),
                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 0.dp),
                color = MaterialTheme.colors.onSecondary,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold, fontSize = headerFontSize) // Bold font and larger size
            )

            Spacer(modifier = Modifier.height(4.dp)) // Space between value and progress bar
            Column {
                // The bar fill is the value clamped to the metric's range and mapped linearly to
                // 0..1. For example, RSRP -105 in -120..-90 gives (-105 + 120) / 30 = 0.5. Values
                // outside the range pin the bar to empty or full.
                LinearProgressIndicator(
                    progress = normalizedProgress,
                    color= color,
                    backgroundColor = strengthColor,
                )
            }

            // The end labels mirror validRange: the left text is the bottom of the range and the
            // right text is the top, which is also the Excellent threshold. Unknown keys borrow
            // the SINR labels.
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                , horizontalArrangement = Arrangement.SpaceBetween
                , verticalAlignment = Alignment.Bottom
            ) {
                Text(
                    text =
                        if (measurement.contains("RSRP")) {
                            "<-120"
                        } else if (measurement.contains("RSRQ")) {
                            "<-20"
                        } else if (measurement.contains("RSSI")) {
                            "<-90"
                        } else if (measurement.contains("SINR")) {
                            "<0"
                        } else {
                            "<0"
                        },
                    color = Color(0xFF999999),
                    style = MaterialTheme.typography.caption.copy(fontSize = measurementFontSize)
                )
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text =
                        if (measurement.contains("RSRP")) {
                            ">-90"
                        } else if (measurement.contains("RSRQ")) {
                            ">-8"
                        } else if (measurement.contains("RSSI")) {
                            ">-60"
                        } else if (measurement.contains("SINR")) {
                            ">20"
                        } else {
                            ">20"
                        },
                    color = Color(0xFF999999),
                    style = MaterialTheme.typography.caption.copy(fontSize = measurementFontSize)
                )
            }
        }
    }
}

/**
 * Lays out three equal-width gauge cards in a row: RSRP, RSRQ and a third value. The third is
 * labelled RSSI in dBm only when cellType is exactly "LTE", and SINR in dB otherwise, while the
 * same rssi argument is passed in both cases.
 */
@Composable
fun lteMeasurement(
    cellType: String, rsrp: Int, rsrq: Int, rssi: Int,
    isDarkTheme: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // List of measurement details (Measurement, Unit, Value)
        val measurements = listOf(
            Triple("RSRP", "(dBm)", rsrp),
            Triple("RSRQ", "(dB)", rsrq),
            if (cellType == "LTE") Triple("RSSI", "(dBm)", rssi) else Triple(
                "SINR",
                "(dB)",
                rssi
            ),
        )
        // Loop through the list and display each measurement
        measurements.forEach { (measurement, measurementUnit, measurementValue) ->
            // Card for each measurement block
            // Apply the background color with the provided theme (isDarkTheme)
            val cardRadius = 8
            // weight(1f) shares the row width equally among the three cards. Border and background
            // colours follow isDarkTheme, and each card, the last one included, is followed by an
            // 8 dp spacer.
            Card(
                modifier = Modifier
                    .weight(1f)
                    .border(
                        1.dp,
                        if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000),
                        RoundedCornerShape(cardRadius.dp)
                    ) // Apply border here
                    .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(cardRadius.dp))
                    .fillMaxSize(),
                shape = RoundedCornerShape(cardRadius.dp),
                backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary, // Background color of the card
                elevation = 4.dp
            ) {
                // Column layout for the content inside the card
                Column(
                    modifier = Modifier
                        .weight(1f) // Ensure each column takes the same width for horizontal alignment
                        .padding(16.dp) // Padding around the content
                ,
                    verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {

                    // The card's column receives everything showRsrp emits, so its 8 dp spacing
                    // also separates the gauge's pieces.
                    showRsrp(measurement, measurementUnit, measurementValue)
                }
            }
            Spacer(modifier = Modifier.width(cardRadius.dp)) // Space between columns
        }
    }
}

/**
 * Formats each coordinate to four decimal places, remembered per input value so formatting runs
 * only when that coordinate changes. String.format uses the default locale, so the decimal
 * separator follows the device settings.
 */
@Composable
fun GpsCard(loc: NdtKpiLocation) {
    val latitude = remember(loc.latitude) { String.format("%.4f", loc.latitude) }
    val longitude = remember(loc.longitude) { String.format("%.4f", loc.longitude) }
    val altitude = remember(loc.altitudeMeters) { String.format("%.4f", loc.altitudeMeters) }
    // Display the current latitude, longitude, and altitude values in a Row
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween, // Space out the columns
        verticalAlignment = Alignment.Top // Align text content (latitude, longitude, altitude)
    ) {
        // Latitude, longitude and altitude each get a bold label over the value, with the three
        // columns spread across the row.
        Column {
            Text(
                text = stringResource(R.string.Latitude),
                style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = latitude, style = MaterialTheme.typography.body2
            ) // Show latitude value
        }
        Column {
            Text(
                text = stringResource(R.string.Longitude),
                style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = longitude, style = MaterialTheme.typography.body2
            ) // Show longitude value
        }
        Column {
            Text(
                text = stringResource(R.string.Altitude),
                style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = altitude, style = MaterialTheme.typography.body2
            ) // Show altitude value
        }
    }

}

/**
 * Draws at most one status element, and the first match wins. The choices are a spinner while
 * disconnected and reconnecting; the paused-data view when disconnected, not connecting and not in
 * the offline-title state; a device-inactive notice when no location has arrived and the device is
 * not both activated and trusted; or the back-online message when connected. If no case matches,
 * nothing is drawn.
 */
@Composable
fun StatusScreen(model: MainViewModel = viewModel()) {
    val uiState = model.uiState.value
    val title = model.uiState.value.appBarTitle
    val context = LocalContext.current
    val locInfo = remember(model) { model.locationInfo() }.collectAsState(null)
    val clientStatus = uiState.clientButtonStatus
    // A status key with no string resource (id -1) is shown as its raw text instead of a localized
    // string.
    val resourceId = getResourceIdByName(context, clientStatus)
    val statusMessage = if (resourceId != -1) {
        stringResource(id = getResourceIdByName(context, clientStatus))
    } else {
        clientStatus // Fallback if no resource is found
    }

    // The reconnect case must come before the paused-data case, because both apply while
    // disconnected.
    if (!uiState.isConnected && uiState.clientButtonStatus == "Trying to reconnect") {
        ShowLoading(uiState.clientButtonStatus)
    } else if (!uiState.isConnected && !uiState.isConnecting && title != "No Internet Connection") {
        ShowPausedData(model)
    } else if (locInfo.value == null && !isDeviceActivated(
            uiState.activated,
            uiState.deviceStatus.status
        )
    ) {
        ShowDeviceInactive()
    } else if (uiState.isConnected && uiState.clientButtonStatus == "We are back online") {
        Text(text = statusMessage)
    }
}

/**
 * Status text at the top-left, with a small spinner centred in the same full-size box.
 */
@Composable
private fun ShowLoading(clientStatus: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Text(clientStatus)
        // Progress indicator centered in the Box
        CircularProgressIndicator(
            modifier = Modifier
                .align(Alignment.Center)
                .size(24.dp),
            color = Color(0xBF005AFF),
            strokeWidth = 2.dp // Thickness of the progress indicator
        )
    }
}

/**
 * Shows the paused-data view followed by a 16 dp gap.
 */
@Composable
private fun ShowPausedData(model: MainViewModel) {
    PausedData(model)
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * Pushes the notice down by 30% of the screen height; for example, an 800 dp tall screen gives 240
 * dp of top padding.
 */
@Composable
private fun ShowDeviceInactive() {
    val configuration = LocalConfiguration.current
    val screenResolution = configuration.screenHeightDp.dp
    val desc = stringResource(id = R.string.DEVICE_ACTIVE_STATUS)
    Text(
        text = desc,
        modifier = Modifier.padding(0.dp, screenResolution * 0.3f, 0.dp, 0.dp)
    )
}

/**
 * StatusScreen passes deviceStatus.status as the second flag, and both flags must be true.
 */
private fun isDeviceActivated(isActivated: Boolean, isTrusted: Boolean) =
    isActivated && isTrusted

/**
 * Draws the map card only when not connecting, a location has been collected and location services
 * report enabled; otherwise it emits nothing, not even the trailing spacer. isMapLoading starts
 * true and is handed to the map composable as a state holder. The GPS readout appears only after
 * it becomes false.
 */
@Composable
fun LocationScreen(model: MainViewModel = viewModel()) {
    val isDarkTheme = isSystemInDarkTheme()
    val uiState = model.uiState.value
    val isConnecting = uiState.isConnecting

    val locInfo = remember(model) { model.locationInfo() }.collectAsState(null)
    val locationHistory by remember(model) { model.locationInfoHistory() }.collectAsState(null)

    val isMapLoading = remember {
        mutableStateOf(true)
    }
    // Show the map card only when location data is available
    if (!isConnecting && locInfo.value != null && ConnectivityHandler().isLocationEnabled) {
        val borderWidth = 1.dp
        val borderColor = if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
        val cardRadius = 8
        Card(
            modifier = Modifier
                .border(
                    borderWidth,
                    borderColor,
                    RoundedCornerShape(cardRadius.dp)
                ) // Apply border here
                .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(cardRadius.dp))
                .fillMaxSize(),
            shape = RoundedCornerShape(cardRadius.dp),
            backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary, // Background color of the card
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A location entry without a location falls back to a default NdtKpiLocation, so
                // the map always receives coordinates and a date.
                val loc = locInfo.value?.location ?: NdtKpiLocation()
                // The card stays empty until the history flow has emitted a non-null value.
                if (locationHistory != null) {
                    OpenStreetMapComposable(
                        locationHistory,
                        loc.latitude,
                        loc.longitude,
                        loc.date,
                        isMapLoading
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    if (locationHistory != null && !isMapLoading.value) {
                        GpsCard(loc)
                    }
                }

            }
        }
        // 64 dp gap below the card, drawn only together with it.
        Spacer(modifier = Modifier.height(64.dp))
    }
}

/**
 * Shows the rate graph and then the signal graphs only for a usable rate sample. The history must
 * be non-empty, its first entry must have a non-empty rate list, and that list's first sample must
 * name a WAN interface. Each missing piece returns early, and nothing is drawn. The flow starts as
 * an empty list, so nothing appears before the first emission.
 */
@Composable
fun GraphData(model: MainViewModel = viewModel(), ndtCellInformation: NdtCellInformation) {
    val isDarkTheme = isSystemInDarkTheme()
    val cellLatestRateInfoHistory = remember(model) { model.rateInfoCellularHistory() }.collectAsState(
        emptyList()
    )
    // The elvis returns leave the composable when the history is empty, the first entry's rate is
    // null, or its rate list is empty.
    val rateList = cellLatestRateInfoHistory.value.firstOrNull()?.rate ?: return
    val rateLatest = rateList.firstOrNull() ?: return
    if(rateLatest == null || cellLatestRateInfoHistory.value == null || cellLatestRateInfoHistory.value.isEmpty()){
        return
    }
    // A substring match, so any interface name containing "WAN" passes.
    val validRateInt = rateLatest.InterfaceName.contains("WAN")
    if(!validRateInt)
        return
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        // The rate graph receives the newest sample and the whole history, labelled in Kbps.
        RateGraphCard(rateLatest, cellLatestRateInfoHistory.value, "Kbps", isDarkTheme)
        Spacer(modifier = Modifier.height(16.dp))
        CellularGraphs(model, ndtCellInformation, isDarkTheme)
    }
}

/**
 * Draws one history graph per metric and passes each current value as text. It returns without
 * drawing until the cellular history flow has emitted a non-empty list.
 */
@Composable
fun CellularGraphs(model: MainViewModel = viewModel(), ndtCellInformation: NdtCellInformation, isDarkTheme: Boolean) {
    val cellLatestInfoHistory = remember(model) { model.cellularInfoHistory() }.collectAsState(emptyList())
    val validRate = ndtCellInformation.rsrp.isNotNull() && ndtCellInformation.rsrq.isNotNull() && ndtCellInformation.rssi.isNotNull()
    if(!validRate || cellLatestInfoHistory.value == null || cellLatestInfoHistory.value.isEmpty()){
        return
    }
    val rsrpValue = ndtCellInformation.rsrp.toString()
    val rsrqValue = ndtCellInformation.rsrq.toString()
    val rssiValue = ndtCellInformation.rssi.toString()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CellularSingleGraphCard(rsrpValue, cellLatestInfoHistory.value,"RSRP", "dBm",  isDarkTheme)
        CellularSingleGraphCard(rsrqValue, cellLatestInfoHistory.value,"RSRQ", "dB", isDarkTheme)
        // The third graph follows the gauges' naming rule: RSSI in dBm for "LTE", otherwise SINR
        // in dB.
        CellularSingleGraphCard(rssiValue, cellLatestInfoHistory.value, if (ndtCellInformation.cellType == "LTE") "RSSI" else "SINR", if (ndtCellInformation.cellType == "LTE") "dBm" else "dB", isDarkTheme)
    }
}

/**
 * Builds the full block for one cell: a heading of Serving or Neighbor plus the cell type with a
 * CI subtitle, the three gauges, operator details and, for the registered cell only, the graphs.
 * The serving word and the cell type are joined with no separator, so any space must be part of
 * the string resource. GraphData collects view-model history flows that take no cell argument;
 * only the current values come from ndtCellInformation.
 */
@Composable
fun LteInfoRow(
    ndtCellInformation: NdtCellInformation,
    isDarkTheme: Boolean, mainViewModel: MainViewModel
) {
    // Serving or neighbor label for the cell
    val servingWord =
        stringResource(id = if (ndtCellInformation.isRegistered) R.string.Serving else R.string.Neighbor)
    // lte title
    lteTitle(
        servingWord + ndtCellInformation.cellType,
        stringResource(id = R.string.CI) + " " + ndtCellInformation.ci
    )
    Spacer(modifier = Modifier.height(24.dp))
    // show LTE Data measurement
    lteMeasurement(
        ndtCellInformation.cellType,
        ndtCellInformation.rsrp,
        ndtCellInformation.rsrq,
        ndtCellInformation.rssi,
        isDarkTheme
    )
    Spacer(modifier = Modifier.height(16.dp))
    // Display LTE operator information
    LteOperator(ndtCellInformation)
    // Display data graphs if the cell is registered
    if (ndtCellInformation.isRegistered && ndtCellInformation.isNotNull()) {
        GraphData(mainViewModel, ndtCellInformation)
    }
    Spacer(modifier = Modifier.height(16.dp))
}
