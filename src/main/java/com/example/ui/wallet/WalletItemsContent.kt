/*
 * Draws one lazy-list entry: it casts the item at the given index to a wallet activity item and
 * renders it with WalletActivityRow, skipping the call when Compose reports that neither the scope
 * nor the index changed.
 */
package com.example.ui.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.data.api.RustBoxApiClient
import kotlin.jvm.functions.Function4

class WalletItemsContent(
    private val items: List<Any?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // If the caller sends no state for the scope in bits 1-2, the composer is asked: 4 means
        // changed and 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // The index works the same way in bits 4-5, with 32 for changed and 16 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip recomposition when neither the scope nor the index changed.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321, dirty, -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        // An element that is not a WalletActivityItem throws ClassCastException here, before any
        // row is drawn.
        val item = items[index] as RustBoxApiClient.WalletActivityItem
        composer.startReplaceGroup(-903995721)
        sourceInformation(composer, "C*270@11424L33:WalletScreen.kt#7e8ufy")
        WalletActivityRow(item, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
