/*
 * Renders a scrollable category screen with a header, an auto-advancing banner pager, filter
 * chips, a trending row, sort controls and a three-column grid that loads more items as the user
 * nears the bottom. The composable keeps all screen state in remembered Compose state holders and
 * passes them to fetchPage, which writes the loaded items, page number and loading, failure and
 * end-of-list flags back into them. An effect keyed on category, chip and sort starts a reset load
 * of page 1, and a scroll-watching effect and retry controls start append loads of the following
 * page. The shown items are derived from the raw list by chip filtering and sorting, and
 * toCardData turns items into card data for the trending row.
 */
package com.example.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.HomeSectionDataManager
import com.example.data.RustBoxCatalogCache
import com.example.data.RustBoxRepository
import com.example.model.MediaItem
import com.example.model.MovieCardData
import com.example.ui.theme.brandCyan
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray
import com.example.ui.theme.premiumGold
import com.example.ui.theme.pureBlack
import com.example.ui.theme.rustBoxBackground
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Loads one page of the category; a reset replaces the list, otherwise new items are appended
internal suspend fun fetchPage(
    categoryKey: String,
    fetchData: ((page: Int, limit: Int, sort: String) -> List<MediaItem>)?,
    selectedChip: MutableState<String>,
    sortOption: MutableState<String>,
    rawItems: MutableState<List<MediaItem>>,
    isLoading: MutableState<Boolean>,
    loadFailed: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    page: MutableIntState,
    hasMore: MutableState<Boolean>,
    pageNum: Int,
    reset: Boolean = false
) {
    // A reset load tries the in-memory cache first, so a previously seen query can fill the screen
    // before the network call returns.
    if (reset) {
        // Chip and sort are lowercased and trimmed so that values differing only in case or
        // surrounding spaces share one cache entry.
        val chipKey = selectedChip.value.lowercase().trim()
        val sortKey = sortOption.value.lowercase().trim()
        // For example, category " Movies ", chip "All", sort "newest" and page 1 give the key
        // "cat_movies_all_newest_1".
        val cacheKey = "cat_${categoryKey.lowercase().trim()}_${chipKey}_${sortKey}_$pageNum"
        val cached = RustBoxCatalogCache.get(cacheKey)
        // An empty cached list counts as a miss, so it never replaces what is already on screen.
        if (cached != null && cached.isNotEmpty()) {
            rawItems.value = cached
            isLoading.value = false
        } else if (rawItems.value.isEmpty()) {
            // The full-screen spinner only appears when there is nothing to show; with items
            // already present, the refresh runs without a spinner.
            isLoading.value = true
        }
        loadFailed.value = false
    } else {
        // Append loads use a separate flag so that the grid stays visible and only the footer
        // spinner shows.
        isLoadingMore.value = true
        loadFailed.value = false
    }
    // Both flags are cleared in finally, so they drop on success, failure and cancellation alike.
    try {
        // Every request asks for 30 items; the last argument is true only on a reset while items
        // are already on screen.
        var items = HomeSectionDataManager.getCategoryData(
            categoryKey,
            pageNum,
            30,
            sortOption.value,
            selectedChip.value,
            reset && rawItems.value.isNotEmpty()
        )
        // The optional fetchData callback is a fallback used only on reset; an empty append result
        // is not retried through it.
        if (items.isEmpty()) {
            items = if (fetchData != null && reset) {
                fetchData(pageNum, 30, sortOption.value)
            } else {
                emptyList()
            }
        }
        // When items arrive, page advances to pageNum even if the page turns out to hold only
        // duplicates.
        if (items.isNotEmpty()) {
            // Incoming items are matched against items already loaded by id, so overlapping pages
            // do not add the same title twice.
            val existingIds = rawItems.value.map { it.id }.toSet()
            val newItems = items.filter { it.id !in existingIds }
            // A reset replaces the list with the page as received; an append adds only the unseen
            // items. Example: 30 items loaded, page 2 returns ids 25 to 54, and 24 new items are
            // appended.
            rawItems.value = if (reset) items else rawItems.value + newItems
            page.intValue = pageNum
            // The first condition always holds in this branch; paging stops when an append yields
            // no new ids, e.g. a page that repeats ids 1 to 30.
            hasMore.value = items.isNotEmpty() && (reset || newItems.isNotEmpty())
        } else if (reset) {
            // An empty reset clears any list left from the previous query and marks the end, so
            // the empty-state message can show.
            rawItems.value = emptyList()
            hasMore.value = false
        } else if (!reset) {
            // An empty append means the source is exhausted; the current list is kept.
            hasMore.value = false
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a restarted effect or a cancelled load-more job really
        // stops, rather than being recorded as a load failure below.
        throw e
    } catch (e: Exception) {
        // A failed load-more is always surfaced. With items on screen, a failed refresh
        // keeps the current list and leaves loadFailed false.
        if (rawItems.value.isEmpty() || !reset) {
            // A set failure flag stops loadNextPage and the scroll trigger until a retry clears
            // it.
            loadFailed.value = true
        }
    } finally {
        isLoading.value = false
        isLoadingMore.value = false
    }
}

/**
 * Builds card data for one item; the rank is passed through unchanged and is null unless given.
 */
internal fun toCardData(item: MediaItem, rank: Int? = null): MovieCardData {
    // Conditions are checked top to bottom and the first match wins, so a Korean title with Hindi
    // audio gets "Hindi"; with no match the badge is "1080P".
    val badge = when {
        item.title.contains("Hindi", ignoreCase = true) || item.audio.contains("Hindi", ignoreCase = true) -> "Hindi"
        item.title.contains("Punjabi", ignoreCase = true) -> "Punjabi"
        item.country.contains("Korea", ignoreCase = true) -> "Korean"
        item.country.contains("Japan", ignoreCase = true) -> "Japanese"
        item.country.contains("China", ignoreCase = true) -> "Chinese"
        item.country.contains("Nigeria", ignoreCase = true) -> "Nollywood"
        else -> "1080P"
    }
    // Years up to 1900, including 0, are left out: year 2021 with duration "2h" gives "2021 • 2h",
    // year 0 gives just "2h".
    val meta = if (item.releaseYear > 1900) "${item.releaseYear} • ${item.duration}" else item.duration
    // Poster and banner each fall back to the other when blank, so a card has an image if either
    // URL is set.
    val poster = if (item.posterUrl.isBlank()) item.bannerUrl else item.posterUrl
    val banner = if (item.bannerUrl.isBlank()) item.posterUrl else item.bannerUrl
    return MovieCardData(item.id, item.title, poster, banner, badge, true, rank, meta, false)
}

/**
 * Owns the screen state, starts loads in reaction to query changes and scrolling, and lays out
 * every section in one LazyColumn whose list state drives the next-page trigger.
 */
@Composable
fun UniversalCategoryNavPage(
    categoryKey: String,
    categoryTitle: String,
    subtitle: String,
    chipList: List<String>,
    fetchData: ((page: Int, limit: Int, sort: String) -> List<MediaItem>)? = null,
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember has no keys here, so the first chip (or "All" when the list is empty) is picked
    // once and is not reset when chipList or categoryKey changes later.
    val selectedChip = remember { mutableStateOf(chipList.firstOrNull() ?: "All") }
    // This key feeds the cache key, the data request and the local sort, so it must match the keys
    // offered by the sort bar below.
    val sortOption = remember { mutableStateOf("newest") } // newest, rating, popular, a-z, oldest

    val isLoading = remember { mutableStateOf(false) }
    val isLoadingMore = remember { mutableStateOf(false) }
    // Starts true so the first scroll trigger can fire; each query change resets it to true.
    val hasMore = remember { mutableStateOf(true) }
    val loadFailed = remember { mutableStateOf(false) }
    // Holds items in load order; any filtering and sorting for display happens in displayItems,
    // never here.
    val rawItems = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    // The last page number successfully applied; the next append requests this value plus one.
    val page = remember { mutableIntStateOf(1) }
    val scope = rememberCoroutineScope()
    // Only append loads are tracked here, so that a query change can cancel a pending append
    // before it mixes old results into the new list.
    val loadMoreJob = remember { mutableStateOf<Job?>(null) }
    val listState = rememberLazyListState()

    // Changing any key cancels the running block and starts a new one, so only the latest
    // category, chip and sort combination finishes its reset load.
    LaunchedEffect(categoryKey, selectedChip.value, sortOption.value) {
        val chipKey = selectedChip.value.lowercase().trim()
        val sortKey = sortOption.value.lowercase().trim()
        // Same key format as fetchPage uses, limited to page 1.
        val cacheKey = "cat_${categoryKey.lowercase().trim()}_${chipKey}_${sortKey}_1"
        val cachedPage1 = RustBoxCatalogCache.get(cacheKey)
        // Cached results are shown before the cancel and reset below, so switching back to a seen
        // query shows items at once.
        if (cachedPage1 != null && cachedPage1.isNotEmpty()) {
            rawItems.value = cachedPage1
            isLoading.value = false
        }
        // The pending append is cancelled before page is reset, since it would otherwise append a
        // page from the previous query.
        loadMoreJob.value?.cancel()
        page.intValue = 1
        hasMore.value = true
        // This runs inside the effect's coroutine, so it is cancelled as well if the keys change
        // again during the request.
        fetchPage(
            categoryKey = categoryKey,
            fetchData = fetchData,
            selectedChip = selectedChip,
            sortOption = sortOption,
            rawItems = rawItems,
            isLoading = isLoading,
            loadFailed = loadFailed,
            isLoadingMore = isLoadingMore,
            page = page,
            hasMore = hasMore,
            pageNum = 1,
            reset = true
        )
    }

    // The guard stops overlapping loads and stops paging after the end or a failure; every path
    // that loads more goes through it.
    val loadNextPage = {
        if (!isLoading.value && !isLoadingMore.value && hasMore.value && !loadFailed.value) {
            // The page number is read when the job starts, e.g. page 3 requests page 4.
            loadMoreJob.value = scope.launch {
                fetchPage(
                    categoryKey = categoryKey,
                    fetchData = fetchData,
                    selectedChip = selectedChip,
                    sortOption = sortOption,
                    rawItems = rawItems,
                    isLoading = isLoading,
                    loadFailed = loadFailed,
                    isLoadingMore = isLoadingMore,
                    page = page,
                    hasMore = hasMore,
                    pageNum = page.intValue + 1
                )
            }
        }
    }

    // Keying on the flags restarts collection when a load ends or the end or failure state
    // changes; because snapshotFlow emits only when its value changes, this lets a list still
    // sitting at the bottom trigger again.
    LaunchedEffect(listState, hasMore.value, isLoadingMore.value, loadFailed.value) {
        // totalItemsCount counts every LazyColumn entry, including header sections and footers,
        // not only grid rows.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val totalItemsNumber = layoutInfo.totalItemsCount
            // With no visible item the index falls back to 0. Example: 20 entries and last visible
            // index 17 gives 17 >= 17, so a load starts.
            val lastVisibleItemIndex = (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0)
            // Trigger if near bottom (3 items from active chunk bottom to trigger early start)
            totalItemsNumber > 0 && lastVisibleItemIndex >= (totalItemsNumber - 3)
        }
        .collect { nearBottom ->
            if (nearBottom && !isLoading.value && !isLoadingMore.value && hasMore.value && !loadFailed.value) {
                // The state flags are checked again here because they may have changed since the
                // flow last emitted.
                loadNextPage()
            }
        }
    }

    // Filter by the selected chip; fall back to the unfiltered list when nothing matches
    val displayItems = remember(rawItems.value, selectedChip.value, sortOption.value) {
        // Recomputed only when the raw list, chip or sort changes.
        val items = rawItems.value
        val chip = selectedChip.value
        // "All" or a blank chip leaves the list unfiltered; any other chip is matched as a
        // case-insensitive substring of a genre, the title or the country.
        val filtered = if (chip != "All" && chip.isNotBlank()) {
            val chipFiltered = items.filter {
                it.genres.any { g -> g.contains(chip, ignoreCase = true) } ||
                it.title.contains(chip, ignoreCase = true) ||
                it.country.contains(chip, ignoreCase = true)
            }
            // When no loaded item matches, all items are shown instead of an empty grid.
            if (chipFiltered.isEmpty()) items else chipFiltered
        } else {
            items
        }
        // The final ordering comes from the repository's sort for the selected key, applied after
        // filtering.
        RustBoxRepository.sortMediaItemsDeterministically(filtered, sortOption.value)
    }

    // Highlighted banner items for HorizontalPager (first 5 posters)
    val heroItems = remember(rawItems.value) { rawItems.value.take(5) }
    // The page count is at least 1 so the pager state stays valid before any items load.
    val pagerState = rememberPagerState { heroItems.size.coerceAtLeast(1) }

    // Slideshow animation: smooth horizontal slide every 3800ms
    LaunchedEffect(pagerState, heroItems.size) {
        // The loop runs until the effect is cancelled, which happens when the pager state or the
        // hero count changes.
        while (true) {
            delay(3800)
            // Auto-advance is skipped while the user is dragging and when there is at most one
            // banner.
            if (!pagerState.isScrollInProgress && heroItems.size > 1) {
                // Wraps around to the first banner: on page 4 of 5, (4 + 1) % 5 gives 0.
                val nextPage = (pagerState.currentPage + 1) % heroItems.size
                // Each slide animates for 650 ms inside the 3800 ms wait cycle.
                pagerState.animateScrollToPage(
                    page = nextPage,
                    animationSpec = tween(durationMillis = 650, easing = FastOutSlowInEasing)
                )
            }
        }
    }

    // The bottom content padding keeps the last row and footers clear of anything overlaid at the
    // bottom of the screen.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(rustBoxBackground),
        state = listState,
        contentPadding = PaddingValues(bottom = 96.dp)
    ) {
        // ── 1. PREMIUM TOP APP BAR ──
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = categoryTitle,
                        color = brandWhite,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The count shows filtered items, so it changes with the chip and grows as
                    // pages are appended.
                    Text(
                        text = "${displayItems.size} Titles Available • $subtitle",
                        color = mutedGray,
                        fontSize = 11.sp
                    )
                }

                // The search button only calls back to the caller; this screen does no searching
                // itself.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(cardGray)
                        .clickable { onSearchClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Search, contentDescription = "Search", modifier = Modifier.size(18.dp), tint = brandWhite)
                }
            }
        }

        // ── 2. AUTO-PLAYING HOT FEATURE BANNER SLIDESHOW BLOCK ──
        if (heroItems.isNotEmpty()) {
            item {
                // Shown only when items exist, so the pager never lays out a page for an empty
                // list.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp)
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .clip(RoundedCornerShape(14.dp))
                ) { pageIndex ->
                    val movie = heroItems[pageIndex % heroItems.size]
                    // Tapping a banner reports the original MediaItem rather than card data.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable { onMediaClick(movie) }
                    ) {
                        // Banners prefer the banner URL and fall back to the poster, the reverse
                        // of the poster order in the trending cards.
                        AsyncImage(
                            model = if (movie.bannerUrl.isBlank()) movie.posterUrl else movie.bannerUrl,
                            contentDescription = movie.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        // Overlay glass gradient
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, Color(0x88000000), charcoal),
                                        startY = 50f
                                    )
                                )
                        )

                        // Basic Banner Info
                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = movie.title,
                                color = brandWhite,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            // Rating + Metadata
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Ratings of 0 or below hide the star, the value and both spacers.
                                if (movie.rating > 0) {
                                    Icon(
                                        Icons.Filled.Star,
                                        contentDescription = null,
                                        tint = premiumGold,
                                        modifier = Modifier.size(13.dp)
                                    )
                                    Spacer(modifier = Modifier.width(3.dp))
                                    Text(
                                        text = "${movie.rating}",
                                        color = premiumGold,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                }
                                
                                // Years up to 1900 are shown as "HD", so this value is either a
                                // number or text.
                                val year = if (movie.releaseYear > 1900) movie.releaseYear else "HD"
                                // Without any genre the screen title is used as the label.
                                val category = movie.genres.firstOrNull() ?: categoryTitle
                                Text(
                                    text = "$year • $category",
                                    color = mutedGray,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }
            }
        }

        // ── 3. HORIZONTAL POSTER CHIP FILTER ROW ──
        if (chipList.isNotEmpty()) {
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Selecting a chip changes selectedChip, which restarts the reset load and
                    // recomputes displayItems.
                    chipList.forEach { chip ->
                        val isSelected = selectedChip.value == chip
                        // Chips are compared by exact text, so two chips with equal text are
                        // highlighted together.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .background(if (isSelected) brandPrimary else cardGray)
                                .clickable { selectedChip.value = chip }
                                .padding(horizontal = 14.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = chip,
                                color = if (isSelected) pureBlack else brandWhite,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        // ── 4. ANIME ONLY ──
        if (categoryKey.equals("anime", ignoreCase = true)) {
            item {
            }
        }

        // ── 5. TRENDING REFINED POSTERS (PREMIUM STYLE HORIZONTAL ROW) ──
        if (displayItems.size >= 6) {
            // The row needs at least 6 shown items and then takes up to the first 10.
            item {
                Column(modifier = Modifier.padding(top = 12.dp)) {
                    Text(
                        text = "Trending in $categoryTitle",
                        color = brandWhite,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                    )
                    // Ranks follow the sorted, filtered order, so they change with the selected
                    // sort and chip.
                    val trendingList = displayItems.take(10)
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The row indexes into a fixed copy taken by take, so later list changes
                        // recompose it rather than mutate it.
                        items(trendingList.size) { idx ->
                            val movie = trendingList[idx]
                            val posterUrl = if (movie.posterUrl.isNotBlank()) movie.posterUrl else movie.bannerUrl
                            // Language and origin checks come first; only items without a match
                            // get position badges, e.g. the 3rd item gets "HD" and the 4th gets
                            // "New".
                            val badge = when {
                                movie.language.contains("Korea", true) || movie.country.contains("Korea", true) -> "Korean"
                                movie.language.contains("Japan", true) || movie.country.contains("Japan", true) || movie.genres.any { it.contains("Anime", true) } -> "Japanese"
                                movie.language.contains("China", true) || movie.country.contains("China", true) -> "Chinese"
                                movie.country.contains("Nigeria", true) || movie.genres.any { it.contains("Nollywood", true) } -> "Nollywood"
                                movie.language.contains("Punjabi", true) || movie.audio.contains("Punjabi", true) -> "Punjabi"
                                (idx + 1) == 1 -> "#1 Top"
                                (idx + 1) == 4 -> "New"
                                (idx + 1) == 6 -> "4K"
                                else -> "HD"
                            }
                            // The rank goes into the card data while the badge is passed as its
                            // own argument.
                            com.example.ui.home.PosterCard(
                                data = toCardData(movie, rank = idx + 1),
                                badge = badge, // Dynamic tags
                                posterWidth = 128.dp,
                                onClick = onMediaClick
                            )
                        }
                    }
                }
            }
        }

        // ── 6. DYNAMIC FILTER & SORT TOOLBAR ──
        item {
            Column(modifier = Modifier.padding(top = 16.dp)) {
                Text(
                    text = "Explore All $categoryTitle",
                    color = brandWhite,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )

                // Sort filter bar
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each label maps to the sort key stored in sortOption; the stored key is what
                    // reaches the cache key, the request and the local sort.
                    val sorts = listOf(
                        "Newest" to "newest",
                        "Top Rated" to "rating",
                        "Most Popular" to "popular",
                        "A-Z" to "a-z",
                        "Oldest" to "oldest"
                    )
                    // Picking a sort restarts the reset load through the keyed effect above.
                    sorts.forEach { (label, key) ->
                        val isSelected = sortOption.value == key
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isSelected) brandPrimary.copy(alpha = 0.16f) else cardGray)
                                .border(1.dp, if (isSelected) brandPrimary else Color(0xFF232A38), RoundedCornerShape(8.dp))
                                .clickable { sortOption.value = key }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = label,
                                color = if (isSelected) brandPrimary else mutedGray,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }
                }

                // ── LOADING / FAILED FEEDBACK UI ──
                if (isLoading.value && displayItems.isEmpty()) {
                    // Feedback shows only when the grid is empty; during an append or with items
                    // on screen this block stays hidden.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(48.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                            color = brandPrimary,
                            strokeWidth = 3.dp
                        )
                    }
                } else if (loadFailed.value && displayItems.isEmpty()) {
                    // A full-screen error appears only when nothing is shown; failures with items
                    // on screen use the footer instead.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Unable to load content", color = mutedGray, fontSize = 13.sp)
                            Spacer(modifier = Modifier.height(12.dp))
                            // Retry starts a reset load of page 1 in the screen scope; it is not
                            // stored in loadMoreJob, so a later query change does not cancel it.
                            Button(
                                onClick = {
                                    scope.launch {
                                        fetchPage(
                                            categoryKey = categoryKey,
                                            fetchData = fetchData,
                                            selectedChip = selectedChip,
                                            sortOption = sortOption,
                                            rawItems = rawItems,
                                            isLoading = isLoading,
                                            loadFailed = loadFailed,
                                            isLoadingMore = isLoadingMore,
                                            page = page,
                                            hasMore = hasMore,
                                            pageNum = 1,
                                            reset = true
                                        )
                                    }
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary)
                            ) {
                                Text("Retry", color = pureBlack)
                            }
                        }
                    }
                } else if (displayItems.isEmpty()) {
                    // Reached when the list is empty and neither loading nor failed, e.g. after a
                    // reset that returned no items.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("No content available in this section.", color = mutedGray, fontSize = 13.sp)
                    }
                }
            }
        }

        // ── 7. STREAMING GRID CHUNKS (3 Columns) ──
        if (displayItems.isNotEmpty()) {
            // Items are grouped into rows of three: 10 items give 4 rows, the last holding 1 item.
            val chunks = displayItems.chunked(3)
            // Each row key joins its item ids, e.g. "a_b_c", so a row gets a new key whenever its
            // members change; keys rely on ids being unique within the list.
            items(
                count = chunks.size,
                key = { rowIndex ->
                    chunks[rowIndex].joinToString("_") { it.id }
                }
            ) { rowIdx ->
                val row = chunks[rowIdx]
                ChunkRow(
                    rowItems = row,
                    onMediaClick = onMediaClick
                )
            }

            // Loading footer spinner
            if (isLoadingMore.value && hasMore.value) {
                // The footer spinner is hidden once the end is reached, even while a load flag is
                // still set.
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = brandPrimary,
                            strokeWidth = 2.5.dp
                        )
                    }
                }
            }

            // Failed retry Footer
            if (loadFailed.value) {
                // This footer shows whenever a load failed and items are on screen.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color(0xFF1E293B))
                                .clickable {
                                    // The flag is cleared first because loadNextPage does nothing
                                    // while loadFailed is true.
                                    loadFailed.value = false
                                    // The retry requests the page after the last one applied, so
                                    // the failed page is fetched again.
                                    loadNextPage()
                                }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.Refresh, contentDescription = "Retry", tint = brandCyan, modifier = Modifier.size(16.dp))
                            Text("Tap to retry loading more", color = Color(0xFFE2E8F0), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }

            // Reached End
            if (!hasMore.value) {
                // Shown when the last append brought nothing new or a reset returned nothing; a
                // query change sets hasMore back to true and removes it.
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            Text(
                                text = "You've reached the end of the list",
                                color = mutedGray,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }
}
