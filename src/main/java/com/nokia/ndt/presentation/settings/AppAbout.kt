/*
 * Renders an about screen in Compose. AppAbout sends the app bar title to the view model once, on
 * entry, then stacks a version block and a terms-and-privacy row in a padded column. AppVersion
 * reads buildDate from the model's UI state and picks a text style from the screen width. Tapping
 * the terms row sends a second title event to the same model and then navigates to the About
 * route. AppAbout passes its own model instance down to both children.
 */
package com.nokia.ndt.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import kotlinx.coroutines.launch

@Composable
fun AppAbout(model: MainViewModel = viewModel(), navController: NavController) {
    val isDarkMode = isSystemInDarkTheme()


    // Set the app bar title when the screen is first shown
    val coroutineScope = rememberCoroutineScope()
    // The Unit key means this runs once when AppAbout enters composition, and it is not rerun on
    // recomposition.
    LaunchedEffect(Unit) {
        coroutineScope.launch { model.onEvent(UiEvent.AppBarTitle(NdtNavItem.AppAbout.label)) }
    }

    // Background comes before padding in the chain, so the secondary colour also fills the 16dp
    // inset around the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()

            .background(MaterialTheme.colors.secondary)
            .padding(16.dp)
    ) {

        // Passing the model explicitly keeps both children on this screen's instance instead of
        // their viewModel() defaults.
        AppVersion(model)
        Spacer(modifier = Modifier.height(16.dp))
        TermsPrivacy(model, navController)

    }
}



@Composable
fun TermsPrivacy(model: MainViewModel = viewModel(), navController: NavController) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // The whole full-width row is the tap target. The title event is sent before navigate is
        // called, so the model gets the About label as the route changes.
        Row(
            modifier = Modifier.fillMaxWidth()
            .clickable {model.onEvent(UiEvent.AppBarTitle(NdtNavItem.About.label))
                           navController.navigate(NdtNavItem.About.screenRoute)},
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {

            Column()
            {
                Text(
                    text = stringResource(id = R.string.Terms_Privacy),
                    style = MaterialTheme.typography.h6.copy(fontSize = 16.sp)
                )

            }
        }
    }
}


@Composable
fun AppVersion(model: MainViewModel = viewModel()) {
    // The width is in dp, not pixels, so a 400dp-wide screen falls into the body2 branch.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // Determine the appropriate typography based on screen width
    val typographyStyle = when {
        // The branches are tested top down, so each bound is exclusive. For example, 359 gives
        // caption, 360 gives body2, and 720 or more gives body1.
        screenWidth < 360 -> MaterialTheme.typography.caption  // Small screens
        screenWidth < 480 -> MaterialTheme.typography.body2   // Medium screens
        screenWidth < 720 -> MaterialTheme.typography.body1   // Large screens
        else -> MaterialTheme.typography.body1   // Extra-large screens
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {

            Column()
            {
                Text(
                    text = stringResource(id = R.string.version),
                    style = MaterialTheme.typography.h6.copy(fontSize = 16.sp)
                )
                // The buildDate appears under the version heading in the width-based style, while
                // the heading keeps a fixed 16sp h6.
                Text(
                    text = model.uiState.value.buildDate,
                    style = typographyStyle,)

            }
        }
    }
}
