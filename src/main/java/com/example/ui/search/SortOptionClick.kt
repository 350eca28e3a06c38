/*
 * Click callback that sets the shared sort state to its stored SortOption, replacing the earlier
 * option.
 */
package com.example.ui.search

import androidx.compose.runtime.MutableState

class SortOptionClick(private val opt: SortOption, private val sortByDelegate: MutableState<SortOption>) : () -> Unit {
    override fun invoke() {
        sortByDelegate.value = opt
    }
}
