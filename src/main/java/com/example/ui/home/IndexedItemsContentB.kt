/*
 * Draws one position of an indexed lazy list as a RankingPosterCard, ranked by index plus one. A
 * call first works out from its change bits whether the scope or index moved, and jumps to the
 * group end when both are stable and skipping is on. Otherwise it reads the element as a MediaItem
 * and keeps a click action in the composition, built from onMediaClick and the element. It then
 * draws the card inside a replace group that opens and closes within the same call.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import com.example.model.MediaItem
import com.example.ui.components.RankingPosterCard

/**
 * Item content that shows each media item as a ranked poster card.
 */
class IndexedItemsContentB<T>(
    private val items: List<T>,
    private val posterCardWidth: Float,
    private val onMediaClick: (MediaItem) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // Bits 0x30 describe the index; when the caller leaves them unset, 32 marks a new index
        // and 16 the same one.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The test needs 2 and 16 (scope and index unchanged), 0x80 set and 0x01 clear. For
        // example, 0x92 passes, but 0x96, where the scope changed, does not.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventStart(
                -1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
        }
        // Throws when the element is not a MediaItem.
        val item = items[index] as MediaItem
        composer.startReplaceGroup(1055888142)
        sourceInformation(composer, "C*1122@62453L20,1118@62159L364:HomeScreen.kt#9egu7s")
        // Rank counts from one, so index 9 becomes 10.
        val rank = index + 1
        val width = posterCardWidth
        sourceInformationMarkerStart(composer, 1419543293, "CC(remember):HomeScreen.kt#9igjgp")
        val clickChanged = composer.changed(onMediaClick) or composer.changedInstance(item)
        var rememberedClick = composer.rememberedValue()
        // Composer.Empty means no slot value yet, so the first pass always builds the action.
        if (clickChanged || rememberedClick === Composer.Empty) {
            rememberedClick = ItemClick(onMediaClick, item)
            composer.updateRememberedValue(rememberedClick)
        }
        val onClick = rememberedClick as () -> Unit
        sourceInformationMarkerEnd(composer)
        RankingPosterCard(item, rank, width, onClick, null, composer, 0, 16)
        // Must match the startReplaceGroup call above.
        composer.endReplaceGroup()
        if (androidx.compose.runtime.isTraceInProgress()) {
            androidx.compose.runtime.traceEventEnd()
        }
    }
}
