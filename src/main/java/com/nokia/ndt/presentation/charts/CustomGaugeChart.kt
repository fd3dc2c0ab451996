/*
 * Draws a half-circle gauge for a percentage from 0 to 100 inside a square canvas. The square's
 * side is half the smaller of the available width and height. A grey track and a coloured arc show
 * the given value directly. A needle turns by an animated progress value. Text labels for 0, 100
 * and the current percent sit just below the centre.
 */
package com.nokia.ndt.presentation.charts

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.rotate
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tween length in milliseconds when animation is on.
 */
private const val animationDuration = 800

@Composable
fun CustomGaugeChart(
    modifier: Modifier = Modifier,
    percentValue: Int,
    primaryColor: Color,
    labelColor: Color,
    animated: Boolean = true,
) {
    // Remembered once per call site, so it keeps its value between recompositions and starts at 0
    // on first display.
    val progress = remember {
        Animatable(0f)
    }
    // Restarts whenever percentValue changes and animates from the current needle position. With
    // animated false the duration is 0, so the needle jumps straight to the target.
    LaunchedEffect(key1 = percentValue) {
        progress.animateTo(
            percentValue.toFloat(),
            tween(if (animated) animationDuration else 0),
        )
    }

    val density = LocalDensity.current
    // Pixel sizes are derived from the current density on each composition.
    val needleBaseSize = with(density) { 1.dp.toPx() }
    val strokeWidth = with(density) { 16.dp.toPx() }
    val textFontSize = with(density) { 20.sp.toPx() }
    val fontPadding = with(density) { 5.dp.toPx() }

    // Rebuilt only when primaryColor changes.
    val needlePaint = remember(primaryColor) {
        androidx.compose.ui.graphics.Paint().apply {
            color = primaryColor
        }
    }
    val primaryNativePaint = remember(primaryColor) {
        Paint().apply {
            color = primaryColor.toArgb()
            textSize = textFontSize
            textAlign = Paint.Align.CENTER
        }
    }
    // The text size is set when the paint is created, so it is refreshed only together with
    // labelColor.
    val labelNativePaint = remember(labelColor) {
        Paint().apply {
            color = labelColor.toArgb()
            textSize = textFontSize
            textAlign = Paint.Align.CENTER
        }
    }

    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // For example, 400x300 px constraints give min(200, 150) = 150 px, which becomes the
        // canvas side.
        val size = minOf(constraints.maxWidth / 2, constraints.maxHeight / 2)
        val canvasSizeInPx = Size(size.toFloat(), size.toFloat())
        val sizeDp = with(density) { size.toDp() }

        val canvasWidth = canvasSizeInPx.width
        val canvasHeight = canvasSizeInPx.height

        val centerX = canvasWidth / 2
        val centerY = canvasHeight / 2

        // Places the text baselines one font height plus padding below the centre, under the
        // needle pivot.
        val labelY = centerY + textFontSize + fontPadding
        Canvas(modifier = Modifier.size(sizeDp)) {
            // The arc starts at 180° (the left side) and sweeps 180° clockwise over the top to the
            // right side.
            drawArc(
                color = Color.LightGray,
                startAngle = 180f,
                sweepAngle = 180f,
                useCenter = false,
                size = canvasSizeInPx,
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
            )
            // Uses percentValue rather than progress, so the arc shows the new value at once while
            // the needle is still moving. For example, 40% gives 72°.
            drawArc(
                color = primaryColor,
                startAngle = 180f,
                sweepAngle = percentValue.toFloat() / 100 * 180,
                useCenter = false,
                size = canvasSizeInPx,
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
            )
            // Labels are centred horizontally on the left and right edges of the canvas, at the
            // ends of the arc.
            drawIntoCanvas {
                it.nativeCanvas.drawText("0", centerX - (canvasWidth / 2), labelY, labelNativePaint)
                it.nativeCanvas.drawText("100", centerX + (canvasWidth / 2), labelY, labelNativePaint)
            }

            // At zero rotation the needle points left toward 0. Rotating by up to 180° about the
            // centre swings it over the top to 100.
            drawIntoCanvas { canvas ->
                canvas.save()

                // Turn the needle around the center by the animated progress
                canvas.rotate(
                    percentToAngle(
                        progress.value,
                        180,
                    ),
                    centerX,
                    centerY,
                )

                // Builds a thin closed shape from the centre area to a tip at one sixth of the
                // width.
                val path = Path()
                path.moveTo(centerX, centerX)
                path.lineTo(centerX, centerY + needleBaseSize)
                path.lineTo(canvasWidth / 6, centerY)
                path.lineTo(centerX, centerY - 5)
                path.close()

                canvas.drawPath(path, needlePaint)

                // Undoes the rotation so the percent text drawn next stays level.
                canvas.restore()
            }
            drawIntoCanvas {
                it.nativeCanvas.drawText("$percentValue%", centerX, labelY, labelNativePaint)
            }
        }
    }
}

/**
 * Maps a percent to degrees, e.g. 50 with max 180 gives 90°.
 */
private fun percentToAngle(percent: Float, max: Int): Float {
    return (percent * max / 100)
}
