/*
 * Adds three home-screen sections to a vertical lazy list. Each section is one list item holding a
 * spacer, a header whose see-all action is supplied by the caller, and a horizontal row of cards.
 * The cards come from home data when it is present, or from local lists when it is not, and are
 * converted with toTvCardData.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.AppConfig
import com.example.data.RustBoxRepository
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.MovieCardData

/**
 * With no home anime and no local ANIME items, a 30-entry fallbackItems list yields 6 cards after
 * dropping 24. The result is capped at 10 cards.
 */
private fun LazyListScope.animeSeriesSection(
    onSeeAll: () -> Unit,
    genres: List<String>,
    mediaItems: List<MediaItem>,
    onCardClick: (MovieCardData) -> Unit,
    appState: State<AppConfig>,
    homeState: State<HomeData?>,
    filterState: MutableState<String>,
    fallbackItems: List<MediaItem>,
) {
    // Header, chips and row sit in a single item, so the parent list scrolls them as one unit.
    item {
        Spacer(Modifier.height(18.dp))
        HomeSectionHeader(title = "Anime Series & Seasons", onSeeAll = onSeeAll)
        // The chosen chip is written back into the caller's filterState, so the selection lives
        // outside this item.
        FilterChipsRow(
            items = genres,
            selected = filterState.value,
            onSelectedChange = { filterState.value = it }
        )

        // Home anime list first, then local anime items, then the catalog tail.
        val anime = (homeState.value?.anime?.takeIf { it.isNotEmpty() }
            ?: mediaItems.filter { it.type == MediaType.ANIME }.ifEmpty { fallbackItems.drop(24) })
            .take(10)
            .map { item ->
                item.toTvCardData()
            }
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Lazy keys must be unique within the row, so two cards sharing an id would fail.
            items(anime, key = { it.id }) { item ->
                AnimeCardItem(anime, onCardClick, mediaItems, appState, homeState, item)
            }
        }
    }
}

private fun LazyListScope.popularSeriesSection(
    onSeeAll: () -> Unit,
    catalog: List<MediaItem>,
    onCardClick: (MovieCardData) -> Unit,
    mediaItems: List<MediaItem>,
    appState: State<AppConfig>,
    homeState: State<HomeData?>,
) {
    item {
        Spacer(Modifier.height(18.dp))
        HomeSectionHeader(title = "Popular Series of the Decade", onSeeAll = onSeeAll)

        // Unlike the other sections, this one ignores homeState and ranks the whole catalog
        // through the repository's "rating" sort, keeping the first 10.
        val trendingCards = RustBoxRepository.sortMediaItemsDeterministically(catalog, "rating")
            .take(10)
            .map { it.toTvCardData() }

        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(trendingCards, key = { it.id }) { item ->
                PopularCardItem(trendingCards, onCardClick, mediaItems, appState, homeState, item)
            }
        }
    }
}

private fun LazyListScope.trendingTvSection(
    onSeeAll: () -> Unit,
    catalog: List<MediaItem>,
    onCardClick: (MovieCardData) -> Unit,
    mediaItems: List<MediaItem>,
    appState: State<AppConfig>,
    homeState: State<HomeData?>,
) {
    item {
        Spacer(Modifier.height(18.dp))
        HomeSectionHeader(title = "Most Trending TV Shows", onSeeAll = onSeeAll)

        // Trending is narrowed to TV_SERIES. If it is null or has no series, the full catalog is
        // used unfiltered. For example, 5 trending entries with 2 series give 2 cards.
        val tvCards = (homeState.value?.trending
            ?.filter { it.type == MediaType.TV_SERIES }
            ?.takeIf { it.isNotEmpty() }
            ?: catalog)
            .take(8)
            .map { item -> item.toTvCardData() }

        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(tvCards, key = { it.id }) { item ->
                TrendingCardItem(tvCards, onCardClick, mediaItems, appState, homeState, item)
            }
        }

        // Only this section adds bottom space after its row.
        Spacer(Modifier.height(24.dp))
    }
}
