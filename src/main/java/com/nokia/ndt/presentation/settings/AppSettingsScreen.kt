/*
 * Builds the app settings page in Compose as two cards. The first card lists rows that open other
 * screens or a language picker. The second card holds a switch that asks the shared MainViewModel
 * to connect or disconnect the client. Each navigation row sends UiEvent.AppBarTitle with the
 * target item's label before it calls navigate with that item's route. Language choice runs from
 * AppLanguageScreen, which collects the stored preference, into LanguageSelectionDialog, whose
 * callback saves the picked code in a coroutine.
 */
package com.nokia.ndt.presentation.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import kotlinx.coroutines.launch

/**
 * Root of the page. The context is passed down only so the client switch can show toasts, and one
 * navController is shared by every navigating row. With no model argument, viewModel() returns the
 * view model scoped to the current ViewModelStoreOwner, so the rows share one instance with other
 * screens under that owner.
 */
@Composable
fun AppSettingsScreen(
    context: Context,
    model: MainViewModel = viewModel(),
    navController: NavController
) {
    // Read on each composition and used only to pick the border and background colours of both
    // cards.
    val isDarkMode = isSystemInDarkTheme()
    // This scope is tied to the composition, so coroutines started from it are cancelled when the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit, so the effect runs once when the screen enters composition and does not rerun
    // on recomposition. The title update then runs in the remembered scope launched from inside
    // it.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            showAppSettingsTitle(model)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.secondary)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Upper card holding the feature and language rows. The fixed 240.dp height comes before
        // fillMaxHeight(0.4f) in the chain, so the fixed size constrains the card first.
        Card(
            modifier = Modifier
                .height(240.dp)
                .border(
                    width = 1.dp,
                    color = if (isDarkMode)
                        Color(0xFF616770)
                    else
                        Color(0x0D000000),
                    shape = RoundedCornerShape(8.dp)
                )
                .background(
                    color = Color(0xFFFFFFFF),
                    shape = RoundedCornerShape(8.dp)
                )
                .fillMaxHeight(0.4f)
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = if (isDarkMode) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows appear top to bottom as diagnostics, fall detection (when a sensor is
                // present), location accuracy and language, each followed by a 16.dp spacer except
                // the last.
                FeatureDiagnosticScreen(model = model, navController = navController)
                Spacer(modifier = Modifier.height(16.dp))

                // Decides whether the fall detection row and its spacer are drawn. When it is
                // false, location accuracy follows diagnostics after a single spacer.
                val sensorAvailable = model.uiState.value.sensorAvailable
                if (sensorAvailable) {
                    FeatureFallDetectionScreen(model = model, navController = navController)
                    Spacer(modifier = Modifier.height(16.dp))
                }

                FeatureLocationAccuracyScreen(model = model, navController = navController)
                Spacer(modifier = Modifier.height(16.dp))
                // The language row opens its own dialog instead of navigating, so it takes only
                // the model.
                AppLanguageScreen(model)
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        // Lower card, fixed at 60.dp high, holding only the client switch.
        Card(
            modifier = Modifier
                .height(60.dp)
                .border(
                    width = 1.dp,
                    color = if (isDarkMode)
                        Color(0xFF616770)
                    else
                        Color(0x0D000000),
                    shape = RoundedCornerShape(8.dp)
                )
                .background(
                    color = Color(0xFFFFFFFF),
                    shape = RoundedCornerShape(8.dp)
                )
                .fillMaxSize(),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = if (isDarkMode) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DeviceClient(
                    title = stringResource(R.string.Disable_Client),
                    value = "",
                    model = model,
                    context = context
                )
            }
        }
    }
}

/**
 * One labelled row with the title on the left and a switch on the right. The switch state and its
 * click handling both come from the view model's uiState, read as .value at each use.
 */
@Composable
fun DeviceClient(title: String, value: String, model: MainViewModel = viewModel(), context: Context) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(
                text = title,
                style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            // The switch shows checked when the client is not connected, so checked means
            // disabled. While isConnecting is true the switch does not respond to taps at all.
            val isClientDisabled = !model.uiState.value.isConnected
            val isConnecting = model.uiState.value.isConnecting
            Switch(
                checked = isClientDisabled,
                onCheckedChange = {
                    if (model.uiState.value.isConnected) {
                        // The new checked value passed to the handler is ignored. The branch
                        // depends only on current state, and a connected client is always asked to
                        // disconnect first.
                        model.onEvent(UiEvent.DisConnectButtonClicked)
                        Toast.makeText(context, "Request Accepted", Toast.LENGTH_LONG).show()
                    }
                    else if (model.uiState.value.isConnecting || ForegroundService.running || model.uiState.value.clientButtonStatus == "Trying to reconnect") {
                        // Reached when the client is not connected but is busy: connecting, the
                        // foreground service still running, or the status string exactly equal to
                        // "Trying to reconnect". No event is sent, only a toast.
                        Toast.makeText(context, "Request is in progress", Toast.LENGTH_LONG).show()
                    }
                    else if (!model.uiState.value.isConnected) {
                        // Reached when the client is not connected and none of the busy conditions
                        // hold. For example, with isConnected false, isConnecting false,
                        // ForegroundService.running false and any other status text, the connect
                        // event is sent.
                        model.onEvent(UiEvent.ConnectButtonClicked)
                        Toast.makeText(context, "Request Accepted", Toast.LENGTH_LONG).show()
                    }
                },
                enabled = !isConnecting,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.colors.primary,
                    checkedTrackColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
                    uncheckedThumbColor = MaterialTheme.colors.secondaryVariant,
                    uncheckedTrackColor = MaterialTheme.colors.secondaryVariant.copy(alpha = 0.5f)
                )
            )
        }
    }
}

/**
 * Clickable row leading to the diagnostic data screen. The whole row is the tap target, and the
 * arrow icon is decoration only.
 */
@Composable
fun FeatureDiagnosticScreen(
    model: MainViewModel = viewModel(),
    navController: NavController
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The title event is sent before navigating, so the app bar label is updated
                    // by the time the destination route is pushed.
                    model.onEvent(UiEvent.AppBarTitle(NdtNavItem.DiagnosticData.label))
                    navController.navigate(NdtNavItem.DiagnosticData.screenRoute)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.diagnostic_data),
                    style = MaterialTheme.typography.h6.copy(fontSize = 16.sp)
                )
                Text(
                    text = stringResource(R.string.send_diagnostic_data),
                    style = MaterialTheme.typography.caption
                )
            }
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Expand/Collapse"
            )
        }
    }
}

/**
 * Same layout and tap behaviour as the diagnostic row, but it targets the location accuracy item's
 * label and route.
 */
@Composable
fun FeatureLocationAccuracyScreen(
    model: MainViewModel = viewModel(),
    navController: NavController
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    model.onEvent(UiEvent.AppBarTitle(NdtNavItem.LocationAccuracy.label))
                    navController.navigate(NdtNavItem.LocationAccuracy.screenRoute)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.Location_accuracy),
                    style = MaterialTheme.typography.h6.copy(fontSize = 16.sp)
                )
                Text(
                    text = stringResource(R.string.Configure_location_accuracy) ,
                    style = MaterialTheme.typography.caption
                )
            }
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Expand/Collapse"
            )
        }
    }
}

/**
 * Shown only when sensorAvailable is true. On tap it sets the title from the device fallen item
 * and navigates to that item's route.
 */
@Composable
fun FeatureFallDetectionScreen(
    model: MainViewModel = viewModel(),
    navController: NavController
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    model.onEvent(UiEvent.AppBarTitle(NdtNavItem.DeviceFallenDetails.label))
                    navController.navigate(NdtNavItem.DeviceFallenDetails.screenRoute)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.Fall_detection),
                    style = MaterialTheme.typography.h6.copy(fontSize = 16.sp)
                )
                Text(
                    text = stringResource(R.string.Send_fall_detection),
                    style = MaterialTheme.typography.caption
                )
            }
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Expand/Collapse"
            )
        }
    }
}

@Composable
fun AppLanguageScreen(
    model: MainViewModel = viewModel()
) {
    // Kept in remember, so it survives recomposition but resets to false if this row leaves
    // composition.
    var showDialog by remember { mutableStateOf(false) }
    // Used only to launch the save call, so the save is tied to this composable's lifetime.
    val coroutineScope = rememberCoroutineScope()
    // remember(model) keeps the same flow object for the same view model, so collectAsState does
    // not resubscribe on each recomposition. The value stays null until the first emission.
    val langPref by remember(model) { model.getLangPreferences() }.collectAsState(null)

    // Screen content
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // This only raises the flag. If no preference has been emitted yet, the dialog
                    // stays hidden and appears once langPref becomes non-null, as long as the flag
                    // is still set.
                    showDialog = true
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.language_selection),
                    style = MaterialTheme.typography.h6.copy(fontSize = 16.sp)
                )
                Text(
                    text = stringResource(R.string.language_selection_desc),
                    style = MaterialTheme.typography.caption
                )
            }
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Expand/Collapse"
            )
        }
    }

    // Dialog to select language
    if (showDialog && langPref != null) {
        // The condition just above ensures langPref is non-null here. A delegated property cannot
        // be smart-cast, which is why the non-null assertion is written out.
        LanguageSelectionDialog(
            langPreferences = langPref!!,
            onDismiss = { showDialog = false },
            onLanguageSelected = { language ->
                coroutineScope.launch {
                    // The launch returns at once and the dialog then dismisses itself, so closing
                    // does not wait for saveLanguage to finish.
                    saveLanguage(language)
                }
            }
        )
    }
}

/**
 * Radio-button list of the supported languages. Picking any entry reports its code through
 * onLanguageSelected and closes the dialog; the only button cancels.
 */
@Composable
fun LanguageSelectionDialog(langPreferences : String, onDismiss: () -> Unit, onLanguageSelected: (String) -> Unit) {
    // List of supported languages
    val languages = listOf("English", "French", "German")
    // This list is parallel to languages by index: index 1 pairs the "French" label with "fr".
    // Both lists must keep the same length and order, or labels and codes mismatch, or indexing
    // past the end throws.
    val languageCodes = listOf("en", "fr", "de")

    // Seeded from langPreferences only on first composition, since remember has no key. A
    // preference that matches no code, such as one outside en, fr and de, leaves every radio
    // button unselected.
    val selectedLanguage = remember {
        mutableStateOf(langPreferences)
    }

    // Built once per composition and shared by every radio button, so all entries use the same
    // selected and unselected colours.
    val radioButtonColors = RadioButtonDefaults.colors(
        selectedColor = MaterialTheme.colors.primary,
        unselectedColor = MaterialTheme.colors.secondaryVariant
    )

    // The cancel button sits in the confirmButton slot. Selection itself closes the dialog, so no
    // confirm action is needed, and a tap outside also calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onDismiss
            ) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = {
            Text(text = stringResource(R.string.language_selection))
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each index drives both the visible label and the code it reports. Tapping the
                // row or its radio button runs the same three steps in the same order, so either
                // tap target behaves identically.
                languages.forEachIndexed { index, language ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp)
                            .clickable {
                                selectedLanguage.value = languageCodes[index] // Update local state
                                onLanguageSelected(languageCodes[index]) // Call the callback with the selected language
                                onDismiss() // Close the dialog
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Shows selected when the stored code equals this row's code; for example,
                        // selectedLanguage "de" marks German. Its onClick repeats the row's
                        // handler, so a tap on the button alone has the same effect.
                        RadioButton(
                            selected = selectedLanguage.value == languageCodes[index],
                            onClick = {
                                selectedLanguage.value = languageCodes[index] // Update local state
                                onLanguageSelected(languageCodes[index]) // Call the callback with the selected language
                                onDismiss() // Close the dialog
                            },
                            colors = radioButtonColors
                        )
                        // Centred vertically by its own modifier, because the row itself aligns
                        // children to the top.
                        Text(
                            text = language,
                            modifier = Modifier.align(Alignment.CenterVertically)
                        )
                    }
                }
            }
        },
        backgroundColor = MaterialTheme.colors.secondary
    )
}
