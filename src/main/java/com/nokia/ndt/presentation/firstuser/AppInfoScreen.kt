/*
 * Renders an information screen showing the app name, a build version line, the build date from
 * the shared view model's UI state, and the launcher icon. On entry it sends an app-bar-title
 * event to that same view model, so the visible title depends on the model handling
 * UiEvent.AppBarTitle. Text styles and the height share of the info block both step down as the
 * screen's dp width shrinks.
 */
package com.nokia.ndt.presentation.firstuser

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.R
import kotlinx.coroutines.launch

@Composable
fun AppInfoScreen(model: MainViewModel = viewModel()) {
    // Responsive font sizing based on screen width
    val configuration = LocalConfiguration.current
    // The dp width is the only input to every size choice below; for example, a 400 dp wide screen
    // takes the second branch of both style selections.
    val screenWidthDp = configuration.screenWidthDp

    val titleStyle = when {
        // Below 360 dp the h6 style is kept but forced to 14 sp, the one branch that overrides a
        // theme size directly.
        screenWidthDp < 360 -> MaterialTheme.typography.h6.copy(fontSize = 14.sp)
        screenWidthDp < 480 -> MaterialTheme.typography.h6
        screenWidthDp < 720 -> MaterialTheme.typography.h5
        else -> MaterialTheme.typography.h4
    }

    val bodyStyle = when {
        screenWidthDp < 360 -> MaterialTheme.typography.caption
        screenWidthDp < 480 -> MaterialTheme.typography.body2
        // From 480 dp upward, both this branch and the else branch give body1, so body text stops
        // growing past that width.
        screenWidthDp < 720 -> MaterialTheme.typography.body1
        else -> MaterialTheme.typography.body1
    }

    val isNarrowLayout = screenWidthDp < 360
    // Fraction passed to fillMaxHeight below: a narrow screen gives the info block all of the
    // column's height, while wider screens give it half, e.g. 400 dp of an 800 dp column.
    val layoutHeight = if (isNarrowLayout) 1f else 0.5f
    val coroutineScope = rememberCoroutineScope()

    // Set app bar title
    LaunchedEffect(model.uiState.value.appBarTitle.isEmpty()) {
        // The effect is keyed on whether the current title is empty, so the event is sent on first
        // composition and again only when that emptiness flips.
        coroutineScope.launch {
            model.onEvent(UiEvent.AppBarTitle(NdtNavItem.AppInfo.label))
        }
    }

    // Main vertical layout
    Column(
        modifier = Modifier
            .background(color = MaterialTheme.colors.secondary)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Upper part of the screen (full height on narrow screens) - app info
        Box(
            modifier = Modifier.fillMaxHeight(layoutHeight),
            contentAlignment = Alignment.TopStart
        ) {
            // Centring here spreads the texts and logo vertically within whatever height fraction
            // the enclosing Box received.
            Column(
                modifier = Modifier
                    .background(color = MaterialTheme.colors.secondary)
                    .padding(32.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // App name
                Text(
                    text = stringResource(id = R.string.app_name_desc),
                    style = titleStyle
                )

                Spacer(modifier = Modifier.height(8.dp))

                // App version
                Text(
                    text = stringResource(id = R.string.build_version) + "      2025.5.5.105",
                    style = bodyStyle
                )

                Spacer(modifier = Modifier.height(4.dp))

                // Build date
                Text(
                    text = stringResource(id = R.string.build_date) + " " + model.uiState.value.buildDate,
                    style = bodyStyle
                )

                // App logo
                Box(
                    modifier = Modifier.padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_launcher),
                        contentDescription = "",
                    )
                }
            }
        }
    }
}
