/*
 * Holds ready-made composable lambdas, each rendering one UI component with fixed sample data from
 * PreviewSampleData so a gallery can show it without any app state. Most lambdas wrap the
 * component in a Box, Row or Column painted with charcoal, or pureBlack for search results, plus
 * padding. The hero banner and bottom nav bar lambdas are drawn without a wrapper. The lambdas
 * share no state and can be invoked in any order. As vals on an object, each lambda is built once,
 * when the object is first touched.
 */
package com.example.ui.previews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.RustBoxBottomNavBar
import com.example.Screen
import com.example.ui.components.ContinueWatchingCard
import com.example.ui.components.ExactMovieCard
import com.example.ui.components.HeroBanner
import com.example.ui.components.MoviePosterCard
import com.example.ui.components.QualityBadge
import com.example.ui.components.RatingBadge
import com.example.ui.components.SectionHeader
import com.example.ui.detail.DetailActionRow
import com.example.ui.detail.DetailCastRow
import com.example.ui.detail.DetailEpisodeCard
import com.example.ui.detail.DetailEpisodeCarousel
import com.example.ui.detail.DetailPosterInfoOverlay
import com.example.ui.detail.DetailQuickActionPills
import com.example.ui.home.FilterChipsRow
import com.example.ui.home.HomeSectionHeader
import com.example.ui.search.RustBoxSearchBar
import com.example.ui.search.SearchHistorySection
import com.example.ui.search.SearchMediaResultCard
import com.example.ui.search.SearchRankItemRow
import com.example.ui.search.SearchSuggestionRow
import com.example.ui.theme.charcoal
import com.example.ui.theme.pureBlack

/** Shared preview bodies for the RustBox preview gallery; every callback is a no-op. */
internal object RustBoxPreviewGallerySingletons {
    /**
     * Each entry uses the same shape: a charcoal Box with 16 dp padding, aligned to the top start,
     * holding the component fed with sample data.
     */
    internal val exactMovieCardPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(16.dp), Alignment.TopStart) {
            ExactMovieCard(PreviewSampleData.sampleMovieCardData, {})
        }
    }

    internal val moviePosterCardPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(16.dp), Alignment.TopStart) {
            MoviePosterCard(PreviewSampleData.sampleMovie, {})
        }
    }

    /**
     * Same card and sample movie as the entry above, but with the named rank argument set to 1, so
     * both the unranked and the ranked call are on show.
     */
    internal val moviePosterCardRankedPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(16.dp), Alignment.TopStart) {
            MoviePosterCard(PreviewSampleData.sampleMovie, {}, rank = 1)
        }
    }

    internal val continueWatchingCardPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(16.dp), Alignment.TopStart) {
            ContinueWatchingCard(PreviewSampleData.sampleSeries, {})
        }
    }

    internal val detailEpisodeCardPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(16.dp), Alignment.TopStart) {
            // Indexes the first sample episode, so sampleEpisodes must hold at least one element
            // or this throws IndexOutOfBoundsException when the preview runs.
            DetailEpisodeCard(PreviewSampleData.sampleEpisodes[0], true, {}, {})
        }
    }

    internal val heroBannerPreview: @Composable (() -> Unit) = @Composable {
        // Drawn with no wrapping Box, so no background or padding is added around the banner.
        HeroBanner(PreviewSampleData.sampleMovie, false, {}, {}, {})
    }

    internal val heroBannerInListPreview: @Composable (() -> Unit) = @Composable {
        // Identical to the previous entry except that the second argument is true instead of
        // false.
        HeroBanner(PreviewSampleData.sampleMovie, true, {}, {}, {})
    }

    internal val filterChipsRowPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(vertical = 12.dp), Alignment.TopStart) {
            // The literal "Hindi Dub" is passed next to the sample chip list, so how the row
            // renders depends on that string and the contents of sampleChips together.
            FilterChipsRow(PreviewSampleData.sampleChips, "Hindi Dub", {})
        }
    }

    internal val badgesPreview: @Composable (() -> Unit) = @Composable {
        // The row places four badges 10 dp apart. It covers both highlighted values and two
        // ratings, one of them 0.0, to show the low edge.
        Row(Modifier.background(charcoal).padding(16.dp), Arrangement.spacedBy(10.dp), Alignment.Top) {
            QualityBadge("4K HDR", highlighted = false)
            QualityBadge("VIP", highlighted = true)
            RatingBadge(8.8)
            RatingBadge(0.0)
        }
    }

    internal val sectionHeaderPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(vertical = 8.dp), Alignment.TopStart) {
            SectionHeader("Trending Now", {})
        }
    }

    internal val homeSectionHeaderPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(vertical = 8.dp), Alignment.TopStart) {
            HomeSectionHeader("Top 10 Movies", {})
        }
    }

    internal val rustBoxBottomNavHomePreview: @Composable (() -> Unit) = @Composable {
        // Each of the three nav bar previews passes a different Screen value, so the bar can be
        // compared across Home, Downloads and Profile.
        RustBoxBottomNavBar(Screen.Home, {})
    }

    internal val rustBoxBottomNavDownloadsPreview: @Composable (() -> Unit) = @Composable {
        RustBoxBottomNavBar(Screen.Downloads, {})
    }

    internal val rustBoxBottomNavProfilePreview: @Composable (() -> Unit) = @Composable {
        // Profile is built with a string argument rather than used as a single object, so the
        // preview must supply one; "MAIN" is that value.
        RustBoxBottomNavBar(Screen.Profile("MAIN"), {})
    }

    internal val rustBoxSearchBarEmptyPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            // Empty query text is the case under test here; the next entry passes the same five
            // no-op callbacks with a filled query.
            RustBoxSearchBar("", {}, {}, {}, {}, {})
        }
    }

    internal val rustBoxSearchBarWithQueryPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            RustBoxSearchBar("Oppenheimer 2023", {}, {}, {}, {}, {})
        }
    }

    internal val searchRankItemsPreview: @Composable (() -> Unit) = @Composable {
        Column(Modifier.background(charcoal).padding(16.dp), Arrangement.Top, Alignment.Start) {
            // One row is emitted per item, in list order; an empty sample list leaves an empty
            // padded column.
            for (item in PreviewSampleData.sampleRankItems) {
                SearchRankItemRow(item, {})
            }
        }
    }

    internal val searchSuggestionRowPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            // "Inter" is a prefix of "Interstellar 4K", so both strings reach the row in that
            // relation.
            SearchSuggestionRow("Interstellar 4K", "Inter", {})
        }
    }

    internal val searchHistoryPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal).padding(16.dp), Alignment.TopStart) {
            SearchHistorySection(PreviewSampleData.sampleSearchHistory, {}, {})
        }
    }

    internal val searchResultMoviePreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(pureBlack).padding(12.dp), Alignment.TopStart) {
            // Search result previews use pureBlack with 12 dp padding instead of charcoal with 16
            // dp.
            SearchMediaResultCard(PreviewSampleData.sampleMovie, "Interstellar", {}, {})
        }
    }

    internal val searchResultSeriesPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(pureBlack).padding(12.dp), Alignment.TopStart) {
            // Same card as above but given the series sample with its own query string, so both
            // media kinds are shown.
            SearchMediaResultCard(PreviewSampleData.sampleSeries, "Stranger", {}, {})
        }
    }

    internal val detailPosterInfoOverlayPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            DetailPosterInfoOverlay(PreviewSampleData.sampleMovie, {})
        }
    }

    internal val detailActionRowPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            DetailActionRow({}, {})
        }
    }

    internal val detailQuickActionPillsPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            DetailQuickActionPills(false, {}, {}, {}, {})
        }
    }

    internal val detailEpisodeCarouselPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            // Passes the whole sample episode list with the label "Season 1" and the number 1.
            DetailEpisodeCarousel("Season 1", PreviewSampleData.sampleEpisodes, 1, {}, {}, {})
        }
    }

    internal val detailCastRowPreview: @Composable (() -> Unit) = @Composable {
        Box(Modifier.background(charcoal), Alignment.TopStart) {
            // The cast callback takes two parameters, and both are ignored.
            DetailCastRow(PreviewSampleData.sampleCast, { _, _ -> })
        }
    }
}
