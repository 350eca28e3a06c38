/*
 * Click callback that writes its stored string into the shared MutableState, replacing the
 * previous genre.
 */
package com.example.ui.search

import androidx.compose.runtime.MutableState

class GenreClick(private val g: String, private val genreDelegate: MutableState<String>) : () -> Unit {
    override fun invoke() {
        genreDelegate.value = g
    }
}
