/*
 * Renders one row of a lazy list of dual-preview items. It takes the item at the index, then
 * remembers a card-click handler and a play handler, each bound to that item and the shared media
 * sources. It passes both to DualThumbnailMovieCard. The two remember blocks run in a fixed order
 * inside one replace group, so the composer's stored slots line up across recompositions.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.data.api.HomeData
import com.example.model.MediaItem

class DualPreviewItemContent(
    private val items: List<MovieDualPreviewItem>,
    private val onMediaClick: Function1<MediaItem, Unit>,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
    private val onPlayClick: Function1<MediaItem, Unit>?
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // When the caller left the scope bits (mask 6) at 0, the composer is asked, and 4
        // (changed) or 2 (same) is merged in.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // Index uses bits 4–5 (mask 0x30): 32 is added when it changed, 16 when it did not.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Nothing to recompose when scope and index are unchanged
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Index must lie within items, or this lookup throws.
        val item = items[index]
        composer.startReplaceGroup(1205979611)
        sourceInformation(composer, "C*993@44286L46,994@44368L45,991@44190L241:MoviesNavPage.kt#9egu7s")

        sourceInformationMarkerStart(composer, 38905445, "CC(remember):MoviesNavPage.kt#9igjgp")
        // The non-short-circuit or makes every changed call run on each pass, so each input keeps
        // its slot. The State holders themselves are compared, not their values.
        val clickChanged = composer.changed(onMediaClick) or composer.changedInstance(allMedia) or
            composer.changed(moviesList) or composer.changed(homeData) or composer.changed(item)
        var onClickVal = composer.rememberedValue()
        // Composer.Empty means nothing has been stored in this slot yet, as on first composition.
        if (clickChanged || onClickVal === Composer.Empty) {
            onClickVal = DualPreviewLookupClick(onMediaClick, item, allMedia, moviesList, homeData)
            composer.updateRememberedValue(onClickVal)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = onClickVal as Function0<Unit>
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 38908068, "CC(remember):MoviesNavPage.kt#9igjgp")
        // Same inputs as the click handler, but keyed on onPlayClick, which may be null and is
        // passed through unchanged.
        val playChanged = composer.changed(onPlayClick) or composer.changedInstance(allMedia) or
            composer.changed(moviesList) or composer.changed(homeData) or composer.changed(item)
        var onPlayVal = composer.rememberedValue()
        if (playChanged || onPlayVal === Composer.Empty) {
            onPlayVal = DualPreviewPlayClick(onPlayClick, item, allMedia, moviesList, homeData)
            composer.updateRememberedValue(onPlayVal)
        }
        @Suppress("UNCHECKED_CAST")
        val onPlay = onPlayVal as Function0<Unit>
        sourceInformationMarkerEnd(composer)

        DualThumbnailMovieCard(item, onClick, onPlay, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
