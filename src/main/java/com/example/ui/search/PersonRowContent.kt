/*
 * Renders the person at an index with SearchPersonRow and a click callback that passes that person
 * to onMediaClick.
 */
package com.example.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class PersonRowContent(
    private val items: List<Any?>,
    private val onMediaClick: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val person = items[index] as SearchPerson
        // The callback is rebuilt only when the person or onMediaClick changes, so it stays stable
        // across recompositions.
        val onClick = remember(person, onMediaClick) {
            { onMediaClick(person) }
        }
        SearchPersonRow(person, onClick)
    }
}
