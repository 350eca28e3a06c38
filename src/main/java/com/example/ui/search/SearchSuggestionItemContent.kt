/*
 * Composes one suggestion row of a search list. It reads the suggestion string at the given index
 * and the current query text. It then builds a click action that carries every search-screen state
 * holder passed to this class, and hands the suggestion, query and action to the row composable.
 * The caller owns these holders, so the click action receives the same MutableState objects the
 * rest of the screen uses.
 */
package com.example.ui.search

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.example.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class SearchSuggestionItemContent(
    private val items: List<Any?>,
    private val keyboardController: SoftwareKeyboardController?,
    private val searchQuery: MutableState<String>,
    private val submittedQuery: MutableState<String>,
    private val isSubmitted: MutableState<Boolean>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val searchPage: MutableIntState,
    private val hasMoreResults: MutableState<Boolean>,
    private val isSearching: MutableState<Boolean>,
    private val searchError: MutableState<String?>,
    private val searchHistory: MutableState<List<String>>,
    private val resultItems: MutableState<List<MediaItem>>,
    private val correctedQuery: MutableState<String?>,
    private val allTop10Items: MutableState<List<SearchRankItem>>,
    private val allMusicItems: MutableState<List<MusicTrack>>,
    private val appliedFilters: MutableState<SearchFilterState?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each item must be a String, and the index must be in range; otherwise the cast or the
        // lookup throws.
        val s = items[index] as String
        // Reading the state value during composition makes this row recompose whenever the query
        // text changes.
        val query = searchQuery.value
        // The action is remembered, so the same instance survives recompositions. It is rebuilt
        // only when one of the listed keys changes, for example when this slot shows a different
        // suggestion string.
        val onClick = remember(keyboardController, searchQuery, submittedQuery, isSubmitted, context, coroutineScope, s) {
            SearchSuggestionClickAction(
                suggestion = s,
                keyboardController = keyboardController,
                context = context,
                coroutineScope = coroutineScope,
                searchQuery = searchQuery,
                submittedQuery = submittedQuery,
                isSubmitted = isSubmitted,
                searchPage = searchPage,
                hasMoreResults = hasMoreResults,
                isSearching = isSearching,
                searchError = searchError,
                searchHistory = searchHistory,
                resultItems = resultItems,
                correctedQuery = correctedQuery,
                allTop10Items = allTop10Items,
                allMusicItems = allMusicItems,
                appliedFilters = appliedFilters
            )
        }
        SearchSuggestionRow(s, query, onClick)
    }
}
