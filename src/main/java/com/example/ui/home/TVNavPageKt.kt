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
import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import com.example.data.api.HomeData
import com.example.model.MovieCardData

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
            // The first title line is the first word and the second the rest, both upper-cased: a
            // series named "Dark Winds Rising" gives "DARK" and "WINDS RISING", while "Lost" gives
            // "LOST" and the fallback "SERIES". The widget subtitle shows the year only if above
            // 1900, for example "2021 • Crime".
            HeroSlideData(
                mediaId = item.id,
                title = item.title,
                backdropUrl = if (item.bannerUrl.isNullOrBlank()) item.posterUrl else item.bannerUrl,
                cursiveTitle1 = item.title.split(" ").firstOrNull()?.uppercase() ?: item.title.uppercase(),
                cursiveTitle2 = item.title.split(" ").drop(1).joinToString(" ").uppercase().ifBlank { "SERIES" },
                widgetPoster = item.posterUrl,
                widgetTitle = item.title,
                widgetSubtitle = "${if (item.releaseYear > 1900) item.releaseYear else "TV Series"} • ${item.genres.firstOrNull() ?: "Drama"}"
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
                title1 = pair.first,
                title2 = pair.second,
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
                title1 = pair.first,
                title2 = pair.second,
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
                videoPreviewUrl = if (item.bannerUrl.isNullOrBlank()) item.posterUrl else item.bannerUrl,
                yearCountryGenre = "${if (item.releaseYear > 1900) item.releaseYear.toString() else "Series"} • ${item.country.ifBlank { "" }} • ${item.genres.take(3).joinToString(", ").ifBlank { "Drama" }}",
                qualityTag = item.quality.ifBlank { "1080P" }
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

        topRatedDualSection(topRatedCards, "TOP TV RATED", onMediaClick)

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

/*
 * Builds the TV home screen's lazy list by emitting items in a fixed top-to-bottom order: an
 * optional featured pager, a context item, a header, a run of content sections, a spaced block of
 * movie previews, and a closing group of sections. Most sections get the same shared inputs:
 * onItemClick, the selected list and the focusedIndex and focusedRow states. This lets focus and
 * selection move consistently across rows. Each section depends on its own list, and several are
 * skipped when that list is empty. Because the order of the item calls is the order shown on
 * screen, moving a call moves that section.
 */

// Content of the TV home screen LazyColumn; the featured pager sits at its top.
fun LazyListScope.tvNavPageLazyColumn(
    featured: List<Any?>,
    recent: List<Any?>,
    trending: List<Any?>,
    favorites: List<Any?>,
    newReleases: List<Any?>,
    topRated: List<Any?>,
    genres: List<Any?>,
    categories: List<Any?>,
    collections: List<Any?>,
    previews: List<MovieDualPreviewItem>,
    pagerState: PagerState,
    onItemClick: (Any?) -> Unit,
    selected: List<Any?>,
    focusedIndex: State<Any?>,
    focusedRow: State<Any?>,
    onPreviewClick: (Any?) -> Unit,
    context: Context,
    header: List<Any?>,
    headerTags: List<Any?>,
    onBannerClick: (Any?, Any?, Any?) -> Unit,
    bannerFocused: MutableState<Any?>,
    bannerIndex: MutableState<Any?>,
    bannerPage: MutableIntState,
    bannerScroll: MutableState<Any?>,
    bannerLoaded: MutableState<Any?>,
    bannerSize: MutableIntState,
    bannerVisible: MutableState<Any?>,
    onRetry: () -> Unit,
    headerSubtitles: List<Any?>,
    extras: List<Any?>,
    shelf: List<Any?>,
    banners: List<Any?>,
    rows: List<Any?>,
    sectionAFocus: MutableState<Any?>,
    pinned: List<Any?>,
    pinnedFocus: MutableState<Any?>,
    continueWatching: List<Any?>,
    continueFocus: MutableState<Any?>,
    upcoming: List<Any?>,
    upcomingFocus: MutableState<Any?>,
    watchlist: List<Any?>,
    watchlistFocus: MutableState<Any?>,
    recommendations: List<Any?>,
    recommendationsFocus: MutableState<Any?>
) {
    // When featured is empty no pager is emitted, so the context item becomes the first entry of
    // the list.
    if (featured.isNotEmpty()) {
        item {
            // The pager has a fixed 310 dp height, and pagerState determines how many pages it has
            // and which page is current.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(310.dp)
            ) { current ->
                pagerPage(featured, onItemClick, selected, focusedIndex, focusedRow, onPreviewClick, current)
            }
        }
    }
    // The context and header items are added unconditionally, even when every data list is empty.
    item {
        contextItem(context)
    }
    item {
        headerItem(header, headerTags, onItemClick, selected, focusedIndex, focusedRow, onBannerClick, bannerFocused, bannerIndex, bannerPage, bannerScroll, bannerLoaded, bannerSize, bannerVisible)
    }
    // Recent, trending, favorites, new releases, top rated, genres, categories and collections
    // each emit nothing when their list is empty, so the list has no empty placeholder for them.
    if (recent.isNotEmpty()) {
        item {
            sectionA(onRetry, recent, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (trending.isNotEmpty()) {
        item {
            sectionB(onRetry, trending, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    // Unlike the guarded sections, this one is always emitted, as are sectionF and sectionK below.
    item {
        sectionC(headerSubtitles, onRetry)
    }
    if (favorites.isNotEmpty()) {
        item {
            sectionD(onRetry, favorites, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (newReleases.isNotEmpty()) {
        item {
            sectionE(onRetry, newReleases, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    item {
        sectionF(extras, onRetry)
    }
    if (topRated.isNotEmpty()) {
        item {
            sectionG(onRetry, topRated, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (genres.isNotEmpty()) {
        item {
            sectionH(onRetry, genres, onItemClick, selected, focusedIndex, focusedRow)
        }
    }
    if (categories.isNotEmpty()) {
        item {
            sectionI(categories, onItemClick)
        }
    }
    if (collections.isNotEmpty()) {
        item {
            sectionJ(collections, onItemClick)
        }
    }
    item {
        sectionK(shelf, onItemClick, selected, focusedIndex, focusedRow)
    }
    // The spacer appears only together with the previews, so an empty preview list leaves no stray
    // 16 dp gap.
    if (previews.isNotEmpty()) {
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Compose requires lazy item keys to be unique, so movieKey must return a distinct value
        // for every preview. For three previews this adds the spacer plus items for indices 0, 1
        // and 2.
        items(
            previews.size,
            key = { movieKey(previews[it]) }
        ) {
            // it is the index into previews and is passed on alongside the full list.
            movieItemsContent(it, previews, onItemClick, selected, focusedIndex, focusedRow, onPreviewClick)
        }
    }
    // From here on every section is always emitted and shares rows. Sections L through Q each also
    // get their own MutableState for focus.
    item {
        sectionL(onBannerClick, banners, rows, onItemClick, selected, focusedIndex, focusedRow, sectionAFocus)
    }
    item {
        sectionM(onBannerClick, pinned, rows, onItemClick, selected, focusedIndex, focusedRow, pinnedFocus)
    }
    item {
        sectionN(onRetry, continueWatching, rows, onItemClick, selected, focusedIndex, focusedRow, continueFocus)
    }
    item {
        sectionO(onRetry, upcoming, rows, onItemClick, selected, focusedIndex, focusedRow, upcomingFocus)
    }
    item {
        sectionP(onRetry, watchlist, rows, onItemClick, selected, focusedIndex, focusedRow, watchlistFocus)
    }
    item {
        // sectionQ takes selected before onItemClick, which is a different argument order from its
        // neighbours.
        sectionQ(onRetry, recommendations, selected, onItemClick, focusedIndex, focusedRow, recommendationsFocus, rows)
    }
    // sectionR and sectionS receive only rows and the shared callbacks, with no per-section focus
    // state.
    item {
        sectionR(onRetry, rows, onItemClick, selected, focusedIndex, focusedRow)
    }
    item {
        sectionS(onRetry, rows, onItemClick, selected, focusedIndex, focusedRow)
    }
}

/*
 * Three Compose sections each draw a header, an audio-filter chip row and a horizontal row of at
 * most ten cards. Each card list comes from one feed in homeState or, when that feed is missing or
 * empty, from fallbackItems. The filter MutableState is handed only to the chip row, so the cards
 * listed here do not depend on it. Because homeState.value is read during composition, new
 * HomeData recomposes the section and rebuilds its cards.
 */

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
