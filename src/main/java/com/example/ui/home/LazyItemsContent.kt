/*
 * Renders one lazy-list row as a DualThumbnailMovieCard. It builds the open and play callbacks for
 * the row's MovieDualPreviewItem and keeps them across recompositions.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.example.data.api.HomeData
import com.example.model.MediaItem

private class LazyItemsContent(
    private val items: List<Any?>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
    private val onPlayClick: (MediaItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Every index this renders must hold a MovieDualPreviewItem, because the cast throws for
        // any other element type.
        val item = items[index] as MovieDualPreviewItem
        // remember rebuilds the action only when a key changes. The State holders themselves are
        // keys, so a new value inside them does not create a new action.
        val openAction = remember(onMediaClick, allMedia, tvList, homeData, item) {
            DualPreviewLookupClick(onMediaClick, item, allMedia, tvList, homeData)
        }
        val playAction = remember(onPlayClick, allMedia, tvList, homeData, item) {
            DualPreviewPlayClick(onPlayClick, item, allMedia, tvList, homeData)
        }
        // The card receives the remembered objects, so it gets the same callbacks on recomposition
        // while the keys are unchanged.
        DualThumbnailMovieCard(
            item = item,
            onClick = openAction,
            onPlayClick = playAction
        )
    }
}
