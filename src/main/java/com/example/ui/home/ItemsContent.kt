/*
 * Renders one watch history entry of a lazy list as an ExactMovieCard. Each invoke compares scope
 * and index against the caller's change bits and skips when both are unchanged and skipping is
 * allowed. Otherwise it derives a clamped progress fraction, rebuilds a MediaItem from the entry
 * and turns it into card data. Two remembered actions then follow in fixed order. The first is a
 * click action from onMediaClick, and the second is an entry action built from the context, the
 * entry and the shared watchHistoryEntries state; both go to the card.
 */
package com.example.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import com.example.data.WatchHistoryEntry
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard

/**
 * Item content that shows each watch history entry as a movie card with its watch progress.
 */
class ItemsContent<T>(
private val items: List<T>,
private val onMediaClick: (MediaItem) -> Unit,
private val context: Context,
private val watchHistoryEntries: MutableState<List<WatchHistoryEntry>>,
private val posterCardWidth: Float,
private val cardHeight: Float,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = if ((changed and 6) == 0) {
            changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the masked bits equal 146: scope unchanged (2), index unchanged (16),
        // 0x80 set and 0x01 clear.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventStart(
                -632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // The cast throws for any element that is not a WatchHistoryEntry.
        val entry = items[index] as WatchHistoryEntry
        composer.startReplaceGroup(-586135031)
        sourceInformation(composer, "C*1043@57076L23,1044@57171L491,1039@56725L991:HomeScreen.kt#9egu7s")
        // Watched fraction shown on the card; 0.5 when the duration is unknown
        val progress = if (entry.durationSeconds > 0.0f) {
            (entry.progressSeconds / entry.durationSeconds).coerceIn(0.05f, 1.0f)
        } else {
            // In the other branch, 30 of 1200 seconds gives 0.025, which is raised to 0.05. 600 of
            // 1200 gives 0.5, and 1500 of 1200 gives 1.25, which is capped at 1.0. Zero or
            // negative durations land here.
            0.5f
        }
        // Only id, title, poster and type are set; every other field keeps its default
        val mediaItem = MediaItem(
            id = entry.mediaId, title = entry.title, posterUrl = entry.posterUrl,
            type = if (entry.mediaType.equals("TV", ignoreCase = true)) MediaType.TV_SERIES else MediaType.MOVIE
        )
        // mediaType "tv" in any letter case became TV_SERIES above, and any other string, empty
        // included, became MOVIE. The clamped fraction goes into the card data here.
        val data: MovieCardData =
            mediaItem.toCardData(progressFraction = progress)
        sourceInformationMarkerStart(composer, -295967182, "CC(remember):HomeScreen.kt#9igjgp")
        val clickChanged = composer.changed(onMediaClick) or composer.changedInstance(mediaItem)
        var rememberedClick = composer.rememberedValue()
        // On first composition, or when the handler or the item instance differs, a new ItemClick
        // replaces the stored one.
        if (clickChanged || rememberedClick === Composer.Empty) {
            rememberedClick = ItemClick(onMediaClick, mediaItem)
            composer.updateRememberedValue(rememberedClick)
        }
        val onClick = rememberedClick as () -> Unit
        sourceInformationMarkerEnd(composer)
        // Remembered values are read in slot order. This block must therefore stay after the click
        // block, and neither may become conditional.
        sourceInformationMarkerStart(composer, -295963674, "CC(remember):HomeScreen.kt#9igjgp")
        // The entry is compared by equality, while context is compared as an instance.
        val entryActionChanged = composer.changedInstance(context) or composer.changed(entry) or
            composer.changed(watchHistoryEntries)
        var rememberedEntryAction = composer.rememberedValue()
        if (entryActionChanged || rememberedEntryAction === Composer.Empty) {
            rememberedEntryAction =
                ContinueWatchingRemove(context, entry, watchHistoryEntries)
            composer.updateRememberedValue(rememberedEntryAction)
        }
        val onEntryAction = rememberedEntryAction as () -> Unit
        sourceInformationMarkerEnd(composer)
        ExactMovieCard(
            data, onClick, null, onEntryAction, posterCardWidth, cardHeight, composer, 0, 4)
        // Closes the group opened before the progress calculation, and must stay paired with it.
        composer.endReplaceGroup()
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventEnd()
        }
    }
}
