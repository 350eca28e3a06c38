/*
 * Click handler that writes its fixed category string into the shared selectedCategory state.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableState

internal class SelectCategoryAction(
    private val category: String,
    private val selectedCategory: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = category
    }
}
