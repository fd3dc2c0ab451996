/*
 * Shows a first-run consent prompt: a title, a body sentence and a row of tappable links that each
 * open a separate content screen. Both text styles are chosen from the current screen width, and
 * the body style is shared by every body and link text. Each link only passes a route from
 * NdtNavItem to the NavHostController.
 */
package com.nokia.ndt.presentation.firstuser

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.presentation.NdtNavItem

@Composable
fun EulaPrivacyScreen(
    model: MainViewModel = viewModel(),
    navController: NavHostController,
) {
    // Read from LocalConfiguration, so a width change such as rotation recomposes the screen and
    // picks both styles again.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    // Branches are checked top to bottom and the first match wins: 320 dp gives h6 at 12 sp, 400
    // or 600 dp both give h5, and 720 dp or more gives h4.
    val titleStyle = when {
        screenWidthDp < 360 -> MaterialTheme.typography.h6.copy(fontSize = 12.sp)
        screenWidthDp < 480 -> MaterialTheme.typography.h5
        screenWidthDp < 720 -> MaterialTheme.typography.h5
        else -> MaterialTheme.typography.h4
    }

    // Uses the same width bounds as the title: 320 dp gives caption at 10 sp, 360 to 719 dp gives
    // body1, and 720 dp or more gives body2 at 20 sp.
    val bodyStyle = when {
        screenWidthDp < 360 -> MaterialTheme.typography.caption.copy(fontSize = 10.sp)
        screenWidthDp < 480 -> MaterialTheme.typography.body1
        screenWidthDp < 720 -> MaterialTheme.typography.body1
        else -> MaterialTheme.typography.body2.copy(fontSize = 20.sp)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text =  stringResource(R.string.Before_we_get_started),
            color = MaterialTheme.colors.onSecondary,
            style = titleStyle
        )

        Text(
            text = stringResource(R.string.By_continuing),
            style = bodyStyle
        )

        // The order of the children forms the sentence: EULA link, privacy link, the word "and",
        // then the supplemental link, each 4 dp apart.
        Row (
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ){
            // EULA link
            Text(
                text = stringResource(R.string.eula),
                color = MaterialTheme.colors.primary,
                style = bodyStyle,
                modifier = Modifier
                    .clickable {
                        // A click only navigates; nothing here records acceptance.
                        navController.navigate(route = NdtNavItem.EulaContent.screenRoute)
                    }
            )

            // Privacy link
            Text(
                text = stringResource(R.string.privacy),
                color = MaterialTheme.colors.primary,
                style = bodyStyle,
                modifier = Modifier
                    .clickable {
                        navController.navigate(route = NdtNavItem.PrivacyContent.screenRoute)
                    }
            )

            // A plain connector that cannot be clicked, drawn in the default color rather than the
            // primary color that marks the links.
            Text(
                text = stringResource(R.string.and),
                style = bodyStyle
            )

            Text(
                text = stringResource(R.string.Supplemental_Privacy),
                color = MaterialTheme.colors.primary,
                style = bodyStyle,
                modifier = Modifier
                    .clickable {
                        navController.navigate(route = NdtNavItem.SupplementalContent.screenRoute)
                    }
            )
        }
    }
}
