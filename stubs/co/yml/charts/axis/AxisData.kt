/*
 * Stand-in for YCharts (co.yml:ycharts is not served): axis settings with the builder calls the
 * app makes.
 */
package co.yml.charts.axis

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Carries the axis settings a chart is drawn with: the Builder starts from fixed defaults, each
 * setter replaces one value and returns the same builder, and build copies them into AxisData.
 */
data class AxisConfig(val isCenterZeroLine: Boolean = false)

class AxisData(
    val axisStepSize: Dp,
    val backgroundColor: Color,
    val steps: Int,
    val labelData: (Int) -> String,
    val labelAndAxisLinePadding: Dp,
    val axisLabelFontSize: TextUnit,
    val axisLabelColor: Color,
    val axisConfig: AxisConfig
) {
    class Builder {
        private var axisStepSize: Dp = 30.dp
        private var backgroundColor: Color = Color.Transparent
        private var steps: Int = 1
        private var labelData: (Int) -> String = { "" }
        private var labelAndAxisLinePadding: Dp = 4.dp
        private var axisLabelFontSize: TextUnit = 10.sp
        private var axisLabelColor: Color = Color.Black
        private var axisConfig = AxisConfig()

        fun axisStepSize(value: Dp) = apply { axisStepSize = value }
        fun backgroundColor(value: Color) = apply { backgroundColor = value }
        fun steps(value: Int) = apply { steps = value }
        fun labelData(value: (Int) -> String) = apply { labelData = value }
        fun labelAndAxisLinePadding(value: Dp) = apply { labelAndAxisLinePadding = value }
        fun axisLabelFontSize(value: TextUnit) = apply { axisLabelFontSize = value }
        fun axisLabelColor(value: Color) = apply { axisLabelColor = value }
        fun axisConfig(value: AxisConfig) = apply { axisConfig = value }
        fun build() = AxisData(axisStepSize, backgroundColor, steps, labelData, labelAndAxisLinePadding,
            axisLabelFontSize, axisLabelColor, axisConfig)
    }
}
