/*
 * NdtTheme wraps content in MaterialTheme, choosing the dark palette or the light palette, each
 * built from the Color.kt constants. darkTheme follows the system setting by default, so a caller
 * can force either palette. Typography is referenced by name, and shapes come from Shape.kt.
 */
package com.nokia.ndt.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val darkColorPalette = darkColors(
    primary = darkPrimary,
    primaryVariant = darkPrimaryVariant,
    secondary = darkSecondary,
    secondaryVariant = darkSecondaryVariant,
    onPrimary = darkOnPrimary,
    onSecondary = darkOnSecondary
)

private val lightColorPalette = lightColors(
    primary = primary,
    primaryVariant = primaryVariant,
    secondary = secondary,
    secondaryVariant = secondaryVariant,
    onPrimary = onPrimary,
    onSecondary = onSecondary
)

@Composable
fun NdtTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    MaterialTheme(
        colors = if (darkTheme) darkColorPalette else lightColorPalette,
        typography = Typography,
        shapes = shapes,
        content = content
    )
}
