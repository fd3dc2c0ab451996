/*
 * Shows a settings card where the user picks a location accuracy level (low, medium or high) on a
 * three-position slider backed by MainViewModel's uiState. On entry the screen sends an
 * AppBarTitle event. The slider reads locationAccuracyLevels and sends a LocationAccuracyLevel
 * event only when the rounded position changes. When the user lets go, it calls
 * ForegroundService.updateLocationUpdatesPriority. The same level index picks the label and
 * description strings, and the slider is enabled only while uiState reports isConnected.
 */
package com.nokia.ndt.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun LocationAccuracyScreen(model: MainViewModel = viewModel()) {
    val isDarkTheme = isSystemInDarkTheme()
    val coroutineScope = rememberCoroutineScope()

    // Keying on Unit runs this once each time the screen enters composition, so recompositions do
    // not resend the title event.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            model.onEvent(UiEvent.AppBarTitle(NdtNavItem.LocationAccuracy.label))
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.secondary) // Entire window background color
            .padding(16.dp)
    ) {
        // Define theme-specific colors for card border and background
        val cardBorderColor = if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
        // In light theme the card blends into the window background, and only the faint border
        // sets it apart.
        val cardWindowBgColor =
            if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary
        // The border, background and Card share this one shape so their rounded corners line up.
        val shape = RoundedCornerShape(8.dp) // Consistent shape for both Card background and border

        // fillMaxHeight(0.4f) gives the card 40% of the padded column's height, and the slider
        // content is laid out inside it.
        Card(
            modifier = Modifier

                .border(
                    width = 1.dp,
                    shape = shape, // Use the defined shape for border
                    color = cardBorderColor
                )
                .background(Color.White, shape = shape) // Background with same shape for consistent rounding
                .fillMaxHeight(0.4f)
                .fillMaxWidth(),
            shape = shape, // Card shape for content and elevation shadow
            backgroundColor = cardWindowBgColor, // Background color inside the card
            elevation = 4.dp
        ) {
            Column(modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()

            ) {
                // Passing the screen's model keeps the title event and the slider on the same
                // uiState.
                AccuracySensitivityLevel(stringResource(R.string.Location_accuracy) ,model)
            }
        }
    }
}

@Composable
fun AccuracySensitivityLevel(title: String,model: MainViewModel = viewModel()) {

    val coroutineScope = rememberCoroutineScope()

    // The stored level is used as an ordinal index into the enum's values, so a level outside that
    // range throws here.
    val accuracySensitivity = AccuracySensitivity.values()[model.uiState.value.locationAccuracyLevels]

    // Maps the enum constant to its localized label, which is shown after the "Accuracy" text.
    val value = when (accuracySensitivity) {
        AccuracySensitivity.LOW -> stringResource(R.string.LOW)
        AccuracySensitivity.MEDIUM -> stringResource(R.string.MEDIUM)
        AccuracySensitivity.HIGH -> stringResource(R.string.HIGH)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment= Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
            Text(title, style = MaterialTheme.typography.h6.copy(fontSize = 16.sp))
            Spacer(modifier = Modifier.height(8.dp))

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This re-renders whenever uiState changes, because the level is read from uiState
                // on each composition.
                Text(text = stringResource(R.string.Accuracy) + " $value")

                // With valueRange 0..2 and steps = 1 there is one interior stop, so the thumb
                // snaps to 0, 1 or 2, and the stored Int level is shown as a Float.
                Slider(
                    value = model.uiState.value.locationAccuracyLevels.toFloat(),
                    onValueChange = { value ->
                        coroutineScope.launch {
                            // The level is read again inside the coroutine so the comparison uses
                            // the latest state, not the value captured at composition.
                            val current = model.uiState.value.locationAccuracyLevels
                            // The slider can report fractional values while dragging. roundToInt
                            // snaps them, so 1.4 rounds to 1 and sends nothing when the current
                            // level is 1, while 1.6 rounds to 2 and sends
                            // LocationAccuracyLevel(2).
                            if (value.roundToInt() != current.toInt()) {
                                model.onEvent(UiEvent.LocationAccuracyLevel(value.roundToInt()))
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(),
                    enabled = model.uiState.value.isConnected,
                    valueRange = 0f..2f, // Range from 0 to 2 (3 points total)
                    steps = 1, // Discrete steps (0, 1, 2)
                    onValueChangeFinished = {
                        coroutineScope.launch {
                            // This runs once when the drag or tap ends, not on every value change,
                            // so the service updates its location request priority a single time
                            // per adjustment.
                            ForegroundService.updateLocationUpdatesPriority()

                        }
                    })
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = when (model.uiState.value.locationAccuracyLevels) {
                        // Level 0 shows the low description and 1 the medium one. Every other
                        // value, including 2, shows the high description.
                        0 -> stringResource(R.string.Accuracy_low)
                        1 -> stringResource(R.string.Accuracy_medium)
                        else -> stringResource(R.string.Accuracy_high)
                    }, style = MaterialTheme.typography.caption
                )
            }
        }
        }
    }

}
