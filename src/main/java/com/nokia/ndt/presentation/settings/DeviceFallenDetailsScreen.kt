/*
 * Builds the fall-detection settings screen with Compose: a scrolling list holding a detection
 * switch, a status row, an SOS button and a sensitivity slider, each reading from the
 * MainViewModel's uiState. When the screen first composes it starts runDeviceFallenDetails once.
 * After that, user actions go back to the model either as UiEvent values through onEvent or as
 * suspend helpers launched in coroutines. The controls depend on state set elsewhere: the switch
 * needs sensorAvailable, the slider needs fallenDetection, and the SOS button's label and colour
 * follow deviceFallen.generated.
 */
package com.nokia.ndt.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every child row gets this screen's model passed in explicitly, so all rows act on the same
 * MainViewModel instead of each resolving its own default.
 */
@Composable
fun DeviceFallenDetailsScreen(
    model: MainViewModel = viewModel()
) {
        val darkTheme = isSystemInDarkTheme()
        val coroutineScope = rememberCoroutineScope()
        // Keyed on Unit, the effect runs once when the screen enters composition and is not
        // repeated on recomposition; the inner launch uses the remembered scope, so the work is
        // cancelled when the screen leaves composition.
        LaunchedEffect(Unit){
        coroutineScope.launch {
            runDeviceFallenDetails(model)
        }
        }

    LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.secondary)
                .padding(16.dp), /** Padding on all sides of the screen is 16.dp **/
        ) {
            // A single item holds the whole column, so the sections scroll together as one block.
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // Titles are resolved from string resources here and passed down, so each row
                    // only displays the text it receives.
                    DeviceFallenDetection(stringResource(R.string.DETECTION), model)
                    FallenDetectionStatus(stringResource(R.string.STATUS), model)
                    Spacer(modifier = Modifier.height(8.dp))
                    DeviceFallenAlert(stringResource(R.string.ALERT), model)
                    Spacer(modifier = Modifier.height(8.dp))
                    SensitivityLevel(stringResource(id = R.string.SENSITIVITY_LEVEL), model)
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
}

/** Detection  **/
@Composable
fun DeviceFallenDetection(title:String, model: MainViewModel = viewModel()) {

    Row(modifier = Modifier
            .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = title, style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Both flags are read during composition; the switch shows fallenDetection as its
                // position and is greyed out while sensorAvailable is false.
                val checkedState = model.uiState.value.fallenDetection
                val enabledState = model.uiState.value.sensorAvailable
                val coloring = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.colors.primary,
                    checkedTrackColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
                    uncheckedThumbColor = MaterialTheme.colors.secondaryVariant,
                    uncheckedTrackColor = MaterialTheme.colors.secondaryVariant.copy(alpha = 0.5f)
                )
                // The handler ignores the proposed checked value and decides from the model's
                // current fallenDetection: true sends DisConnectFallenDetectionButtonClicked and
                // false sends ConnectFallenDetectionButtonClicked, so the switch only moves once
                // the model updates that flag.
                Switch(
                    checked = checkedState,
                    onCheckedChange = {
                        if (model.uiState.value.fallenDetection)
                            model.onEvent(UiEvent.DisConnectFallenDetectionButtonClicked)
                        else if (!model.uiState.value.fallenDetection)
                            model.onEvent(UiEvent.ConnectFallenDetectionButtonClicked)
                    },
                    enabled = enabledState,
                    colors = coloring
                )
            }
        }
}

@Composable
fun DeviceFallenAlert(title:String, model: MainViewModel = viewModel()) {
    // A remembered local flag, so the result dialog belongs to this composable only and starts
    // hidden again if it re-enters composition.
    val showPopup = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = ""
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            val roundedCornerShape = RoundedCornerShape(20.dp)
            // The colour is chosen by deviceFallen.generated: red while it is false and the label
            // reads Send_SOS, primary once it is true and the label reads CLEAR_SOS, so the same
            // button both sends and clears.
            val buttonColoring = ButtonDefaults.buttonColors(
                backgroundColor = if (!model.uiState.value.deviceFallen.generated) Color.Red else MaterialTheme.colors.primary,
                contentColor = MaterialTheme.colors.secondary
            )

            // sendSosAlert runs on Dispatchers.IO in the view model's scope rather than the
            // composition's scope, and it receives showPopup, which lets that call open the dialog
            // below.
            Button(
                onClick = {
                    model.viewModelScope.launch(Dispatchers.IO) {
                        sendSosAlert(model, showPopup)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(43.dp),
                shape = roundedCornerShape,
                colors = buttonColoring
            ) {
                Text(
                    text = if (model.uiState.value.deviceFallen.generated) stringResource(R.string.CLEAR_SOS) else stringResource(
                        R.string.Send_SOS),
                    color = Color(0xFFFFFFFF)
                )
            }
        }
    }
    // The dialog text is picked when it renders: SOS_Sent if generated is true at that moment,
    // otherwise SOS_Cleared. Dismissing it or pressing its button resets the flag.
    if (showPopup.value) {
        AlertDialog(
            onDismissRequest = {
                showPopup.value = false
            },
            confirmButton = {
                Button(
                    onClick = { showPopup.value = false },
                    ) {
                    deviceFallenConfirmLabel()
                }
            },
            title = {
                    deviceFallenAlertTitle()
            },
            text = {
                Text(
                    if (model.uiState.value.deviceFallen.generated) stringResource(R.string.SOS_Sent) else stringResource(R.string.SOS_Cleared)
                    )
            }
        )
    }
}

@Composable
fun SensitivityLevel(title:String,  model: MainViewModel = viewModel()) {
    val coroutineScope = rememberCoroutineScope()
    val selectedOptionState = model.uiState.value.deviceFallenSensitivityLevels
    // deviceFallenSensitivityLevels is used as an index into Sensitivity.values(), so it must lie
    // in 0..2; for example, 1 maps to MEDIUM and shows the FALL_MEDIUM string.
    val sensitivityLevel = Sensitivity.values()[selectedOptionState]
    val sensitivity:String = when(sensitivityLevel){
        Sensitivity.LOW -> stringResource(R.string.FALL_LOW)
        Sensitivity.MEDIUM -> stringResource(R.string.FALL_MEDIUM)
        Sensitivity.HIGH -> stringResource(R.string.FALL_HIGH)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.h6.copy(fontSize = 16.sp),
                )
                Spacer(modifier = Modifier.height(8.dp))
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(stringResource(id = R.string.Sensitivity) + " " + sensitivity)
                    // The stored index becomes the slider position directly, so 2 places the thumb
                    // at the right end of the track.
                    val valueState = model.uiState.value.deviceFallenSensitivityLevels.toFloat()
                    val sliderEnabled = model.uiState.value.fallenDetection

                    // With valueRange 0..2 and steps = 1 the slider snaps to three positions, 0, 1
                    // and 2, one for each Sensitivity case; it stays disabled while
                    // fallenDetection is false.
                    Slider(
                        value = valueState,
                        onValueChange = {
                            Timber.d("newValue::%S", it)
                            coroutineScope.launch {
                                // Each value change launches its own coroutine in the composition
                                // scope and passes the raw Float, for example 1.0f for MEDIUM, so
                                // one drag can start several updates.
                                updateDeviceFallenSensitivity(model, it)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = sliderEnabled,
                        valueRange = 0.0f..2.0f,
                        steps = 1
                    )
                }
            }
        }
    }
}
