/*
 * Plots RSRP and RSSI as two smooth curves on one chart, one point per stored cell record in each
 * curve. Both series are built first. They then feed the x-axis step count, the y-axis label
 * function and the LineChartData passed to the yml LineChart. The y labels are computed from the
 * collected points, so both series must be complete before the axis data is built.
 */
package com.nokia.ndt.presentation.charts

import androidx.compose.foundation.layout.fillMaxWidth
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
import com.nokia.ndt.database.CellInfoEntity

@Composable()
public fun CustomMultiLineChart(listInfo: List<CellInfoEntity>) {
    var rsrpPoints: List<Point> = emptyList()
    var rssiPoints: List<Point> = emptyList()
    val timestamps = listInfo.map { it.timestamp }.toMutableList()
    // With an empty list both series stay empty, so the x-axis gets -1 steps and every y label
    // comes out as 0.0.
    if (!listInfo.isEmpty()) {
        // X is the record's uid, not its timestamp, and only the first cell-info entry of each
        // record is read; a null cellInfos list hands null to buildDataNode.
        rsrpPoints = listInfo.map { Point(it.uid.toFloat(), buildDataNode(it.cellInfos?.get(0)).rsrp.toFloat()) }
        rssiPoints = listInfo.map { Point(it.uid.toFloat(), buildDataNode(it.cellInfos?.get(0)).rssi.toFloat()) }
    }

    val steps = 5
    // There is one x step per gap between points, so n points give n-1 steps; the x labels are
    // blank.
    val xAxisData: AxisData = AxisData.Builder().axisConfig(AxisConfig(false)).axisLabelFontSize(12.sp).axisStepSize(20.dp).steps(rsrpPoints.size - 1).labelAndAxisLinePadding(15.dp).labelData(({ i: Int -> "" })).build()
    val yAxisData: AxisData = AxisData.Builder().axisConfig(AxisConfig(false)).axisLabelFontSize(12.sp).backgroundColor(Color(0xFFFFFFFF)).steps(steps).labelAndAxisLinePadding(20.dp).labelData(({ i: Int ->
        // Labels span from the lowest RSRP value to the highest RSSI value
        val yMin = rsrpPoints.minOfOrNull { it.y } ?: 0f
        val yMax = rssiPoints.maxOfOrNull { it.y } ?: 0f
        // Example: with the lowest RSRP at -110 and the highest RSSI at -60, yScale is 50/5 = 10,
        // so label i = 2 reads -90.0.
        val yScale = (yMax - yMin) / steps
        String.format("%.1f", (i * yScale) + yMin)
    })).build()
    // Each line's intersection points use the same colour as its stroke. Line order matches
    // rsrpPoints, then rssiPoints.
    val lineChartData: LineChartData = LineChartData(linePlotData = LinePlotData(lines = listOf(Line(dataPoints = rsrpPoints, lineStyle = LineStyle(lineType = LineType.SmoothCurve(isDotted = false), color = Color(0xFF005AFF)), intersectionPoint = IntersectionPoint(color = Color(0xFF005AFF)), selectionHighlightPoint = null, shadowUnderLine = null, selectionHighlightPopUp = null), Line(dataPoints = rssiPoints, lineStyle = LineStyle(lineType = LineType.SmoothCurve(isDotted = false), color = Color(0xFF80E6FF)), intersectionPoint = IntersectionPoint(color = Color(0xFF80E6FF)), selectionHighlightPoint = null, shadowUnderLine = null, selectionHighlightPopUp = null), )), xAxisData = xAxisData, yAxisData = yAxisData, paddingRight = (0).dp, containerPaddingEnd = (30).dp)

    LineChart(
        modifier = Modifier.fillMaxWidth(),
        lineChartData = lineChartData
    )
}
