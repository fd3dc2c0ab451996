/*
 * Sets the default locale and applies it to the current context's resources, repeating on every
 * recomposition.
 */
package com.nokia.ndt.presentation

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

@Composable
fun SetLocale(languageCode: String) {
    val locale = Locale(languageCode)
    Locale.setDefault(locale)
    // A new Configuration carries only the locale.
    val configuration = Configuration()
    configuration.setLocale(locale)
    val context = LocalContext.current
    context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
}
