package com.example.ui.search

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.example.data.SearchHistoryManager
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Submits [suggestion] as the search query: the results of the previous query are dropped, the
 * query goes to the top of the history and the first page of results is loaded. A blank query
 * submits nothing.
 */
internal class SearchSuggestionClickAction(
    private val suggestion: String,
    private val keyboardController: SoftwareKeyboardController?,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val searchQuery: MutableState<String>,
    private val submittedQuery: MutableState<String>,
    private val isSubmitted: MutableState<Boolean>,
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
) : () -> Unit {
    override fun invoke() {
        val query = suggestion.trim()
        if (query.isEmpty()) return
        keyboardController?.hide()
        searchQuery.value = query
        submittedQuery.value = query
        isSubmitted.value = true
        searchPage.intValue = 1
        hasMoreResults.value = true
        resultItems.value = emptyList()
        correctedQuery.value = null
        allTop10Items.value = searchTopRankings(query)
        allMusicItems.value = searchMusicCatalog(query)

        SearchHistoryManager.addQuery(context, query)
        searchHistory.value = SearchHistoryManager.getHistory(context)
        coroutineScope.launch {
            try {
                RustBoxApiClient.recordAudienceSearch(query)
            } catch (e: Exception) {
                // Trending counts are best effort; the search goes on without them.
            }
        }
        coroutineScope.launchSearchPage(
            query, 1, appliedFilters.value, submittedQuery, searchPage, hasMoreResults,
            isSearching, searchError, resultItems, correctedQuery
        )
    }
}
