/*
 * Draws the search result at an index as a media card. Unlike the one-handler variant, its play
 * callback is built from both the play handler and the media click handler.
 */
package com.example.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.model.MediaItem

internal class SearchBlockThreeContent(
    private val items: List<Any?>,
    private val submittedQuery: MutableState<String>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val onPlayClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, p1: Int) {
        // Fails if p1 is out of range or the entry isn't a MediaItem.
        val item = items[p1] as MediaItem
        // Read during composition, so the card recomposes whenever the query changes.
        val currentSubmittedQuery = submittedQuery.value
        val onSelectResult = remember(submittedQuery, item, onMediaClick) {
            selectResult(item, onMediaClick, submittedQuery)
        }
        // Rebuilt only when the state holder, the item or either handler changes.
        val onPlayResult = remember(submittedQuery, item, onPlayClick, onMediaClick) {
            playResult(item, onPlayClick, onMediaClick, submittedQuery)
        }
        SearchMediaResultCard(
            item = item,
            currentSubmittedQuery = currentSubmittedQuery,
            onSelect = onSelectResult,
            onPlay = onPlayResult,
        )
    }
}
