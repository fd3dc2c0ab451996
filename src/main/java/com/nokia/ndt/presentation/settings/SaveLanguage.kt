/*
 * Hands the language code to Prefs.saveLangPreferences from a suspending call.
 */
package com.nokia.ndt.presentation.settings

import com.nokia.ndt.utils.Prefs

suspend fun saveLanguage(languageCode: String) {
    Prefs.saveLangPreferences(languageCode)
}
