/*
 * Renders one item of a lazy list of movie cards. Given the item scope, an index, the composer and
 * the caller's change bits, it decides whether the item can be skipped, reads the card data at
 * that index, reuses or rebuilds a click handler kept in the composition, and hands both to
 * ExactMovieCard. The constructor's list and State holders are only compared here and passed on to
 * MovieCardLookupClick.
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
import com.example.model.MediaItem
import com.example.data.api.HomeData

internal class MovieListAContent(
    private val items: List<MovieCardData>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // The composer is asked about an input only when the caller left that input's bits unset.
        // For example, an unchanged scope adds 2 and an unchanged index adds 16.
        var dirty: Int = changed
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Nothing of the inputs changed: skip this item.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // index must lie within items, or the list lookup throws.
        val data: MovieCardData = items[index]
        // This group must be closed by the endReplaceGroup call below before the trace ends.
        composer.startReplaceGroup(-1441316406)
        sourceInformation(composer, "C*697@32579L43,695@32490L154:TVNavPage.kt#9egu7s")
        sourceInformationMarkerStart(composer, -1431964662, "CC(remember):TVNavPage.kt#9igjgp")
        // The click handler is rebuilt only when one of its inputs changed.
        val invalid: Boolean = composer.changed(onMediaClick) or composer.changedInstance(allMedia) or composer.changed(tvList) or composer.changed(homeData) or composer.changed(data)
        var remembered: Any? = composer.rememberedValue()
        // Composer.Empty means nothing is stored yet, as on the first pass, so a handler is built
        // then as well.
        if (invalid or (remembered === Composer.Empty)) {
            val value: Any = MovieCardLookupClick(onMediaClick, data, allMedia, tvList, homeData)
            composer.updateRememberedValue(value)
            remembered = value
        }
        val onClick: Function0<Unit> = remembered as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        ExactMovieCard(
            data,
            onClick,
            null,
            null,
            0.0f,
            0.0f,
            composer,
            0,
            60
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
