/*
 * Renders RustBox UI components in the Android Studio preview pane, with one @Preview function for
 * each component state. Each function builds fixed arguments, wraps the component in RustBoxTheme
 * and passes no-op lambdas for every callback. Several components get more than one preview that
 * differ in a single argument, such as rank, selectedItem or searchValue, so their states can be
 * compared side by side. The functions share no state and need no call order, because the tooling
 * invokes each one on its own.
 */
package com.example.ui.previews

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.example.ui.theme.RustBoxTheme

// ─────────────────────────────────────────────────────────────────────────────
// RUSTBOX COMPONENT PREVIEW GALLERY
// 
// Use this file to visually verify and refine every UI component directly
// inside Android Studio without needing to run the app.
// Click "Build & Refresh" in the Preview window to see the components instantly!
// ─────────────────────────────────────────────────────────────────────────────

// ── 1. Movie Card Previews ──────────────────────────────────────────────────────

@Preview(showBackground = true, name = "Exact Reference — Movie Card")
@Composable
fun ExactMovieCardPreview() {
    RustBoxTheme { ExactReferenceMovieCard() }
}

@Preview(showBackground = true, name = "Portrait — Movie Card (480p)")
@Composable
fun MoviePosterCardPreview() {
    // No rank is passed here. The next preview differs only by rank = 1, so comparing the two
    // isolates what the rank argument changes.
    RustBoxTheme { MoviePosterCard(title = "Inception: The Legend", quality = "4K UHD") }
}

@Preview(showBackground = true, name = "Portrait — Movie Card (Ranked)")
@Composable
fun MoviePosterCardRankedPreview() {
    RustBoxTheme { MoviePosterCard(title = "Inception: The Legend", quality = "4K UHD", rank = 1) }
}

@Preview(showBackground = true, name = "Landscape — Continue Watching Card")
@Composable
fun ContinueWatchingCardPreview() {
    RustBoxTheme {
        // progress is 0.47f rather than 0f or 1f, so a partial state is previewed.
        RustBoxContinueWatchingCard(
            movieTitle = "Westworld",
            episodeInfo = "S4E2 · The Guests",
            progress = 0.47f,
            onClick = {}
        )
    }
}

@Preview(showBackground = true, name = "Detail Episode Card")
@Composable
fun DetailEpisodeCardPreview() {
    RustBoxTheme { DetailEpisodeCard(title = "The Guests", episodeTag = "E2") }
}

// ── 2. Episode & Section Previews ────────────────────────────────────────────────

@Preview(showBackground = true, name = "Hero Banner — loading")
@Composable
fun HeroBannerPreview() {
    // An empty list is passed, so this shows how HeroBanner renders with no movies. The preview
    // name labels that state as loading.
    RustBoxTheme { HeroBanner(movies = listOf(), onMovieClick = {}) }
}

@Preview(showBackground = true, name = "Hero Banner — with data")
@Composable
fun HeroBannerInListPreview() {
    // Each RankedMovie wraps a TrendingMovie whose rank equals the outer rank (1 with 1, 2 with
    // 2). Keep both fields in step when editing. TrendingMovie is written with its full package
    // path because it is not imported.
    val mockMovies = listOf(
        RankedMovie(
            tmdb_id = 1,
            rank = 1,
            trending_type = "movie",
            semantic_score = 0.99f,
            movie = com.example.movie.data.network.models.TrendingMovie(
                id = "tt0111161",
                title = "The Shawshank Redemption",
                posterUrl = "",
                backdropUrl = "",
                rank = 1,
                behindTheScenes = false,
                dvd = false,
                trailerYoutubeId = "",
                year = 1994,
            )
        ),
        RankedMovie(
            tmdb_id = 2,
            rank = 2,
            trending_type = "movie",
            semantic_score = 0.95f,
            movie = com.example.movie.data.network.models.TrendingMovie(
                id = "tt1375666",
                title = "Inception",
                posterUrl = "",
                backdropUrl = "",
                rank = 2,
                behindTheScenes = false,
                dvd = false,
                trailerYoutubeId = "",
                year = 2010,
            )
        )
    )
    // This is the same HeroBanner call as the empty-list preview, now with two entries, so the two
    // previews together cover the empty and populated cases.
    RustBoxTheme { HeroBanner(movies = mockMovies, onMovieClick = {}) }
}

@Preview(showBackground = true, name = "Filter Chips Row")
@Composable
fun FilterChipsRowPreview() {
    RustBoxTheme {
        // Any other selectedFilter must be a string that FilterChipsRow recognises, and that
        // matching is decided inside the component.
        FilterChipsRow(
            selectedFilter = "All",
            onFilterSelected = {}
        )
    }
}

@Preview(showBackground = true, name = "Badges — 1080p / Dubbed / Sub")
@Composable
fun BadgesPreview() {
    RustBoxTheme {
        // Row is named by its full path because foundation.layout is not imported. It places the
        // three badges side by side in call order.
        androidx.compose.foundation.layout.Row {
            Badge1080p()
            BadgeDubbed()
            BadgeSub()
        }
    }
}

@Preview(showBackground = true, name = "Section Header")
@Composable
fun SectionHeaderPreview() {
    RustBoxTheme { SectionHeader(title = "Trending Movies", onSeeAll = {}) }
}

@Preview(showBackground = true, name = "Home Section Header")
@Composable
fun HomeSectionHeaderPreview() {
    RustBoxTheme { HomeSectionHeader(title = "Recommended", onSeeAll = {}) }
}

// ── 3. Navigation & Floating Bar Previews ────────────────────────────────────────

@Preview(showBackground = true, name = "Bottom Nav — Home active")
@Composable
fun RustBoxBottomNavHomePreview() {
    // The three bottom-nav previews differ only in the selectedItem string: "home", "downloads"
    // and "profile".
    RustBoxTheme { RustBoxBottomNav(selectedItem = "home", onItemSelected = {}) }
}

@Preview(showBackground = true, name = "Bottom Nav — Downloads active")
@Composable
fun RustBoxBottomNavDownloadsPreview() {
    RustBoxTheme { RustBoxBottomNav(selectedItem = "downloads", onItemSelected = {}) }
}

@Preview(showBackground = true, name = "Bottom Nav — Profile active")
@Composable
fun RustBoxBottomNavProfilePreview() {
    RustBoxTheme { RustBoxBottomNav(selectedItem = "profile", onItemSelected = {}) }
}

// ── 4. Search Screen Previews ───────────────────────────────────────────────────

@Preview(showBackground = true, name = "Search Bar — Empty (Collapsed)")
@Composable
fun RustBoxSearchBarEmptyPreview() {
    // This preview passes an empty searchValue and the next one passes "Inception", covering the
    // bar's two states. The preview names call them collapsed and expanded.
    RustBoxTheme { RustBoxSearchBar(searchValue = "", onSearchChanged = {}, onClear = {}, onBack = {}) }
}

@Preview(showBackground = true, name = "Search Bar — With Query (Expanded)")
@Composable
fun RustBoxSearchBarWithQueryPreview() {
    RustBoxTheme { RustBoxSearchBar(searchValue = "Inception", onSearchChanged = {}, onClear = {}, onBack = {}) }
}

@Preview(showBackground = true, name = "Search Bar — Results state")
@Composable
fun SearchRankItemsPreview() {
    RustBoxTheme {
        // year and genre are passed as display strings, not numbers, and isSeries = false selects
        // the movie case.
        SearchRankItem(rank = 1, title = "The Shawshank Redemption", year = "1994", genre = "Drama, Crime", isSeries = false)
    }
}

@Preview(showBackground = true, name = "Search Suggestion Row")
@Composable
fun SearchSuggestionRowPreview() {
    RustBoxTheme {
        SearchSuggestionRow(title = "Oppenheimer", genre = "Sci-Fi, Biopic", year = "2023", isSeries = false)
    }
}

@Preview(showBackground = true, name = "Search History — With Items")
@Composable
fun SearchHistoryPreview() {
    RustBoxTheme {
        SearchHistoryFlowRow(query = "Dune", onQueryChange = {})
    }
}

@Preview(showBackground = true, name = "Search Result Movie Item")
@Composable
fun SearchResultMoviePreview() {
    RustBoxTheme {
        SearchResultMovieItem(title = "Inception", year = "2010", genre = "Sci-Fi, Action", matchQuality = "4K UHD")
    }
}

@Preview(showBackground = true, name = "Search Result Series Item")
@Composable
fun SearchResultSeriesPreview() {
    RustBoxTheme {
        // year is the range string "2011–2019", and the season and episode counts are strings as
        // well, so the item receives text ready to show.
        SearchResultSeriesItem(
            title = "Game of Thrones", year = "2011–2019", genre = "Drama, Fantasy",
            matchTime = "8m", totalSeasons = "8", totalEpisodes = "73"
        )
    }
}

// ── 5. Movie Detail Screen Previews ─────────────────────────────────────────────

@Preview(showBackground = true, name = "Detail Poster — Full info overlay")
@Composable
fun DetailPosterInfoOverlayPreview() {
    RustBoxTheme {
        // episodeInfo is passed as null, so the branch for a missing episode line is the one
        // previewed.
        PosterInfoOverlay(title = "Inception", rating = "8.8", year = "2010", episodeInfo = null)
    }
}

@Preview(showBackground = true, name = "Detail Action Row — Action state")
@Composable
fun DetailActionRowPreview() {
    RustBoxTheme {
        // Every state flag is false and downloadProgress is 0f, giving the idle movie state: not
        // in the list, not downloaded and no download running. All four callbacks are no-ops.
        DetailActionRow(
            isInList = false, isDownloaded = false, isDownloading = false,
            downloadProgress = 0f,
            onToggleList = {}, onStartDownload = {}, onAbortDownload = {}, onPlayMovie = {},
            isMovie = true, hasNextEpisode = false
        )
    }
}

@Preview(showBackground = true, name = "Detail Quick Action Pills")
@Composable
fun DetailQuickActionPillsPreview() {
    RustBoxTheme { DetailQuickActionPills(isMovie = true) }
}

@Preview(showBackground = true, name = "Detail Episode Carousel")
@Composable
fun DetailEpisodeCarouselPreview() {
    // seriesData is null, so the carousel is previewed with no series data.
    RustBoxTheme { DetailEpisodeCarousel(seriesData = null, onPlayEpisode = {}) }
}

@Preview(showBackground = true, name = "Detail Cast Row")
@Composable
fun DetailCastRowPreview() {
    RustBoxTheme { DetailCastRow(title = "Leonardo DiCaprio", role = "Lead Actor") }
}
