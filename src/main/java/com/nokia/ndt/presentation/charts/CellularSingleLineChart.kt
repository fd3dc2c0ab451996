/*
 * Turns stored cell-info records into a one-series line chart for a chosen radio metric, with each
 * record's uid on x and the metric on y. The composable reads the first cell info of each record
 * through buildDataNode, which maps every cell subtype onto one shared NdtCellInformation shape
 * and fills fields that type lacks with zeros or empty strings. The helper point and the y-axis
 * labels both come from the same min and max of the plotted values, so a change to one of these
 * rules needs the matching change in the other.
 */
package com.nokia.ndt.presentation.charts

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.yml.charts.axis.AxisConfig
import co.yml.charts.axis.AxisData
import co.yml.charts.common.model.Point
import co.yml.charts.ui.linechart.LineChart
import co.yml.charts.ui.linechart.model.IntersectionPoint
import co.yml.charts.ui.linechart.model.Line
import co.yml.charts.ui.linechart.model.LineChartData
import co.yml.charts.ui.linechart.model.LinePlotData
import co.yml.charts.ui.linechart.model.LineStyle
import co.yml.charts.ui.linechart.model.LineType

import com.nokia.ndt.data.NdtCellInfo
import com.nokia.ndt.data.NdtCellInfoCdma
import com.nokia.ndt.data.NdtCellInfoGsm
import com.nokia.ndt.data.NdtCellInfoLte
import com.nokia.ndt.data.NdtCellInfoNr
import com.nokia.ndt.data.NdtCellInfoTdscdma
import com.nokia.ndt.data.NdtCellInfoWcdma
import com.nokia.ndt.data.NdtCellInformation
import com.nokia.ndt.database.CellInfoEntity

/**
 * Draws a line chart of the radio parameter selected by [header],
 * taken from the first cell info of each record.
 */
@Composable
fun CellularSingleLineChart(
    listInfo: List<CellInfoEntity>,
    header : String,
    isDarkTheme: Boolean
    ){

    // Starts empty and stays empty when listInfo is empty or header matches none of the four
    // branches, so the chart then gets a line with no points.
    var pointsData = listOf<Point>()
    // Holds at most one point, and only when pointsData has points; it feeds the second, invisible
    // line below.
    var helperPoints = listOf<Point>()

    // Guards the whole extraction: with no records there is nothing to map and no extremes to
    // compute.
    if(listInfo.isNotEmpty()){

        // Each branch maps every record to one point, using 0f when the record has no cell infos.
        // For a WCDMA, CDMA, TD-SCDMA or GSM cell, buildDataNode sets rsrp, rsrq and rssi to zero,
        // so those records plot as 0 for any header.
        when(header){
            "RSRP"-> pointsData = listInfo.map { itemCellInfo ->
                Point(itemCellInfo.uid.toFloat(), if (!itemCellInfo.cellInfos.isNullOrEmpty()){buildDataNode(itemCellInfo.cellInfos?.get(0)).rsrp.toFloat()}else{0f})
                }
            "RSRQ"-> pointsData = listInfo.map { itemCellInfo ->
                Point(itemCellInfo.uid.toFloat(), if (!itemCellInfo.cellInfos.isNullOrEmpty()){ buildDataNode(itemCellInfo.cellInfos?.get(0)).rsrq.toFloat()}else{0f})
            }
            "RSSI"-> pointsData = listInfo.map { itemCellInfo ->
                Point(itemCellInfo.uid.toFloat(), if (!itemCellInfo.cellInfos.isNullOrEmpty()){ buildDataNode(itemCellInfo.cellInfos?.get(0)).rssi.toFloat()}else{0f})
            }
            // An LTE record keeps its SINR in snr; the other types carry it in the rssi slot.
            "SINR"-> pointsData = listInfo.map { itemCellInfo ->
                Point(itemCellInfo.uid.toFloat(), if (!itemCellInfo.cellInfos.isNullOrEmpty()){ buildDataNode(itemCellInfo.cellInfos?.get(0)).let { if (it.cellType == "LTE") it.snr.toFloat() else it.rssi.toFloat() } }else{0f})
            }
        }

        // invisible helper point at the lowest value (or zero when all values are equal)
        if(pointsData.isNotEmpty()){
            // The extremes are taken over all plotted values, including the 0f placeholders for
            // records without cell infos.
            val minVal = pointsData.minOf { it.y }
            val maxVal = pointsData.maxOf { it.y }
            // The helper point goes at the smallest uid, so it sits at the left edge of the x
            // range.
            val minX = pointsData.minOf { it.x }

            // Example: values -100, -100, -100 give minVal == maxVal, so the helper goes to y = 0
            // and the chart spans -100 to 0. This matches the labels, whose base is also 0 in this
            // case.
            if(minVal == maxVal){
                helperPoints = helperPoints + Point(minX, 0f)
            }else{
                // With values -110 and -90 the helper lands on (minX, -110), which already equals
                // the lowest data point.
                helperPoints = helperPoints + Point(minX, minVal)
            }
        }


    }

    // The x labels are empty strings, so the uid only positions points and is never shown. steps
    // is the number of points minus one, one step per gap, e.g. 6 points give 5 steps.
    val xAxisData = AxisData.Builder()
        .axisConfig(AxisConfig(isCenterZeroLine = false))
        .axisLabelFontSize(8.sp)
        .axisStepSize(20.dp)
        .backgroundColor(if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary)
        .steps(pointsData.size-1)
        .labelAndAxisLinePadding(15.dp)
        .labelData { "" }
        .build()

    // Five steps give label indices whose values run from the base at index 0 up to maxVal at
    // index 5.
    val yAxisData = AxisData.Builder()
        .axisConfig(AxisConfig(isCenterZeroLine = false))
        .axisLabelFontSize(8.sp)
        .axisLabelColor(if (isDarkTheme) MaterialTheme.colors.onSecondary else MaterialTheme.colors.onSecondary)
        .backgroundColor(if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary)
        .steps(5)
        .labelAndAxisLinePadding(20.dp)
        .labelData { i ->

            val minVal = pointsData.minOfOrNull { it.y } ?: 0f
            // These recompute the same extremes as the helper-point block; the OrNull forms fall
            // back to 0 when there are no points.
            val maxVal = pointsData.maxOfOrNull { it.y } ?: 0f

            // Uses the same rule as the helper point: 0 when all values are equal, otherwise the
            // minimum. Example: min -110 and max -90 give labels -110.0, -106.0, -102.0, -98.0,
            // -94.0, -90.0. If all values are -95, the labels run 0.0, -19.0 and so on down to
            // -95.0.
            val standardVal = if(minVal == maxVal){  0f } else {minVal}

            // Add Y-axis label to 1 decimal place
            "%.1f".format(i * ((maxVal - standardVal) / 5) + standardVal)

        }

        .build()

    // The first line draws the data as a smooth blue curve with marked points. The second line
    // carries helperPoints with zero width and zero intersection radius, so it adds its point
    // without a visible mark.
    val listLines = listOf(
        Line(
            dataPoints = pointsData,
            lineStyle = LineStyle(lineType = LineType.SmoothCurve(isDotted = false), color = Color(0xFF005AFF), width = 4f),
            intersectionPoint = IntersectionPoint(radius = 4.dp, color = Color(0xFF005AFF)),
            selectionHighlightPoint = null,
            shadowUnderLine = null,
            selectionHighlightPopUp = null
        ),
        Line(
            dataPoints = helperPoints,
            lineStyle = LineStyle(lineType = LineType.SmoothCurve(isDotted = false), color = Color.White, width = 0f),
            intersectionPoint = IntersectionPoint(radius = 0.dp, color = Color.White),
            selectionHighlightPoint = null,
            shadowUnderLine = null,
            selectionHighlightPopUp = null
        )
    )

    // The same dark-theme colour or MaterialTheme secondary is used for both axes and for the
    // chart background, so they blend into one surface.
    val lineChartData = LineChartData(
        linePlotData = LinePlotData(
            lines = listLines
        ),
        xAxisData = xAxisData,
        yAxisData = yAxisData,
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
        paddingRight = 0.dp,
        containerPaddingEnd = 30.dp,

    )

    // The chart takes the full width; its height is left to LineChart's own defaults.
    LineChart(
        modifier = Modifier.fillMaxWidth(),
        lineChartData = lineChartData
    )
}

/**
 * Flattens one cell info of any supported type into NdtCellInformation, copying the fields that
 * type has and filling the rest with 0, false, 0.0 or empty strings. A null mcc or mnc becomes an
 * empty string. For NR, the SS-RSRP and SS-RSRQ go into rsrp and rsrq, and SS-SINR goes into rssi.
 * For LTE, a null bandwidth becomes "-".
 */
fun buildDataNode(ci: NdtCellInfo?): NdtCellInformation {
    // The branch is chosen by the runtime subtype of ci; a null ci matches no `is` check and falls
    // through to else.
    return when (ci) {
        is NdtCellInfoWcdma ->
            NdtCellInformation(
                cellType = ci.cellType,
                online_time = ci.online_time,
                isRegistered = ci.isRegistered,
                mcc = ci.mcc ?: "",
                mnc = ci.mnc ?: "",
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


        is NdtCellInfoLte ->
            NdtCellInformation(
                cellType = ci.cellType,
                online_time = ci.online_time,
                isRegistered = ci.isRegistered,
                mcc = ci.mcc ?: "",
                mnc = ci.mnc ?: "",
                operatorLong = ci.operatorLong,
                operatorShort = ci.operatorShort,
                rsrp = ci.rsrp ?: 0,
                rsrq = ci.rsrq ?: 0,
                rssi = ci.rssi ?: 0,
                ci = ci.ci,
                endc = ci.endc,
                dbm = ci.dbm.toString(),
                asuLevel = ci.asuLevel,
                band = ci.band ?: 0,
                earfcn = ci.earfcn,
                bandwidth = ci.bandwidth?.toString() ?: "-",
                tac = ci.tac,
                pci = ci.pci,
                snr = ci.snr ?: 0.0
            )


        is NdtCellInfoNr ->
            NdtCellInformation(
                cellType = ci.cellType,
                online_time = ci.online_time,
                isRegistered = ci.isRegistered,
                mcc = ci.nr_mcc ?: "",
                mnc = ci.nr_mnc ?: "",
                operatorLong = ci.operatorLong,
                operatorShort = ci.operatorShort,
                rsrp = ci.ssRsrp ?: 0,
                rsrq = ci.ssRsrq ?: 0,
                rssi = ci.ssSinr ?: 0,
                ci = ci.ncival?.toInt() ?: 0,
                endc = ci.endc,
                dbm = "-",
                asuLevel = ci.level,
                band = ci.nr_band?: 0,
                earfcn = ci.nrarfcn,
                bandwidth = "-",
                tac = ci.nr_tac,
                pci = ci.nr_pci,
                snr = 0.0
            )

        is NdtCellInfoCdma ->
            NdtCellInformation(
                cellType = ci.cellType,
                online_time = ci.online_time,
                isRegistered = ci.isRegistered,
                mcc = ci.mcc ?: "",
                mnc = ci.mnc ?: "",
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

        is NdtCellInfoTdscdma ->
            NdtCellInformation(
                cellType = ci.cellType,
                online_time = ci.online_time,
                isRegistered = ci.isRegistered,
                mcc = ci.mcc ?: "",
                mnc = ci.mnc ?: "",
                operatorLong = ci.operatorLong,
                operatorShort = ci.operatorShort,
                rsrp = 0,
                rsrq = 0,
                rssi = 0,
                ci = 0,
                endc = false,
                dbm = ci.dbm.toString(),
                asuLevel = ci.asuLEvel,
                band = 0,
                earfcn = ci.uarfcn,
                bandwidth = "",
                tac = 0,
                pci = 0,
                snr = 0.0
            )

        is NdtCellInfoGsm ->
            NdtCellInformation(
                cellType = ci.cellType,
                online_time = ci.online_time,
                isRegistered = ci.isRegistered,
                mcc = ci.mcc ?: "",
                mnc = ci.mnc ?: "",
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


        else -> {
            // Reached for null or any other subtype. Only the common fields are read, through safe
            // calls with defaults, so a null input yields an all-default record with an empty
            // cellType.
            NdtCellInformation(
                cellType = ci?.cellType ?: "",
                online_time = ci?.online_time ?: 0,
                isRegistered = ci?.isRegistered ?: false,
                mcc = "",
                mnc = "",
                operatorLong = ci?.operatorLong ?: "",
                operatorShort = ci?.operatorShort ?: "",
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
}
