/*
 * Renders one book row of a lazy list by its index and wires the row's click to a remembered
 * action that stores that book in the shared selected-book state.
 */
package com.example.ui.novel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class BookItemContent(private val items: List<Any?>, private val selectedBookForReading: MutableState<NovelBook?>) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val book = items[index] as NovelBook
        NovelBookRowItem(
            book = book,
            onClick = remember(book) { SelectBookAction(book, selectedBookForReading) }
        )
    }
}
