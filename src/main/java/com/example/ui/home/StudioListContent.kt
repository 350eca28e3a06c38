/*
 * Renders one studio pill in a lazy list. After skipping when scope and index are unchanged, it
 * reads the StudioItem at the index and draws a StudioPillCard. Every card receives the same
 * onSearchClick handler unchanged, with nothing remembered per item.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class StudioListContent(
    private val items: List<StudioItem>,
    private val onSearchClick: Function0<Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Unchanged scope and index add 2 and 16, the bits the skip test below expects.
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
        // index must lie within items, or the lookup throws.
        val item: StudioItem = items[index]
        composer.startReplaceGroup(1304994230)
        sourceInformation(composer, "C*762@35205L56:TVNavPage.kt#9egu7s")
        // The handler is passed straight through, so a new onSearchClick reaches every card.
        StudioPillCard(item, onSearchClick, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
