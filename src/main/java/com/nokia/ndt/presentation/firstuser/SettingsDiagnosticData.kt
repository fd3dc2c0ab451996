/*
 * Shows a settings screen with onboarding content above a labelled switch for diagnostic data. The
 * switch state is read from a flow supplied by MainViewModel, and taps are sent back to the model
 * as UiEvents. The screen also sends an event to set the app bar title.
 */
package com.nokia.ndt.presentation.firstuser

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import kotlinx.coroutines.launch

@Composable
fun SettingsDiagnosticData(
    model: MainViewModel = viewModel()
) {
    val configuration = LocalConfiguration.current

    val configWidth = configuration.screenWidthDp
    // Picks the title style from the screen width in dp: below 360 it uses h6 shrunk to 12sp, from
    // 360 to 719 it uses h5, and from 720 up it uses h4. For example, 400dp gives h5.
    val titleStyle = when {
        configWidth < 360 -> MaterialTheme.typography.h6.copy(fontSize = 12.sp)
        configWidth < 480 -> MaterialTheme.typography.h5
        configWidth < 720 -> MaterialTheme.typography.h5
        else -> MaterialTheme.typography.h4
    }
    // The same width bands apply to the description style, except that at 720dp or wider body2 is
    // enlarged to 20sp. For example, 800dp gives 20sp body2.
    val descriptionStyle = when {
        configWidth < 360 -> MaterialTheme.typography.body2.copy(fontSize = 10.sp)
        configWidth < 480 -> MaterialTheme.typography.body1
        configWidth < 720 -> MaterialTheme.typography.body1
        else -> MaterialTheme.typography.body2.copy(fontSize = 20.sp)
    }

    // Keying remember on model keeps the same flow across recompositions, so collection is not
    // restarted each time. The switch shows false until the flow first emits.
    val crashlytics by remember(model) { model.getCrashlytics() }.collectAsState(false)
    val scope = rememberCoroutineScope()
    // The key is whether the title is empty when this composes, so the effect runs on first
    // composition and runs again only when that boolean differs at a later recomposition.
    LaunchedEffect(model.uiState.value.appBarTitle.isEmpty()) {
        scope.launch {
            model.onEvent(UiEvent.AppBarTitle(NdtNavItem.DiagnosticData.label))
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colors.secondary)
            .padding(16.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            DiagnosticOnboard()
            Spacer(modifier = Modifier.height(24.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.diagnostic_data),
                    style = descriptionStyle,
                )
                // The switch holds no state of its own. A tap sends the negation of the current
                // collected value, and the switch moves only after the flow emits the new value.
                Switch(
                    checked = crashlytics,
                    onCheckedChange = {
                        model.onEvent(UiEvent.Crashlytics(!crashlytics))
                    },
                    enabled = true,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = MaterialTheme.colors.primary,
                        checkedTrackColor = MaterialTheme.colors.primary.copy(0.5f),
                        uncheckedThumbColor = MaterialTheme.colors.secondaryVariant,
                        uncheckedTrackColor = MaterialTheme.colors.secondaryVariant.copy(
                            0.5f
                        ),
                    )
                )
            }
        }
    }
}
