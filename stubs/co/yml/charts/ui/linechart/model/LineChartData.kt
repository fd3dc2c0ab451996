/*
 * Stand-in for YCharts (co.yml:ycharts is not served): the line chart model the app builds.
 */
package co.yml.charts.ui.linechart.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import co.yml.charts.axis.AxisData
import co.yml.charts.common.model.Point

sealed class LineType(val isDotted: Boolean) {
    class SmoothCurve(isDotted: Boolean = false) : LineType(isDotted)
    class Straight(isDotted: Boolean = false) : LineType(isDotted)
}

data class LineStyle(val color: Color = Color.Black, val width: Float = 8f, val lineType: LineType = LineType.SmoothCurve())

data class IntersectionPoint(val radius: Dp = 6.dp, val color: Color = Color.Black)

/**
 * These three hold no settings here and nothing draws them, unlike the YCharts classes, which
 * configure the selected point, the shading and the popup.
 */
class SelectionHighlightPoint
class ShadowUnderLine
class SelectionHighlightPopUp

data class Line(
    val dataPoints: List<Point>,
    val lineStyle: LineStyle = LineStyle(),
    val intersectionPoint: IntersectionPoint? = null,
    val selectionHighlightPoint: SelectionHighlightPoint? = null,
    val shadowUnderLine: ShadowUnderLine? = null,
    val selectionHighlightPopUp: SelectionHighlightPopUp? = null
)

data class LinePlotData(val lines: List<Line>)

data class LineChartData(
    val linePlotData: LinePlotData,
    val xAxisData: AxisData,
    val yAxisData: AxisData,
    val paddingRight: Dp = 10.dp,
    val containerPaddingEnd: Dp = 15.dp,
    val backgroundColor: Color = Color.White
)
