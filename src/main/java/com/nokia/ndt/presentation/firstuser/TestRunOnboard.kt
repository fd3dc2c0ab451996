/*
 * Shows the run-test onboarding text: a title over a description in a full-width, start-aligned
 * column with 4 dp between them. Each text style is chosen from the screen width in dp read from
 * LocalConfiguration, using the same width bands for both.
 */
package com.nokia.ndt.presentation.firstuser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.nokia.ndt.R

@Composable
fun TestRunOnboard() {
    val config = LocalConfiguration.current
    val screenWidth = config.screenWidthDp
    // Branches are checked top-down, so below 360 dp gets h6 shrunk to 12 sp, 360 to 719 dp gets
    // h5, and 720 dp or wider gets h4; a 400 dp screen gets h5.
    val runTextStyle = when {
        screenWidth < 360 -> MaterialTheme.typography.h6.copy(fontSize = 12.sp) // Compact screen
        screenWidth < 480 -> MaterialTheme.typography.h5 // Small screen
        screenWidth < 720 -> MaterialTheme.typography.h5 // Medium screen
        else -> MaterialTheme.typography.h4 // Large screen
    }


    // Same thresholds as the title, so an 800 dp screen gets body2 enlarged to 20 sp.
    val runTextDescStyle = when {
        screenWidth < 360 -> MaterialTheme.typography.caption.copy(fontSize = 10.sp) // Compact screen
        screenWidth < 480 -> MaterialTheme.typography.body1 // Small screen
        screenWidth < 720 -> MaterialTheme.typography.body1 // Medium screen
        else -> MaterialTheme.typography.body2.copy(fontSize = 20.sp) // Large screen
    }
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // Only the title sets the onSecondary color; the description sets no color of its own.
        Text(
            text = stringResource(R.string.run_test),
            color = MaterialTheme.colors.onSecondary,
            style = runTextStyle
        )
        Text(
            stringResource(R.string.run_test_desc), style = runTextDescStyle
        )

    }
}
