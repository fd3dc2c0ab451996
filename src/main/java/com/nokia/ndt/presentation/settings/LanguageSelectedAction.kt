/*
 * A callable that stores the language code at index into the shared Compose state, passes that
 * value to onLanguageSelected and then dismisses. index must lie within languageCodes, or the
 * lookup throws.
 */
package com.nokia.ndt.presentation.settings

import androidx.compose.runtime.MutableState

internal class LanguageSelectedAction(
    private val languageCodes: List<String>, private val index: Int, private val onLanguageSelected: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedLanguage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedLanguage.value = languageCodes[index]
        onLanguageSelected(selectedLanguage.value)
        onDismiss()
    }
}
