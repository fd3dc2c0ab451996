/*
 * Shows a settings list whose rows each set the app bar title and then open another screen.
 * SettingsScreen reads the shared MainViewModel state once, clears a stale title on entry, and
 * renders one ListItemWithArrow per entry in a LazyColumn. A click compares the row's fixed title
 * with the NdtNavItem labels, sends UiEvent.AppBarTitle to the model, and then navigates to the
 * matching route.
 */
package com.nokia.ndt.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent

@Composable
fun SettingsScreen(
    model: MainViewModel = viewModel(),
    navController: NavHostController
) {
    // The state is read during composition, so the effect below sees the title from the first
    // composition on entry.
    val state = model.uiState.value
    val title = state.appBarTitle
    val appTitle = stringResource(id = R.string.app_name_desc)
    // Clear a title left over from another screen, keeping the app name and the offline notice.
    // Once per entry: a key on the title would clear the next screen's title during the transition.
    LaunchedEffect(Unit) {
        if (title.isNotEmpty()) {
            if (title != appTitle &&
                title != "No Internet Connection"
            ) {
                model.onEvent(UiEvent.AppBarTitle(""))
            }
        }
    }
    // The first argument is a fixed key that clicks match against NdtNavItem labels, while the
    // second is the localized text shown on screen.
    val itemList = listOf(
        ListItem("About, terms & privacy", stringResource(R.string.about_terms_privacy)),
        ListItem("App Settings", stringResource(R.string.app_settings))
    )

    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colors.secondary).padding(16.dp)
    ) {
        // A 24 dp spacer follows every row, including the last one.
        items(itemList) { item ->
            ListItemWithArrow(item, model, navController)
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun ListItemWithArrow(
    item: ListItem,
    model: MainViewModel = viewModel(),
    navController: NavHostController
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth().clickable {
                // This when has no else branch, so a row whose title matches neither label does
                // nothing when clicked.
                when (item.title) {
                    NdtNavItem.AppAbout.label -> {
                        // The title event is sent before navigate, so the model already holds the
                        // destination's title when the route changes.
                        model.onEvent(UiEvent.AppBarTitle(NdtNavItem.AppAbout.label))
                        navController.navigate(NdtNavItem.AppAbout.screenRoute)
                    }
                    NdtNavItem.AppSettings.label -> {
                        model.onEvent(UiEvent.AppBarTitle(NdtNavItem.AppSettings.label))
                        navController.navigate(NdtNavItem.AppSettings.screenRoute)
                    }
                }
            },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The row shows info rather than title, so the visible text can be translated without
            // breaking the label match.
            Text(
                text = item.info,
                style = MaterialTheme.typography.h6.copy(fontSize = 16.sp)
            )
        }
    }
}
