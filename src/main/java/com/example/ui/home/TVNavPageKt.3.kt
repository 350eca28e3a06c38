/*
 * Three Compose sections each draw a header, an audio-filter chip row and a horizontal row of at
 * most ten cards. Each card list comes from one feed in homeState or, when that feed is missing or
 * empty, from fallbackItems. The filter MutableState is handed only to the chip row, so the cards
 * listed here do not depend on it. Because homeState.value is read during composition, new
 * HomeData recomposes the section and rebuilds its cards.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

@Composable
internal fun PakistaniSerialsSection(
    onSeeAll: () -> Unit,
    chips: List<String>,
    fallbackItems: List<MediaItem>,
    onPlayMovie: (MovieCardData) -> Unit,
    myList: List<*>,
    downloadState: State<*>,
    homeState: State<HomeData?>,
    pakAudioFilter: MutableState<String>,
) {
    Spacer(Modifier.height(18.dp))
    HomeSectionHeader("Pakistani Serials", onSeeAll)
    // The remembered setter is the same lambda on every recomposition, and it writes through the
    // MutableState object, so a chip tap always updates the current filter.
    FilterChipsRow(
        chips,
        pakAudioFilter.value,
        remember {
            { it: String -> pakAudioFilter.value = it }
        },
    )
    val pakData = run {
        val f = homeState.value
        // Pakistani or Urdu titles from the drama feed; an empty or missing feed falls back to the shared list
        var list: List<MediaItem>? = f?.indianDrama
            ?.filter {
                // Matching is a case-insensitive substring test, so "PAKISTAN" or "urdu" both
                // qualify, and an item matching neither field is dropped.
                it.country.contains("Pakistan", ignoreCase = true) ||
                        it.audio.contains("Urdu", ignoreCase = true)
            }
            ?.ifEmpty { null }
        if (list == null) {
            // Skips the first eight shared items, so a 10-item list gives two cards, and eight or
            // fewer gives an empty row.
            list = fallbackItems.drop(8)
        }
        // Both branches leave list non-null, so the assertion cannot throw, and a shorter list
        // just yields a shorter row.
        list!!
            .take(10)
            .map { i -> i.toTvCardData() }
    }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Cards are keyed by id, so ids must be unique within the row, because LazyRow rejects
        // duplicate keys.
        items(pakData, key = { it.id }) { card ->
            TVMovieCard(card, onPlayMovie, myList, downloadState, homeState)
        }
    }
}

@Composable
internal fun TurkishSeriesSection(
    onSeeAll: () -> Unit,
    chips: List<String>,
    fallbackItems: List<MediaItem>,
    onPlayMovie: (MovieCardData) -> Unit,
    myList: List<*>,
    downloadState: State<*>,
    homeState: State<HomeData?>,
    tkAudioFilter: MutableState<String>,
) {
    Spacer(Modifier.height(18.dp))
    HomeSectionHeader("Turkish Series", onSeeAll)
    FilterChipsRow(
        chips,
        tkAudioFilter.value,
        remember {
            { it: String -> tkAudioFilter.value = it }
        },
    )
    val tkData = run {
        val f = homeState.value
        // An empty or missing feed falls back to Turkish titles, or a slice of the shared list
        var list: List<MediaItem>? = f?.turkishDrama?.ifEmpty { null }
        if (list == null) {
            val filtered = fallbackItems.filter { it.country.contains("Turkey", ignoreCase = true) }
            // With no Turkish match, items from index 14 on are used, so a 20-item list gives six
            // cards.
            list = filtered.ifEmpty { fallbackItems.drop(14) }
        }
        list!!
            .take(10)
            .map { i -> i.toTvCardData() }
    }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(tkData, key = { it.id }) { card ->
            TVMovieCard(card, onPlayMovie, myList, downloadState, homeState)
        }
    }
}

@Composable
internal fun KoreanDramasSection(
    onSeeAll: () -> Unit,
    chips: List<String>,
    fallbackItems: List<MediaItem>,
    onPlayMovie: (MovieCardData) -> Unit,
    myList: List<*>,
    downloadState: State<*>,
    homeState: State<HomeData?>,
    krAudioFilter: MutableState<String>,
) {
    Spacer(Modifier.height(18.dp))
    HomeSectionHeader("Korean Dramas (K-Drama)", onSeeAll)
    FilterChipsRow(
        chips,
        krAudioFilter.value,
        remember {
            { it: String -> krAudioFilter.value = it }
        },
    )
    val krData = run {
        val f = homeState.value
        // An empty or missing feed falls back to Korean titles, or a slice of the shared list
        var list: List<MediaItem>? = f?.asianDrama?.ifEmpty { null }
        if (list == null) {
            val filtered = fallbackItems.filter { it.country.contains("Korea", ignoreCase = true) }
            // Without a Korean match, a 25-item shared list yields its last five items as cards.
            list = filtered.ifEmpty {
                fallbackItems.drop(20)
            }
        }
        list!!
            .take(10)
            .map { i -> i.toTvCardData() }
    }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(krData, key = { it.id }) { card ->
            TVMovieCard(card, onPlayMovie, myList, downloadState, homeState)
        }
    }
}
