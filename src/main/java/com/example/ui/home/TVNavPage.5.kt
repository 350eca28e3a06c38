/*
 * Builds a TV series browse page as one vertical list: the first item holds the search bar, the
 * genre chips and a paged row from the TV catalog, and the items after it are fixed rows of movies
 * taken from other repositories. The selected genre filters only the TV row and sends the page
 * back to the top. Scrolling near the end of the TV row asks the catalog to load more, and the
 * catalog is read as state so new pages recompose the row. Favorite, progress and download flags
 * come from the caller and are looked up per card by id.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.MovieCardData

/**
 * Each show-more callback gets the section title, the current search query and the fixed string
 * "All".
 */
@Composable
fun TVNavPage(
    onShowMoreClicked: (String, String, String) -> Unit,
    onMovieClick: (MovieCardData) -> Unit,
    favoriteIds: List<String>,
    watchProgress: State<Map<String, Float>>,
    downloadedIds: State<Set<String>>,
) {
    // Starts at "All", which shows the catalog unfiltered. GenreChipsRow changes it.
    var selectedGenre by remember { mutableStateOf("All") }
    // Turning search off also clears the query. Here the query is only passed to the show-more
    // callbacks and never filters a row.
    var isSearchActive by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    // Kept here and handed back to NavigationBarMovies, which reports changes through
    // onSortSelected.
    var sortOption by remember { mutableStateOf(CatalogSortOption.DATE_NEWEST) }
    // Shared by the LazyColumn and the genre-change effect that scrolls it back to the top.
    val state = rememberLazyListState()

    // Keyed on Unit, so the refresh runs once each time the page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        TVSeriesCatalogRepository.refresh(GenericMetaPrefetchScope.VISIBLE_SHORTLIST)
    }

    // Prefill sections on load
    val unfoldedMovies = MovieRepository.getMoviesByGenre("Adventure")
        .filter { it.posterUrl.isNotBlank() && it.posterUrl != "null" }.take(15)

    // Merges two genres, drops blank or literal "null" poster URLs, and removes repeated ids
    // before shuffling. A title in both genres therefore appears once, and the row holds at most
    // 15 cards.
    val fantasyMovies = (MovieRepository.getMoviesByGenre("Fantasy") + MovieRepository.getMoviesByGenre("Sci-Fi"))
        .filter { it.posterUrl.isNotBlank() && it.posterUrl != "null" }.distinctBy { it.id }.shuffled().take(15)

    val heroicMovies = CatalogRepository.getMoviesBySeed("Spider-Man", 8)

    val SuperheroTVrow = CatalogRepository.getMoviesByKeyword("Superhero TV", 15)

    // distinctBy on id drops repeated entries from the combined list, so the row holds at most 15
    // unique titles.
    val scifimovies = (MovieRepository.getMoviesByGenre("Sci-Fi") + MovieRepository.getMoviesByGenre("Sci-Fi")) 
        .filter { it.posterUrl.isNotBlank() && it.posterUrl != "null" }.distinctBy { it.id }.shuffled().take(15)

    // Subscribes to the catalog flow, so each new catalog value recomposes the page with the
    // updated list and paging flag.
    val tvCatalogState = TVSeriesCatalogRepository.catalog.collectAsState().value

    val allItems = tvCatalogState.movieList

    // Recomputed only when the catalog list or the genre changes. The match is a case-insensitive
    // substring test, so "Drama" matches a genre of "Crime, drama".
    val filteredItems = remember(allItems, selectedGenre) {
        if (selectedGenre == "All") allItems
        else allItems.filter { it.genre.contains(selectedGenre, true) }
    }

    // Reset scroll when genre changes
    LaunchedEffect(selectedGenre) {
        // The extension below only acts for index 0, which animates back to the first item.
        state.scrollTo(0)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(c.backgroundradial)
            .padding(top = 0.dp)
    ) {
        LazyColumn(
            state = state,
            contentPadding = PaddingValues(bottom = 32.dp),
            modifier = Modifier.fillMaxSize()
        ) {
            // The header, chips and TV row share one list item, so they scroll together as one
            // block.
            item {
                NavigationBarMovies(
                    pageName = "TV Series",
                    isSearchActive = isSearchActive,
                    query = searchQuery,
                    sortOption = sortOption,
                    onSearchToggle = { isSearchActive = it; if (!it) searchQuery = "" },
                    onQueryChange = { searchQuery = it },
                    onSortSelected = { sortOption = it },
                    showSortControls = false

                )
                // Each chip click replaces selectedGenre, which refilters the TV row and triggers
                // the scroll reset above.
                GenreChipsRow(
                    genres = availableGenres(),
                    selected = selectedGenre,
                    onSelect = { selectedGenre = it }
                )
                Spacer(modifier = Modifier.height(14.dp))
                // Passes "All" rather than selectedGenre, so the opened section does not inherit
                // the chip filter.
                HomeSectionHeader("TV Series", { onShowMoreClicked("TV Series", searchQuery, "All") })

                // Remembered inside the item, so the row keeps its scroll position only while this
                // item stays composed.
                val rowState = rememberLazyListState()
                // Load more when the last visible card is within 3 items of the end
                val shouldLoadMore by remember(rowState) {
                    // derivedStateOf recomposes only when the boolean changes, not on every scroll
                    // frame. With 20 items and last visible index 17, 17 >= 20 - 3 is true. An
                    // empty row gives false because total must be positive.
                    derivedStateOf {
                        val layoutInfo = rowState.layoutInfo
                        val total = layoutInfo.totalItemsCount
                        val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                        total > 0 && lastVisible >= total - 3
                    }
                }
                // Keyed on the flag, so a load starts when it becomes true. Another load starts
                // only after the flag drops to false and rises again, for example once new items
                // push the end further away.
                LaunchedEffect(shouldLoadMore) {
                    // hasMoreMovies is read from the catalog snapshot captured when this effect
                    // launched.
                    if (shouldLoadMore && tvCatalogState.hasMoreMovies) {
                        TVSeriesCatalogRepository.loadMore(GenericMetaPrefetchScope.VISIBLE_SHORTLIST)
                    }
                }

                // LazyRow keys must be unique or composition fails, so duplicate ids are removed
                // before the list is used as keys.
                val frozen = filteredItems.distinctBy { it.id }
                LazyRow(
                    state = rowState,
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keying by id keeps each card's state attached to its movie when pages are
                    // appended.
                    items(frozen, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Fantastic Adventure Journey", { onShowMoreClicked("Fantastic Adventure Journey", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The cards read the shared watchProgress and downloadedIds state. A change
                    // there recomposes the affected cards.
                    items(fantasyMovies, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Adventure Unfolded", { onShowMoreClicked("Adventure Unfolded", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(unfoldedMovies, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            // Every card in the heroic row calls this same action, so a tap opens the whole
            // section rather than one movie.
            val openHeroicUniverse = { onShowMoreClicked("The Heroic Universe", searchQuery, "All") }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                // This header is given no show-more action. Navigation for this section goes only
                // through the cards.
                HomeSectionHeader("The Heroic Universe")
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // No key is given, so items are tracked by position, and the card gets no
                    // favorite, progress or download flags.
                    items(heroicMovies) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            onClick = openHeroicUniverse
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Superhero TV Series", { onShowMoreClicked("Superhero TV Series", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The ids are used as keys without a distinctBy step, so this list must
                    // already hold unique ids.
                    items(SuperheroTVrow, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Sci-Fi Future", { onShowMoreClicked("Sci-Fi Future", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(scifimovies, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }

        // Adds to the 32dp bottom content padding, leaving room after the last row.
        item { Spacer(modifier = Modifier.height(34.dp)) }
        }
        
    }
}

/**
 * Only index 0 does anything; any other index returns without scrolling. runCatching drops every
 * failure, including cancellation when the genre changes again mid-animation.
 */
suspend fun LazyListState.scrollTo(firstVisibleItemIndex: Int) {
    runCatching {
        if (firstVisibleItemIndex == 0) {
            animateScrollToItem(0)
        }
    }
}

/**
 * Draws one chip per genre in a horizontally scrolling row. Selection is plain string equality
 * with selected, so the highlighted chip is the one whose text equals it exactly. The selected
 * chip gets the c.appdeep fill and a solid white border, and the others get c.background with a
 * 20% white border.
 */
@Composable
fun GenreChipsRow(
    genres: List<String>,
    selected: String,
    onSelect: (String) -> Unit
) {
    val scrollState = rememberScrollState()

    // The padding comes after horizontalScroll, so it sits inside the scrolled content and moves
    // with the chips.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
        .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each click passes the chip's own label back, so the caller's state always holds one of
        // these strings.
        genres.forEach { genre ->
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (selected == genre)
                            c.appdeep
                        else
                            c.background
                    )
                    .border(
                        .5.dp,
                        if (selected == genre)
                            Color.White
                        else
                            Color.White.copy(alpha = .2f),
                        RoundedCornerShape(10.dp)
                    )
                    .clickable { onSelect(genre) }
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            ) {
                Text(
                    text = genre,
                    color = c.whiteTextColor,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * "All" comes first and matches the page's default selection. The other labels are used as
 * case-insensitive substrings when the TV row is filtered.
 */
private fun availableGenres() =
 
    listOf(
        "All",
         "Action",
         "Roman",
         "Drama",
         "Comedy",
        "Fantasy"
    )
