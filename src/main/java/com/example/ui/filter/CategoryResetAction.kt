/*
 * Sets the category to the given value and puts genre and language back to "All", as a no-argument
 * callback usable wherever a () -> Unit is expected.
 */
package com.example.ui.filter

import androidx.compose.runtime.MutableState

internal class CategoryResetAction(
    private val cat: String,
    private val selectedCategory: MutableState<String>,
    private val selectedGenre: MutableState<String>,
    private val selectedLanguage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = cat
        selectedGenre.value = "All"
        selectedLanguage.value = "All"
    }
}
