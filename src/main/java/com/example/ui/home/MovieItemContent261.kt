/*
 * Renders one entry of a lazy list of MovieCardData as an ExactMovieCard, called with the item
 * scope, the index, the composer and the caller's change bits. invoke marks whether the scope and
 * index changed, and skips when both are reported unchanged and the composer allows it. Otherwise
 * it looks up the item and keeps a remembered MovieCardLookupClick that captures the callback, the
 * media list, both states and the item. It then draws the card with that handler. The replace
 * group and the trace events are each opened and closed together, after any skip.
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
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard
import kotlin.jvm.internal.Lambda
import com.example.model.MediaItem
import com.example.data.api.HomeData

class MovieItemContent261(private val items: List<MovieCardData>, private val onMediaClick: (MediaItem) -> Unit, private val allMedia: List<MediaItem>, private val tvListDelegate: State<List<MediaItem>>, private val homeDataDelegate: State<HomeData?>) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty: Int
        // With no scope information in mask 6 of changed, the composer decides: 4 if the scope
        // changed, 2 if not.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // Likewise for the index under mask 0x30: 32 if it changed, 16 if not.
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Neither the scope nor the index changed: keep the previous output
        if (dirty and 0x93 == 146 && composer.skipping) {
            // Example: changed = 0x80 with both unchanged yields 0x80 or 2 or 16 = 146 and skips;
            // changed = 0 yields 18, so the card is composed again.
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Throws if index is outside items.
        val item = items[index]
        composer.startReplaceGroup(-1738413165)
        sourceInformation(composer, "C*1036@46869L41,1034@46782L150:TVNavPage.kt#9egu7s")
        sourceInformationMarkerStart(composer, 82472163, "CC(remember):TVNavPage.kt#9igjgp")
        // The item is compared by equality here, so an equal MovieCardData keeps the existing
        // handler.
        val invalid = composer.changed(onMediaClick) or composer.changedInstance(allMedia) or composer.changed(tvListDelegate) or composer.changed(homeDataDelegate) or composer.changed(item)
        var onClick = composer.rememberedValue()
        // Rebuild the click handler only when one of its captured values changed
        if (invalid || onClick === Composer.Empty) {
            onClick = MovieCardLookupClick(onMediaClick, item, allMedia, tvListDelegate, homeDataDelegate)
            composer.updateRememberedValue(onClick)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick1 = onClick as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        // Only the item and handler are given; the other card arguments are null and 0f.
        ExactMovieCard(item, onClick1, null, null, 0f, 0f, composer, 0, 60)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
