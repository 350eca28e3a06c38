/*
 * Handles a click on one home tab. It marks that index as the selected category and stores the
 * index and the tab label in the shared navigation state. Then it animates the tab row toward the
 * tab.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

import com.example.ui.navigation.RustBoxNavigationState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.ranges.coerceAtLeast

internal class TabClickAction(
    private val index: Int,
    private val tab: String,
    private val coroutineScope: CoroutineScope,
    private val selectedCategoryIndex: MutableIntState,
    private val tabListState: LazyListState,
) : () -> Unit {
    override fun invoke() {
        selectedCategoryIndex.intValue = index
        RustBoxNavigationState.lastActiveHomeTabIndex = index
        RustBoxNavigationState.lastActiveHomeTab = tab
        // Scrolls so the tab before the chosen one sits at the start of the row. For index 0, the
        // target of -1 is clamped to 0.
        coroutineScope.launch { tabListState.animateScrollToItem((index - 1).coerceAtLeast(0)) }
    }
}
