/*
 * Builds the centred title row of the top bar from the current title, experiment name and setup
 * status. A single-line Text picks its string, colour and typography by comparing these values
 * against the literals "No Internet Connection" and "Speed Test". A play IconButton is added after
 * the text when a speed test experiment is named while the bar is not on the speed test screen.
 * Clicks on that button go to MainScreenSpeedTestAction along with the view model, app name and
 * nav controller.
 */
package com.nokia.ndt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import co.yml.charts.common.extensions.isNotNull
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.presentation.qrcode.SUCCESS_SCREEN
import kotlin.jvm.functions.Function2

/**
 * Title row for the top bar. The text, colour, style and the optional button are all chosen from
 * the strings passed in.
 */
@Composable
internal fun MainScreenColumnContent(
    appBarTitle: String,
    experimentName: String,
    appBarTitleStr: String,
    setupStatus: Int,
    appName: String,
    fontSize: TextUnit,
    mainViewModel: MainViewModel,
    navController: NavHostController
) {
    run {
        // The Column fills the width and centres its single Row, which in turn centres the title
        // and the optional button horizontally.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // maxLines 1 with Ellipsis truncates long titles at the end instead of wrapping
                // them.
                Text(
                    text = when {
                        // The offline check comes first, so it wins over any experiment name. The
                        // raw literal is compared, not the localized resource.
                        appBarTitle == "No Internet Connection"
                        -> stringResource(id = R.string.No_Internet_Connection)
                        // Only an exact "Speed Test" match shows the running-test title, whereas
                        // the play button below accepts any name containing that text.
                        experimentName.isNotEmpty() && experimentName == "Speed Test"
                        -> stringResource(id = R.string.test_running_title)
                        // Any other non-empty title shows appBarTitleStr rather than appBarTitle
                        // itself, so the caller supplies the displayed text separately from the
                        // value used for matching.
                        appBarTitle.isNotEmpty() -> appBarTitleStr
                        else -> when (setupStatus) {
                            // With no title, the app name appears only when setupStatus equals
                            // SUCCESS_SCREEN, and any other status leaves the title empty.
                            // Example: title "", experiment "" and status SUCCESS_SCREEN display
                            // appName.
                            SUCCESS_SCREEN -> appName
                            else -> ""
                        }
                    },
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 0.dp
                    ),
                    color = when {
                        // In effect, the only online case coloured primary is an experiment name
                        // of exactly "Speed Test", which matches the running-test title chosen
                        // above. All other online cases use onSecondary, and the offline case
                        // always uses primary.
                        appBarTitle != "No Internet Connection" -> when {
                            //Update the text color for dynamic toolbar title based on sub heading
                            experimentName.isEmpty() ||
                                    experimentName.isNotNull() &&
                                    experimentName.isNotEmpty() &&
                                    experimentName != "Speed Test"
                            -> MaterialTheme.colors.onSecondary
                            else -> MaterialTheme.colors.primary
                        }
                        else -> MaterialTheme.colors.primary
                    },
                    fontSize = fontSize,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = when {
                        // Offline text uses the subtitle1 style, and every other title uses h6.
                        appBarTitle != "No Internet Connection" -> MaterialTheme.typography.h6
                        else -> MaterialTheme.typography.subtitle1
                    }
                )
                //Verify if user started the test or not
                if (experimentName.isNotEmpty() &&
                    experimentName != "No Internet Connection" &&
                    experimentName.contains("Speed Test") &&
                    appBarTitle != NdtNavItem.SpeedTest.label &&
                    appBarTitle != "No Internet Connection"
                ) {
                    // Shown only for a name containing "Speed Test", so longer names also match.
                    // It is hidden on the speed test screen or when offline. The click goes
                    // through MainScreenSpeedTestAction.
                    IconButton(
                        onClick = MainScreenSpeedTestAction(
                            mainViewModel,
                            appName,
                            navController
                        )
                    ) { Icon(painterResource(id = R.drawable.play), stringResource(R.string.SpeedTest), tint = Color.Unspecified) }
                }
            }
        }
    }
}
