/*
 * Fills the available space and draws a small indeterminate progress spinner at its centre.
 */
package com.nokia.ndt.presentation.emptycard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun EmptyDeviceScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // align(Center) places the spinner at the centre despite the Box's TopStart default. The
        // colour is ARGB with alpha 0xBF, about 75% opacity.
        CircularProgressIndicator(
            modifier = Modifier.align(Alignment.Center).size(24.dp),
            color = Color(0xBF005AFF),
            strokeWidth = 2.dp
        )
    }
}
