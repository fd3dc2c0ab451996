/*
 * Plots one Wi-Fi metric from stored wireless records as a line chart, picking RSSI or link
 * quality by the header text. Each record becomes a point whose x is its uid and whose y is the
 * metric, or 0 when the metric is missing. A second line that cannot be seen holds one anchor
 * point at the lowest y. The y-axis labels work out the same bounds again from the points to show
 * six evenly spaced values, while the x-axis labels stay blank.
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
import com.nokia.ndt.database.WirelessEntity

@Composable
fun WiFiSingleLineChart(
    listInfo: List<WirelessEntity>,
    header: String,
    isDarkTheme: Boolean
) {
    val pointsList = mutableListOf<Point>()
    val helperPoints = mutableListOf<Point>()

    if (listInfo.isNotEmpty()) {
        // Any other header adds no points, so both lines stay empty and the chart has no data.
        when (header) {
            "RSSI" -> for (item in listInfo) {
                pointsList.add(Point(item.uid.toFloat(), item.wirelessInfo?.clientRssi?.toFloat() ?: 0f))
            }

            "Link quality" -> for (item in listInfo) {
                pointsList.add(Point(item.uid.toFloat(), item.wirelessInfo?.clientLinkQuality?.toFloat() ?: 0f))
            }
        }

        var minData = 0f
        var maxData = 0f
        var minXData = 0f

        if (pointsList.isNotEmpty()) {
            minData = pointsList.minOf { it.y }
            maxData = pointsList.maxOf { it.y }

            // A flat series would give a zero span, so the lower bound drops to 0. For example,
            // link quality all at 70 gives a range of 0 to 70.
            if (minData == maxData)
                minData = 0f

            // The anchor takes the first x so it sits inside the plotted x range.
            minXData = pointsList.minOf { it.x }
            // Invisible anchor point so the y range starts at the minimum value
            helperPoints.add(Point(minXData, minData))
        }
    }

    val xAxisData = AxisData.Builder()
        .axisConfig(AxisConfig(false))
        .axisLabelFontSize(8.sp)
        .axisStepSize(20.dp)
        .steps(pointsList.size - 1)
        .labelAndAxisLinePadding(15.dp)
        .labelData { "" }
        .build()

    val yAxisData = AxisData.Builder()
        .axisConfig(AxisConfig(false))
        .axisLabelFontSize(8.sp)
        .axisLabelColor(MaterialTheme.colors.onSecondary)
        .backgroundColor(if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary)
        .steps(5)
        .labelAndAxisLinePadding(20.dp)
        .labelData {
            // These bounds repeat the rule above and must stay in step with it. Label index i maps
            // to min + i·(max−min)/5, so min 10 and max 60 give 10.0, 20.0, … 60.0.
            var minData = pointsList.minOfOrNull { it.y } ?: 0f
            val maxData = pointsList.maxOfOrNull { it.y } ?: 0f

            if (minData == maxData)
                minData = 0f

            "%.1f".format(it * ((maxData - minData) / 5) + minData)
        }
        .build()

    val lineChartData = LineChartData(
        linePlotData = LinePlotData(
            lines = listOf(
                Line(
                    dataPoints = pointsList,
                    lineStyle = LineStyle(
                        color = Color(0xFF005AFF),
                        lineType = LineType.SmoothCurve(false),
                        width = 4f
                    ),
                    intersectionPoint = IntersectionPoint(
                        color = Color(0xFF005AFF),
                        radius = 4.dp
                    ),
                    selectionHighlightPoint = null,
                    shadowUnderLine = null,
                    selectionHighlightPopUp = null
                ),
                Line(
                    dataPoints = helperPoints,
                    lineStyle = LineStyle(
                        color = Color(0xFFFFFFFF),
                        lineType = LineType.SmoothCurve(false),
                        width = 0f
                    ),
                    intersectionPoint = IntersectionPoint(
                        color = Color(0xFFFFFFFF),
                        radius = 0.dp
                    ),
                    selectionHighlightPoint = null,
                    shadowUnderLine = null,
                    selectionHighlightPopUp = null
                )
            )
        ),
        xAxisData = xAxisData,
        yAxisData = yAxisData,
        paddingRight = 0.dp,
        containerPaddingEnd = 30.dp,
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary
    )

    LineChart(
        modifier = Modifier.fillMaxWidth(),
        lineChartData = lineChartData
    )
}
