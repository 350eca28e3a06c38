/*
 * Renders one row of a lazy list of movie cards. It reads the MovieCardData at the index and
 * remembers a MoviesPageLookupClick bound to that card and the media sources. It then draws
 * ExactMovieCard with that handler.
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
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard

class MovieCardItemContent(
    private val items: List<MovieCardData>,
    private val onMediaClick: Function1<MediaItem, Unit>,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // If changed leaves the scope bits (mask 6) unset, the composer is queried, and 4
        // (changed) or 2 (same) is merged.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // Index occupies bits 4–5: 32 when it changed, 16 when it did not.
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
        // Throws if index is outside items.
        val item = items[index]
        composer.startReplaceGroup(-1726644118)
        sourceInformation(composer, "C*724@33379L42,722@33291L152:MoviesNavPage.kt#9egu7s")
        sourceInformationMarkerStart(composer, -1718263477, "CC(remember):MoviesNavPage.kt#9igjgp")
        // All five changed calls run on every pass because or does not short-circuit, which keeps
        // slot order fixed. Any difference rebuilds the handler.
        val changedTracker = composer.changed(onMediaClick) or composer.changedInstance(allMedia) or
            composer.changed(moviesList) or composer.changed(homeData) or composer.changed(item)
        var lambdaRef = composer.rememberedValue()
        // Composer.Empty marks a slot with nothing remembered yet.
        if (changedTracker || lambdaRef === Composer.Empty) {
            lambdaRef = MoviesPageLookupClick(onMediaClick, item, allMedia, moviesList, homeData)
            composer.updateRememberedValue(lambdaRef)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = lambdaRef as Function0<Unit>
        sourceInformationMarkerEnd(composer)

        ExactMovieCard(item, onClick, null, null, 0.0f, 0.0f, composer, 0, 60)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
