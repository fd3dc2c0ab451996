/*
 * Stacks the diagnostic-data title and its description at the top-left, with text styles chosen
 * from the screen width in dp, so small screens get shrunk text and wide ones larger text.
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
fun DiagnosticOnboard() {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp

    // Examples: 320 dp gives h6 shrunk to 12 sp, 400 dp or 600 dp gives h5, and 720 dp or more
    // gives h4. The 360–479 and 480–719 bands produce the same style.
    val textStyleTitle = when {
        screenWidth < 360 -> MaterialTheme.typography.h6.copy(fontSize = 12.sp)
        screenWidth < 480 -> MaterialTheme.typography.h5
        screenWidth < 720 -> MaterialTheme.typography.h5
        else -> MaterialTheme.typography.h4
    }
    // Below 360 dp this is caption at 10 sp, from 360 to 719 dp it is body1, and from 720 dp it is
    // body2 enlarged to 20 sp.
    val textStyleDescription = when {
        screenWidth < 360 -> MaterialTheme.typography.caption.copy(fontSize = 10.sp)
        screenWidth < 480 -> MaterialTheme.typography.body1
        screenWidth < 720 -> MaterialTheme.typography.body1
        else -> MaterialTheme.typography.body2.copy(fontSize = 20.sp)
    }
    // Children sit 4 dp apart, packed toward the top.
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start

    ) {
        Text(text = stringResource(R.string.send_diagnostic_data),
            style = textStyleTitle)
        Text(text = stringResource(R.string.send_diagnostic_data_desc),
            style = textStyleDescription)
    }
}
