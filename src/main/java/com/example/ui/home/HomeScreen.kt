/*
 * Lays out the Home screen: a top bar, a row of category tabs and the selected tab's page, with
 * every tab but the first routed to its own page composable. The first tab's home feed keeps
 * per-section items in a HomeFeedState keyed by section and tab. One effect per section loads
 * those items, and the spec's sort rule orders them. Each section is then drawn in the style its
 * HomeSectionSpec names. A refresh counter ties pull to refresh to every loader: bumping it
 * reloads the repository data, the watch history and each section with force set. After the
 * sections, an endless For You grid grows a page at a time as the list nears its end.
 */
package com.example.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.Screen
import com.example.data.DeviceUserManager
import com.example.data.HomeSectionDataManager
import com.example.data.RustBoxRepository
import com.example.data.RustBoxSortingEngine
import com.example.data.WatchHistoryEntry
import com.example.model.MediaItem
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard
import com.example.ui.components.RankingPosterCard
import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.navigation.RustBoxNavigationState
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Lazy item content for the heading above the For You grid; passing null hides the "All" link.
 */
private val forYouHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HomeSectionHeader("For You", null)
    }
}

/**
 * Lazy item content shown under the For You grid while the next page loads.
 */
private val progressIndicatorItem: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BrandPrimary, strokeWidth = 2.dp)
    }
}

/**
 * AnimatedContent body for the search hint: the target text in one ellipsised line, so a change of
 * query animates from the old text to the new one.
 */
private val searchQueryAnimatedContent: @Composable AnimatedContentScope.(String) -> Unit = { queryText ->
    Text(
        text = queryText,
        color = Color.White.copy(0.9f),
        fontSize = 14.sp,
        fontFamily = FontFamily.SansSerif,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

/** The category tabs of Home, in the order of the tab row; the first one is the home feed. */
internal val homeTabs = listOf(
    "Trending", "Movies", "TV", "Anime", "Hindi", "Kids", "Cricket", "Football", "Music", "Education", "Live TV"
)

/** The tiles of the Categories section; each opens the filter with its values. */
private val homeCategoryTiles = listOf(
    CategoryTileItem("Movies", "", Color(0xFF1E3A5F), "Movie"),
    CategoryTileItem("TV Series", "", Color(0xFF3B1F4A), "Series"),
    CategoryTileItem("Anime", "", Color(0xFF4A1F2E), "Anime"),
    CategoryTileItem("Hindi", "", Color(0xFF4A3A1F), "All", language = "Hindi"),
    CategoryTileItem("Filter", "", Color(0xFF263238), "All", isFilterIcon = true),
)

/**
 * Home: the top bar with the search entry, the category tabs and, under them, the selected tab's
 * page. The first tab is the home feed: the hero slides, then the sections of [HomeSectionsConfig]
 * in their styles, ending in the endless For You grid, with pull to refresh. Titles go to
 * [onMediaClick], a hero's play button to [onPlayClick], and every other destination (search,
 * the "All" lists, live channels, banners) to [onNavigate].
 */
@Composable
fun HomeScreen(
    onMediaClick: (MediaItem) -> Unit,
    onNavigate: (Screen) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Scope handed to the tab items, tied to this composable's lifetime.
    val coroutineScope = rememberCoroutineScope()
    // Scroll state of the tab row, shared with each tab item.
    val tabListState = rememberLazyListState()
    // Restores the last active tab, clamped to valid indices. With eleven tabs, a stored 15
    // becomes 10 ("Live TV") and a stored -1 becomes 0.
    val selectedCategoryIndex = remember {
        mutableIntStateOf(RustBoxNavigationState.lastActiveHomeTabIndex.coerceIn(0, homeTabs.lastIndex))
    }
    val onSearchClick = { onNavigate(Screen.Search) }
    // Opens the live TV screen for the tapped channel's id; shared by the Football and Live TV
    // pages.
    val onChannelClick = { channel: com.example.data.api.LiveChannel -> onNavigate(Screen.LiveTv(channel.id)) }

    Column(modifier.fillMaxSize().background(charcoal)) {
        // Passes the current search query, which the bar shows in place of its placeholder.
        HomeTopBar(RustBoxNavigationState.searchQuery, onSearchClick)
        LazyRow(
            state = tabListState,
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().height(40.dp)
        ) {
            // HomeTabItem builds each tab from the full index and label lists plus the shared
            // scope, scroll state and selected index. The item content it returns is then invoked
            // for this index.
            val indices = homeTabs.indices.toList()
            items(indices.size) { index ->
                HomeTabItem(indices, homeTabs, coroutineScope, tabListState, selectedCategoryIndex)(this, index)
            }
        }
        // Takes all the height left under the bar and tabs, so each page fills the rest of the
        // screen.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Chooses the page by the selected tab's label; "Trending", and any label not listed,
            // falls to the home feed. Switching tabs drops the old page's composition, so its
            // remembered state starts fresh next time.
            when (homeTabs[selectedCategoryIndex.intValue]) {
                "Movies" -> MoviesNavPage(onMediaClick, onSearchClick)
                "TV" -> TVNavPage(
                    allMedia = RustBoxRepository.mediaList.collectAsState().value,
                    onMediaClick = onMediaClick,
                    onPlayClick = onPlayClick,
                    onSearchClick = onSearchClick
                )
                "Anime" -> AnimeNavPage(onMediaClick, onSearchClick)
                "Hindi" -> HindiNavPage(onMediaClick, onSearchClick)
                "Kids" -> KidsNavPage(onMediaClick, onSearchClick)
                "Cricket" -> CricketNavPage()
                "Football" -> FootballNavPage(onChannelClick = onChannelClick)
                "Music" -> MusicNavPage(onMediaClick, onSearchClick)
                "Education" -> EducationNavPage(onMediaClick, onSearchClick)
                "Live TV" -> TVChannelNavPage(onChannelClick)
                else -> HomeFeed(onMediaClick, onNavigate, onPlayClick)
            }
        }
    }
}

/** The bar above the tabs: the app's name and the search entry, which opens Search. */
@Composable
private fun HomeTopBar(query: String, onSearchClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("RustBox", color = brandPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif)
        Spacer(Modifier.width(12.dp))
        // The search pill takes the remaining width, and the whole pill is the tap target.
        Row(
            Modifier.weight(1f).height(36.dp).clip(RoundedCornerShape(18.dp)).background(Color.White.copy(alpha = 0.1f))
                .clickable(onClick = onSearchClick).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(RustBoxIcons.search, contentDescription = "Search", tint = Color.White.copy(0.9f), modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            // A blank query shows the placeholder hint instead.
            AnimatedContent(targetState = query.ifBlank { "Search movies, series, anime" }, label = "searchHint", content = searchQueryAnimatedContent)
        }
    }
}

/** What the sections of the home feed show: items per section and tab, the continue watching list. */
private class HomeFeedState {
    /**
     * Arranged items per section and tab, keyed "sectionId|tabId". For a section without tabs the
     * tab part interpolates as null, giving "sectionId|null"; the loader and the drawer build the
     * same key. A forced refresh clears the whole map.
     */
    val sectionItems = mutableStateMapOf<String, List<MediaItem>>()
    /**
     * Tab chosen per section id; a missing entry means the section's first tab.
     */
    val selectedTabs = mutableStateMapOf<String, String>()
}

/**
 * Composes the home feed list. All its state lives in holders remembered here, except the scroll
 * position, which comes from RustBoxNavigationState.
 */
@Composable
private fun HomeFeed(onMediaClick: (MediaItem) -> Unit, onNavigate: (Screen) -> Unit, onPlayClick: (MediaItem) -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val homeData by RustBoxRepository.homeData.collectAsState()
    val liveAllMedia = RustBoxRepository.mediaList.collectAsState()
    val forYouList by RustBoxRepository.forYouList.collectAsState()
    val feed = remember { HomeFeedState() }
    // Watch history, newest first, read once here and read again after each refresh.
    val watchHistoryEntries = remember {
        mutableStateOf(DeviceUserManager.getWatchHistory(context).sortedByDescending { it.timestamp })
    }
    // Titles shown in the For You grid, grown by the personalised list and by page loads.
    val endlessForYouFeed = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    val isEndlessLoading = remember { mutableStateOf(false) }
    // Taken from RustBoxNavigationState rather than remembered here, so it is not recreated when
    // this composable enters composition again.
    val listState = RustBoxNavigationState.trendingListState

    // Pull to refresh: the pull is the drag past the top of the list.
    val pullTriggerDistance = with(androidx.compose.ui.platform.LocalDensity.current) { 80.dp.toPx() }
    // Current pull in pixels; the list is offset by half of it.
    val pullDistance = remember { mutableFloatStateOf(0f) }
    val isPullRefreshing = remember { mutableStateOf(false) }
    // Counts refreshes. It is 0 at the start, so the first load is not forced, and any value above
    // 0 makes the loads pass force = true.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    // Rebuilt only when the list state changes; it reads and writes the remembered holders
    // directly.
    val pullConnection = remember(listState) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Scrolling back up first takes back the pull.
                if (available.y < 0 && pullDistance.floatValue > 0f) {
                    // Takes back at most the current pull. With a pull of 50px and an upward
                    // scroll of 80px, it consumes 50px, leaves the pull at 0 and lets the list
                    // scroll the other 30px.
                    val used = maxOf(available.y, -pullDistance.floatValue)
                    pullDistance.floatValue += used
                    return Offset(0f, used)
                }
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Only downward scroll the list could not use grows the pull, which means the list
                // is at its top. The scroll must come from a finger drag and not arrive during a
                // refresh, so fling leftovers are ignored.
                if (available.y > 0 && source == NestedScrollSource.UserInput && !isPullRefreshing.value) {
                    pullDistance.floatValue += available.y
                    // Consumes all of it so parents don't scroll as well.
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // On release with any pull left, onPullRelease handles the pull; returning zero
                // leaves the fling velocity to the list.
                if (pullDistance.floatValue > 0f) {
                    onPullRelease(coroutineScope, pullTriggerDistance, pullDistance, isPullRefreshing, refreshTrigger)
                }
                return Velocity.Zero
            }
        }
    }

    // Runs once with 0 on entry and again on each bump of the counter. Home data is refreshed
    // first, then the For You list, then the watch history is read again.
    LaunchedEffect(refreshTrigger.intValue) {
        val force = refreshTrigger.intValue > 0
        RustBoxRepository.refreshHome(force)
        RustBoxRepository.refreshForYou(context)
        watchHistoryEntries.value = DeviceUserManager.getWatchHistory(context).sortedByDescending { it.timestamp }
        // Only a forced refresh clears the section items and the grid, so the first load keeps
        // whatever is already there.
        if (force) {
            feed.sectionItems.clear()
            endlessForYouFeed.value = emptyList()
        }
    }

    // Each section with items of its own loads them for its selected tab, again after a refresh.
    HomeSectionsConfig.sections.filter { it.style.loadsItems() }.forEach { spec ->
        val tab = feed.selectedTabs[spec.id] ?: spec.tabs.firstOrNull()?.id
        // One effect per loading section, restarted when its tab or the refresh counter changes.
        // The effects are called in a loop, so Compose matches them by call order, and the section
        // list must keep its order. Once the counter is above 0, every later load passes
        // forceRefresh = true, including a plain tab switch.
        LaunchedEffect(spec.id, tab, refreshTrigger.intValue) {
            // The query chip of the selected tab, or the section title when the section has no
            // tabs or the tab isn't found.
            val chip = spec.tabs.firstOrNull { it.id == tab }?.queryChip ?: spec.title
            // Any failure yields an empty list. The row then shows empty, or the whole section is
            // hidden if it has no tabs.
            val items = runCatching {
                // The section's kind, as its ranking page asks for it ("movie", "series"), is the tab.
                val kind = (spec.allAction as? AllAction.Ranking)?.type ?: spec.title
                HomeSectionDataManager.getSectionData(kind, chip, forceRefresh = refreshTrigger.intValue > 0)
            }.getOrDefault(emptyList())
            // Stored, after the spec's sort rule, under the same key homeSection reads.
            feed.sectionItems["${spec.id}|$tab"] = spec.arrange(items)
        }
    }

    // The For You grid starts from the personalised feed and asks for more near its end.
    LaunchedEffect(forYouList) {
        // New personalised titles go in front of the ones already shown, and duplicates keep their
        // first copy: with shown [B, C] and new [A, B], the grid becomes [A, B, C].
        if (forYouList.isNotEmpty()) {
            endlessForYouFeed.value = (forYouList + endlessForYouFeed.value).distinctBy { it.id }
        }
    }
    // True when the last visible item is within the last three. With 40 items, seeing index 37
    // gives true. derivedStateOf makes readers react only when the boolean flips.
    val nearEnd = remember(listState) {
        derivedStateOf {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
        }
    }
    // snapshotFlow emits each new value of nearEnd. EndlessFeedCollector receives these values
    // together with the loading flag, the scope, the catalog and the grid.
    LaunchedEffect(listState) {
        snapshotFlow { nearEnd.value }.collect(
            EndlessFeedCollector(isEndlessLoading, coroutineScope, liveAllMedia, endlessForYouFeed)
        )
    }

    // Up to five slides from the spotlight list, or from trending when spotlight is empty or
    // missing; there are none when home data is null.
    val heroSlides = remember(homeData) {
        val data = homeData
        (data?.spotlight?.ifEmpty { null } ?: data?.trending ?: emptyList()).take(5).map { it.toHeroSlide() }
    }

    // The connection sits on the list's parent so it sees the scroll the list leaves over.
    Box(Modifier.fillMaxSize().nestedScroll(pullConnection)) {
        // Shifts the list down by half the pull, rounded, so an 80px pull moves it 40px.
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(bottom = 24.dp),
            modifier = Modifier.fillMaxSize().offset { IntOffset(0, (pullDistance.floatValue / 2).roundToInt()) }
        ) {
            // The hero item is left out when there are no slides.
            if (heroSlides.isNotEmpty()) {
                item(key = "hero") {
                    HomeHero(heroSlides, onMediaClick, onPlayClick, homeData)
                }
            }
            // Each configured section is emitted in config order; a style that draws nothing adds
            // no item.
            HomeSectionsConfig.sections.forEach { spec ->
                homeSection(spec, feed, watchHistoryEntries, context, onMediaClick, onNavigate)
            }
            // The grid comes last, after every section.
            forYouSection(endlessForYouFeed.value, isEndlessLoading.value, onMediaClick)
        }
        // Progress follows the pull toward the trigger distance and stays full while refreshing.
        // At a density of 2 the trigger is 160px, so an 80px pull shows half.
        if (isPullRefreshing.value || pullDistance.floatValue > 0f) {
            CircularProgressIndicator(
                progress = { if (isPullRefreshing.value) 1f else (pullDistance.floatValue / pullTriggerDistance).coerceIn(0f, 1f) },
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 12.dp).size(28.dp),
                color = BrandPrimary,
                strokeWidth = 2.dp
            )
        }
    }
}

/** Whether a section of this style shows items loaded for it from the catalog. */
private fun SectionStyle.loadsItems() =
    this == SectionStyle.POSTER_CAROUSEL_WITH_TABS || this == SectionStyle.POSTER_CAROUSEL_WITH_RANKS

/**
 * Orders a section's items by its sort rule. The rating-gated rows put the titles rated at least
 * [HomeSectionSpec.minTmdbRating] first, and the latest releases keep to [HomeSectionSpec.maxAgeDays].
 */
internal fun HomeSectionSpec.arrange(items: List<MediaItem>): List<MediaItem> = when (sort) {
    // When the spec leaves these limits null, latest releases default to 90 days and the
    // rating-gated rows to a rating of 8.
    SortRule.LATEST_90_DAYS -> RustBoxSortingEngine.sortLatestReleases(items, maxAgeDays ?: 90)
    SortRule.RATING_GATED_8 -> RustBoxSortingEngine.sortTrendingGated(items, minTmdbRating ?: 8f)
    SortRule.PAKISTAN_FIRST -> RustBoxSortingEngine.sortTvDrama(items)
    SortRule.BOLLYWOOD_FIRST -> RustBoxSortingEngine.sortMusic(items)
    SortRule.BY_YEAR_NEWEST -> RustBoxSortingEngine.sortItems(items, "newest")
    SortRule.BY_RATING -> RustBoxSortingEngine.sortItems(items, "rating")
    // Personalised rows keep the order the loader returned.
    SortRule.PERSONALIZED_BEHAVIOR -> items
}

/** Where a section's "All" leads; null for a section without one. */
internal fun AllAction.destination(): Screen? = when (this) {
    is AllAction.Filter -> Screen.Filter(category, genre, language, country ?: "All", sortOrder ?: "ForYou")
    is AllAction.Collection -> Screen.Collection(collectionId)
    is AllAction.Ranking -> Screen.Ranking(type, categoryId)
    // Continue watching opens the profile's watch history; any other action type has no
    // destination. A filter action without a country or sort falls back to "All" and "ForYou".
    AllAction.ContinueWatching -> Screen.Profile("WATCH_HISTORY")
    else -> null
}

/**
 * Adds the lazy item for one section spec, keyed by the spec id, in the way its style says.
 */
private fun LazyListScope.homeSection(
    spec: HomeSectionSpec,
    feed: HomeFeedState,
    watchHistoryEntries: MutableState<List<WatchHistoryEntry>>,
    context: Context,
    onMediaClick: (MediaItem) -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    // An action with no destination gives a null callback, which hides the header's "All".
    val onSeeAll = spec.allAction.destination()?.let { screen -> { onNavigate(screen) } }
    when (spec.style) {
        SectionStyle.POSTER_CAROUSEL_WITH_TABS, SectionStyle.POSTER_CAROUSEL_WITH_RANKS -> item(key = spec.id) {
            // Resolves the tab the same way the loader does, so the keys match.
            val tab = feed.selectedTabs[spec.id] ?: spec.tabs.firstOrNull()?.id
            val items = feed.sectionItems["${spec.id}|$tab"].orEmpty()
            // A section with nothing loaded and no tabs draws nothing. With tabs, the header and
            // chips stay so another tab can be picked while the current one is empty or still
            // loading.
            if (items.isEmpty() && spec.tabs.isEmpty()) return@item
            Column(Modifier.padding(top = 14.dp)) {
                HomeSectionHeader(spec.title, onSeeAll)
                if (spec.tabs.isNotEmpty()) {
                    // Chips are matched by title: a tap stores the id of the first tab with that
                    // title. When the selected tab id isn't found, no chip is highlighted.
                    FilterChipsRow(
                        spec.tabs.map { it.title },
                        spec.tabs.firstOrNull { it.id == tab }?.title ?: "",
                        { title -> spec.tabs.firstOrNull { it.title == title }?.let { feed.selectedTabs[spec.id] = it.id } }
                    )
                }
                LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Ranked rows show at most ten titles, numbered from 1 by position.
                    if (spec.style == SectionStyle.POSTER_CAROUSEL_WITH_RANKS) {
                        itemsIndexed(items.take(10), key = { _, it -> it.id }) { index, item ->
                            RankingPosterCard(item, index + 1, 110.dp, { onMediaClick(item) })
                        }
                    } else {
                        items(items, key = { it.id }) { item ->
                            ExactMovieCard(item.toCardData(), { onMediaClick(item) })
                        }
                    }
                }
            }
        }
        // Hidden when the history is empty; the history is passed on to the items as a
        // MutableState.
        SectionStyle.CONTINUE_WATCHING_CAROUSEL -> item(key = spec.id) {
            val entries = watchHistoryEntries.value
            if (entries.isEmpty()) return@item
            Column(Modifier.padding(top = 14.dp)) {
                HomeSectionHeader(spec.title, onSeeAll)
                LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keyed by media id. ItemsContent's result is cast without a check to item
                    // content for an index, then invoked with this item scope.
                    items(entries.size, key = { entries[it].mediaId }) { index ->
                        @Suppress("UNCHECKED_CAST")
                        val content = ItemsContent(entries, onMediaClick, context, watchHistoryEntries, 110f, 156f) as @Composable LazyItemScope.(Int) -> Unit
                        content(this, index)
                    }
                }
            }
        }
        // A tap on a tile opens the Filter screen with the values the tile callback reports.
        SectionStyle.CATEGORY_TILES -> item(key = spec.id) {
            Column(Modifier.padding(top = 14.dp)) {
                HomeSectionHeader(spec.title, onSeeAll)
                LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(homeCategoryTiles.size) { index ->
                        HomeCategoriesRowItem(homeCategoryTiles) { category, genre, language, country, source ->
                            onNavigate(Screen.Filter(category, genre, language, country, source))
                        }(this, index)
                    }
                }
            }
        }
        // Given an empty banner list. A banner tap maps its action type through bannerDestination,
        // and an unknown type does nothing.
        SectionStyle.ADVERTISING_BANNER -> item(key = spec.id) {
            AdvertisingBannerSlider(emptyList(), { banner -> bannerDestination(banner.actionType)?.let(onNavigate) })
        }
        // A universe opens its ranking, and "All" calls the header action only if the section has
        // one.
        SectionStyle.UNIVERSE_CAROUSEL -> item(key = spec.id) {
            GlobalHitsUniverseRow(
                onUniverseClick = { id -> onNavigate(Screen.Ranking("universe", id)) },
                onSeeAllClick = { onSeeAll?.invoke() }
            )
        }
        // The For You grid is added by forYouSection after every section, so this style adds
        // nothing here.
        SectionStyle.FOR_YOU_INFINITE_GRID -> Unit
    }
}

/** Where a banner's action leads. */
private fun bannerDestination(actionType: String): Screen? = when (actionType) {
    "OPEN_PRO" -> Screen.Profile("MAIN")
    "OPEN_INVITE" -> Screen.Profile("INVITE")
    "OPEN_DOWNLOADS" -> Screen.Downloads
    else -> null
}

/** The endless For You grid: rows of three cards, and a spinner while the next page loads. */
private fun LazyListScope.forYouSection(feed: List<MediaItem>, isLoading: Boolean, onMediaClick: (MediaItem) -> Unit) {
    // Adds nothing, not even the header, until the grid has titles.
    if (feed.isEmpty()) return
    item(key = "for_you_header", content = forYouHeaderItem)
    val rows = feed.chunked(3)
    // Rows of three, keyed by their first title's id, which is unique because the feed is
    // deduplicated. Prepending titles shifts the row boundaries, and with them the keys.
    items(rows.size, key = { "for_you_${rows[it].first().id}" }) { index ->
        ItemContent(rows, onMediaClick).invoke(this, index)
    }
    // The spinner item appears only while a page is loading.
    if (isLoading) item(key = "for_you_loading", content = progressIndicatorItem)
}

/** The hero pager of the home feed; it turns a page every few seconds while nobody drags it. */
@Composable
private fun HomeHero(slides: List<HeroSlideData>, onMediaClick: (MediaItem) -> Unit, onPlayClick: (MediaItem) -> Unit, homeData: com.example.data.api.HomeData?) {
    // pageCount reads the slides on each call, so the pager follows a new list.
    val pagerState = rememberPagerState(pageCount = { slides.size })
    // The titles carried by the slides; slides without one are skipped here.
    val items = remember(slides) { slides.mapNotNull { it.mediaItem } }
    // Restarted when the pager or the slides change, which cancels the previous auto scroll.
    LaunchedEffect(pagerState, slides) { heroAutoScroll(items, pagerState) }
    // Slides and home data are wrapped as untyped state for the slide pages and recreated when
    // their source changes.
    val slidesState = remember(slides) { mutableStateOf<Any?>(slides) }
    val homeState = remember(homeData) { mutableStateOf<Any?>(homeData) }
    // Uses the slide's own title, or looks it up by id in the repository; when neither exists, the
    // tap does nothing.
    val open = { slide: HeroSlideData ->
        (slide.mediaItem ?: RustBoxRepository.getMediaById(slide.mediaId))?.let(onMediaClick)
        Unit
    }
    // Same lookup as open, but hands the title to the play callback.
    val play = { slide: HeroSlideData ->
        (slide.mediaItem ?: RustBoxRepository.getMediaById(slide.mediaId))?.let(onPlayClick)
        Unit
    }
    // Each 310dp page is drawn by HeroSlidePage with the open and play actions and the page index.
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(310.dp)) { page ->
        HeroSlidePage(slides, open, slides, slidesState, homeState, play, page)
    }
}

/** A hero slide for a title: its backdrop, its name split over the two title lines and its poster. */
internal fun MediaItem.toHeroSlide(): HeroSlideData {
    // Splits on single spaces, so "The Dark Knight" gives "The" and "Dark Knight" and a one-word
    // title leaves the second line empty. The subtitle joins a positive year and the first genre,
    // e.g. "2019 • Drama", or shows whichever of the two exists.
    val words = title.split(" ")
    return HeroSlideData(
        mediaId = id,
        title = title,
        backdropUrl = bannerUrl.ifBlank { posterUrl },
        cursiveTitle1 = words.first(),
        cursiveTitle2 = words.drop(1).joinToString(" "),
        widgetPoster = posterUrl,
        widgetTitle = title,
        widgetSubtitle = listOfNotNull(releaseYear.takeIf { it > 0 }?.toString(), genres.firstOrNull()).joinToString(" • "),
        releaseYear = releaseYear,
        genre = genres.firstOrNull() ?: "Action",
        mediaType = type,
        mediaItem = this
    )
}

/** A home section's title, with its "All" action when it has one. */
@Composable
fun HomeSectionHeader(title: String, onSeeAll: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighted so a long title ellipsises and leaves room for the "All" link.
        Text(
            title, color = brandWhite, fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
        )
        // The "All" link appears only when a callback is given.
        if (onSeeAll != null) {
            Row(Modifier.clickable(onClick = onSeeAll).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("All", color = mutedGray, fontSize = 13.sp)
                Icon(RustBoxIcons.chevronRight, contentDescription = null, tint = mutedGray, modifier = Modifier.size(RustBoxIconSizes.SectionAction))
            }
        }
    }
}

/** A scrolling row of chips; the one equal to [selected] is highlighted and a tap reports its label. */
@Composable
fun FilterChipsRow(filterOptions: List<String>, selected: String, onSelected: (String) -> Unit, modifier: Modifier = Modifier) {
    // Scroll is applied before the padding, so the 14dp inset scrolls along with the chips.
    Row(
        modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        filterOptions.forEach { option ->
            val isSelected = option == selected
            // Selection is by label equality, so a selected value not in the list highlights
            // nothing. The chip is clipped before background and border so both follow its rounded
            // shape.
            Text(
                text = option,
                color = if (isSelected) Color.Black else Color.White.copy(alpha = 0.8f),
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.clip(RoundedCornerShape(14.dp))
                    .background(if (isSelected) brandPrimary else Color.White.copy(alpha = 0.08f))
                    .border(0.5.dp, Color.White.copy(alpha = if (isSelected) 0f else 0.15f), RoundedCornerShape(14.dp))
                    .clickable { onSelected(option) }
                    .padding(horizontal = 12.dp, vertical = 5.dp)
            )
        }
    }
}

/** The chips of the home tabs, as the preview gallery draws them. */
@Composable
fun FilterChipsRow(selectedFilter: String, onFilterSelected: (String) -> Unit, modifier: Modifier = Modifier) {
    // Delegates with homeTabs as the options.
    FilterChipsRow(homeTabs, selectedFilter, onFilterSelected, modifier)
}

/**
 * The card of a title. A rank above 0 is drawn as its watermark and [progressFraction] as the
 * watched part; the language badge shows the title's audio.
 */
internal fun MediaItem.toCardData(
    isLandscape: Boolean = false,
    rank: Int = 0,
    hasPlayButton: Boolean = false,
    progressFraction: Float? = null,
): MovieCardData = MovieCardData(
    id = id,
    title = title,
    posterUrl = posterUrl.ifBlank { bannerUrl },
    bannerUrl = bannerUrl.ifBlank { posterUrl },
    languageBadge = audio.split("/", ",").firstOrNull()?.trim()?.takeIf { it.isNotBlank() && !it.contains("Dolby", true) },
    hasVipBadge = isVipOnly,
    rankWatermark = rank.takeIf { it > 0 },
    hasPlayButton = hasPlayButton,
    isLandscape = isLandscape,
    progressFraction = progressFraction
)

/**
 * Starts a refresh: the spinner shows and [refreshTrigger] moves on, which reloads the feed; the
 * spinner stays for at least a moment and the pull springs back.
 */
internal fun triggerRefresh(
    scope: CoroutineScope,
    isPullRefreshing: MutableState<Boolean>,
    refreshTrigger: MutableIntState,
    pullDistance: MutableFloatState,
) {
    // Shows the spinner at full progress before the reload starts.
    isPullRefreshing.value = true
    // Bumping the counter restarts the refresh effect and every section loader.
    refreshTrigger.intValue++
    pullDistance.floatValue = 0f
    scope.launch {
        // Keeps the spinner for at least 800ms, counted from the trigger rather than from the end
        // of the reload.
        delay(800)
        isPullRefreshing.value = false
    }
}

/**
 * Adds the next page of the For You grid: the next catalog page, and when the catalog has no new
 * titles, the loaded titles the grid doesn't show yet.
 */
internal fun loadMoreForYou(
    coroutineScope: CoroutineScope,
    isEndlessLoading: MutableState<Boolean>,
    liveAllMedia: State<List<MediaItem>>,
    endlessForYouFeed: MutableState<List<MediaItem>>,
) {
    // Set before launching, so the spinner item shows right away.
    isEndlessLoading.value = true
    coroutineScope.launch {
        try {
            val shown = endlessForYouFeed.value
            // Page number from the grid size in steps of 24: 0 titles ask for page 1, and both 48
            // and 50 ask for page 3.
            val page = shown.size / 24 + 1
            // A failed request counts as an empty page.
            val fresh = runCatching { RustBoxRepository.fetchCatalogPage(page, 24, "popular") }.getOrDefault(emptyList())
            val shownIds = shown.map { it.id }.toSet()
            // When the catalog page adds nothing new, up to 24 loaded titles not yet in the grid
            // are used instead.
            val added = fresh.filter { it.id !in shownIds }.ifEmpty {
                liveAllMedia.value.filter { it.id !in shownIds }.take(24)
            }
            // Appends after the shown titles and drops any duplicate ids.
            endlessForYouFeed.value = (shown + added).distinctBy { it.id }
        } finally {
            // Cleared in finally, so the flag also resets when the load fails or the scope is
            // cancelled.
            isEndlessLoading.value = false
        }
    }
}

/**
 * The average colour of the image at [imageUrl], darkened so that white text stays readable on it;
 * a dark teal when the image can't be read.
 */
internal suspend fun extractHeroAmbientColor(context: Context, imageUrl: String): Color = withContext(Dispatchers.IO) {
    // Any failure, from the network to decoding, yields the fallback colour.
    runCatching {
        // Reads the image over a plain URL stream on the IO dispatcher. BitmapFactory returns null
        // for unreadable data, which makes the scaling below throw and brings in the fallback.
        val bitmap = java.net.URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
        // Scaling to one pixel with filtering blends the whole image into a single colour.
        val pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0)
        // Forces full opacity and keeps 60% of each channel, so a pixel averaging (200, 100, 50)
        // becomes (120, 60, 30).
        Color(pixel).copy(alpha = 1f).let { Color(it.red * 0.6f, it.green * 0.6f, it.blue * 0.6f) }
    }.getOrDefault(Color(0xFF0B2A33))
}
