/*
 * Shows an About page with three tappable headings for the EULA, the privacy policy and the
 * supplemental privacy policy. Each heading first sends an app bar title event to the shared
 * MainViewModel and then navigates to the matching route. On entry, a launched effect also sets
 * the bar title to the About label. So the title in the view model's UI state is written by this
 * screen, both when it appears and when a link is tapped.
 */
package com.nokia.ndt.presentation.firstuser

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import kotlinx.coroutines.launch

@Composable
fun AboutScreen(
    navController: NavHostController,
    model: MainViewModel = viewModel(),
) {
    val coroutineScope = rememberCoroutineScope()
    // The title is read from the view model's current UI state during composition. The effect
    // below uses it only through isEmpty().
    val title = model.uiState.value.appBarTitle

    // The effect is keyed on whether the title is empty, not on its text. It restarts only when
    // the title switches between empty and non-empty. For example, an empty title gives key true,
    // and the effect sets the About label. The title is then non-empty, so the key becomes false
    // and the effect runs once more, setting the same label.
    LaunchedEffect(key1 = title.isEmpty(), block = {
        coroutineScope.launch {
            // The event is launched in the screen's remembered scope rather than the effect's own
            // scope. A restart of the effect therefore does not cancel a launch already started.
            model.onEvent(UiEvent.AppBarTitle(NdtNavItem.About.label))
        }
    })

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colors.secondary)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.eula),
                modifier = Modifier.clickable {
                    // The destination's label is sent as the bar title before navigating. The next
                    // screen's title is already set when its route is shown.
                    model.onEvent(UiEvent.AppBarTitle(NdtNavItem.EulaContent.label))
                    navController.navigate(NdtNavItem.EulaContent.screenRoute)
                },
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.h6
            )

        }

        Spacer(modifier = Modifier.height(24.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.privacy_policy),
                modifier = Modifier.clickable {
                    // Same order as the EULA link: set the title, then navigate to the privacy
                    // route.
                    model.onEvent(UiEvent.AppBarTitle(NdtNavItem.PrivacyContent.label))
                    navController.navigate(NdtNavItem.PrivacyContent.screenRoute)
                },
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.h6
            )

        }

        Spacer(modifier = Modifier.height(24.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.SupplementalPrivacyPolicy),
                modifier = Modifier.clickable {
                    // Same title-then-navigate order for the supplemental privacy route.
                    model.onEvent(UiEvent.AppBarTitle(NdtNavItem.SupplementalContent.label))
                    navController.navigate(NdtNavItem.SupplementalContent.screenRoute)
                },
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.h6
            )

        }

    }
}
