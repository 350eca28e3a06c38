/*
 * Renders the ranked item at an index with SearchRankItemRow and a click callback that passes that
 * item to onMediaClick.
 */
package com.example.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class RankRowContent(
    private val items: List<Any?>,
    private val onMediaClick: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index] as SearchRankItem
        // The callback is rebuilt only when the item or onMediaClick changes, so it stays stable
        // across recompositions.
        val onClick = remember(item, onMediaClick) {
            { onMediaClick(item) }
        }
        SearchRankItemRow(item, onClick)
    }
}
