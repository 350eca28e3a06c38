/*
 * Click callback that sets the shared category state to its stored SearchCategory, replacing the
 * previous choice.
 */
package com.example.ui.search

import androidx.compose.runtime.MutableState

class SearchCategoryClick(private val cat: SearchCategory, private val categoryDelegate: MutableState<SearchCategory>) : () -> Unit {
    override fun invoke() {
        categoryDelegate.value = cat
    }
}
