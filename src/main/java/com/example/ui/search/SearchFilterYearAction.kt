/*
 * Click callback that stores its year string in the shared year state when invoked.
 */
package com.example.ui.search

import androidx.compose.runtime.MutableState

private class SearchFilterYearAction(
    private val yr: String,
    private val yearDelegate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        yearDelegate.value = yr
    }
}
