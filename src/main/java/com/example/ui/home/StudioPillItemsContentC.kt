/*
 * Draws one studio pill for a list position; every pill gets the same onSearchClick, so the tapped
 * studio is never passed to the handler.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class StudioPillItemsContentC(
    private val items: List<StudioItem>,
    private val onSearchClick: () -> Unit
    
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
        
    ) {
        val item = items[index]
        StudioPillCard(
            studio = item,
            onClick = onSearchClick,
            
        )
    }
}
