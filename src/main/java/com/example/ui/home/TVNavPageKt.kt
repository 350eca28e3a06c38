/*
 * Builds the TV home screen as one scrolling column of sections fed from a single merged list of
 * TV series. The repository's home data and TV list, plus the caller's media, are filtered to TV
 * series, merged and de-duplicated into curatedMedias. The hero pager and each row then claim
 * items through allocateTvSlice, which writes claimed ids into the shared usedIds set, so earlier
 * rows take items before later ones and a series lands in at most one row. When curatedMedias
 * changes, usedIds is replaced and every row recomputes in declaration order. The genre and sort
 * state drive the filtered list, which draws from the whole curated list rather than the shared
 * set.
 */
package com.example.ui.home

import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.RustBoxRepository
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.navigation.RustBoxNavigationState
import kotlinx.coroutines.delay

/**
 * Composable for the TV tab; clicks on cards, the play button, search and hero slides are passed
 * to the caller through the callback parameters, and the only state kept here is the genre and
 * sort selection plus the claimed-id set.
 */
@Composable
fun TVNavPage(
    allMedia: List<MediaItem>,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    onHeroClick: (String, String, String) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Collecting both repository flows as state makes the screen recompose, and rebuild
    // curatedMedias, whenever either one emits.
    val homeDataState by RustBoxRepository.homeData.collectAsState()
    val tvListState by RustBoxRepository.tvList.collectAsState()

    // Paging state for extra TV items
    var extraTvItems by remember { mutableStateOf(emptyList<MediaItem>()) }
    val isLoadingMoreTv = remember { mutableStateOf(false) }
    val hasMoreTv = remember { mutableStateOf(true) }
    val tvPage = remember { mutableIntStateOf(1) }

    // Items left out of every TV row
    val isHiddenTvItem = remember { { item: MediaItem -> item.title.isBlank() } }

    // Local copies give one value per composition for the remember keys and null checks below.
    val homeData = homeDataState
    val tvList = tvListState

    // Keyed on every input list, so a new emission or extra page rebuilds the merged list and,
    // through usedIds, all rows. The order is home rows, TV list, allMedia, then extra items, and
    // distinctBy keeps the first copy of each id: an id present in both topSeries and allMedia
    // keeps the topSeries version. The last hidden-item filter also covers extraTvItems, which are
    // not filtered earlier.
    val curatedMedias = remember(homeData, tvList, allMedia, extraTvItems) {
        // A null homeData contributes nothing, so the screen still fills from tvList and allMedia.
        val homeSeries = homeData?.let {
            (it.topSeries + it.westernTv + it.indianDrama + it.asianDrama + it.turkishDrama + it.trending + it.spotlight)
                .filter { item -> item.type == MediaType.TV_SERIES && !isHiddenTvItem(item) }
        } ?: emptyList()
        val tvSeries = tvList.filter { it.type == MediaType.TV_SERIES && !isHiddenTvItem(it) }
        val allSeries = allMedia.filter { it.type == MediaType.TV_SERIES && !isHiddenTvItem(it) }

        (homeSeries + tvSeries + allSeries + extraTvItems).filter { !isHiddenTvItem(it) }.distinctBy { it.id }
    }

    // Keep tracked of curated global active row assignments to prevent overlapping duplicates
    val usedIds = remember(curatedMedias) { mutableSetOf<String>() }

    // Runs before the row slices, so its ids are claimed first. Its pool is topSeries when
    // non-empty, otherwise westernTv, otherwise curatedMedias, and only the first five become
    // slides.
    val heroItems = remember(homeData, curatedMedias) {
        val pool = homeData?.topSeries?.takeIf { it.isNotEmpty() } ?: homeData?.westernTv?.takeIf { it.isNotEmpty() } ?: curatedMedias
        pool.take(5).map { item ->
            usedIds.add(item.id)
            // Kicker is the first word and kickerSub the rest, both upper-cased: a series named
            // "Dark Winds Rising" gives "DARK" and "WINDS RISING", while "Lost" gives "LOST" and
            // the fallback "SERIES". Meta shows the year only if above 1900, for example "2021 •
            // Crime".
            HeroSlideData(
                id = item.id,
                title = item.title,
                bannerUrl = if (item.bannerUrl.isNullOrBlank()) item.posterUrl else item.bannerUrl,
                kicker = item.title.split(" ").firstOrNull()?.uppercase() ?: item.title.uppercase(),
                kickerSub = item.title.split(" ").drop(1).joinToString(" ").uppercase().ifBlank { "SERIES" },
                posterUrl = item.posterUrl,
                titleAlt = item.title,
                meta = "${if (item.releaseYear > 1900) item.releaseYear else "TV Series"} • ${item.genres.firstOrNull() ?: "Drama"}"
            )
        }
    }

    val pagerState = rememberPagerState(pageCount = { heroItems.size })
    // Restarts when the slide count changes, so the wrap-around below always uses the current
    // size.
    LaunchedEffect(pagerState, heroItems.size) {
        while (true) {
            delay(3400)
            // Skips a tick while the user is dragging, and the empty check avoids a modulo by
            // zero.
            if (!pagerState.isScrollInProgress && heroItems.isNotEmpty()) {
                // Wraps to the start: with five slides, page 4 advances to page 0.
                val next = (pagerState.currentPage + 1) % heroItems.size
                pagerState.animateScrollToPage(next, animationSpec = tween(650, easing = FastOutSlowInEasing))
            }
        }
    }

    // Filters state
    var tvGenre by remember { mutableStateOf("All") }
    var tvSort by remember { mutableStateOf(CatalogSortOption.NEWEST_FIRST) }
    val tvSortPage = remember { mutableIntStateOf(1) }

    // "All" in this list means no genre filter in filteredByGenre; the same list feeds both the
    // category chips and the genre selector.
    val genreChips = listOf("All", "Drama", "Action", "Romance", "Crime", "Thriller", "Sci-Fi", "Comedy")
    var networkFilter by remember { mutableStateOf("All") }
    val networkChips = listOf("All", "Hum TV", "ARY Digital", "Geo TV", "Green TV", "Express")
    var kindFilter by remember { mutableStateOf("All") }
    val kindChips = listOf("All", "Historical", "Action", "Romance", "Family", "Drama")
    var animeFilter by remember { mutableStateOf("All") }
    val animeChips = listOf("All", "Romance", "Fantasy", "Mystery", "School", "Thriller")
    var yearFilter by remember { mutableStateOf("All") }
    val yearChips = listOf("All", "Action", "Isekai", "Shonen", "Fantasy", "Supernatural")
    var ratingFilter by remember { mutableStateOf("All") }
    val ratingChips = listOf("All", "Drama", "Crime", "Mystery", "Fantasy", "Action")
    var moodFilter by remember { mutableStateOf("All") }
    val moodChips = listOf("All", "Family", "Romantic", "Comedy", "Thriller")

    // 1. Top Rated Feature Row
    val topRatedCards = remember(curatedMedias) {
        // Prefers series rated at least 7.5 and fills the remaining slots of eight with any
        // unclaimed series.
        allocateTvSlice(curatedMedias, usedIds, 8) { it.rating >= 7.5 }.map { toTvCardData(it) }
    }

    // 2. Rising Stars Row
    val risingStarsCards = remember(curatedMedias) {
        allocateTvSlice(curatedMedias, usedIds, 8) { item -> item.genres.any { it.contains("Drama", true) } }.map { toTvCardData(it) }
    }

    // 3. Studios Row
    val studiosPairs = remember(curatedMedias) {
        // No predicate, so it takes the next four unclaimed series in curated order. Each label
        // pair gets the poster at the same index, and an empty poster string when fewer than four
        // remain.
        val studioMedias = allocateTvSlice(curatedMedias, usedIds, 4)
        listOf(
            "MARVEL" to "STUDIOS",
            "DC" to "STUDIOS",
            "WARNER" to "BROS TV",
            "HBO" to "ORIGINALS"
        ).mapIndexed { index, pair ->
            StudioItem(
                upper = pair.first,
                lower = pair.second,
                posterUrl = studioMedias.getOrNull(index)?.posterUrl ?: ""
            )
        }
    }

    // 4. Streamers Row
    val streamersCards = remember(curatedMedias) {
        allocateTvSlice(curatedMedias, usedIds, 8) { item -> item.genres.any { it.contains("Crime", true) || it.contains("Thriller", true) } }.map { toTvCardData(it) }
    }

    // Generic row 1
    val carouselCards = remember(curatedMedias) {
        allocateTvSlice(curatedMedias, usedIds, 8) { item -> item.genres.any { it.contains("Action", true) } }.map { toTvCardData(it) }
    }

    val streamersPairs = remember(curatedMedias) {
        val streamerMedias = allocateTvSlice(curatedMedias, usedIds, 4)
        listOf(
            "APPLE" to "TV+",
            "NETFLIX" to "ORIGINALS",
            "AMAZON" to "PRIME",
            "DISNEY+" to "SERIES"
        ).mapIndexed { index, pair ->
            StudioItem(
                upper = pair.first,
                lower = pair.second,
                posterUrl = streamerMedias.getOrNull(index)?.posterUrl ?: ""
            )
        }
    }

    // Top Trending Row
    val topTrendingCards = remember(curatedMedias) {
        allocateTvSlice(curatedMedias, usedIds, 8) { item -> item.genres.any { it.contains("Romance", true) } }.map { toTvCardData(it) }
    }

    // Generic row 2
    val carouselCards2 = remember(curatedMedias) {
        allocateTvSlice(curatedMedias, usedIds, 8) { item -> item.genres.any { it.contains("Sci-Fi", true) || it.contains("Fantasy", true) } }.map { toTvCardData(it) }
    }

    // Spotlight rows
    val spotlightItems = remember(curatedMedias) {
        // Returns raw media items rather than cards, preferring ones with a non-blank banner.
        allocateTvSlice(curatedMedias, usedIds, 4) { it.bannerUrl.isNotBlank() }
    }

    val featuredItems = remember(curatedMedias) {
        allocateTvSlice(curatedMedias, usedIds, 4) { item -> item.genres.any { it.contains("Comedy", true) } }
    }

    val boxOfficeItems = remember(curatedMedias) {
        val officeMedias = allocateTvSlice(curatedMedias, usedIds, 2)
        // When fewer than two series remain unclaimed, the fixed fallback ids and empty posters
        // keep both tiles present.
        listOf(
            BoxOfficeItem(officeMedias.getOrNull(0)?.id ?: "box-tv-1", "Top Series", "LATEST LIST", officeMedias.getOrNull(0)?.posterUrl ?: "", listOf(Color(0xFF2A2B3D), Color(0xFF4A3E59))),
            BoxOfficeItem(officeMedias.getOrNull(1)?.id ?: "box-tv-2", "All Time TV Hits", "GLOBAL LIST", officeMedias.getOrNull(1)?.posterUrl ?: "", listOf(Color(0xFF3E2525), Color(0xFF6A2E2E)))
        )
    }

    val dualVideos = remember(curatedMedias) {
        // The last claimant, so it receives only what every earlier row left. A blank duration
        // reads as "Complete" and a blank quality badge as "1080P".
        allocateTvSlice(curatedMedias, usedIds, 6).map { item ->
            MovieDualPreviewItem(
                id = item.id,
                title = item.title,
                subtitle = "${item.title} [${item.duration.ifBlank { "Complete" }}]",
                posterUrl = item.posterUrl,
                bannerUrl = if (item.bannerUrl.isNullOrBlank()) item.posterUrl else item.bannerUrl,
                meta = "${if (item.releaseYear > 1900) item.releaseYear.toString() else "Series"} • ${item.country.ifBlank { "" }} • ${item.genres.take(3).joinToString(", ").ifBlank { "Drama" }}",
                isLive = false,
                badge = item.quality.ifBlank { "1080P" }
            )
        }
    }

    // Draws from the full curated list, not usedIds, so it can repeat series shown in other rows.
    // The genre match is a case-insensitive substring test, so "Drama" also matches "Melodrama".
    // Sorting is delegated to the repository with the option's API sort value.
    val filteredByGenre = remember(curatedMedias, tvGenre, tvSort) {
        RustBoxRepository.sortMediaItemsDeterministically(
            if (tvGenre == "All") curatedMedias else curatedMedias.filter { item -> item.genres.any { it.contains(tvGenre, true) } },
            tvSort.apiSortValue
        )
    }

    // The list state comes from the navigation holder rather than being remembered here, so the
    // scroll position is kept outside this composition.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(com.example.ui.theme.charcoal),
        state = RustBoxNavigationState.tvListState,
        contentPadding = PaddingValues(bottom = 90.dp)
    ) {
        heroSection(
            items = heroItems,
            movies = allMedia,
            onMediaClick = onMediaClick,
            onPlayClick = onPlayClick,
            onSearchClick = onSearchClick,
            onHeroClick = onHeroClick,
            pagerState = pagerState
        )

        categoryChipsSection(
            genreChips = genreChips,
            networkChips = networkChips,
            kindChips = kindChips,
            animeChips = animeChips,
            yearChips = yearChips,
            ratingChips = ratingChips,
            moodChips = moodChips
        )

        topRatedDualSection(topRatedCards, "TOP TV RATED")

        carouselSection(
            carouselItems = carouselCards,
            onMediaClick = onMediaClick,
            carouselTitle = "POPULAR SERIES",
            carouselSubtitle = "Trending and frequently streamed series"
        )

        spotlightSection(spotlights = spotlightItems, onMediaClick = onMediaClick)

        // Setting tvGenre re-keys filteredByGenre, and the filtered section below shows the
        // result.
        genreChipsSection(
            genreChips = genreChips,
            activeGenre = tvGenre,
            onGenreSelect = { genre -> 
                tvGenre = genre
            }
        )

        carouselSection(
            carouselItems = carouselCards2,
            onMediaClick = onMediaClick,
            carouselTitle = "NEW HORROR RELEASES",
            carouselSubtitle = "Scary and chilling new trailers"
        )

        carouselSection(
            carouselItems = risingStarsCards,
            onMediaClick = onMediaClick,
            carouselTitle = "RISING STARS (TV SHOWS)",
            carouselSubtitle = "Highly-rated upcoming streaming titles"
        )

        latestNewsTileSection(boxOfficeItems = boxOfficeItems)

        // The sort menu works with display labels, so the selected label is mapped back to its
        // option; an unknown label keeps the current sort. Show all resets the genre to "All".
        filteredSection(
            filteredItems = filteredByGenre,
            activeFilterName = tvGenre,
            activeFilterSort = tvSort.displayLabel,
            sortOptions = CatalogSortOption.entries.map { it.displayLabel },
            selectedSort = tvSort.displayLabel,
            onSortSelect = { label -> 
                tvSort = CatalogSortOption.entries.find { it.displayLabel == label } ?: tvSort
            },
            onShowAll = { tvGenre = "All" },
            onMediaClick = onMediaClick,
            filterTitle = "Series List",
            filterSubtitle = "Browse world-class TV episodes"
        )

        studiosSection(studios = studiosPairs, title = "TV NETWORKS & STUDIOS")

        spotlightSection(spotlights = featuredItems, onMediaClick = onMediaClick)

        topTrendingGiantSection(
            items = topTrendingCards,
            languages = listOf("All", "English", "Korean", "Turkish", "Chinese", "Indian", "Malay", "Thai"),
            onMediaClick = onMediaClick,
            title = "TRENDING LANGUAGES TV",
            subtitle = "Cross-domain mix of Turkish, Korean, Indian, Chinese, Malay, Thai & Western series and movies"
        )

        carouselSection(
            carouselItems = streamersCards,
            onMediaClick = onMediaClick,
            carouselTitle = "MARATHON BINGE NOW",
            carouselSubtitle = "Episodic play linking cinematic weeks"
        )

        // Reuses carouselCards, so it shows the same cards as the POPULAR SERIES row without
        // claiming new items.
        carouselSection(
            carouselItems = carouselCards,
            onMediaClick = onMediaClick,
            carouselTitle = "BINGE TONIGHT",
            carouselSubtitle = "Top-rated online binge episodes"
        )

        streamersBannerSection(streamers = streamersPairs, title = "STREAMING NETWORKS")

        carouselSection(
            carouselItems = carouselCards2,
            onMediaClick = onMediaClick,
            carouselTitle = "TOP RATED SCI-FI SERIES",
            carouselSubtitle = "Groundbreaking sci-fi TV scripts"
        )

        carouselSection(
            carouselItems = topRatedCards,
            onMediaClick = onMediaClick,
            carouselTitle = "TOP 10 SERIES",
            carouselSubtitle = "Ranked popular shows"
        )

        // Video previews
        moviesDualPreviewSection(dualVideos = dualVideos, title = "TV VIDEO TRAILERS")
    }
}

/**
 * Picks up to count unclaimed TV series and records them in used, so every call changes what later
 * calls can get. Matching items come first and the rest follow in source order. Example: source A
 * (8.0), B (6.0), C (9.0), D, count 3, predicate rating at least 7.5: the matches are A and C, so
 * the result is A, C, B and D stays free. When nothing is left it returns an empty list.
 */
private fun allocateTvSlice(
    source: List<MediaItem>,
    used: MutableSet<String>,
    count: Int,
    secondaryPredicate: (MediaItem) -> Boolean = { false }
): List<MediaItem> {
    val tvSeries = source.filter { 
        it.type == MediaType.TV_SERIES && !used.contains(it.id) 
    }
    // Items matching the row's predicate come first, the rest fill up the slice
    val selected = (tvSeries.filter(secondaryPredicate) + tvSeries).distinctBy { it.id }.take(count)
    // Writes into the caller's set, which is how rows stay disjoint across calls.
    selected.forEach { used.add(it.id) }
    return selected
}

/**
 * Converts a media item into a row card, turning blank fields into fixed fallback text.
 */
private fun toTvCardData(item: MediaItem): TvCardData {
    // Only the two trailer or episode source values pass through; any other value, null included,
    // becomes "native".
    val source = if (item.videoSource == "youtube_trailer") "youtube_trailer" else if (item.videoSource == "youtube") "youtube" else "native"
    val tags = item.genres.take(3).joinToString(", ").ifBlank { "Prestige, Exclusive" }
    // A non-blank quality always wins; otherwise the badge follows the normalized source.
    val badgeText = if (item.quality.isBlank()) {
        if (source == "youtube") "FULL EPISODE" else if (source == "youtube_trailer") "TRAILER" else "4K HDR"
    } else {
        item.quality
    }

    // The subtitle is the first 25 characters of the overview or a fixed phrase, and the video URL
    // falls back to the trailer URL, then to an empty string.
    return TvCardData(
        mediaId = item.id,
        title = item.title,
        subtitle = if (item.overview.isNullOrBlank()) "Romantic & Action Thriller" else item.overview?.take(25) ?: "Romantic & Action Thriller",
        posterUrl = item.posterUrl ?: "",
        videoUrl = item.videoUrl.ifBlank { item.trailerUrl ?: "" },
        quality = badgeText,
        genreTags = tags,
        videoSource = source
    )
}
