/*
 * Stand-in for YCharts (co.yml:ycharts is not served): draws each line of the chart, scaled to the
 * canvas, with its intersection points.
 */
package co.yml.charts.ui.linechart

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import co.yml.charts.ui.linechart.model.LineChartData

@Composable
fun LineChart(modifier: Modifier, lineChartData: LineChartData) {
    val points = lineChartData.linePlotData.lines.flatMap { it.dataPoints }
    // This stub draws only the lines and dots, scaled to the data's own minimum and maximum, and
    // ignores both AxisData values, whereas YCharts draws labelled X and Y axes.
    Canvas(modifier = modifier.background(lineChartData.backgroundColor).padding(end = lineChartData.paddingRight).fillMaxSize()) {
        if (points.isEmpty()) return@Canvas
        val minX = points.minOf { it.x }
        val maxX = points.maxOf { it.x }
        val minY = points.minOf { it.y }
        val maxY = points.maxOf { it.y }
        fun at(x: Float, y: Float) = Offset(
            if (maxX > minX) (x - minX) / (maxX - minX) * size.width else size.width / 2,
            if (maxY > minY) size.height - (y - minY) / (maxY - minY) * size.height else size.height / 2
        )
        for (line in lineChartData.linePlotData.lines) {
            val path = Path()
            // Points are joined by straight segments even for LineType.SmoothCurve, unlike
            // YCharts, which draws a smoothed curve for that type.
            line.dataPoints.forEachIndexed { index, point ->
                val offset = at(point.x, point.y)
                if (index == 0) path.moveTo(offset.x, offset.y) else path.lineTo(offset.x, offset.y)
            }
            val style = line.lineStyle
            drawPath(path, style.color, style = Stroke(width = style.width,
                pathEffect = if (style.lineType.isDotted) PathEffect.dashPathEffect(floatArrayOf(10f, 10f)) else null))
            line.intersectionPoint?.let { dot ->
                line.dataPoints.forEach { drawCircle(dot.color, dot.radius.toPx(), at(it.x, it.y)) }
            }
        }
    }
}
