/*
 * Click handler that, when invoked, replaces the shared selected-genre state with its genre.
 */
package com.example.ui.novel

import androidx.compose.runtime.MutableState

class SelectGenreAction(private val genre: String, private val selectedGenre: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedGenre.value = genre
    }
}
