/*
 * Defines the Material text scale for the app's Compose theme as one Typography value with
 * thirteen styles, from h1 down to overline. Each style loads one of two font resources,
 * nokia_pure_text_bd or nokia_pure_text_rg, and sets its own weight, size, letter spacing and line
 * height.
 */
package com.nokia.ndt.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.nokia.ndt.R

/**
 * Top-level value built once, on first access. Each style builds its own FontFamily, so styles
 * that share a font resource still hold separate FontFamily instances. Line height sets the
 * vertical space per line: for example, body1's 16sp text inside a 24sp line leaves 8sp of
 * spacing, and h1 puts 96sp text in a 112sp line. Letter spacing is also in sp, so it scales with
 * the user's font size setting just as the sizes do.
 */
val Typography = Typography(
    h1 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        fontWeight = FontWeight.Bold,
        fontSize = 96.sp,
        letterSpacing = 0.15.sp,
        lineHeight = 112.sp
    ),
    h2 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        fontWeight = FontWeight.Bold,
        fontSize = 60.sp,
        letterSpacing = 0.15.sp,
        lineHeight = 88.sp
    ),
    h3 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        fontWeight = FontWeight.Bold,
        fontSize = 48.sp,
        letterSpacing = 0.15.sp,
        lineHeight = 64.sp
    ),
    h4 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
        fontWeight = FontWeight.Bold,
        fontSize = 34.sp,
        letterSpacing = 0.25.sp,
        lineHeight = 56.sp
    ),
    h5 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        fontWeight = FontWeight.Bold,
        fontSize = 24.sp,
        letterSpacing = 0.15.sp,
        lineHeight = 40.sp
    ),
    h6 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        fontWeight = FontWeight.Bold,
        fontSize = 20.sp,
        letterSpacing = 0.1.sp,
        lineHeight = 32.sp
    ),
    subtitle1 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        letterSpacing = 0.15.sp,
        lineHeight = 24.sp
    ),
    subtitle2 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        letterSpacing = 0.1.sp,
        lineHeight = 20.sp
    ),
    body1 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp
    ),
    body2 = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        letterSpacing = 0.25.sp,
        lineHeight = 20.sp
    ),
    button = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        letterSpacing = 1.25.sp,
        lineHeight = 16.sp
    ),
    caption = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        letterSpacing = 0.4.sp,
        lineHeight = 16.sp
    ),
    overline = TextStyle(
        fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
        fontWeight = FontWeight.Normal,
        fontSize = 10.sp,
        letterSpacing = 1.sp,
        lineHeight = 16.sp
    )
)
