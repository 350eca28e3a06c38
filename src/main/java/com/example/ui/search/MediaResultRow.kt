/*
 * Renders the media search result at an index through SearchMediaResultCard, with the current
 * submitted query and two remembered click callbacks that forward the item. Reading
 * submittedQuery.value during composition makes the row recompose whenever the query changes.
 */
package com.example.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.model.MediaItem

private class MediaResultRow(
    private val items: List<Any?>,
    private val submittedQuery: MutableState<String>,
    private val onMediaClick: (Any?) -> Unit,
    private val onPlayClick: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws IndexOutOfBoundsException, and a non-MediaItem entry
        // throws ClassCastException.
        val item = items[index] as MediaItem
        val query = submittedQuery.value
        val onClick = remember(submittedQuery, item, onMediaClick) {
            { onMediaClick(item) }
        }
        val onPlay = remember(submittedQuery, item, onPlayClick, onMediaClick) {
            { onPlayClick(item) }
        }
        SearchMediaResultCard(item, query, onClick, onPlay)
    }
}
