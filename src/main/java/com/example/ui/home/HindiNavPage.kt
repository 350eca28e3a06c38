/*
 * Builds the Hindi tab of Home as one lazy column. It pools Hindi titles from three sources: the
 * repository's Hindi list, the home data's bollywood list and, when the repository list starts
 * empty, a one-off API fetch. It then deduplicates the pool by id and drops titles without a
 * usable poster. The pool feeds a hero pager of up to six titles and a row of filter chips. Under
 * the chips it shows either the curated rows plus the whole three-column catalog (for "All") or a
 * single filtered and sorted grid. Every tap on a title goes to onMediaClick, and the grid and row
 * cards are built with this file's own toCardData, which always sets the Hindi badge.
 */
package com.example.ui.home

import com.example.ui.components.ExactMovieCard
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.PureBlack
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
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
import kotlinx.coroutines.delay

/**
 * Button content laid out in the button's RowScope: an 18dp play icon tinted PureBlack, a 4dp gap
 * and a medium-weight "Watch Now" label at 13sp.
 */
private val watchNowButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = PureBlack
    )
    Spacer(Modifier.width(4.dp))
    Text("Watch Now", fontSize = 13.sp, fontWeight = FontWeight.Medium)
}

// Card data for the horizontal rows and the catalog grid
private fun MediaItem.toCardData(): MovieCardData {
    // Picks the card subtitle from rating and year, where a year counts only above 1900 and
    // otherwise reads "HD". For example, rating 7.5 with year 2019 gives "7.5 • 2019", and rating
    // 7.5 with year 0 gives "7.5 • HD". Rating 0.0 with year 2019 gives "2019", and rating 0.0
    // with year 1800 gives "HD". The rating is printed with Double's toString, so 8.0 appears as
    // "8.0".
    val meta = if (rating > 0.0) {
        "$rating \u2022 ${if (releaseYear > 1900) releaseYear else "HD"}"
    } else if (releaseYear > 1900) {
        // Without a rating the year stands alone, with no separator.
        releaseYear.toString()
    } else {
        "HD"
    }
    // Every card from this page carries the "Hindi" badge.
    return MovieCardData(
        id,
        title,
        posterUrl,
        languageBadge = "Hindi",
        hasVipBadge = isVipOnly,
        subtitle = meta
    )
}

/**
 * Exposes the file-private card mapping to the rest of the module. Inside this file, toCardData()
 * resolves to the private no-argument version rather than the package's other toCardData with
 * defaulted parameters, because Kotlin prefers the candidate that needs no default arguments.
 */
internal fun hindiNavPageToCardData(item: MediaItem) = item.toCardData()

/**
 * The modifier goes on the outer LazyColumn only. Filter, sort and fetched titles live in
 * remembered state, so they start over whenever the page leaves composition, for example when
 * another Home tab is selected.
 */
@Composable
fun HindiNavPage(
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Needed for Coil's ImageRequest builder in the hero slides.
    val context = LocalContext.current
    // Collected as state: each emission recomposes the page and, through the remember keys below,
    // rebuilds the pooled list.
    val remoteHindi by RustBoxRepository.hindiList.collectAsState()
    // Nullable home data; only its bollywood list is used here, and null counts as an empty list.
    val homeDataState by RustBoxRepository.homeData.collectAsState()

    // Titles from the one-off API fetch; stays empty unless that fetch returns a non-empty list.
    var apiHindi by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    // True only while the fetch below is running.
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition and checks the repository list
    // only at that moment; if the repository list fills in later, the fetch is not repeated.
    LaunchedEffect(Unit) {
        if (remoteHindi.isEmpty()) {
            isLoading = true
            try {
                // Fetches the bollywood category feed with the arguments 1 and 60; an empty reply
                // leaves apiHindi as it was.
                val list = RustBoxApiClient.fetchCategoryFeed("bollywood", 1, 60)
                if (list.isNotEmpty()) apiHindi = list
            } catch (e: Exception) {
                // silent
            } finally {
                // Runs after success and failure alike, so isLoading never stays true once the
                // fetch ends.
                isLoading = false
            }
        }
    }


    // Rebuilt whenever any source changes. Sources are added in priority order, and distinctBy
    // keeps the first occurrence of each id. A title in the repository list therefore wins over
    // the same id from home data or the API. Titles with a blank poster URL, or one containing the
    // listed image file name, are removed after deduplication.
    val baseList = remember(remoteHindi, homeDataState, apiHindi) {
        val pool = mutableListOf<MediaItem>()
        pool.addAll(remoteHindi)
        pool.addAll(homeDataState?.bollywood ?: emptyList())
        pool.addAll(apiHindi)
        pool.distinctBy { it.id }
            .filter { it.posterUrl.isNotBlank() && !it.posterUrl.contains("8cdWjvZQUExUUTzyp4t6EDMubfO.jpg") }
    }

    // The hero shows at most the first six pooled titles; with fewer, the pager simply has fewer
    // pages.
    val heroItems = remember(baseList) { baseList.take(6) }
    // Chip labels; each one matches a branch of the filter below, and that filter's else branch
    // treats any other label as a genre query.
    val filterTabs = listOf("All", "Movies", "Web Series", "South Dubbed", "Action", "Comedy", "Thriller", "Romance")
    // Sort options; any value other than the three named ones, "Trending" included, keeps the
    // pooled order.
    val sortFilters = listOf("Trending", "Highest Rated", "Latest", "Title (A-Z)")

    // The selected chip; "All" switches the page to the curated layout instead of the single grid.
    var selectedFilter by remember { mutableStateOf("All") }
    // The sort applied to the filtered grid; "Trending" leaves the pool order untouched.
    var selectedSort by remember { mutableStateOf("Trending") }

    // Recomputed only when the pool, filter or sort changes, not on every recomposition.
    val filterFiltered = remember(baseList, selectedFilter, selectedSort) {
        // All text tests are case-insensitive substring matches, so a genre "Action & Adventure"
        // counts as Action. Web Series also takes titles of any type that have at least one
        // season. South Dubbed matches "South" or "Dubbed" in the title, a genre containing
        // "South", or a country containing "South".
        val filtered = when (selectedFilter) {
            "All" -> baseList
            "Movies" -> baseList.filter { it.type == MediaType.MOVIE }
            "Web Series" -> baseList.filter { it.type == MediaType.TV_SERIES || !it.seasons.isNullOrEmpty() }
            "South Dubbed" -> baseList.filter { 
                it.title.contains("South", ignoreCase = true) || 
                it.title.contains("Dubbed", ignoreCase = true) ||
                it.genres.any { g -> g.contains("South", ignoreCase = true) } ||
                it.country.contains("South", ignoreCase = true)
            }
            "Action" -> baseList.filter { it.genres.any { g -> g.contains("Action", ignoreCase = true) } }
            "Comedy" -> baseList.filter { it.genres.any { g -> g.contains("Comedy", ignoreCase = true) } }
            "Thriller" -> baseList.filter { 
                // Crime genres count as thrillers too, so a title whose only genre is Crime
                // appears under Thriller.
                it.genres.any { g -> g.contains("Thriller", ignoreCase = true) || g.contains("Crime", ignoreCase = true) } 
            }
            "Romance" -> baseList.filter { it.genres.any { g -> g.contains("Romance", ignoreCase = true) } }
            else -> masterAnimeList(baseList, selectedFilter)
        }
        // Kotlin's sorts are stable, so titles with equal rating or year keep their pooled order.
        // Title (A-Z) uses String's natural order, in which letter case matters.
        when (selectedSort) {
            "Highest Rated" -> filtered.sortedByDescending { it.rating }
            "Latest" -> filtered.sortedByDescending { it.releaseYear }
            "Title (A-Z)" -> filtered.sortedBy { it.title }
            else -> filtered
        }
    }

    // The first ten pooled titles, ranked by position; they overlap with the hero's six.
    val topTenToday = remember(baseList) { baseList.take(10) }
    // At most 15 titles of type MOVIE, in pooled order.
    val movieList = remember(baseList) { baseList.filter { it.type == MediaType.MOVIE }.take(15) }
    // At most 15 series, chosen by the same rule as the Web Series chip.
    val webSeriesList = remember(baseList) { baseList.filter { it.type == MediaType.TV_SERIES || !it.seasons.isNullOrEmpty() }.take(15) }

    // One scrolling column holds the hero, the chips and the grids; the 90dp bottom padding lets
    // the last row scroll up past the screen's bottom edge.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(charcoal),
        contentPadding = PaddingValues(bottom = 90.dp)
    ) {
        // The hero item is left out when the pool is empty, which also keeps the modulo below from
        // running with zero pages.
        if (heroItems.isNotEmpty()) {
            item {
                // pageCount reads heroItems on each call, so the pager follows a change of the
                // pool.
                val sPager = rememberPagerState(pageCount = { heroItems.size })
                // Keyed on Unit inside a lazy item: it starts when the hero item is composed and
                // is cancelled when the item scrolls out of composition. The 5-second wait
                // restarts when the item comes back.
                LaunchedEffect(Unit) {
                    // Auto-advance the hero carousel
                    while (true) {
                        delay(5000)
                        // Wraps with the page count: with six pages, page 5 moves to (5 + 1) % 6 =
                        // 0.
                        sPager.animateScrollToPage((sPager.currentPage + 1) % sPager.pageCount)
                    }
                }

                // Fixed 300dp tall; each page reads its title from heroItems by page index.
                HorizontalPager(
                    state = sPager,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(300.dp)
                ) { page ->
                    val item = heroItems[page]
                    // Tapping anywhere on the slide, not only the Play button, opens the title.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable { onMediaClick(item) },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Uses the banner when present and falls back to the poster, cropped to
                        // fill the slide.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(item.bannerUrl.ifBlank { item.posterUrl })
                                .crossfade(true)
                                .build(),
                            contentDescription = item.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        // Gradient from transparent at 70px down to the page background, so the
                        // text at the bottom stays readable and the slide blends into the column.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, Color(0x660F1116), charcoal),
                                        startY = 70f
                                    )
                                )
                        )
                        // Text block pinned to the bottom-start corner, over the gradient.
                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(16.dp)
                        ) {
                            // Badge row: rank, quality and, for a positive rating only, a star
                            // rating.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                Surface(
                                    shape = RoundedCornerShape(4.dp),
                                    color = brandPrimary
                                ) {
                                    // Pages are zero-based, so page 0 reads "TOP #1 IN INDIA".
                                    Text(
                                        text = "TOP #${page + 1} IN INDIA",
                                        color = pureBlack,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Normal,
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                    )
                                }
                                Surface(
                                    shape = RoundedCornerShape(4.dp),
                                    color = cardGray,
                                    border = BorderStroke(0.5.dp, elevatedSurface)
                                ) {
                                    // A blank quality shows "1080P".
                                    Text(
                                        text = item.quality.ifBlank { "1080P" },
                                        color = brandWhite,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Medium,
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                    )
                                }
                                // A rating of 0.0 or less hides the star badge.
                                if (item.rating > 0.0) {
                                    Surface(
                                        shape = RoundedCornerShape(4.dp),
                                        color = cardGray,
                                        border = BorderStroke(0.5.dp, elevatedSurface)
                                    ) {
                                        Text(
                                            text = "★ ${item.rating}",
                                            color = premiumGold,
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Medium,
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                        )
                                    }
                                }
                            }
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = item.title,
                                color = brandWhite,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Normal,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // Turns a nullable original title into a trimmed, non-null string;
                            // null becomes empty.
                            val cleanOriginal = item.originalTitle?.trim().orEmpty()
                            // Shown only when it differs from the title ignoring case and
                            // surrounding spaces, so a title "Dangal" with original title " dangal
                            // " shows no second line.
                            if (cleanOriginal.isNotBlank() && !cleanOriginal.equals(item.title.trim(), ignoreCase = true)) {
                                Text(
                                    text = cleanOriginal,
                                    color = premiumGold,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Normal,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // Joins three parts with bullets, each with its own fallback: a year
                            // above 1900 or "HD", the first genre or "Bollywood", and the duration
                            // or "2h 15m". For example, year 0, no genres and a blank duration
                            // give "HD • Bollywood • 2h 15m".
                            Text(
                                text = "${if (item.releaseYear > 1900) item.releaseYear.toString() else "HD"} • ${item.genres.firstOrNull() ?: "Bollywood"} • ${item.duration.ifBlank { "2h 15m" }}",
                                color = mutedGray,
                                fontSize = 12.sp
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // Same destination as tapping the slide itself.
                            Button(
                                onClick = { onMediaClick(item) },
                                shape = RoundedCornerShape(20.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = pureBlack),
                                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 6.dp)
                            ) {
                                Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(modifier = Modifier.width(6.dp))
                                Text("Play", fontWeight = FontWeight.Normal, fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        }

        item {
            // The chip row scrolls sideways on its own, inside the vertical list.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping a chip only sets selectedFilter; filterFiltered and the layout branch
                // below follow from it on recomposition.
                filterTabs.forEach { tab ->
                    val isSelected = selectedFilter == tab
                    Surface(
                        modifier = Modifier.clickable { selectedFilter = tab },
                        shape = RoundedCornerShape(16.dp),
                        color = if (isSelected) brandPrimary else cardGray,
                        border = BorderStroke(0.5.dp, if (isSelected) brandPrimary else elevatedSurface)
                    ) {
                        Text(
                            text = tab,
                            color = if (isSelected) pureBlack else brandWhite,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
                        )
                    }
                }
            }
        }

        // "All" shows the curated rows and the whole pool; any other chip shows only the filtered
        // grid.
        if (selectedFilter == "All") {
            if (topTenToday.isNotEmpty()) {
                item {
                    HindiSectionTitle(title = "Top 10 in India Today", subtitle = "Most-watched Hindi blockbusters and web series")
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Ranks come from list position, so index 0 is rank 1; keys are item ids,
                        // which the pool's deduplication keeps unique.
                        itemsIndexed(topTenToday, key = { _, item -> item.id }) { index, item ->
                            HindiRankCard(
                                rank = index + 1,
                                item = item,
                                onClick = { onMediaClick(item) }
                            )
                        }
                    }
                    // Each curated section ends with an 18dp gap before the next.
                    Spacer(modifier = Modifier.height(18.dp))
                }
            }

            if (movieList.isNotEmpty()) {
                item {
                    HindiSectionTitle(title = "Bollywood Blockbusters", subtitle = "High-octane Hindi movies & theatrical hits")
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Keyed by id as well, unique after deduplication.
                        items(movieList, key = { it.id }) { item ->
                            ExactMovieCard(
                                data = item.toCardData(),
                                onClick = { onMediaClick(item) }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                }
            }

            if (webSeriesList.isNotEmpty()) {
                item {
                    HindiSectionTitle(title = "Trending Web Series", subtitle = "Binge-worthy Hindi originals and crime thrillers")
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(webSeriesList, key = { it.id }) { item ->
                            ExactMovieCard(
                                data = item.toCardData(),
                                onClick = { onMediaClick(item) }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                }
            }

            item {
                // The count is the whole pool's size after deduplication and poster filtering.
                HindiSectionTitle(title = "All Hindi Catalog", subtitle = "${baseList.size} genuine titles available")
            }

            // Splits the pool into rows of three, so ten titles give rows of 3, 3, 3 and 1. Rows
            // are lazy items without keys and are told apart by position.
            val rows = baseList.chunked(3)
            items(rows) { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each card sits in a box weighted to an equal third of the row width.
                    row.forEach { item ->
                        Box(modifier = Modifier.weight(1f)) {
                            ExactMovieCard(
                                data = item.toCardData(),
                                onClick = { onMediaClick(item) }
                            )
                        }
                    }
                    // Pads a short last row with weighted spacers so its cards keep a third of the
                    // width instead of stretching; a one-card row gets two spacers.
                    if (row.size < 3) {
                        repeat(3 - row.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        } else {
            item {
                // Names the chip and counts what is left after filtering, e.g. "Action Hindi
                // Titles" with "12 titles matching filter".
                HindiSectionTitle(title = "$selectedFilter Hindi Titles", subtitle = "${filterFiltered.size} titles matching filter")
            }

            // Same three-column layout as the catalog, fed from the filtered and sorted list; an
            // empty result leaves only the heading.
            val rows = filterFiltered.chunked(3)
            items(rows) { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    row.forEach { item ->
                        Box(modifier = Modifier.weight(1f)) {
                            ExactMovieCard(
                                data = item.toCardData(),
                                onClick = { onMediaClick(item) }
                            )
                        }
                    }
                    if (row.size < 3) {
                        repeat(3 - row.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * A large rank number beside a 115×165dp poster with a "TOP n" corner badge, and the whole row is
 * clickable. Ranks 1 to 3 use premiumGold for the number, the badge and a half-transparent border.
 * Higher ranks use the other colours.
 */
@Composable
internal fun HindiRankCard(rank: Int, item: MediaItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(end = 4.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // Sits at the row's bottom, since the row aligns its children to the bottom.
        Text(
            text = rank.toString(),
            color = if (rank <= 3) premiumGold else Color(0xFF475569),
            fontSize = 72.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.padding(end = 2.dp, bottom = 6.dp)
        )
        // Clipped to the rounded shape before background and border, so both follow the same
        // corners.
        Box(
            modifier = Modifier
                .width(115.dp)
                .height(165.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(cardGray)
                .border(
                    0.8.dp,
                    if (rank <= 3) premiumGold.copy(alpha = 0.5f) else elevatedSurface,
                    RoundedCornerShape(10.dp)
                )
        ) {
            // Loads the poster URL directly, without an ImageRequest.
            AsyncImage(
                model = item.posterUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Rounded only at the bottom-end corner, so the badge sits flush in the poster's
            // top-start corner.
            Surface(
                modifier = Modifier.align(Alignment.TopStart),
                shape = RoundedCornerShape(bottomEnd = 6.dp),
                color = if (rank <= 3) premiumGold else brandPrimary
            ) {
                Text(
                    text = "TOP $rank",
                    color = pureBlack,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Normal,
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)
                )
            }
        }
    }
}

/**
 * Section heading: a titleMedium title over a small muted subtitle, inset 16dp like the rows'
 * content padding.
 */
@Composable
private fun HindiSectionTitle(title: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        Text(
            text = title,
            color = brandWhite,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = subtitle,
            color = mutedGray,
            fontSize = 11.5.sp
        )
    }
}

/**
 * Keeps titles that have any genre containing the query, ignoring case; the Hindi filter uses it
 * for labels its when branch doesn't name.
 */
private fun masterAnimeList(list: List<MediaItem>, query: String): List<MediaItem> =
    list.filter { it.genres.any { g -> g.contains(query, ignoreCase = true) } }
