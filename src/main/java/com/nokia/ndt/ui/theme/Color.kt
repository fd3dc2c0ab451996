/*
 * Colour constants for the light and dark palettes; Theme.kt passes them to lightColors and
 * darkColors.
 */
package com.nokia.ndt.ui.theme

import androidx.compose.ui.graphics.Color

val primary = Color(0xFF005AFF)
val onPrimary = Color(0xFFFFFFFF)
val primaryVariant = Color(0xFFF7F9FD)
val secondary = Color(0xFFFFFFFF)
val onSecondary = Color(0xFF666666)
val secondaryVariant = Color(0xFF333333)

val darkPrimary = Color(0xFF005AFF)
val darkOnPrimary = Color(0xFFFFFFFF)
val darkPrimaryVariant = Color(0xFFF7F9FD)
val darkSecondary = Color(0xFF101620)
val darkOnSecondary = Color(0xFFFFFFFF)
val darkSecondaryVariant = Color(0xFFFFFFFF)
