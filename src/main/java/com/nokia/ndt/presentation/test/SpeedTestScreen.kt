/*
 * Renders a network speed test screen. It collects latency and throughput report flows from
 * MainViewModel, picks the reports whose correlation id matches `uiState.testsStatus`, and derives
 * a bitrate, a direction label and an arc colour from them. TestScreen drives an Animatable toward
 * the scaled bitrate and packs everything into a TestParameterUiState via toUiState. TestTrigger
 * decides whether the gauge appears, and SpeedIndicator draws it on a Canvas as tick marks, number
 * labels and layered arcs. The direction string carries the state: the REJECTED, STOPPED,
 * HOST_UNREACHABLE and CONNECTING constants stand in for a real direction and hide the arc or the
 * number.
 */
package com.nokia.ndt.presentation.test

import android.graphics.Paint
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.LatencyDetailed
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.data.ThroughputDetailed
import com.nokia.ndt.data.ThroughputSummary
import com.nokia.ndt.presentation.NdtNavItem
import kotlinx.coroutines.flow.filter
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * TestScreen writes these three sentinels into `direction` in place of a real direction label, and
 * SpeedIndicator and SpeedValue compare against them to hide the arc or the number. TestTrigger
 * also matches COMPLETE and STOPPED as substrings of the summary `result` fields.
 */
const val HOST_UNREACHABLE = "HOST_UNREACHABLE"
const val REJECTED = "REJECTED"
const val COMPLETE = "COMPLETE"
const val STOPPED = "STOPPED"
/**
 * SpeedTestScreen compares the app bar title with TEST_RESULTS to drop the live test panel.
 * TestTrigger matches SPEED_TEST as a substring of experiment names.
 */
const val TEST_RESULTS = "Test Results"
const val SPEED_TEST = "Speed Test"
const val CONNECTING = "Connecting"

/**
 * Shared Paint for the gauge's number labels in drawLines. textSize is in raw pixels, so the
 * labels do not scale with screen density. Alignment is LEFT, so drawLines centres each label
 * itself using the measured width.
 */
val chartLabel = Paint().apply {
    color = Color(0xFF757575).toArgb()
    textSize = 25f
    textAlign = Paint.Align.LEFT
}

/**
 * Entry point Speed Test Screen
 */
@Composable
fun SpeedTestScreen(
    model: MainViewModel = viewModel()
) {
    val isDarkTheme: Boolean = isSystemInDarkTheme()
    // The title is read once per composition. LaunchedEffect(Unit) runs only on the first
    // composition, so the check below sees the title as it was then.
    val appBarTitle: String = model.uiState.value.appBarTitle
    LaunchedEffect(Unit) {
        // The "No Internet Connection" title is left alone because TestScreen maps that title to
        // HOST_UNREACHABLE; overwriting it would lose that state.
        if (appBarTitle != NdtNavItem.SpeedTest.label && appBarTitle != "No Internet Connection"){
            // Set AppBar Title
            model.onEvent(UiEvent.AppBarTitle(NdtNavItem.SpeedTest.label))
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colors.secondary)
            .padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val shape: Shape = RoundedCornerShape(8.dp)
        val borderColor: Color = if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
        // fillMaxHeight(0.99f) stops the card just short of the padded column's height, which
        // keeps room for the 4.dp shadow drawn below it.
        val modifier = Modifier
            .border(1.dp, color = borderColor, shape)
            .fillMaxWidth()
            .background(Color.White, shape)
            .fillMaxHeight(0.99f)

        val backgroundColor: Color = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary
        Card(
            modifier,
            shape = shape,
            backgroundColor = backgroundColor,
            elevation = 4.dp // shadow
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceAround,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Both boxes use weight(1f), so they split the height equally when the test panel
                // is present. The results box fills the card alone when the title is TEST_RESULTS.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    TestResult(model = model)
                }
                if(model.uiState.value.appBarTitle != TEST_RESULTS){
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        TestScreen(model = model)
                    }
                }
            }
        }
    }
}

/**
 * Test Screen Column
 */
@Composable
fun TestScreen(model: MainViewModel = viewModel()) {
    // testsStatus serves as the correlation id of the current run: reports with a different
    // iocCorrelationId are ignored below. An empty value or REJECTED also selects a sentinel
    // direction.
    val testsStatus = model.uiState.value.testsStatus
    // remember(model) keeps one flow instance across recompositions, so collectAsState does not
    // resubscribe on every pass. Nothing is drawn until both latency reports have arrived.
    val latencySummary = remember(model) { model.latencySummary() }.collectAsState(initial = null).value?.report
    val latencyDetailedData = remember(model) { model.latencyDetailed() }.collectAsState(initial = null).value?.report
    if (latencyDetailedData == null || latencySummary == null) return
    // Observe the latest throughput value
    var (bitrateSpeed, gradientColor, direction) = (remember(model) { model.throughputDetailed() }
        .collectAsState(initial = null).value?.report ?: ThroughputDetailed()).let {
        // Example: a DOWNLINK report with the current id and bitrate 50000 gives (50000f, blue
        // pair, "Download Mbps"). Any other id or direction gives (0f, grey pair, CONNECTING).
        // Each pair holds one colour twice, so the arc's gradient is flat.
        if (it.iocCorrelationId == testsStatus && it.direction == "DOWNLINK") {
            Triple(it.bitrate.toFloat(), listOf(Color(0xFF005AFF), Color(0xFF005AFF)), "Download Mbps")
        }
        else if (it.iocCorrelationId == testsStatus && it.direction == "UPLINK") {
            Triple(it.bitrate.toFloat(), listOf(Color(0xFF003480), Color(0xFF003480)), "Upload Mbps")
        }
        else {
            // Default color and speed while connecting
            Triple(0f, listOf(Color(0xFF757575), Color(0xFF757575)), CONNECTING)
        }
    }
    // Throughput Result Summary at the end of test execution
    var destination = ""
    var result = ""
    var downlinkSummary : ThroughputSummary? = null
    var uplinkSummary : ThroughputSummary? = null
    var throughputResultSummary = 0.0
    var uplinkThroughput = 0.0
    // The filter reads testsStatus at emission time and drops every emission while it is empty.
    // The collected value then stays null, and no summary is applied.
    val throughputSummaries = remember(model) {
        model.throughputResultSummary().filter { model.uiState.value.testsStatus.isNotEmpty() }
    }.collectAsState(initial = null).value
    // Later matching reports overwrite earlier ones. destination and result hold whichever
    // direction's report came last.
    throughputSummaries?.forEach {
        val report = it?.report
        if (report?.iocCorrelationId == testsStatus) {
            if (report?.direction == "DOWNLINK") {
                // A missing mean bitrate becomes 0.0. SpeedIndicator uses an uplink value above
                // zero to reset the displayed speed.
                throughputResultSummary = report?.throughput?.meanBitrateKbs ?: 0.0
                // Calling toString on a null dst or result yields the text "null", not an empty
                // string.
                destination = report?.dst.toString()
                result = report?.result.toString()
                downlinkSummary = report
            }
            else if (report?.direction == "UPLINK") {
                uplinkThroughput = report?.throughput?.meanBitrateKbs ?: 0.0
                destination = report?.dst.toString()
                result = report?.result.toString()
                uplinkSummary = report
            }
        }
    }
    // Precedence is REJECTED status first, then a STOPPED result, then the no-internet title or an
    // empty status. Each branch replaces the direction chosen from the live throughput report.
    if(testsStatus==REJECTED){
        direction=REJECTED
    }else if (result== STOPPED){
        direction= STOPPED
    }
    else if (model.uiState.value.appBarTitle == "No Internet Connection" || testsStatus.isEmpty()){
        direction = HOST_UNREACHABLE
    }
    // The Animatable is created once and survives recompositions. speedMax keeps the peak of value
    // × 100; for example, value 2.5 gives 250, which toUiState formats as "250.0 mbps".
    val animation = remember { Animatable(0f) }
    var speedMax by remember { mutableFloatStateOf(0f) }
    speedMax = max(speedMax, (animation.value * 100))
    TestTrigger(
        model = model,
        state = animation.toUiState(
            speedMax,
            throughputResultSummary,
            uplinkThroughput,
            bitrateSpeed,
            direction,
            gradientColor,
            destination,
            latencyDetailedData,
            latencySummary,
            downlinkSummary,
            uplinkSummary
        ),
        onClick = { }
    )

    // Keyed on bitrateSpeed, so each new bitrate cancels the running animation and restarts from
    // the current value, with the peak reset. Passing the bitrate for all three arguments makes
    // every keyframe and the target the same value. direction is captured from the composition in
    // which the effect launched.
    LaunchedEffect(bitrateSpeed) {
        speedMax=0f
        startAnimation(animation, bitrateSpeed, bitrateSpeed, bitrateSpeed, direction)
    }
}

/**
 * Scales the bitrate by 1/100000 and animates over 10000 ms, suspending until the animation
 * finishes or is cancelled; for example, 250000 becomes 2.5. A direction containing neither
 * "Download" nor "Upload", such as CONNECTING or a sentinel, matches no branch, so the value stays
 * where it is. When bitrate equals the target, as in TestScreen's call, each easing curve
 * interpolates between equal endpoints.
 */
suspend fun startAnimation(
    animation: Animatable<Float, AnimationVector1D>,
    bitrate: Float,
    download: Float,
    upload: Float,
    direction: String
) {
    when {
        direction.contains("Download") -> {
            animation.animateTo(
                download / 100000,
                animationSpec = keyframes {
                    durationMillis = 10000
                    (bitrate / 100000) at 0 with CubicBezierEasing(0.0f, 1.5f, 0.8f, 1.0f)
                    (bitrate / 100000) at 1000 with CubicBezierEasing(0.2f, -1.5f, 0.0f, 1.0f)
                    (bitrate / 100000) at 2000 with CubicBezierEasing(0.2f, -2.0f, 0.0f, 1.0f)
                    (bitrate / 100000) at 3000 with CubicBezierEasing(0.2f, -1.5f, 0.0f, 1.0f)
                    (bitrate / 100000) at 4000 with CubicBezierEasing(0.2f, -2.0f, 0.0f, 1.0f)
                    (bitrate / 100000) at 5000 with CubicBezierEasing(0.2f, -2.0f, 0.0f, 1.0f)
                    (bitrate / 100000) at 6000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 7000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 8000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 9000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 9500 with LinearOutSlowInEasing
                }
            )
        }

        direction.contains("Upload") -> {
            animation.animateTo(
                upload / 100000,
                animationSpec = keyframes {
                    durationMillis = 10000
                    (bitrate / 100000) at 0 with CubicBezierEasing(0.0f, 1.5f, 0.8f, 1.0f)
                    (bitrate / 100000) at 1000 with CubicBezierEasing(0.2f, -1.5f, 0.0f, 1.0f)
                    (bitrate / 100000) at 2000 with CubicBezierEasing(0.2f, -2.0f, 0.0f, 1.0f)
                    (bitrate / 100000) at 3000 with CubicBezierEasing(0.2f, -1.5f, 0.0f, 1.0f)
                    (bitrate / 100000) at 4000 with CubicBezierEasing(0.2f, -2.0f, 0.0f, 1.0f)
                    (bitrate / 100000) at 5000 with CubicBezierEasing(0.2f, -2.0f, 0.0f, 1.0f)
                    (bitrate / 100000) at 6000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 7000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 8000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 9000 with CubicBezierEasing(0.2f, -1.2f, 0.0f, 1.0f)
                    (bitrate / 100000) at 9500 with LinearOutSlowInEasing
                }
            )
        }
    }
}

/**
 * Test Display
 */
@Composable
private fun TestTrigger(
    model: MainViewModel = viewModel(),
    state: TestParameterUiState,
    onClick: () -> Unit) {

    // Screens narrower than 360dp never show the gauge; only the spacer is laid out.
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    val isSmallScreen = screenWidthDp < 360

    Column(
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The gauge appears only for THROUGHPUT_ONLY experiments. It needs either a speed test
        // that is named or reported and has not reached COMPLETE in both directions nor STOPPED in
        // both, or a named experiment whose name lacks SPEED_TEST. Example: a "Speed Test" run
        // with both summaries COMPLETE hides it, while one COMPLETE and one pending keeps it.
        if (model.uiState.value.experimentDetail.experimentType == "THROUGHPUT_ONLY") {
            // Shown while a speed test runs, or for a custom experiment other than the speed test
            if (((model.uiState.value.experimentDetail.experimentName.isNotEmpty()
                        || state.latencyDetailedSummary?.experimentName?.contains(SPEED_TEST) == true
                        || state.latencySummary?.experimentName?.contains(SPEED_TEST) == true)
                        && !(state.downlinkSummary?.result?.contains(COMPLETE) == true
                        && state.uplinkSummary?.result?.contains(COMPLETE) == true )
                        && !(state.downlinkSummary?.result?.contains(STOPPED) == true
                        && state.uplinkSummary?.result?.contains(STOPPED) == true ))
                || (model.uiState.value.experimentDetail.experimentName.isNotEmpty() &&
                        !model.uiState.value.experimentDetail.experimentName.contains(SPEED_TEST))
            ) {
                if (!isSmallScreen) {
                    // Speed indicator for other screen sizes
                    SpeedIndicator(state)
                }
            }
        }
        Spacer(Modifier.height(64.dp))
    }
}

@Composable
fun SpeedIndicator(state: TestParameterUiState) {
    // defaultColor mirrors the animated colour into state through the DisposableEffect below, and
    // CircularSpeedIndicator uses it as the tick colour.
    val defaultColor = remember { mutableStateOf(Color(0xFFD9D9D9)) }
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // While the bitrate is zero the ticks pulse between grey and blue every second. Once it is
    // positive both endpoints are grey, so the colour holds still.
    val color by infiniteTransition.animateColor(
        initialValue = Color(0xFFD9D9D9),
        targetValue = if (state.bitrate > 0f) Color(0xFFD9D9D9) else Color(0xFF005AFF),
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ), label = ""
    )
    DisposableEffect(color) {
        defaultColor.value = color
        onDispose {}
    }
    Box(contentAlignment = Alignment.Center) {
        var arcValue = state.arcValue
        var speed = state.speed
        // Once an uplink summary with a positive mean arrives, or while connecting, the number
        // reads "0" and the arc is empty. The literal "Connecting" equals CONNECTING.
        if (state.upLink > 0 || state.direction == "Connecting"){
            speed = "0"
            arcValue = 0f
        }
        // Sentinel states drop the arc and ticks entirely. SpeedValue is still composed; it shows
        // neither the number nor the label for these states.
        if (state.direction != REJECTED && state.direction != HOST_UNREACHABLE && state.direction != STOPPED) {
            // 240f is the gauge's total sweep in degrees; arcValue is the fraction of it to fill.
            CircularSpeedIndicator(arcValue, 240f, state.gradientColor, defaultColor.value)
        }
        SpeedValue(speed, state.direction)
    }
}

@Composable
fun SpeedValue(value: String, direction: String) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        var shownValue = value
        when(direction){
            // Sentinel directions, including CONNECTING, blank the number but keep the Text, so
            // the layout height does not change.
            STOPPED, HOST_UNREACHABLE, REJECTED, CONNECTING -> { shownValue = ""}
        }
        Text(text = shownValue, color = MaterialTheme.colors.onSecondary, style = MaterialTheme.typography.h2)
        // STOPPED, HOST_UNREACHABLE and REJECTED hide the label. CONNECTING still shows it, and an
        // empty direction falls back to CONNECTING.
        if (direction == STOPPED || direction == HOST_UNREACHABLE || direction == REJECTED ) {}
        else{ Text(text = direction.ifEmpty { CONNECTING }, color = MaterialTheme.colors.onSecondary)}
    }
}

@Composable
fun CircularSpeedIndicator(
    value: Float,
    angle: Float,
    gradientColor: List<Color>,
    color: Color
) {
    // The canvas takes 80% of the available space, less 8.dp of padding, and the arcs touch its
    // edges.
    val canvasModifier: Modifier = Modifier
        .fillMaxSize(0.8f)
        .padding(8.dp)

    Canvas(modifier = canvasModifier) {
        // Ticks are drawn first so the arcs paint over them.
        drawLines(value, angle,40, color)
        drawArcs(value, angle, gradientColor)
    }
}

fun DrawScope.drawArcs(
    progress: Float,
    maxValue: Float,
    gradientColor: List<Color>
) {
    // Compose measures angles clockwise from 3 o'clock, so this centres the arc on the top (270°).
    // With maxValue 240, start is 150°; progress 0.5 sweeps 120°, ending at 270°.
    val startAngle: Float = 270f - (maxValue / 2)
    val sweepAngle: Float = progress * maxValue
    val center = Offset(size.width / 2, size.height / 2)
    // The radius is half the smaller canvas side, so the stroked arcs spill past the canvas edge
    // by half their width.
    val radius = size.minDimension / 2 + 0f

    // Draw order layers the grey soft edge first, then a 1px outline, then the 30px gradient
    // stroke on top.
    drawBlur(startAngle, sweepAngle, center, radius)

    drawStroke(startAngle, sweepAngle, center, radius)

    drawGradient(center, radius, startAngle, sweepAngle, gradientColor)
}

private fun DrawScope.drawBlur(startAngle: Float, sweepAngle: Float, center: Offset, radius: Float) {
    // Draws 21 arcs whose alpha rises from 0 to 1 as stroke width falls from 20 to 0. The overlap
    // is darkest along the centre line and fades outward.
    for (i in 0..20) {
        drawArc(
            color = Color(0xFF757575).copy(alpha = i / 20.0f),
            startAngle = startAngle,
            sweepAngle = sweepAngle,
            useCenter = false,
            topLeft = center - Offset(radius, radius),
            size = Size(2 * radius, 2 * radius),
            style = Stroke(width = (20 - i).toFloat() + 0f, cap = StrokeCap.Round)
        )
    }
}

private fun DrawScope.drawStroke(
    startAngle: Float,
    sweepAngle: Float,
    center: Offset,
    radius: Float
) {
    drawArc(
        color = Color(0xFF757575),
        startAngle = startAngle,
        sweepAngle = sweepAngle,
        useCenter = false,
        topLeft = center - Offset(radius, radius),
        size = Size(2 * radius, 2 * radius),
        style = Stroke(width = 1.0f, cap = StrokeCap.Round)
    )
}

private fun DrawScope.drawGradient(
    center: Offset,
    radius: Float,
    startAngle: Float,
    sweepAngle: Float,
    colors: List<Color>
) {
    // The gradient runs horizontally across the full diameter, so colour varies left to right, not
    // along the arc.
    val gradient = Brush.linearGradient(
        colors = colors,
        start = center - Offset(radius, 0f),
        end = center + Offset(radius, 0f)
    )
    drawArc(
        brush = gradient,
        startAngle = startAngle,
        sweepAngle = sweepAngle,
        useCenter = false,
        topLeft = center - Offset(radius, radius),
        size = Size(radius * 2, radius * 2),
        style = Stroke(width = 30.0f, cap = StrokeCap.Round)
    )
}

fun DrawScope.drawLines(
    progress: Float,
    maxValue: Float,
    numberOfLines: Int = 40,
    color: Color
) {
    val divisions = numberOfLines.toFloat()
    // Angle per division; with 240° and 40 lines it is 6°.
    val angle = maxValue / divisions

    var drawnLines = 0

    if (progress != 0f) {
        // Ticks already covered by the arc are skipped. Progress 0 draws all 41 ticks (0..40);
        // progress 0.5 gives floor(20) + 1 = 21, so only ticks 21..40 are drawn.
        drawnLines = floor(divisions * progress).toInt() + 1
    }
    var values = 0

    for (i in drawnLines..numberOfLines) {
        // Each tick is drawn at the left edge (180°) and then rotated clockwise. With maxValue
        // 240, tick 0 rotates −30° to 150° and tick 40 rotates 210° to 30°, matching the arc's
        // ends.
        val rotation = i * angle + (180 - maxValue) / 2

        withTransform({
            rotate(degrees = rotation, pivot = center)
        }) {
            drawLine(
                color = color,
                start = Offset(if(i % 5 == 0) 50f else 20f, size.height / 2),
                end = Offset(0f, size.height / 2),
                strokeWidth = 8f,
                cap = StrokeCap.Round
            )
            if (i % 5 == 0) {

                // Labels read i × 10, so 0, 50, …, 400 at ticks 0, 5, …, 40.
                values = i * 10

                drawIntoCanvas {
                    val text = "$values"
                    val textWidth = chartLabel.measureText(text)
                    // Places the label so its centre sits 80px in from the edge, beyond the long
                    // tick. Vertically it is centred on the tick line by half the text size.
                    val x = (0f + 80f - textWidth / 2)
                    val y = size.height / 2 + chartLabel.textSize / 2

                    // save and restore keep the −90° label rotation from leaking into later
                    // drawing on the shared native canvas.
                    it.nativeCanvas.save()
                    it.nativeCanvas.rotate(-90f, x + textWidth / 2, y)
                    it.nativeCanvas.drawText(text, x, y, chartLabel)
                    it.nativeCanvas.restore()
                }
            }
        }
    }
}

fun Animatable<Float, AnimationVector1D>.toUiState(
    maxSpeed: Float,
    downLink: Double,
    upLink: Double,
    bitrate: Float,
    direction: String,
    gradientColor: List<Color>,
    destIp: String,
    latencyDetailedSummary: LatencyDetailed?,
    latencySummary: LatencySummary?,
    downlinkSummary: ThroughputSummary?,
    uplinkSummary: ThroughputSummary?,
): TestParameterUiState {
    // The speed text is bitrate/1024 to one decimal; for example, 250000 gives "244.1". The format
    // uses the default locale, so the decimal separator may be a comma.
    return TestParameterUiState(
        "%.1f".format(bitrate/1024),
        if (value > 0.2f) "${(value * 15).roundToInt()} ms" else "-",
        if (maxSpeed > 0) "%.1f mbps".format(maxSpeed) else "-",

        arcValue = value / 5f,
        inProgress = isRunning,
        direction=direction,
        gradientColor = gradientColor,
        downLink=downLink,
        upLink=upLink,
        bitrate=bitrate,
        destIp=destIp,
        latencyDetailedSummary = latencyDetailedSummary,
        latencySummary = latencySummary,
        downlinkSummary = downlinkSummary,
        uplinkSummary = uplinkSummary
    )
}
