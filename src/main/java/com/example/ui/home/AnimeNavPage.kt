/*
 * Builds the anime tab as a Compose screen. It merges three sources into one list, dropping
 * repeated ids and unusable posters: the repository's anime list, the anime section of the home
 * data, and items fetched directly from the API. It then shows a rotating hero pager, a row of
 * filter chips, and either themed horizontal rows plus a three-per-row catalog or a single
 * filtered grid. A derived flag watches the shared list scroll state and triggers fetches of
 * further feed pages. Those pages are appended to the directly fetched list and flow back through
 * the merge. Chip selection is local state that re-runs the filter.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.Modifier
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.data.RustBoxRepository
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.MovieCardData
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.elevatedSurface
import com.example.ui.theme.mutedGray
import com.example.ui.theme.premiumGold
import com.example.ui.theme.pureBlack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

// Maps an item to the data shown on a media card
private fun MediaItem.toCardData() = MovieCardData(
    id = id,
    title = title,
    posterUrl = posterUrl,
    languageBadge = when {
        // Hindi wins over country. Audio "Japanese, Hindi" gives "Hindi" even when country is
        // "Japan". Country is used only when neither audio nor title mentions Hindi, and "Anime"
        // is the fallback when country is blank.
        audio.contains("Hindi", true) || title.contains("Hindi", true) -> "Hindi"
        country.isNotBlank() -> country
        else -> "Anime"
    },
    hasVipBadge = isVipOnly,
    subtitle = when {
        // Years of 1900 or earlier count as missing. Rating 8.5 with year 2020 gives "8.5 • 2020",
        // and rating 8.5 with year 0 gives "8.5 • HD".
        rating > 0 -> "$rating • ${if (releaseYear > 1900) releaseYear else "HD"}"
        // Reached only when rating is 0 or below, so rating 0 with year 2020 gives just "2020".
        releaseYear > 1900 -> "$releaseYear"
        else -> "HD"
    }
)

/**
 * Exposes the private extension to the rest of the module under a plain function name.
 */
internal fun animeNavPageToCardData(item: MediaItem) = item.toCardData()

@Composable
fun AnimeNavPage(
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Both repository values are observed as state, so any new emission recomputes the merged list
    // below.
    val animeListFromRepo by RustBoxRepository.animeList.collectAsState()
    val homeData by RustBoxRepository.homeData.collectAsState()
    
    // Holds only items this screen fetched itself, both the first page and every appended page;
    // the repository lists are never written here.
    var directApiAnime by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    // The scroll state is read from the navigation state object rather than remembered here, so it
    // is not created or discarded with this composable.
    val listState = com.example.ui.navigation.RustBoxNavigationState.animeListState

    // Starts at 1 because page 1 counts as already covered, so the first load-more request asks
    // for page 2.
    var currentPage by remember { mutableIntStateOf(1) }
    var isLoadingMore by remember { mutableStateOf(false) }
    var hasMorePages by remember { mutableStateOf(true) }

    // Smart load more detector
    val shouldLoadMore by remember {
        // Recomputes only when the layout info it reads changes, and emits only when the boolean
        // result flips.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val totalItemsCount = layoutInfo.totalItemsCount
            // With nothing visible the index defaults to 0, but the count check on the next line
            // keeps an empty list from triggering.
            val lastVisibleItemIndex = (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0)
            // Counts LazyColumn entries (hero, chips, titles, grid rows), not media items. With 40
            // entries, seeing index 37 or later sets the flag.
            totalItemsCount > 0 && lastVisibleItemIndex >= totalItemsCount - 3
        }
    }

    // Keyed on the flag, so a fetch starts only when it changes. If the flag is still true after a
    // page arrives, no further page loads until it goes false and true again.
    LaunchedEffect(shouldLoadMore) {
        // The two state checks keep a second fetch from overlapping a running one and stop
        // requests once the feed has ended.
        if (shouldLoadMore && !isLoadingMore && hasMorePages) {
            isLoadingMore = true
            try {
                val nextPage = currentPage + 1
                val nextPages = RustBoxApiClient.fetchCategoryFeed("anime", nextPage, 36)
                if (nextPages.isNotEmpty()) {
                    // Appends and drops ids already held, so a page that repeats earlier items
                    // adds only the new ones.
                    directApiAnime = (directApiAnime + nextPages).distinctBy { it.id }
                    currentPage = nextPage
                } else {
                    // An empty page is taken as the end of the feed and disables further loading.
                    hasMorePages = false
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the effect can be cancelled normally when the key
                // changes or the screen leaves composition.
                if (e is CancellationException) throw e
                // Any other failure also stops paging; there is no retry.
                hasMorePages = false
            } finally {
                // Cleared on every path so the next trigger is not blocked by a stale flag.
                isLoadingMore = false
            }
        }
    }

    // Runs once per entry into composition and only if the repository list is empty at that
    // moment. A result that arrives later does not cancel it.
    LaunchedEffect(Unit) {
        if (animeListFromRepo.isEmpty()) {
            isLoading = true
            try {
                val pages = RustBoxApiClient.fetchCategoryFeed("anime", 1, 60)
                if (pages.isNotEmpty()) {
                    // An empty first page leaves the current list untouched instead of clearing
                    // it.
                    directApiAnime = pages
                }
            } catch (e: Exception) {
                // Load failures are ignored
            } finally {
                isLoading = false
            }
        }
    }

    // Order matters for duplicates, because distinctBy keeps the first occurrence. An id present
    // in both the repository list and a fetched page keeps the repository's copy.
    val rawCombined = remember(animeListFromRepo, homeData, directApiAnime) {
        // Skip items with a blank poster or this specific poster file
        (animeListFromRepo + (homeData?.anime ?: emptyList()) + directApiAnime)
            .distinctBy { it.id }
            .filter { it.posterUrl.isNotBlank() && !it.posterUrl.contains("8cdWjvZQUExUUTzyp4t6EDMubfO.jpg") }
    }

    // The hero shows at most the first six merged items, so it follows the source order above.
    val heroItems = remember(rawCombined) { rawCombined.take(6) }
    
    // Navigation Chips config
    val navChips = listOf("All", "Japan", "Movies", "TV Series", "Hindi Dub", "Action", "Fantasy", "Adventure")
    // Plain remembered state, so the selection survives recomposition but resets to "All" when
    // this composable is recreated.
    var activeFilter by remember { mutableStateOf("All") }
    
    // "Japan" also admits items with an anime genre from any country. "TV Series" counts anything
    // with seasons. Unlisted chips match by genre substring, so "Adventure" also matches a genre
    // such as "Action & Adventure".
    val filtered = remember(rawCombined, activeFilter) {
        when (activeFilter) {
            "All" -> rawCombined
            "Japan" -> rawCombined.filter { it.country.contains("Japan", ignoreCase = true) || it.genres.any { g -> g.contains("Anime", true) } }
            "Movies" -> rawCombined.filter { it.type == MediaType.MOVIE }
            "TV Series" -> rawCombined.filter { it.type == MediaType.TV_SERIES || (it.seasons?.isNotEmpty() == true) }
            "Hindi Dub" -> rawCombined.filter { it.audio.contains("Hindi", true) || it.title.contains("Hindi", true) }
            else -> rawCombined.filter { item -> item.genres.any { g -> g.contains(activeFilter, true) } }
        }
    }

    // Section lists shown under the "All" filter
    val tvSeries = remember(rawCombined) { rawCombined.filter { it.type == MediaType.TV_SERIES || (it.seasons?.isNotEmpty() == true) }.take(15) }
    // Each section is capped at 15 items, and one item can appear in several sections, for example
    // a Hindi-dubbed series.
    val movies = remember(rawCombined) { rawCombined.filter { it.type == MediaType.MOVIE }.take(15) }
    val hindi = remember(rawCombined) { rawCombined.filter { it.audio.contains("Hindi", true) || it.title.contains("Hindi", true) }.take(15) }

    // The bottom padding keeps the last row clear of whatever overlays the bottom of the screen.
    LazyColumn(
        modifier = modifier.fillMaxSize().background(charcoal),
        contentPadding = PaddingValues(bottom = 90.dp),
        state = listState
    ) {
        // --- Auto-scrolling Hero Banner ---
        if (heroItems.isNotEmpty()) {
            item {
                // The page count is supplied as a lambda so the pager reads the current hero list
                // size.
                val pagerState = rememberPagerState(pageCount = { heroItems.size })
                LaunchedEffect(Unit) {
                    while (true) {
                        delay(5000)
                        // The modulo wraps the last page back to the first, so with six items page
                        // 5 goes to 0. With a single item the target is always page 0.
                        pagerState.animateScrollToPage((pagerState.currentPage + 1) % pagerState.pageCount)
                    }
                }
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth().height(300.dp)
                ) { page ->
                    val item = heroItems[page]
                    Box(
                        modifier = Modifier.fillMaxSize().clickable { onMediaClick(item) }
                    ) {
                        // The banner falls back to the poster, which the merge filter guarantees
                        // is not blank.
                        AsyncImage(
                            model = ImageRequest.Builder(context).data(item.bannerUrl.ifBlank { item.posterUrl }).crossfade(true).build(),
                            contentDescription = item.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        // Gradient fading the banner into the page background
                        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(colors = listOf(Color.Transparent, Color(0x660F1116), charcoal), startY = 70f)))
                        
                        Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                Surface(shape = RoundedCornerShape(4.dp), color = brandPrimary) {}
                                if (item.rating > 0) {
                                    Surface(shape = RoundedCornerShape(4.dp), color = cardGray, border = BorderStroke(0.5.dp, elevatedSurface)) {
                                        Text("★ ${item.rating}", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = premiumGold, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                                    }
                                }
                            }
                            Spacer(Modifier.height(4.dp))
                            Text(item.title, color = brandWhite, fontSize = 22.sp, fontWeight = FontWeight.Normal, overflow = TextOverflow.Ellipsis, maxLines = 1)
                            // Builds a line such as "2021 • Action • 24m". A missing year, genre
                            // or duration becomes "HD", "Animation" or "Full Series".
                            Text("${if (item.releaseYear > 1900) item.releaseYear else "HD"} • ${item.genres.firstOrNull() ?: "Animation"} • ${item.duration.ifBlank { "Full Series" }}", color = mutedGray, fontSize = 12.sp)
                            Spacer(Modifier.height(8.dp))
                            // Watch Now button
                            Button(
                                onClick = { onMediaClick(item) },
                                shape = RoundedCornerShape(20.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = pureBlack),
                                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 6.dp)
                            ) {
                                Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(4.dp))
                                Text("Watch Now", fontSize = 12.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }
            }
        }

        // --- Horiz Scrollable Chips ---
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                navChips.forEach { chip ->
                    val isSelected = chip == activeFilter
                    // Tapping a chip only changes the selection. The filtered list and the branch
                    // below then recompute from it.
                    Surface(
                        modifier = Modifier.clickable { activeFilter = chip },
                        shape = RoundedCornerShape(16.dp),
                        color = if (isSelected) brandPrimary else cardGray,
                        border = BorderStroke(0.5.dp, if (isSelected) brandPrimary else elevatedSurface)
                    ) {
                        Text(
                            text = chip,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                            color = if (isSelected) pureBlack else brandWhite,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                }
            }
        }

        // --- Lists ---
        if (activeFilter == "All") {
            if (tvSeries.isNotEmpty()) {
                item {
                    SectionTitle("Top Anime Series", "Popular episodic Japanese animation")
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Ids are unique because the merged list was de-duplicated, so they are
                        // valid stable keys within each row.
                        items(tvSeries.size, key = { tvSeries[it].id }) { idx -> animeNavPageCardItemFirst(tvSeries, onMediaClick)(this, idx) }
                    }
                    Spacer(Modifier.height(18.dp))
                }
            }
            if (hindi.isNotEmpty()) {
                item {
                    SectionTitle("Hindi Dubbed Anime", "Stream in Hindi with high quality audio")
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(hindi.size, key = { hindi[it].id }) { idx -> animeNavPageCardItemFirst(hindi, onMediaClick)(this, idx) }
                    }
                    Spacer(Modifier.height(18.dp))
                }
            }
            if (movies.isNotEmpty()) {
                item {
                    SectionTitle("Anime Movies", "Cinematic masterpieces & theatrical releases")
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(movies.size, key = { movies[it].id }) { idx -> animeNavPageCardItemFirst(movies, onMediaClick)(this, idx) }
                    }
                    Spacer(Modifier.height(18.dp))
                }
            }

            // Full catalog
            item {
                // The count shown is the whole merged list, not the 15-item sections above.
                SectionTitle("All Anime Catalog", "${rawCombined.size} genuine titles available")
            }
            
            // Three items per row
            val chunkedCat = rawCombined.chunked(3)
            // Rows have no keys, so they are identified by position; appended pages add rows at
            // the end.
            items(chunkedCat.size) { rowIdx ->
                AnimeNavPageRowContent(chunkedCat, onMediaClick)(this, rowIdx)
            }
        } else {
            // Filtered display grids
            item {
                // The title reuses the chip label, giving for example "Hindi Dub Anime".
                SectionTitle("$activeFilter Anime", "${filtered.size} titles matching filter")
            }
            // Uses the same three-per-row layout as the catalog, but over the filtered list.
            val fChunks = filtered.chunked(3)
            items(fChunks.size) { rowIdx ->
                AnimeNavPageRowContent(fChunks, onMediaClick)(this, rowIdx)
            }
        }
    }
}

@Composable
private fun SectionTitle(title: String, subtitle: String, modifier: Modifier = Modifier) {
    // Fills the width and applies the same 16dp side padding as the rows, so titles line up with
    // the cards below.
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Text(title, color = brandWhite, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleMedium)
        Text(subtitle, color = mutedGray, fontSize = 11.5.sp)
    }
}
