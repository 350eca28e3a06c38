/*
 * Click handler that, when invoked, replaces the shared selected-book state with its book.
 */
package com.example.ui.novel

import androidx.compose.runtime.MutableState

class SelectBookAction(private val book: NovelBook, private val selectedBook: MutableState<NovelBook?>) : () -> Unit {
    override fun invoke() {
        selectedBook.value = book
    }
}
