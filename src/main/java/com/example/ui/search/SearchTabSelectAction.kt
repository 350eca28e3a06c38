package com.example.ui.search

import androidx.compose.runtime.MutableState
import com.example.ui.navigation.RustBoxNavigationState

/**
 * Selects a result tab and remembers it in RustBoxNavigationState, so the tab is still selected
 * when the user comes back to the search screen.
 */
internal class SearchTabSelectAction(
    private val tab: SearchTab,
    private val selectedResultTab: MutableState<SearchTab?>
) : () -> Unit {
    override fun invoke() {
        selectedResultTab.value = tab
        RustBoxNavigationState.lastActiveSearchTab = tab.name
    }
}
