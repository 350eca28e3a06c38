/*
 * Renders the universe card at a list index, passing a callback that reports that universe's id.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Draws one universe card; tapping it reports the universe id. */
class UniverseItemContent(
    val items: List<UniverseItem>,
    val onUniverseClick: Function1<String, Unit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The lambda is rebuilt only when the callback or item changes.
        UniverseCard(item, remember(onUniverseClick, item) {
            {
                onUniverseClick(item.id)
            }
        })
    }
}
