/*
 * Runs the search screen: a search bar over one of three bodies chosen by state (results,
 * suggestions or discovery), with two optional sheets on top. Screen state lives in remembered
 * MutableStates, most of them seeded from RustBoxNavigationState. A DisposableEffect writes the
 * query, results and paging back when the screen leaves, so a return restores them. Reload and
 * load-more both end in launchSearchPage, which calls loadSearchPage and merges each page into the
 * shared result state while dropping answers for an outdated query. The results list pulls further
 * pages itself: its trailing item calls loadMore when it is composed.
 */
package com.example.ui.search

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.DeviceUserManager
import com.example.data.RustBoxRepository
import com.example.data.RustBoxSearchEngine
import com.example.data.SearchHistoryManager
import com.example.data.SearchIntentParser
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.components.RustBoxIcons
import com.example.ui.navigation.RustBoxNavigationState
import com.example.ui.theme.brandGold
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Results asked for per page; a shorter page is the last one. */
internal const val SEARCH_PAGE_SIZE = 20

/**
 * The search screen. With an empty query it shows the history, trending searches and the hot
 * rankings; while typing, suggestions; once a query is submitted, its results by tab (All,
 * Movie/Series, Music, People), page by page, with the filter sheet, and the empty and error
 * states with the option to request a missing title. The query, results and page are kept in
 * RustBoxNavigationState, so they are back when the user returns from a title.
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    onPersonClick: (SearchPerson) -> Unit,
    onCollectionClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    // nav is a singleton object. The fields read from it below seed state only once, on first
    // composition.
    val nav = RustBoxNavigationState

    val searchQuery = remember { mutableStateOf(nav.searchQuery) }
    val submittedQuery = remember { mutableStateOf(nav.submittedQuery) }
    // Results are shown on return only if the saved query was submitted and not edited since. For
    // example, if "dune" was submitted and "dune 2" typed afterwards, this is false and the screen
    // opens on suggestions.
    val isSubmitted = remember { mutableStateOf(nav.submittedQuery.isNotBlank() && nav.submittedQuery == nav.searchQuery) }
    val searchPage = remember { mutableIntStateOf(nav.searchPage) }
    val hasMoreResults = remember { mutableStateOf(nav.searchHasMore) }
    val isSearching = remember { mutableStateOf(false) }
    val searchError = remember { mutableStateOf<String?>(null) }
    // History is read from storage once. Later changes reach the screen only where this state is
    // set again, as in the remove and clear handlers below.
    val searchHistory = remember { mutableStateOf(SearchHistoryManager.getHistory(context)) }
    val resultItems = remember { mutableStateOf(nav.searchResults) }
    val correctedQuery = remember { mutableStateOf<String?>(null) }
    // Top 10 and music matches are computed locally and synchronously from the saved query; a
    // blank query gives empty lists.
    val allTop10Items = remember { mutableStateOf(searchTopRankings(nav.submittedQuery)) }
    val allMusicItems = remember { mutableStateOf(searchMusicCatalog(nav.submittedQuery)) }
    // null stands for no filter. onApply below stores a filter equal to the defaults as null,
    // which sends loadSearchPage down the smart-search path.
    val appliedFilters = remember { mutableStateOf(nav.searchFilters) }
    // Stays null until the user taps a tab; until then, searchScreenSelectedTab falls back to the
    // last used tab.
    val selectedResultTab = remember { mutableStateOf<SearchTab?>(null) }
    val selectedMovieSeriesChip = remember { mutableStateOf<MovieSeriesChip?>(null) }
    val discoveryTab = remember { mutableStateOf(DiscoveryTab.HOT_MOVIES) }
    val trending = remember { mutableStateOf<List<String>>(emptyList()) }
    val people = remember { mutableStateOf<List<SearchPerson>>(emptyList()) }
    // Holds the query the people list was fetched for. People are shown only when it equals the
    // submitted query; otherwise the People tab shows loading.
    val peopleQuery = remember { mutableStateOf<String?>(null) }
    val showFilterSheet = remember { mutableStateOf(false) }
    val requestTitle = remember { mutableStateOf<String?>(null) }
    val placeholderIndex = remember { mutableIntStateOf(0) }
    // Only the load-more job is tracked, so reload can cancel a page still in flight before it
    // starts over.
    val loadMoreJob = remember { mutableStateOf<Job?>(null) }

    // Not remembered: a new lambda is built on each composition. Each call builds a
    // SearchSuggestionClickAction over the current states and runs it at once.
    val submit: (String) -> Unit = { query ->
        SearchSuggestionClickAction(
            query, keyboardController, context, coroutineScope, searchQuery, submittedQuery, isSubmitted,
            searchPage, hasMoreResults, isSearching, searchError, searchHistory, resultItems, correctedQuery,
            allTop10Items, allMusicItems, appliedFilters
        )()
    }
    // Runs the submitted query again from its first page, with the filters now applied.
    val reload: () -> Unit = {
        loadMoreJob.value?.cancel()
        resultItems.value = emptyList()
        coroutineScope.launchSearchPage(
            submittedQuery.value, 1, appliedFilters.value, submittedQuery, searchPage, hasMoreResults,
            isSearching, searchError, resultItems, correctedQuery
        )
    }
    // There are three guards: no overlap with a load in progress, nothing after the last page, and
    // nothing for a blank query. Together with the UNDISPATCHED start below, they stop a second
    // call in the same frame from asking for the same page twice.
    val loadMore: () -> Unit = {
        if (!isSearching.value && hasMoreResults.value && submittedQuery.value.isNotBlank()) {
            // UNDISPATCHED runs the body at once within this call, so launchSearchPage sets
            // isSearching to true before loadMore returns. launchSearchPage launches its coroutine
            // as a child of this job, so cancelling loadMoreJob in reload also cancels that page
            // request.
            loadMoreJob.value = coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                launchSearchPage(
                    submittedQuery.value, searchPage.intValue + 1, appliedFilters.value, submittedQuery, searchPage,
                    hasMoreResults, isSearching, searchError, resultItems, correctedQuery
                )
            }
        }
    }
    // Results, rankings and people all come through here: titles open their detail, a ranking
    // without a title of the catalog searches for its name, and a person opens their page.
    val onResultClick: (Any?) -> Unit = remember(onMediaClick, onPersonClick) {
        { result ->
            when (result) {
                is MediaItem -> onMediaClick(result)
                is SearchPerson -> onPersonClick(result)
                is SearchRankItem ->
                    if (result.mediaItemRef != null) SearchRankClickAction(result, onMediaClick)() else submit(result.title)
            }
        }
    }

    // Initialises the engine with the context, then fetches trending terms. Any failure leaves an
    // empty list, which hides the Trending Searches section and gives the suggestions no trending
    // input.
    LaunchedEffect(Unit) {
        RustBoxSearchEngine.init(context)
        trending.value = try {
            RustBoxApiClient.fetchAudienceTrendingSearches()
        } catch (e: Exception) {
            emptyList()
        }
    }
    // The placeholder shows another title every few seconds.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled as the screen leaves composition. The
        // index wraps by modulo: with 4 placeholders it runs 0, 1, 2, 3, 0.
        while (true) {
            delay(3000)
            placeholderIndex.intValue = (placeholderIndex.intValue + 1) % SearchData.rotatingPlaceholders.size
        }
    }
    // Keyed on Unit, so onDispose runs once, when the screen leaves. Filters are not saved here;
    // onApply writes them to nav as they change.
    DisposableEffect(Unit) {
        onDispose {
            nav.searchQuery = searchQuery.value
            nav.submittedQuery = submittedQuery.value
            nav.searchResults = resultItems.value
            nav.searchPage = searchPage.intValue
            nav.searchHasMore = hasMoreResults.value
        }
    }
    // Kept as it changes: Home, which shows it, composes before the dispose above runs.
    SideEffect { nav.searchQuery = searchQuery.value }
    // Enabled only while a sheet is shown, so back closes the sheet first. With no sheet open,
    // back falls through to whatever handles it outside this screen.
    BackHandler(enabled = showFilterSheet.value || requestTitle.value != null) {
        showFilterSheet.value = false
        requestTitle.value = null
    }

    // Resolved on every composition; both the people fetch below and the results body use it.
    val currentTab = searchScreenSelectedTab(selectedResultTab)
    // Keyed on the query, the submitted flag and the tab. It fetches people only on the People
    // tab, for a submitted query not fetched yet, so switching tabs back and forth fetches once
    // per query. Cancellation is rethrown, so a key change while waiting abandons the fetch
    // without storing anything; other failures store an empty list, shown as no people found.
    LaunchedEffect(submittedQuery.value, isSubmitted.value, currentTab) {
        val query = submittedQuery.value
        if (currentTab == SearchTab.PEOPLE && isSubmitted.value && peopleQuery.value != query) {
            people.value = try {
                RustBoxApiClient.fetchSearchPeople(query)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            // Set after the list, so until the fetch ends peopleQuery differs from the query and
            // the results show loading.
            peopleQuery.value = query
        }
    }

    Box(modifier = modifier.fillMaxSize().background(pureBlack)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Typing only clears the submitted flag, so the body switches to suggestions while the
            // earlier results stay in state. Clear resets paging to page 1 with more pages
            // assumed, and leaves the filters, tab and chip as they were.
            RustBoxSearchBar(
                searchValue = searchQuery.value,
                onSearchChanged = {
                    searchQuery.value = it
                    isSubmitted.value = false
                },
                onClear = {
                    searchQuery.value = ""
                    submittedQuery.value = ""
                    isSubmitted.value = false
                    resultItems.value = emptyList()
                    searchPage.intValue = 1
                    hasMoreResults.value = true
                    searchError.value = null
                },
                onBack = onBack,
                onSearch = { submit(searchQuery.value) },
                onFilterClick = { showFilterSheet.value = true },
                placeholder = "Search \"${SearchData.rotatingPlaceholders[placeholderIndex.intValue]}\""
            )
            // The order of the checks matters: a submitted query wins over typed text, and typed
            // text wins over discovery. Blank text with isSubmitted false shows discovery.
            when {
                isSubmitted.value -> SearchResults(
                    currentTab = currentTab,
                    selectedResultTab = selectedResultTab,
                    selectedMovieSeriesChip = selectedMovieSeriesChip,
                    submittedQuery = submittedQuery,
                    resultItems = resultItems.value,
                    allTop10Items = allTop10Items.value,
                    allMusicItems = allMusicItems.value,
                    people = if (peopleQuery.value == submittedQuery.value) people.value else null,
                    correctedQuery = correctedQuery.value,
                    isSearching = isSearching.value,
                    hasMoreResults = hasMoreResults.value,
                    searchError = searchError.value,
                    onMediaClick = onMediaClick,
                    onPlayClick = onPlayClick,
                    onResultClick = onResultClick,
                    onCollectionClick = onCollectionClick,
                    onSubmit = submit,
                    onRetry = reload,
                    onLoadMore = loadMore,
                    onRequest = { requestTitle.value = submittedQuery.value }
                )
                searchQuery.value.isNotBlank() -> {
                    // Rebuilt only when the text or the trending list changes, not on every
                    // recomposition.
                    val suggestions = remember(searchQuery.value, trending.value) {
                        buildSearchSuggestions(context, searchQuery.value, trending.value)
                    }
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        items(
                            count = suggestions.size,
                            contentType = SearchItemsContentTypeLookup(SearchItemsNullKey, suggestions)
                        ) { index ->
                            SearchSuggestionItemContent(
                                suggestions, keyboardController, searchQuery, submittedQuery, isSubmitted, context,
                                coroutineScope, searchPage, hasMoreResults, isSearching, searchError, searchHistory,
                                resultItems, correctedQuery, allTop10Items, allMusicItems, appliedFilters
                            )(this, index)
                        }
                    }
                }
                else -> SearchDiscovery(
                    history = searchHistory.value,
                    trending = trending.value,
                    discoveryTab = discoveryTab,
                    onSubmit = submit,
                    onRemoveHistory = { query ->
                        SearchHistoryManager.removeQuery(context, query)
                        searchHistory.value = SearchHistoryManager.getHistory(context)
                    },
                    onClearHistory = {
                        SearchHistoryManager.clearHistory(context)
                        searchHistory.value = emptyList()
                    },
                    onResultClick = onResultClick
                )
            }
        }

        // initial falls back to the defaults when no filter is applied, since appliedFilters holds
        // null in that case.
        if (showFilterSheet.value) {
            SearchFilterSheet(
                initial = appliedFilters.value ?: SearchFilterState(),
                onApply = { filters ->
                    showFilterSheet.value = false
                    appliedFilters.value = filters.takeIf { it != SearchFilterState() }
                    nav.searchFilters = appliedFilters.value
                    // The category is also the tab, and for movies, series and anime the chip.
                    when (filters.category) {
                        // ALL keeps whichever tab is already selected.
                        SearchCategory.ALL -> Unit
                        SearchCategory.MUSIC -> SearchTabSelectAction(SearchTab.MUSIC, selectedResultTab)()
                        SearchCategory.PEOPLE -> SearchTabSelectAction(SearchTab.PEOPLE, selectedResultTab)()
                        else -> {
                            SearchTabSelectAction(SearchTab.MOVIE_SERIES, selectedResultTab)()
                            // Every category other than ALL, MUSIC and PEOPLE must share its name
                            // with a MovieSeriesChip entry, or valueOf throws
                            // IllegalArgumentException.
                            SearchMovieChipSelectAction(MovieSeriesChip.valueOf(filters.category.name), selectedMovieSeriesChip)()
                        }
                    }
                    if (isSubmitted.value) reload()
                },
                onDismiss = { showFilterSheet.value = false }
            )
        }
        // The sheet is shown while requestTitle holds text. Submitting clears it first, which
        // removes the sheet, then sends the request in the screen's coroutine scope; that scope is
        // cancelled if the screen leaves before the request finishes.
        requestTitle.value?.let { initialTitle ->
            RequestMediaSheet(
                initialTitle = initialTitle,
                onSubmit = { payload ->
                    requestTitle.value = null
                    coroutineScope.launch { submitTitleRequest(context, payload) }
                },
                onDismiss = { requestTitle.value = null }
            )
        }
    }
}

/** History, trending searches and the hot rankings, shown while the query is empty. */
@Composable
private fun SearchDiscovery(
    history: List<String>,
    trending: List<String>,
    discoveryTab: MutableState<DiscoveryTab>,
    onSubmit: (String) -> Unit,
    onRemoveHistory: (String) -> Unit,
    onClearHistory: () -> Unit,
    onResultClick: (Any?) -> Unit
) {
    // Each discovery tab reads a fixed SearchData list, so switching tabs swaps the list with no
    // loading step.
    val rankings = when (discoveryTab.value) {
        DiscoveryTab.HOT_MOVIES -> SearchData.hotMoviesRankings
        DiscoveryTab.HOT_SERIES -> SearchData.hotSeriesRankings
        DiscoveryTab.HOT_ANIME -> SearchData.hotAnimeRankings
    }
    // Rebuilt only when the list or the click handler changes, so a tab switch gets a fresh row
    // builder.
    val rankRow = remember(rankings, onResultClick) { RankRowContent(rankings, onResultClick) }
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
        // Empty history and empty trending add no item at all, so the section and its title
        // disappear.
        if (history.isNotEmpty()) {
            item {
                SearchHistorySection(
                    history = history,
                    onHistoryClick = onSubmit,
                    onClearHistory = onClearHistory,
                    onRemoveHistory = onRemoveHistory,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
        }
        if (trending.isNotEmpty()) {
            item {
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    SectionTitle("Trending Searches")
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        trending.forEachIndexed { index, term ->
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(Color(0xFF1C2232))
                                    .clickable { onSubmit(term) }
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Only the first three terms in list order get the flame icon.
                                if (index < 3) {
                                    Icon(RustBoxIcons.flame, contentDescription = null, tint = brandGold, modifier = Modifier.size(12.dp))
                                    Spacer(Modifier.width(4.dp))
                                }
                                Text(term, color = Color.LightGray, fontSize = 12.sp, maxLines = 1)
                            }
                        }
                    }
                }
            }
        }
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // The underline is drawn for every tab and is transparent when unselected, so
                // every tab keeps the same height and nothing shifts on selection.
                DiscoveryTab.entries.forEach { tab ->
                    val selected = discoveryTab.value == tab
                    Column(
                        modifier = Modifier.clickable { discoveryTab.value = tab },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            tab.displayName,
                            color = if (selected) Color.White else mutedGray,
                            fontSize = 14.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                        )
                        Spacer(Modifier.height(4.dp))
                        Box(
                            Modifier
                                .width(24.dp)
                                .height(2.dp)
                                .background(if (selected) brandPrimary else Color.Transparent)
                        )
                    }
                }
            }
        }
        // The ranking rows follow the tab row inside the same lazy list.
        items(rankings.size) { index -> with(rankRow) { invoke(index) } }
    }
}

/** The results of the submitted query, by tab. */
@Composable
private fun SearchResults(
    currentTab: SearchTab,
    selectedResultTab: MutableState<SearchTab?>,
    selectedMovieSeriesChip: MutableState<MovieSeriesChip?>,
    submittedQuery: MutableState<String>,
    resultItems: List<MediaItem>,
    allTop10Items: List<SearchRankItem>,
    allMusicItems: List<MusicTrack>,
    people: List<SearchPerson>?,
    correctedQuery: String?,
    isSearching: Boolean,
    hasMoreResults: Boolean,
    searchError: String?,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    onResultClick: (Any?) -> Unit,
    onCollectionClick: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onRequest: () -> Unit
) {
    // Remembered once, like the item-content builders below. They read the selection through the
    // states passed in, so they need no rebuild when the selection changes.
    val tabs = remember { SearchTab.entries.toTypedArray() }
    val chips = remember { MovieSeriesChip.entries.toTypedArray() }
    val tabContent = remember { SearchTabItemContent(tabs, selectedResultTab) }
    val chipContent = remember { SearchMovieChipContent(chips, selectedMovieSeriesChip) }
    val query = submittedQuery.value
    // Looked up once per submitted query.
    val redirect = remember(query) { SearchRedirectRegistry.findMatch(query) }
    // The list state lives in the navigation holder, so the scroll position outlives this
    // composable.
    val listState = RustBoxNavigationState.searchListState
    // Another tab or query starts at the top; coming back to the screen keeps the scroll.
    val shownList = remember { mutableStateOf(currentTab to query) }
    // The pair starts as the current one, so the first composition after a return does not scroll.
    // Moving from (ALL, "dune") to (MUSIC, "dune") changes the pair and jumps to the top.
    LaunchedEffect(currentTab, query) {
        if (shownList.value != (currentTab to query)) {
            shownList.value = currentTab to query
            listState.scrollToItem(0)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        LazyRow(
            modifier = Modifier.fillMaxWidth().height(44.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            items(tabs.size) { index -> tabContent(this, index) }
        }
        // The chip row exists only on the Movie/Series tab; the chip selection is kept while other
        // tabs are shown.
        if (currentTab == SearchTab.MOVIE_SERIES) {
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(chips.size) { index -> chipContent(this, index) }
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            when (currentTab) {
                // On this tab, the empty state with its request button appears only when neither a
                // redirect nor any Top 10 item is shown. Otherwise an empty title list only adds
                // the request prompt.
                SearchTab.ALL -> {
                    if (redirect != null) {
                        item { SearchRedirectCard(redirect.entry, onCollectionClick) }
                    }
                    correctedQueryItem(query, correctedQuery, onSubmit)
                    if (allTop10Items.isNotEmpty()) {
                        item { SectionTitle("Top 10", Modifier.padding(start = 16.dp, top = 12.dp)) }
                        // Built on every recomposition, unlike the remembered builders above.
                        val rankRow = RankRowContent(allTop10Items, onResultClick)
                        items(allTop10Items.size) { index -> with(rankRow) { invoke(index) } }
                    }
                    mediaResultItems(
                        resultItems, submittedQuery, onMediaClick, onPlayClick, isSearching, hasMoreResults,
                        searchError, onRetry, onLoadMore, onRequest, showEmptyState = allTop10Items.isEmpty() && redirect == null,
                        three = false
                    )
                }
                // The chip filters the loaded pages on the device, but paging runs on the
                // unfiltered results. A chip may therefore show few titles while further pages
                // load.
                SearchTab.MOVIE_SERIES -> {
                    correctedQueryItem(query, correctedQuery, onSubmit)
                    mediaResultItems(
                        filterByChip(resultItems, searchScreenSelectedChip(selectedMovieSeriesChip)), submittedQuery,
                        onMediaClick, onPlayClick, isSearching, hasMoreResults, searchError, onRetry, onLoadMore,
                        onRequest, showEmptyState = true, three = true
                    )
                }
                // Music comes from the local catalog matches held in allMusicItems, with no paging
                // and no loading state.
                SearchTab.MUSIC -> {
                    if (allMusicItems.isEmpty()) {
                        item { SearchEmptyState("No music found for \"$query\"", null) }
                    } else {
                        val trackContent = SearchTrackContent(allMusicItems)
                        items(allMusicItems.size) { index -> trackContent(this, index) }
                    }
                }
                SearchTab.PEOPLE -> {
                    when {
                        // null means the people list belongs to another query or is still loading.
                        people == null -> item { SearchLoading() }
                        people.isEmpty() -> item { SearchEmptyState("No people found for \"$query\"", null) }
                        else -> {
                            val personRow = PersonRowContent(people, onResultClick)
                            items(people.size) { index -> with(personRow) { invoke(index) } }
                        }
                    }
                }
            }
        }
    }
}

/** "Did you mean …?" when the engine corrected the query; a tap searches the correction. */
private fun LazyListScope.correctedQueryItem(query: String, correctedQuery: String?, onSubmit: (String) -> Unit) {
    // Hidden when there is no correction or when it differs only in case: "Dune" for "dune" shows
    // nothing.
    if (correctedQuery == null || correctedQuery.equals(query, ignoreCase = true)) return
    item {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text("Did you mean ", color = mutedGray, fontSize = 13.sp)
            Text(
                correctedQuery,
                color = brandPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable { onSubmit(correctedQuery) }
            )
            Text("?", color = mutedGray, fontSize = 13.sp)
        }
    }
}

/**
 * The title results with the loading, error and empty states after them; reaching the end of a
 * list that has more pages loads the next one. Without [showEmptyState] (other results are shown
 * above) an empty list only offers the request. [three] picks the Movie/Series list's items.
 */
private fun LazyListScope.mediaResultItems(
    items: List<MediaItem>,
    submittedQuery: MutableState<String>,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    isSearching: Boolean,
    hasMoreResults: Boolean,
    searchError: String?,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onRequest: () -> Unit,
    showEmptyState: Boolean,
    three: Boolean
) {
    // Every element is a MediaItem, so the cast holds. Ids must be unique within the list, and
    // launchSearchPage keeps them so by dropping repeated ids.
    val key: (Any?) -> Any = { (it as MediaItem).id }
    // three selects the SearchBlockThree builders, keys and content types; otherwise the
    // SearchBlockTwo ones are used. Both use the same id key.
    if (three) {
        val content = SearchBlockThreeContent(items, submittedQuery, onMediaClick, onPlayClick)
        items(
            count = items.size,
            key = SearchBlockThreeKey(key, items),
            contentType = SearchBlockThreeType(SearchBlockThreeNullKey, items)
        ) { index -> content(this, index) }
    } else {
        val content = SearchBlockTwoContent(items, submittedQuery, onMediaClick, onPlayClick)
        items(
            count = items.size,
            key = SearchBlockTwoKey(key, items),
            contentType = SearchBlockTwoType(SearchBlockTwoNullType, items)
        ) { index -> content(this, index) }
    }
    when {
        // At most one trailing item is added, chosen in this order: loading, an error with no
        // items, the empty state, the request prompt, then the next-page trigger. An error after
        // some titles have loaded adds nothing here, and hasMoreResults is false by then, so
        // paging stops.
        isSearching -> item { SearchLoading() }
        searchError != null && items.isEmpty() -> item { SearchErrorState(searchError, onRetry) }
        items.isEmpty() && showEmptyState -> item {
            SearchEmptyState("No results for \"${submittedQuery.value}\"", onRequest)
        }
        items.isEmpty() -> item { SearchRequestPrompt(onRequest) }
        hasMoreResults -> item {
            // The effect runs when this item is composed, that is once the user scrolls to the
            // end, and again whenever the item count changes. loadMore's guards drop calls made
            // while a page is loading.
            LaunchedEffect(items.size) { onLoadMore() }
            SearchLoading()
        }
    }
}

/** A collection that the query names, such as a film series in order. */
@Composable
private fun SearchRedirectCard(entry: SearchRedirectEntry, onCollectionClick: (String) -> Unit) {
    // Tapping anywhere on the card opens the collection by its id.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1C2232))
            .clickable { onCollectionClick(entry.collectionId) }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The poster is cropped to a fixed 48 by 68 dp, so the card height does not depend on the
        // image.
        AsyncImage(
            model = entry.posterUrl,
            contentDescription = null,
            modifier = Modifier.size(width = 48.dp, height = 68.dp).clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text("Collection", color = brandPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(entry.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        Icon(RustBoxIcons.chevronRight, contentDescription = null, tint = mutedGray, modifier = Modifier.size(16.dp))
    }
}

/**
 * The bottom padding is added after the caller's modifier, so any padding the caller passes sits
 * outside it.
 */
@Composable
private fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = modifier.padding(bottom = 10.dp)
    )
}

@Composable
private fun SearchLoading() {
    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = brandPrimary, modifier = Modifier.size(28.dp), strokeWidth = 2.dp)
    }
}

/**
 * The request button appears only when onRequest is given; the music and people tabs pass null.
 */
@Composable
private fun SearchEmptyState(message: String, onRequest: (() -> Unit)?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(RustBoxIcons.searchOff, contentDescription = null, tint = mutedGray, modifier = Modifier.size(48.dp))
        Spacer(Modifier.height(12.dp))
        Text(message, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text("Check the spelling or try other words.", color = mutedGray, fontSize = 12.sp)
        if (onRequest != null) {
            Spacer(Modifier.height(16.dp))
            Button(onClick = onRequest, colors = ButtonDefaults.buttonColors(containerColor = brandPrimary)) {
                Text("Request this title", color = Color.Black, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/** Offered under other results when the titles list itself is empty. */
@Composable
private fun SearchRequestPrompt(onRequest: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Can't find what you want?", color = mutedGray, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(
            "Request this title",
            color = brandPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.clickable(onClick = onRequest)
        )
    }
}

/**
 * In SearchScreen, the retry button is wired to reload, which starts again from page 1 with the
 * current filters.
 */
@Composable
private fun SearchErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(RustBoxIcons.alert, contentDescription = null, tint = mutedGray, modifier = Modifier.size(48.dp))
        Spacer(Modifier.height(12.dp))
        Text("Search failed", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(message, color = mutedGray, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = brandPrimary)) {
            Text("Retry", color = Color.Black, fontWeight = FontWeight.Medium)
        }
    }
}

/** The selected result tab; before the user picks one, the tab they last used. */
internal fun searchScreenSelectedTab(selectedResultTab: MutableState<SearchTab?>): SearchTab =
    selectedResultTab.value
        ?: SearchTab.entries.firstOrNull { it.name == RustBoxNavigationState.lastActiveSearchTab }
        ?: SearchTab.ALL

/** The selected Movie/Series chip; before the user picks one, the type filter they last used. */
internal fun searchScreenSelectedChip(selectedMovieSeriesChip: MutableState<MovieSeriesChip?>): MovieSeriesChip =
    selectedMovieSeriesChip.value
        ?: MovieSeriesChip.entries.firstOrNull { it.displayName == RustBoxNavigationState.searchTypeFilter }
        ?: MovieSeriesChip.ALL

/** Opens a result; the engine learns which title was picked for the query. */
internal fun selectResult(
    item: MediaItem,
    onMediaClick: (MediaItem) -> Unit,
    submittedQuery: MutableState<String>
): () -> Unit = {
    RustBoxSearchEngine.recordSelection(submittedQuery.value, item)
    onMediaClick(item)
}

/** Play where the list has no player: the title's detail. */
internal fun playResult(
    item: MediaItem,
    onMediaClick: (MediaItem) -> Unit,
    submittedQuery: MutableState<String>
): () -> Unit = selectResult(item, onMediaClick, submittedQuery)

/** Plays a movie; a series or anime opens its detail, where an episode is picked. */
internal fun playResult(
    item: MediaItem,
    onPlayClick: (MediaItem) -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    submittedQuery: MutableState<String>
): () -> Unit = {
    RustBoxSearchEngine.recordSelection(submittedQuery.value, item)
    if (item.type == MediaType.MOVIE) onPlayClick(item) else onMediaClick(item)
}

/** Titles of the chip's type; All keeps every title. */
internal fun filterByChip(items: List<MediaItem>, chip: MovieSeriesChip): List<MediaItem> = when (chip) {
    // ALL returns the given list itself; each other chip builds a filtered list.
    MovieSeriesChip.ALL -> items
    MovieSeriesChip.MOVIE -> items.filter { it.type == MediaType.MOVIE }
    // The SERIES chip matches TV_SERIES. Any other MediaType appears only under ALL.
    MovieSeriesChip.SERIES -> items.filter { it.type == MediaType.TV_SERIES }
    MovieSeriesChip.ANIME -> items.filter { it.type == MediaType.ANIME }
}

/**
 * Suggestions for the typed text: a collection it names, the fixed suggestions and the engine's
 * (history, catalog titles, trending), once each ignoring case, best matches first, at most 10.
 */
internal fun buildSearchSuggestions(context: Context, query: String, trending: List<String>): List<String> {
    // q is trimmed and lowercased for the local sources and the ranking, while the engine gets the
    // text as typed.
    val q = query.trim().lowercase()
    if (q.isEmpty()) return emptyList()
    // The collection title leads the concatenation, and distinctBy keeps the first of equal
    // entries, so the title wins over the same text from the other sources.
    val redirect = SearchRedirectRegistry.findMatch(q)?.entry?.title?.lowercase()
    val engine = RustBoxSearchEngine.getFastSuggestions(context, query, trending)
    // For example, "Dune", "dune" and "DUNE" collapse to the first of them. The remaining entries
    // are sorted by a QueryRelevanceComparator built on q, and the first 10 are kept.
    return (listOfNotNull(redirect) + SearchData.getSuggestions(q) + engine)
        .distinctBy { it.lowercase() }
        .sortedWith(QueryRelevanceComparator<String>(q))
        .take(10)
}

/** Hot-ranking titles that contain the query, ranked 1 to 10 in list order. */
internal fun searchTopRankings(query: String): List<SearchRankItem> {
    // Matching uses the trimmed query; a blank query gives no rankings.
    val q = query.trim()
    if (q.isEmpty()) return emptyList()
    // Movies come before series and anime, so a title found in two lists keeps its movie entry.
    // Ranks are renumbered by position: if 14 titles contain "man", the first 10 become ranks 1 to
    // 10, whatever their rank was in their own list.
    return (SearchData.hotMoviesRankings + SearchData.hotSeriesRankings + SearchData.hotAnimeRankings)
        .filter { it.title.contains(q, ignoreCase = true) }
        .distinctBy { it.title.lowercase() }
        .take(10)
        .mapIndexed { index, item -> item.copy(rank = index + 1) }
}

/** Tracks whose title, artist or genre contains the query, or whose title the query contains. */
internal fun searchMusicCatalog(query: String): List<MusicTrack> {
    val q = query.trim()
    if (q.isEmpty()) return emptyList()
    return SearchData.musicCatalog.filter {
        // The last test matches the other way round, so a query longer than a title, such as a
        // title followed by its artist, still finds that track.
        it.title.contains(q, ignoreCase = true) || it.artist.contains(q, ignoreCase = true) ||
            it.genre.contains(q, ignoreCase = true) || q.contains(it.title, ignoreCase = true)
    }
}

/**
 * One page of titles and the engine's correction: the smart search while no filter is applied,
 * else the catalog search with the filters (the region as the country the intent parser reads
 * from it, the sort by its API key).
 */
internal suspend fun loadSearchPage(query: String, page: Int, filters: SearchFilterState?): Pair<List<MediaItem>, String?> {
    // With no filter, the smart search runs over all types and can also return a corrected query.
    if (filters == null) {
        val result = RustBoxSearchEngine.executeSmartSearch(query, "all", page, SEARCH_PAGE_SIZE)
        return result.finalItems to result.correctedQuery
    }
    // "All" in genre, region or year means no constraint and is sent as null. The region is sent
    // as the country the intent parser finds in it, or as written when the parser gives no
    // country.
    val items = RustBoxApiClient.searchUnified(
        query,
        page,
        SEARCH_PAGE_SIZE,
        genre = filters.genre.takeUnless { it == "All" },
        country = filters.region.takeUnless { it == "All" }?.let { SearchIntentParser.parse(it).country ?: it },
        year = filters.year.takeUnless { it == "All" },
        sort = filters.sortBy.apiSortKey,
        type = when (filters.category) {
            // Only these three categories set a type; any other category sends no type.
            SearchCategory.MOVIE -> "movie"
            SearchCategory.SERIES -> "series"
            SearchCategory.ANIME -> "anime"
            else -> null
        }
    )
    // The filtered search returns no correction, so its page 1 clears any earlier "Did you mean".
    return items to null
}

/**
 * Loads [page] of [query] into the results: the first page replaces them, later pages add the
 * titles not shown yet. A page is the last when it is short or brings nothing new. Answers for a
 * query that is no longer the submitted one are dropped.
 */
internal fun CoroutineScope.launchSearchPage(
    query: String,
    page: Int,
    filters: SearchFilterState?,
    submittedQuery: MutableState<String>,
    searchPage: MutableIntState,
    hasMoreResults: MutableState<Boolean>,
    isSearching: MutableState<Boolean>,
    searchError: MutableState<String?>,
    resultItems: MutableState<List<MediaItem>>,
    correctedQuery: MutableState<String?>
) {
    // Set before the coroutine starts, so the screen shows loading and loadMore's guard sees the
    // flag from this call on.
    isSearching.value = true
    searchError.value = null
    launch {
        try {
            val (items, correction) = loadSearchPage(query, page, filters)
            // If another query was submitted meanwhile, this answer is stale and is dropped. The
            // finally block then leaves isSearching to the newer search.
            if (submittedQuery.value != query) return@launch
            // From page 2 on, ids already shown are removed, as are repeats within the page
            // itself.
            val shown = if (page == 1) emptySet() else resultItems.value.mapTo(HashSet()) { it.id }
            val fresh = items.distinctBy { it.id }.filter { it.id !in shown }
            resultItems.value = if (page == 1) fresh else resultItems.value + fresh
            // The correction comes only from page 1; later pages keep it unchanged.
            if (page == 1) correctedQuery.value = correction
            searchPage.intValue = page
            // Example: page 2 brings 20 items, 5 of them already shown, so 15 are added and more
            // pages are assumed since 20 ≥ 20. A page of 12, or a page of 20 that are all repeats,
            // ends the paging.
            hasMoreResults.value = fresh.isNotEmpty() && items.size >= SEARCH_PAGE_SIZE
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (submittedQuery.value == query) {
                // The titles already shown stay in place. Paging stops, so the trailing item asks
                // for no further page until a reload.
                searchError.value = e.message ?: "Something went wrong"
                hasMoreResults.value = false
            }
        } finally {
            // A cancelled load leaves isSearching as it is, so a reload that cancelled it keeps
            // the loading state it set itself.
            if (submittedQuery.value == query && isActive) isSearching.value = false
        }
    }
}

/**
 * Keeps the request in the user's list of requests (shown under the profile) and sends it to the
 * catalog's request service, then says so.
 */
internal suspend fun submitTitleRequest(context: Context, payload: RequestMediaPayload) {
    // The request is saved on the device first, before the remote call.
    DeviceUserManager.addMovieRequest(context, payload.title, releaseYear = payload.year, notes = payload.note)
    // Any failure of the remote request is swallowed, and the toast below follows in both cases.
    try {
        RustBoxRepository.requestContent(context, "", payload.title, category = payload.type)
    } catch (e: Exception) {
        // The request is kept on the device either way.
    }
    // The toast is shown on the main thread, whatever dispatcher the caller runs on.
    withContext(Dispatchers.Main) {
        Toast.makeText(context, "Request for \"${payload.title}\" sent", Toast.LENGTH_SHORT).show()
    }
}
