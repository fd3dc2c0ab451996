/*
 * Builds three cards that share one style, separated by fixed-height spacers, for fall detection,
 * fall alert and sensitivity level. Each card gets the same MainViewModel, which its content
 * composable reads and updates. Only isDarkTheme changes the styling: it picks the border color
 * and the card's surface color. The three card blocks repeat the same modifier, shape, colors and
 * elevation. A style change must be made in all three to keep them matching.
 */
package com.nokia.ndt.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.nokia.ndt.MainViewModel

/**
 * Gap placed after the first and second cards; no spacer follows the last card.
 */
private val DEFAULT_MARGIN = 16.dp

@Composable
fun LazyItemScope.DeviceFallenDetailsItem(
    isDarkTheme: Boolean,
    mainViewModel: MainViewModel
) {
    // takeIf yields the grey border only in dark theme; otherwise the elvis falls back to the
    // light-theme border color. The card's backgroundColor picks the fill: a fixed dark color in
    // dark theme, MaterialTheme.colors.secondary in light theme.
    Card(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = Color(0xFF616770).takeIf { isDarkTheme } ?: Color(0x0D000000),
                shape = RoundedCornerShape(8.dp)
            )
            .background(
                color = Color(0xFFFFFFFF),
                shape = RoundedCornerShape(8.dp)
            )
            .fillMaxSize(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
        elevation = 4.dp
    ) {
        // The first card holds the controls for fall detection itself.
        DeviceFallenDetectionContent(mainViewModel)
    }
    Spacer(modifier = Modifier.height(DEFAULT_MARGIN))
    Card(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = Color(0xFF616770).takeIf { isDarkTheme } ?: Color(0x0D000000),
                shape = RoundedCornerShape(8.dp)
            )
            .background(
                color = Color(0xFFFFFFFF),
                shape = RoundedCornerShape(8.dp)
            )
            .fillMaxSize(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
        elevation = 4.dp
    ) {
        // Same styling as the first card; this one holds the alert content.
        DeviceFallenAlertContent(mainViewModel)
    }
    Spacer(modifier = Modifier.height(DEFAULT_MARGIN))
    Card(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = Color(0xFF616770).takeIf { isDarkTheme } ?: Color(0x0D000000),
                shape = RoundedCornerShape(8.dp)
            )
            .background(
                color = Color(0xFFFFFFFF),
                shape = RoundedCornerShape(8.dp)
            )
            .fillMaxSize(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
        elevation = 4.dp
    ) {
        // The last card holds the sensitivity level controls.
        SensitivityLevelContent(mainViewModel)
    }
}
