/*
 * Renders the download entry at a list index as a movie or series card, according to its grouped
 * subtype. Play taps call onPlayOfflineClick directly, while delete taps only write their target
 * into the passed-in MutableState holders and delete nothing themselves.
 */
package com.example.ui.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.model.DownloadItem

class DownloadItemsContent(
    private val items: List<GroupedDownloadItem>,
    private val onPlayOfflineClick: (DownloadItem) -> Unit,
    private val itemPendingDelete: MutableState<DownloadItem?>,
    private val seriesPendingDelete: MutableState<GroupedSeriesDownload?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Movie cards get lambdas bound to their item, while series cards get the raw callback and
        // supply the episode themselves; an out-of-range index throws.
        when (val item = items[index]) {
            is GroupedDownloadItem.Movie -> DownloadManagerMovieCard(
                item = item.item,
                onPlayOffline = {
                    onPlayOfflineClick(item.item)
                },
                onDelete = {
                    itemPendingDelete.value = item.item
                },
            )

            is GroupedDownloadItem.Series -> DownloadManagerSeriesCard(
                group = item.group,
                onPlayOffline = onPlayOfflineClick,
                onDeleteItem = { ep -> itemPendingDelete.value = ep },
                onDeleteSeries = {
                    seriesPendingDelete.value = item.group
                },
            )
        }
    }
}
