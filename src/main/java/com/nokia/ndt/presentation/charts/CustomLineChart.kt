/*
 * Builds a two-series line chart from a list of rate records, plotting an "in" and an "out" value
 * per record against the record's uid. The header string selects whether kilobit or packet rates
 * are read. Both series feed one shared y-axis whose labels span the combined minimum and maximum
 * of the two series. The three background colors follow the dark-theme flag.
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
import com.nokia.ndt.database.RateEntity

/**
 * Recomposes from its arguments alone; the point lists are rebuilt on every call rather than
 * remembered.
 */
@Composable
fun CustomLineChart(listInfo: List<RateEntity>, header: String, isDarkTheme: Boolean) {
    // Both series stay empty unless the list has records and the header matches one of the two
    // branches below.
    var inPoints: List<Point> = emptyList()
    var outPoints: List<Point> = emptyList()
    val listTime = listInfo.map { it.timestamp }.toMutableList()

    // Only the first rate entry of each record is plotted
    if (listInfo.isNotEmpty()) {
        // Each point uses the record's uid as x and the first rate entry's value as y; a null rate
        // list plots as 0, so every record yields exactly one point per series.
        when (header) {
            "Kbps" -> {
                inPoints = listInfo.map { item ->
                    Point(item.uid.toFloat(), item.rate?.get(0)?.InRateKbps ?: 0.0f)
                }
                outPoints = listInfo.map { item ->
                    Point(item.uid.toFloat(), item.rate?.get(0)?.OutRateKbps ?: 0.0f)
                }
            }
            "Packets" -> {
                inPoints = listInfo.map { item ->
                    Point(item.uid.toFloat(), item.rate?.get(0)?.InRatePkts ?: 0.0f)
                }
                outPoints = listInfo.map { item ->
                    Point(item.uid.toFloat(), item.rate?.get(0)?.OutRatePkts ?: 0.0f)
                }
            }
        }
    }

    // One step per gap between points, for example 10 records give 9 steps; labels are blank, so
    // the x-axis carries no text.
    val xAxisData = AxisData.Builder()
        .axisStepSize(20.dp)
        .backgroundColor(if(isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary)
        .steps(inPoints.size - 1)
        .labelData { "" }
        .labelAndAxisLinePadding(15.dp)
        .axisLabelFontSize(8.0.sp)
        .axisConfig(
            AxisConfig(false)
        )
        .build()

    // Six labels (i from 0 to 5) divide the range into five equal bands.
    val yAxisData = AxisData.Builder()
        .steps(5)
        .labelAndAxisLinePadding(20.dp)
        .axisLabelFontSize(8.0.sp)
        .backgroundColor(if(isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary)
        .axisLabelColor(if (isDarkTheme) MaterialTheme.colors.onSecondary else MaterialTheme.colors.onSecondary)
        .labelData { i ->
            val yScale = 5
            // An empty series (no records, or a header other than "Kbps" or "Packets") counts
            // as 0.
            val minIn = inPoints.minOfOrNull { it.y } ?: 0f
            val minOut = outPoints.minOfOrNull { it.y } ?: 0f
            // Picks the smaller minimum of the two series, so both curves fit under the same axis.
            val minY = if(minIn > minOut) {
                minOut
            } else minIn

            val maxIn = inPoints.maxOfOrNull { it.y } ?: 0f
            val maxOut = outPoints.maxOfOrNull { it.y } ?: 0f
            val maxY = if(maxIn > maxOut) {
                maxIn
            } else maxOut

            // Example: minY 2 and maxY 12 give a band of 2, so labels read "2.0", "4.0" up to
            // "12.0"; if every value is equal, the band is 0 and all labels repeat minY.
            val yScaleSize = (maxY - minY) / yScale
            (i * yScaleSize + minY).run {
                "%.1f".format(this)
            }
        }
        .axisConfig(AxisConfig(false))
        .build()


    // The in and out lines share one smooth-curve style and differ only in color, which each line
    // also uses for its intersection dots.
    val lineChartData = LineChartData(
        linePlotData = LinePlotData(
            lines = listOf(
                Line(
                    dataPoints = inPoints,
                    LineStyle(
                        lineType = LineType.SmoothCurve(false),
                        width = 4.0f,
                        color = Color(0xFF005AFF)
                    ),
                    IntersectionPoint(
                        radius = 4.dp,
                        color = Color(0xFF005AFF)
                    ),
                    null,
                    null,
                    null
                ),
                Line(
                    dataPoints = outPoints,
                    LineStyle(
                        lineType = LineType.SmoothCurve(false),
                        width = 4.0f,
                        color = Color(0xFF80E6FF)
                    ),
                    IntersectionPoint(
                        radius = 4.dp,
                        color = Color(0xFF80E6FF)
                    ),
                    null,
                    null,
                    null
                )
            )
        ),
        xAxisData = xAxisData,
        yAxisData = yAxisData,
        paddingRight = 0.dp,
        containerPaddingEnd = 30.dp,
        backgroundColor = if(isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary
    )

    // Fills the available width; the height comes from the chart component itself.
    LineChart(
        modifier = Modifier.fillMaxWidth(),
        lineChartData = lineChartData
    )
}
