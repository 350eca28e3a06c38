/*
 * Builds the home page's horizontal card rows: each section composable adds a 14dp spacer and a
 * header, then a LazyRow of ModernCarouselCard items. Movie rows map MovieCardData and mark
 * watchlist membership, focus and rating visibility from lists and State holders the caller owns.
 * Series rows map MediaItem with a fixed "Series" type. Clicks leave through the callbacks, so no
 * section keeps state of its own.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.MediaItem
import com.example.model.MovieCardData

// Horizontal card rows of the home sections (sci-fi, love stories, comedy, and the
// Hollywood and Bollywood series), with the lazy row content each one builds.

// Movie cards keyed by id, for a section row built elsewhere in the page.
private fun LazyListScope.movieCardRow(
    movies: List<MovieCardData>,
    onMovieClick: (MovieCardData) -> Unit,
    watchlist: List<MovieCardData>,
    focusedCardId: State<Any?>,
    showRatings: State<Boolean>
) {
    // Ids must be unique within one row, because duplicate lazy keys throw, and the key keeps each
    // card tied to its movie when the list reorders. Watchlist membership is a linear scan per
    // card, so 20 cards against 50 entries is up to 1000 id checks per pass.
    items(movies, key = { it.id }) { movie ->
        ModernCarouselCard(
            title = movie.title,
            rating = movie.rating,
            type = movie.type,
            isInWatchlist = watchlist.any { it.id == movie.id },
            isFocused = focusedCardId.value == movie.id,
            showRating = showRatings.value,
            onClick = { onMovieClick(movie) }
        )
    }
}

@Composable
private fun sciFiSection(
    sciFiMovies: List<MovieCardData>,
    onMovieClick: () -> Unit
) {
    Spacer(modifier = Modifier.height(14.dp))
    HomeSectionHeader("The Sci-Fi Spectrum")
    // Every section uses this layout of 14dp side padding and 10dp gaps, so three cards take their
    // own widths plus 20dp of gaps plus 28dp of padding.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // No key is given, so cards are identified by position, and every card calls the same
        // no-argument callback without passing its movie.
        items(sciFiMovies) { movie ->
            ModernCarouselCard(
                title = movie.title,
                rating = movie.rating,
                type = movie.type,
                onClick = onMovieClick
            )
        }
    }
}

@Composable
private fun loveStoriesSection(
    bollywoodLovers: List<MovieCardData>,
    onViewAllLove: () -> Unit,
    onMovieClick: (MovieCardData) -> Unit,
    watchlist: List<MovieCardData>,
    focusedCardId: State<Any?>,
    showRatings: State<Boolean>
) {
    Spacer(modifier = Modifier.height(14.dp))
    // Passing onViewAllLove gives this header a view-all action, which the sci-fi and series
    // headers leave out.
    HomeSectionHeader("Bollywood Love Stories", onViewAllLove)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A card is focused when the shared focused id equals its movie id, and both State values
        // are read inside each item's content.
        items(bollywoodLovers, key = { it.id }) { movie ->
            ModernCarouselCard(
                title = movie.title,
                rating = movie.rating,
                type = movie.type,
                isInWatchlist = watchlist.any { it.id == movie.id },
                isFocused = focusedCardId.value == movie.id,
                showRating = showRatings.value,
                onClick = { onMovieClick(movie) }
            )
        }
    }
}

@Composable
private fun comedySection(
    tvComedies: List<MovieCardData>,
    onViewAllComedy: () -> Unit,
    onMovieClick: (MovieCardData) -> Unit,
    watchlist: List<MovieCardData>,
    focusedCardId: State<Any?>,
    showRatings: State<Boolean>
) {
    Spacer(modifier = Modifier.height(14.dp))
    HomeSectionHeader("Laugh Out Loud TV Comedy", onViewAllComedy)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Comedy cards use the love-story mapping, so the watchlist, focus and rating flags behave
        // the same in both rows.
        items(tvComedies, key = { it.id }) { movie ->
            ModernCarouselCard(
                title = movie.title,
                rating = movie.rating,
                type = movie.type,
                isInWatchlist = watchlist.any { it.id == movie.id },
                isFocused = focusedCardId.value == movie.id,
                showRating = showRatings.value,
                onClick = { onMovieClick(movie) }
            )
        }
    }
}

@Composable
private fun hollywoodSeriesSection(
    series: List<MediaItem>,
    onSeriesClick: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(14.dp))
    HomeSectionHeader("Popular Hollywood Series")
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The title falls back from title to name to "Unknown": a series with a null title and the
        // name "Dark" shows "Dark", and one with neither shows "Unknown". The type label is always
        // "Series".
        items(series, key = { it.id }) { item ->
            ModernCarouselCard(
                title = item.title ?: item.name ?: "Unknown",
                rating = item.rating,
                imageUrl = item.posterUrl,
                type = "Series",
                onClick = { onSeriesClick(item) }
            )
        }
    }
}

@Composable
private fun bollywoodSeriesSection(
    series: List<MediaItem>,
    onSeriesClick: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(14.dp))
    HomeSectionHeader("Popular Bollywood Series")
    LazyRow(
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Matches the Hollywood row except for the header text and the list it receives.
        items(series, key = { it.id }) { item ->
            ModernCarouselCard(
                title = item.title ?: item.name ?: "Unknown",
                rating = item.rating,
                imageUrl = item.posterUrl,
                type = "Series",
                onClick = { onSeriesClick(item) }
            )
        }
    }
}
