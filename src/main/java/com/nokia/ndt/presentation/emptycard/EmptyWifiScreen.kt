/*
 * Draws one rounded row with the disconnected Wi-Fi icon beside the not-connected text. Its
 * colours follow the isDarkTheme flag that is passed in, not the Material theme alone.
 */
package com.nokia.ndt.presentation.emptycard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.Image
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.nokia.ndt.R

/**
 * Placeholder card of the Wi-Fi tab while the device has no Wi-Fi connection.
 */
@Composable
fun EmptyWifiScreen(isDarkTheme: Boolean) {
    // In dark theme the border and the fill both use fixed colours, while in light theme the fill
    // comes from MaterialTheme.colors.secondary.
    val borderColor = if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
    // The border and the background take the same 8 dp rounded shape so their corners line up, and
    // the padding comes last so it sits inside both.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .background(if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary, RoundedCornerShape(8.dp))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so accessibility services read only the text beside
        // it.
        Image(painter = painterResource(R.drawable.wifi_disconnected_dark), contentDescription = null, modifier = Modifier.size(40.dp))
        Text(text = stringResource(R.string.wifi_not_connected), color = MaterialTheme.colors.onSecondary)
    }
}
