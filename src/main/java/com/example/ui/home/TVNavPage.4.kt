/*
 * Builds the TV series block of the home page inside a lazy list item: a header showing the
 * current genre and sort, a filter button, genre and sort selectors, and a horizontally scrolling
 * row of cards. All selection, paging, loading and error state is owned by the caller and passed
 * in as state holders, which this code reads and writes. Scrolling near the end of the row flips a
 * derived flag. That flag restarts an effect that passes the paging state to loadMoreTvSeries.
 * Cards are rebuilt on each recomposition from the first twelve items per visible page.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.MediaItem
import com.example.model.MovieCardData
import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray

// TV series section of the page: header with genre and sort, filter button,
// genre chips, sort selector and the paged horizontal row of series cards.
@Composable
private fun LazyItemScope.TvSeriesCatalogSection(
    genres: List<String>,
    tvSeries: List<MediaItem>,
    onCardClick: (MovieCardData) -> Unit,
    allItems: List<MediaItem>,
    cardStateA: State<*>,
    cardStateB: State<*>,
    onFilterClick: (String, CatalogSortOption, Int) -> Unit,
    selectedGenreState: MutableState<String>,
    selectedSortState: MutableState<CatalogSortOption>,
    visiblePagesState: MutableIntState,
    isLoadingMoreState: MutableState<Boolean>,
    hasMoreState: MutableState<Boolean>,
    loadedPageState: MutableIntState,
    loadErrorState: MutableState<String?>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                text = "TV Series",
                color = Color(0xFFF1F5F9),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // Reads both state values directly, so this subtitle recomposes whenever the chips or
            // the sort selector change them.
            Text(
                text = "Genre: " + selectedGenreState.value + " \u2022 Sort: " + selectedSortState.value.label,
                color = brandPrimary,
                fontSize = 10.sp
            )
        }
        // Clipping comes before background and clickable, so both the fill and the ripple follow
        // the rounded shape. Padding comes last, which places it inside the click area.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(cardGray)
                .clickable { openFilter(onFilterClick, selectedGenreState) }
                .padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = RustBoxIcons.Sliders,
                contentDescription = "Filter",
                modifier = Modifier.size(RustBoxIconSizes.SectionAction),
                tint = brandPrimary
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = "Filter",
                color = brandWhite,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

    // The chips and sort selector write straight into the caller's state holders; nothing here
    // reloads data when a selection changes.
    FilterChipsRow(genres, selectedGenreState.value, { selectedGenreState.value = it })

    CatalogSortSelectorRow(selectedSortState.value, { selectedSortState.value = it })

    // The same list state is handed to the LazyRow below, so isNearRowEnd sees the row's real
    // scroll position.
    val rowState = rememberLazyListState()
    // derivedStateOf turns every scroll offset into a single boolean, so readers are notified only
    // when the "near end" answer changes.
    val shouldLoadMore = remember { derivedStateOf { isNearRowEnd(rowState) } }

    // Keyed on the boolean, the effect restarts only when the flag flips, in either direction. The
    // state object is passed too, so the loader can read its current value.
    LaunchedEffect(shouldLoadMore.value) {
        loadMoreTvSeries(
            tvSeries,
            shouldLoadMore,
            visiblePagesState,
            isLoadingMoreState,
            hasMoreState,
            loadedPageState,
            selectedSortState,
            loadErrorState
        )
    }

    // Twelve cards per visible page; the first ten cards are numbered.
    val cards = tvSeries.take(visiblePagesState.intValue * 12).mapIndexed { index, item ->
        MovieCardData(
            item.id,
            if (item.releaseYear > 1900) item.title + " (" + item.releaseYear + ")" else item.title,
            item.posterUrl.ifBlank { item.bannerUrl },
            item.bannerUrl.ifBlank { item.posterUrl },
            if (item.releaseYear > 1900) "${item.releaseYear} \u2022 \u2605${item.rating}" else "\u2605${item.rating}",
            item.isVipOnly,
            if (index < 10) index + 1 else null,
        )
    }

    // For example, with visiblePagesState at 2 and 30 series loaded, take(24) yields 24 cards
    // ranked 1 to 10 and then unranked. A 2019 show becomes "Title (2019)" with "2019 • ★8.1",
    // while a year of 1900 or less drops the year.
    LazyRow(
        state = rowState,
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Passes the row's LazyListScope explicitly as `this`, so tvSeriesRowItems adds its items
        // to this row.
        tvSeriesRowItems(cards, onCardClick, allItems, cardStateA, cardStateB, this)
    }
}
