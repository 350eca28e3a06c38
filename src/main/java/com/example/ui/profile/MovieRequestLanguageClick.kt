/*
 * Click callback that writes this button's language into the shared selected-language state.
 */
package com.example.ui.profile

import androidx.compose.runtime.MutableState

class MovieRequestLanguageClick(
    private val lang: String,
    private val selectedLanguage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedLanguage.value = lang
    }
}
