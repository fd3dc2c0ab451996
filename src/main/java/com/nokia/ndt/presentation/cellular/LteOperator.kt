/*
 * Renders one cell's identity and signal readings as a tappable card, choosing a three-column
 * layout or, below 360dp of screen width, a two-column one. LteOperator picks the theme colors and
 * the layout; each layout builds an ordered list of label/value pairs from NdtCellInformation and
 * passes them by fixed index to LteOperatorDisplay. LteOperatorDisplay turns each label into a
 * string resource when one matches and sizes the text by screen width. Whether cellType is "LTE"
 * decides the labels used for the ARFCN and SNR entries.
 */
package com.nokia.ndt.presentation.cellular

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nokia.ndt.data.NdtCellInformation
import com.nokia.ndt.getResourceIdByName

/**
 * The 360dp threshold here lines up with the smallest font bucket in LteOperatorDisplay. A 359dp
 * screen gets the two-column list with 12sp labels, while a 360dp screen gets three columns with
 * 14sp labels.
 */
@Composable
fun LteOperator(
    cellInfo: NdtCellInformation,
) {

    val isDarkTheme = isSystemInDarkTheme()
    var expanded by remember { mutableStateOf(false) }

    // Width comes from the current Configuration, so a rotation or resize recomposes and can
    // switch between the two layouts.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val isSmallDevice = screenWidthDp < 360

    // Both colors follow the system dark-theme setting; in light theme the card fill comes from
    // MaterialTheme's secondary color.
    val borderColor =  if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
    val backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary

    // The border and background use the same 8dp rounded shape as the card's own shape, so the
    // outline follows the card's corners.
    Card(
        modifier = Modifier
            .clickable {
                expanded = !expanded
            }
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .background(Color.White, RoundedCornerShape(8.dp))
            .fillMaxSize(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = backgroundColor,
        elevation = 4.dp
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            if (isSmallDevice) {
                LteOperatorDetailsSmallDevice(cellInfo = cellInfo)
            } else {
                LteOperatorDetails(cellInfo = cellInfo)
            }
        }
    }
}

/**
 * Shows one label above its value; key serves both as the resource name to look up and as the
 * fallback label text.
 */
@Composable
fun LteOperatorDisplay(key: String, value: String) {
    val context = LocalContext.current
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    // A result of -1 means no resource matched, and the raw key is shown as typed, so "Connected
    // Time(s)" appears verbatim unless a resource has that exact name.
    val resourceId = getResourceIdByName(context, key)
    val stringValue = if (resourceId != -1) stringResource(id = resourceId) else key

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringValue,
                style = MaterialTheme.typography.caption.copy(
                    fontSize = when {
                        // The label and value buckets share the same width breakpoints but differ
                        // below 480dp: at 400dp the label is 14sp and the value 12sp, while from
                        // 720dp up both are 18sp.
                        screenWidthDp < 360 -> 12.sp // Very small screens
                        screenWidthDp < 480 -> 14.sp // Small screens
                        screenWidthDp < 720 -> 16.sp // Medium screens
                        else -> 18.sp // Large screens
                    },
                    fontWeight = FontWeight.Bold
                )
            )

            Spacer(modifier = Modifier.height(4.dp))

            // An empty key blanks the value. This is how the empty SNR key for non-LTE cells hides
            // the SNR number, and how the trailing empty pair in the small-device list renders as
            // nothing.
            Text(
                text = if(key.length > 0) value else "",
                style = MaterialTheme.typography.caption.copy(
                    fontSize = when {
                        screenWidthDp < 360 -> 10.sp // Very small screens
                        screenWidthDp < 480 -> 12.sp // Small screens
                        screenWidthDp < 720 -> 16.sp // Medium screens
                        else -> 18.sp // Large screens
                    }
                )
            )
        }
    }
}

/**
 * Wide-screen layout that spreads 13 fields across three columns.
 */
@Composable
fun LteOperatorDetails(cellInfo: NdtCellInformation) {

    val arfcnText: String
    val snrText: String
    // Only an exact "LTE" match gets the EARFCN and SNR labels. Any other cellType gets NRARFCN
    // and an empty SNR key, and the number in both cases comes from the earfcn field.
    if (cellInfo.cellType == "LTE")
    {
        arfcnText = "EARFCN"
        snrText = "SNR"
    }
    else
    {
        arfcnText = "NRARFCN"
        snrText = ""
    }

    // Position in this list is the layout. The columns below read indices 0–12 directly, so
    // inserting, removing or reordering a pair moves fields between columns. A null operatorLong
    // becomes an empty value; every other field is shown through toString.
    val uiData = listOf(
        "Operator" to (cellInfo.operatorLong ?: ""),
        "EN-DC" to cellInfo.endc.toString(),
        "Band" to cellInfo.band.toString(),
        "MCC" to cellInfo.mcc.toString(),
        snrText to cellInfo.snr.toString(),
        "Connected Time(s)" to cellInfo.online_time.toString(),
        "Bandwidth" to cellInfo.bandwidth.toString(),
        "ASU Level" to cellInfo.asuLevel.toString(),
        arfcnText to cellInfo.earfcn.toString(),
        "MNC" to cellInfo.mnc.toString(),
        "TAC" to cellInfo.tac.toString(),
        "DBM" to cellInfo.dbm.toString(),
        "PCI" to cellInfo.pci.toString(),
    )
    // The columns take indices 0–4, 5–8 and 9–12, a 5/4/4 split separated by fixed 32dp gaps.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // These indices are hard-coded, so if the list were cut below 13 entries the lookups
            // would throw IndexOutOfBoundsException.
            LteOperatorDisplay(key = uiData[0].first, value = uiData[0].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[1].first, value = uiData[1].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[2].first, value = uiData[2].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[3].first, value = uiData[3].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[4].first, value = uiData[4].second)
            Spacer(modifier = Modifier.height(8.dp))
        }
        Spacer(modifier = Modifier.width(32.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LteOperatorDisplay(key = uiData[5].first, value = uiData[5].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[6].first, value = uiData[6].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[7].first, value = uiData[7].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[8].first, value = uiData[8].second)
            Spacer(modifier = Modifier.height(8.dp))
        }
        Spacer(modifier = Modifier.width(32.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LteOperatorDisplay(key = uiData[9].first, value = uiData[9].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[10].first, value = uiData[10].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[11].first, value = uiData[11].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[12].first, value = uiData[12].second)
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Narrow-screen layout that packs the same fields into two columns of seven.
 */
@Composable
fun LteOperatorDetailsSmallDevice(cellInfo: NdtCellInformation) {
    val arfcnText: String
    val snrText: String
    if (cellInfo.cellType == "LTE")
    {
        arfcnText = "EARFCN"
        snrText = "SNR"
    }
    else
    {
        arfcnText = "NRARFCN"
        snrText = ""
    }

    // This list is ordered differently from the wide layout and ends with an empty pair that pads
    // it to 14 entries, so each column gets exactly seven rows.
    val uiData = listOf(
        "Operator" to (cellInfo.operatorLong ?: ""),
        "ASU Level" to cellInfo.asuLevel.toString(),
        "Bandwidth" to cellInfo.bandwidth.toString(),
        "EN-DC" to cellInfo.endc.toString(),
        "Band" to cellInfo.band.toString(),
        "PCI" to cellInfo.pci.toString(),
        "DBM" to cellInfo.dbm.toString(),
        "Connected Time(s)" to cellInfo.online_time.toString(),
        "MCC" to cellInfo.mcc.toString(),
        "MNC" to cellInfo.mnc.toString(),
        "TAC" to cellInfo.tac.toString(),
        snrText to cellInfo.snr.toString(),
        arfcnText to cellInfo.earfcn.toString(),
        ""  to ""
    )
    // SpaceBetween with fillMaxWidth pushes the second column to the right edge instead of placing
    // it right after the 32dp spacer.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LteOperatorDisplay(key = uiData[0].first, value = uiData[0].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[1].first, value = uiData[1].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[2].first, value = uiData[2].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[3].first, value = uiData[3].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[4].first, value = uiData[4].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[5].first, value = uiData[5].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[6].first, value = uiData[6].second)
            Spacer(modifier = Modifier.height(8.dp))
        }
        Spacer(modifier = Modifier.width(32.dp))
        // Reads indices 7–13; the last one is the empty padding pair, which shows as a blank row.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LteOperatorDisplay(key = uiData[7].first, value = uiData[7].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[8].first, value = uiData[8].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[9].first, value = uiData[9].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[10].first, value = uiData[10].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[11].first, value = uiData[11].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[12].first, value = uiData[12].second)
            Spacer(modifier = Modifier.height(8.dp))
            LteOperatorDisplay(key = uiData[13].first, value = uiData[13].second)
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
