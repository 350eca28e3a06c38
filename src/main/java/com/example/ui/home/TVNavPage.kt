/*
 * Helpers for a TV series screen that resolve a media id to an item, drop clips and incomplete
 * entries, turn items into card data and sort them by genre, country or audio. allocateTvSlice
 * fills one row at a time. It shares a mutable usedIds set across calls, so rows filled earlier
 * claim items first and later rows avoid repeating them while unused items remain.
 */
package com.example.ui.home

import com.example.data.RustBoxRepository
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.MovieCardData
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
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
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.charcoal
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.example.data.AppConfigManager
import com.example.ui.components.RustBoxPromoBanner
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.cardGray
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.material3.Surface
import com.example.data.AppConfig

fun ignoreThreeStrings(a: String, b: String, c: String) {}

// Looks the id up in the repository, the given list, the loaded list and the home sections,
// then falls back to the first given item or a placeholder series.
fun findOrFallback(
    items: List<MediaItem>,
    mediaListState: androidx.compose.runtime.State<List<MediaItem>>,
    homeState: androidx.compose.runtime.State<HomeData?>,
    id: String
): MediaItem = RustBoxRepository.getMediaById(id)
    ?: items.find { it.id == id }
    ?: mediaListState.value.find { it.id == id }
    ?: homeState.value?.let {
        (it.topSeries + it.westernTv + it.indianDrama + it.asianDrama + it.turkishDrama +
                it.anime + it.trending + it.spotlight).find { q -> q.id == id }
    }
    ?: items.firstOrNull()
    ?: MediaItem(
        id,
        id,
        posterUrl = "",
        bannerUrl = "",
        type = MediaType.TV_SERIES,
        releaseYear = 2024,
        rating = 8.5,
        views = "15K",
        quality = "HD",
        audio = "Hindi / Eng",
        genres = listOf("TV Series", "Drama"),
        country = ""
    )

// True for sports, music and cricket clips or items without a usable title or poster.
fun MediaItem.isExcludedFromTvSeries(): Boolean {
    // Genre and most title tests are case-insensitive substring matches, while the "#" prefix and
    // "|" checks are case-sensitive. Any single hit excludes the item, as does a blank poster even
    // when a banner exists.
    return genres.any {
        it.contains("Sport", true) || it.contains("Cricket", true) || it.contains("Music", true)
    } ||
            title.contains("cricket", true) ||
            title.contains("wicket", true) ||
            title.contains("all out", true) ||
            title.contains("highlights", true) ||
            title.contains("skipper", true) ||
            title.contains("demolition", true) ||
            title.contains("sheffield", true) ||
            title.contains("moment!", true) ||
            title.contains("trophy", true) ||
            title.isBlank() ||
            title.equals("Unknown", true) ||
            title.equals("Unknown Movie", true) ||
            title.startsWith("#") ||
            title.contains("|") ||
            posterUrl.isBlank()
}

/**
 * Poster and banner each fall back to the other, and the label tries audio, then country, then
 * "Series". The index is passed through unchanged and stays null unless given.
 */
private fun toTvCardData(item: MediaItem, index: Int? = null): MovieCardData {
    return MovieCardData(
        item.id,
        item.title,
        item.posterUrl.ifBlank { item.bannerUrl },
        item.bannerUrl.ifBlank { item.posterUrl },
        item.audio.ifBlank { item.country.ifBlank { "Series" } },
        item.isVipOnly,
        index
    )
}

@JvmName("toTvCardDataOf")
internal fun MediaItem.toTvCardData(index: Int? = null): MovieCardData = toTvCardData(this, index)

/**
 * Every genre predicate below matches substrings case-insensitively, so a genre "Action &
 * Adventure" satisfies both isActionOrAdventure and isAdventureOrFantasy.
 */
fun isAdventureOrFantasy(m: MediaItem): Boolean =
    m.genres.any { it.contains("Adventure", true) || it.contains("Fantasy", true) }

fun isActionOrAdventure(m: MediaItem): Boolean =
    m.genres.any { it.contains("Action", true) || it.contains("Adventure", true) }

fun isActionOrSciFi(m: MediaItem): Boolean =
    m.genres.any { it.contains("Action", true) || it.contains("Sci-Fi", true) }

fun isSciFiOrMystery(m: MediaItem): Boolean =
    m.genres.any { it.contains("Sci-Fi", true) || it.contains("Mystery", true) }

/**
 * Same country and audio test as isIndianHindi, widened by any Romance genre.
 */
fun isIndianOrRomance(m: MediaItem): Boolean =
    m.country.contains("India", true) || m.audio.contains("Hindi", true)
            || m.genres.any { it.contains("Romance", true) }

fun isComedy(m: MediaItem): Boolean =
    m.genres.any { it.contains("Comedy", true) }

fun isUsEnglish(m: MediaItem): Boolean =
    m.country.contains("United States", true) || m.audio.contains("English", true)

fun isIndianHindi(m: MediaItem): Boolean =
    m.country.contains("India", true) || m.audio.contains("Hindi", true)

// Picks up to `limit` unused items, preferring those matching `block`, topping up with other
// unused items and finally with any items; the picked ids are marked as used.
private fun allocateTvSlice(
    pool: List<MediaItem>,
    usedIds: MutableSet<String>,
    limit: Int,
    block: (MediaItem) -> Boolean = ::allocateTvSliceFilter
): List<MediaItem> {
    // Matching items already claimed by an earlier call are skipped here.
    val primary = pool.filter { it.id !in usedIds && block(it) }
    val finalItems = if (primary.size >= limit) {
        primary.take(limit)
    } else {
        // Membership in primary is checked by item equality, not by id.
        val remaining = pool.filter { it.id !in usedIds && it !in primary }
            .take((limit - primary.size).coerceAtLeast(0))
        val mixed = primary + remaining
        // Once unused items run out, the last step may reuse claimed ones. With pool A to E, A to
        // D used, limit 3 and only E matching, mixed is [E]. Deduplicating [E] + [E] + [A..E] by
        // id and taking 3 gives [E, A, B].
        if (mixed.size < limit) {
            (mixed + pool.filter { block(it) } + pool).distinctBy { it.id }.take(limit)
        } else {
            mixed
        }
    }
    // Each picked id is added to the caller's set, so the next call on the same set starts after
    // these.
    finalItems.forEach { usedIds.add(it.id) }
    return finalItems
}

/**
 * An empty list gives 1 rather than 0.
 */
fun listSizeAtLeastOne(list: List<MediaItem>): Int = list.size.coerceAtLeast(1)

/*
 * Renders one 310dp-tall page of the home hero pager. It picks its slide from the page index
 * modulo the slide list, and it also previews the slide that comes next. The layers stack in
 * declaration order inside one Box: the cropped backdrop, a darkening gradient, right-aligned
 * title text, and then a bottom row of two cards. Taps are not handled here. They go to
 * openHeroSlide, playHeroSlide or openNextHeroSlide, along with the caller's callbacks, the items
 * list and both State holders. This composable never reads those states' values, so changes to
 * them do not recompose it.
 */

// Body of one hero pager page: the backdrop with its cursive titles, and two widget
// cards for the current slide and the one after it.
@Composable
internal fun PagerScope.HeroSlidePage(
    slides: List<HeroSlideData>,
    onSlideClick: (HeroSlideData) -> Unit,
    items: List<HeroSlideData>,
    state: State<Any?>,
    state1: State<Any?>,
    onPlayClick: (HeroSlideData) -> Unit,
    page: Int
) {
    // The pager page index wraps around the slide list
    val data = slides[page % slides.size]

    // Every layer below fills or aligns to this fixed-height Box. Callers must pass a non-empty
    // slides list, because the remainder by slides.size throws ArithmeticException when the size
    // is zero.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(310.dp)
    ) {
        // Crop scales the backdrop to cover the whole box and trims whatever overflows, so the
        // image is never letterboxed.
        AsyncImage(
            model = data.backdropUrl,
            contentDescription = data.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // This layer is drawn after the image, so it darkens it. It is fully transparent for the
        // first 60 pixels, then passes through a dark tint at about 40% alpha and reaches solid
        // charcoal at the bottom edge, where the cards sit.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color(0x660F1116), charcoal),
                        startY = 60f
                    )
                )
        )

        // The 20dp top padding is part of the centered box, so the titles sit about 10dp below the
        // vertical middle. The end padding keeps them 20dp from the right edge.
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(top = 20.dp, end = 20.dp),
            horizontalAlignment = Alignment.End
        ) {
            // This first line is smaller and lighter, so the larger second line reads as the main
            // title.
            Text(
                text = data.cursiveTitle1,
                color = brandWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.Light,
                letterSpacing = 1.sp
            )
            Text(
                text = data.cursiveTitle2,
                color = brandWhite,
                fontSize = 26.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // Weights 1.3 and 1 split the width that is left after the padding and the 10dp gap. On a
        // 360dp-wide screen that leaves 322dp, which gives the current card 182dp and the next
        // card 140dp. In each card, clickable comes before padding, so the padded area is part of
        // the touch target. Clip also comes before background, so the fill is rounded.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Card for the current slide
            Row(
                modifier = Modifier
                    .weight(1.3f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xD91E232F))
                    .clickable { openHeroSlide(onSlideClick, data, items, state, state1) }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Weight 1 gives this group all the width except the 32dp play button. A long
                // title therefore ellipsizes instead of pushing the button off the card, and
                // SpaceBetween keeps the button at the end.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // At 44dp tall, the poster exactly fills the card's content height: 56dp minus
                    // 6dp of padding at the top and at the bottom.
                    AsyncImage(
                        model = data.widgetPoster,
                        contentDescription = null,
                        modifier = Modifier
                            .size(36.dp, 44.dp)
                            .clip(RoundedCornerShape(4.dp)),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(8.dp))
                    Column {
                        // Only the title is capped at one line with an ellipsis; the subtitle
                        // below has no line limit.
                        Text(
                            text = data.widgetTitle,
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Normal,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = data.widgetSubtitle,
                            color = Color(0xFF94A3B8),
                            fontSize = 9.sp
                        )
                    }
                }
                // Applying size, then clip, then background produces a 32dp brand-colored circle.
                // Its onClick is handled separately from the card's clickable, so a tap on it goes
                // to playHeroSlide rather than openHeroSlide.
                IconButton(
                    onClick = { playHeroSlide(onPlayClick, data, items, state, state1) },
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(brandPrimary)
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = "Play ${data.title}",
                        tint = Color.White
                    )
                }
            }

            // Card for the following slide
            val nextData = slides[(page + 1) % slides.size]
            // With three slides, page 5 shows slide 2 in the first card and slide 0 here, so the
            // last slide previews the first. With a single slide, both cards show the same entry.
            // This card is more transparent, at about 70% alpha versus about 85% for the first
            // card. It has no play button, so a tap anywhere on it goes to openNextHeroSlide.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xB31E232F))
                    .clickable { openNextHeroSlide(onSlideClick, nextData, items, state, state1) }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The poster uses the same size as in the current card, so both cards line up at
                // the same height.
                AsyncImage(
                    model = nextData.widgetPoster,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp, 44.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(6.dp))
                Column {
                    // This title truncates the same way as the current card's title. It gets this
                    // card's weighted width minus the poster and the 6dp spacer.
                    Text(
                        text = nextData.widgetTitle,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = nextData.widgetSubtitle,
                        color = Color(0xFF94A3B8),
                        fontSize = 9.sp
                    )
                }
            }
        }
    }
}

/*
 * Home-screen helpers that route a hero slide tap to a media item and draw the TV and web promo
 * banner from live app config. The banner reads the current config on each recomposition, hides
 * itself only when explicitly disabled, and turns its tap into either a link-opening intent or a
 * share sheet.
 */

// Hero slide click: opens the matching media item, or the fallback one.
private fun onHeroSlideClick(
    onMediaSelected: (MediaItem) -> Unit,
    slide: HeroSlideData,
    allMovies: List<MediaItem>,
    allSeriesState: State<List<MediaItem>>,
    homeDataState: State<HomeData>
) {
    // The selected item is whatever findOrFallback returns for the slide's mediaId, searched
    // across movies, the current series state and the home data state.
    onMediaSelected(findOrFallback(allMovies, allSeriesState, homeDataState, slide.mediaId))
}

// ── TV & Web promo ────────────────────────────────────────────────────────
@Composable
private fun LazyItemScope.TvBannerItem(context: Context) {
    // collectAsState makes the banner recompose whenever the config flow emits a new value.
    val appConfig by AppConfigManager.currentConfig.collectAsState()
    val tvBanner = appConfig.banners.tvBanner
    // A null banner config still renders with default texts, since null compared to false is not
    // equal; only an explicit disabled flag hides it.
    if (tvBanner?.isEnabled == false) return

    // Opens the banner's URL for URL actions, otherwise shows the share sheet.
    val handleClick = remember(tvBanner, context) {
        {
            val target = tvBanner?.actionTarget ?: ""
            // Only these two action types open a link; any other type, including null, falls
            // through to sharing.
            if (tvBanner?.actionType == "EXTERNAL_URL" || tvBanner?.actionType == "OPEN_URL") {
                try {
                    // A blank or missing target is replaced with a fixed default address.
                    val fallbackUrl = target.ifBlank { "https://exampleflix.example" }
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(fallbackUrl))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // If no activity can handle the intent, startActivity throws and a short toast
                    // is shown instead.
                    android.widget.Toast.makeText(context, "Visit https://exampleflix.example", android.widget.Toast.LENGTH_SHORT).show()
                }
            } else {
                try {
                    val sendIntent = android.content.Intent()
                    sendIntent.action = android.content.Intent.ACTION_SEND
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Stream unlimited movies and TV shows with me on ExampleFlix! Download the app: https://exampleflix.example")
                    sendIntent.type = "text/plain"
                    context.startActivity(android.content.Intent.createChooser(sendIntent, "Invite friends to ExampleFlix"))
                } catch (e: Exception) {
                    android.widget.Toast.makeText(context, "Visit https://exampleflix.example", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    // Only the title treats blank as missing; blank subtitle or button text is shown as is.
    RustBoxPromoBanner(
        title = tvBanner?.title?.takeIf { it.isNotBlank() } ?: "Watch on TV & Web",
        subtitle = tvBanner?.subtitle ?: "Bigger screen, one premium account",
        ctaText = tvBanner?.buttonText ?: "Download TV",
        imageUrl = tvBanner?.imageUrl ?: "",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        onClick = handleClick
    )
}

/*
 * Builds the TV series block of the home page inside a lazy list item: a header showing the
 * current genre and sort, a filter button, genre and sort selectors, and a horizontally scrolling
 * row of cards. All selection, paging, loading and error state is owned by the caller and passed
 * in as state holders, which this code reads and writes. Scrolling near the end of the row flips a
 * derived flag. That flag restarts an effect that passes the paging state to loadMoreTvSeries.
 * Cards are rebuilt on each recomposition from the first twelve items per visible page.
 */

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
    extraTvState: MutableState<List<MediaItem>>,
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
                imageVector = RustBoxIcons.sliders,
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
            extraTvState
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

/*
 * Builds a TV series browse page as one vertical list: the first item holds the search bar, the
 * genre chips and a paged row from the TV catalog, and the items after it are fixed rows of movies
 * taken from other repositories. The selected genre filters only the TV row and sends the page
 * back to the top. Scrolling near the end of the TV row asks the catalog to load more, and the
 * catalog is read as state so new pages recompose the row. Favorite, progress and download flags
 * come from the caller and are looked up per card by id.
 */

/**
 * Each show-more callback gets the section title, the current search query and the fixed string
 * "All".
 */
@Composable
fun TVNavPage(
    onShowMoreClicked: (String, String, String) -> Unit,
    onMovieClick: (MovieCardData) -> Unit,
    favoriteIds: List<String>,
    watchProgress: State<Map<String, Float>>,
    downloadedIds: State<Set<String>>,
) {
    // Starts at "All", which shows the catalog unfiltered. GenreChipsRow changes it.
    var selectedGenre by remember { mutableStateOf("All") }
    // Turning search off also clears the query. Here the query is only passed to the show-more
    // callbacks and never filters a row.
    var isSearchActive by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    // Kept here and handed back to NavigationBarMovies, which reports changes through
    // onSortSelected.
    var sortOption by remember { mutableStateOf(CatalogSortOption.NEWEST_FIRST) }
    // Shared by the LazyColumn and the genre-change effect that scrolls it back to the top.
    val state = rememberLazyListState()

    // Keyed on Unit, so the refresh runs once each time the page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        TVSeriesCatalogRepository.refresh(GenericMetaPrefetchScope.VISIBLE_SHORTLIST)
    }

    // Prefill sections on load
    val unfoldedMovies = MovieRepository.getMoviesByGenre("Adventure")
        .filter { it.posterUrl.isNotBlank() && it.posterUrl != "null" }.take(15)

    // Merges two genres, drops blank or literal "null" poster URLs, and removes repeated ids
    // before shuffling. A title in both genres therefore appears once, and the row holds at most
    // 15 cards.
    val fantasyPool = (MovieRepository.getMoviesByGenre("Fantasy") + MovieRepository.getMoviesByGenre("Sci-Fi"))
        .filter { it.posterUrl.isNotBlank() && it.posterUrl != "null" }.distinctBy { it.id }
    val fantasyMovies = remember(fantasyPool) { fantasyPool.shuffled().take(15) }

    val heroicMovies = CatalogRepository.getMoviesBySeed("Spider-Man", 8)

    val superheroTvRow = CatalogRepository.getMoviesByKeyword("Superhero TV", 15)

    // distinctBy on id drops repeated entries from the combined list, so the row holds at most 15
    // unique titles.
    val sciFiPool = (MovieRepository.getMoviesByGenre("Sci-Fi") + MovieRepository.getMoviesByGenre("Sci-Fi")) 
        .filter { it.posterUrl.isNotBlank() && it.posterUrl != "null" }.distinctBy { it.id }
    val sciFiMovies = remember(sciFiPool) { sciFiPool.shuffled().take(15) }

    // Subscribes to the catalog flow, so each new catalog value recomposes the page with the
    // updated list and paging flag.
    val tvCatalogState = TVSeriesCatalogRepository.catalog.collectAsState().value

    val allItems = tvCatalogState.movieList

    // Recomputed only when the catalog list or the genre changes. The match is a case-insensitive
    // substring test, so "Drama" matches a genre of "Crime, drama".
    val filteredItems = remember(allItems, selectedGenre) {
        if (selectedGenre == "All") allItems
        else allItems.filter { it.genre.contains(selectedGenre, true) }
    }

    // Reset scroll when genre changes
    LaunchedEffect(selectedGenre) {
        // The extension below only acts for index 0, which animates back to the first item.
        state.scrollTo(0)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(TvSeriesPalette.backgroundRadial)
            .padding(top = 0.dp)
    ) {
        LazyColumn(
            state = state,
            contentPadding = PaddingValues(bottom = 32.dp),
            modifier = Modifier.fillMaxSize()
        ) {
            // The header, chips and TV row share one list item, so they scroll together as one
            // block.
            item {
                NavigationBarMovies(
                    pageName = "TV Series",
                    isSearchActive = isSearchActive,
                    query = searchQuery,
                    sortOption = sortOption,
                    onSearchToggle = { isSearchActive = it; if (!it) searchQuery = "" },
                    onQueryChange = { searchQuery = it },
                    onSortSelected = { sortOption = it },
                    showSortControls = false

                )
                // Each chip click replaces selectedGenre, which refilters the TV row and triggers
                // the scroll reset above.
                GenreChipsRow(
                    genres = availableGenres(),
                    selected = selectedGenre,
                    onSelect = { selectedGenre = it }
                )
                Spacer(modifier = Modifier.height(14.dp))
                // Passes "All" rather than selectedGenre, so the opened section does not inherit
                // the chip filter.
                HomeSectionHeader("TV Series", { onShowMoreClicked("TV Series", searchQuery, "All") })

                // Remembered inside the item, so the row keeps its scroll position only while this
                // item stays composed.
                val rowState = rememberLazyListState()
                // Load more when the last visible card is within 3 items of the end
                val shouldLoadMore by remember(rowState) {
                    // derivedStateOf recomposes only when the boolean changes, not on every scroll
                    // frame. With 20 items and last visible index 17, 17 >= 20 - 3 is true. An
                    // empty row gives false because total must be positive.
                    derivedStateOf {
                        val layoutInfo = rowState.layoutInfo
                        val total = layoutInfo.totalItemsCount
                        val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                        total > 0 && lastVisible >= total - 3
                    }
                }
                // Keyed on the flag, so a load starts when it becomes true. Another load starts
                // only after the flag drops to false and rises again, for example once new items
                // push the end further away.
                LaunchedEffect(shouldLoadMore) {
                    // hasMoreMovies is read from the catalog snapshot captured when this effect
                    // launched.
                    if (shouldLoadMore && tvCatalogState.hasMoreMovies) {
                        TVSeriesCatalogRepository.loadMore(GenericMetaPrefetchScope.VISIBLE_SHORTLIST)
                    }
                }

                // LazyRow keys must be unique or composition fails, so duplicate ids are removed
                // before the list is used as keys.
                val frozen = filteredItems.distinctBy { it.id }
                LazyRow(
                    state = rowState,
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keying by id keeps each card's state attached to its movie when pages are
                    // appended.
                    items(frozen, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Fantastic Adventure Journey", { onShowMoreClicked("Fantastic Adventure Journey", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The cards read the shared watchProgress and downloadedIds state. A change
                    // there recomposes the affected cards.
                    items(fantasyMovies, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Adventure Unfolded", { onShowMoreClicked("Adventure Unfolded", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(unfoldedMovies, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            // Every card in the heroic row calls this same action, so a tap opens the whole
            // section rather than one movie.
            val openHeroicUniverse = { onShowMoreClicked("The Heroic Universe", searchQuery, "All") }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                // This header is given no show-more action. Navigation for this section goes only
                // through the cards.
                HomeSectionHeader("The Heroic Universe")
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // No key is given, so items are tracked by position, and the card gets no
                    // favorite, progress or download flags.
                    items(heroicMovies) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            onClick = openHeroicUniverse
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Superhero TV Series", { onShowMoreClicked("Superhero TV Series", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The ids are used as keys without a distinctBy step, so this list must
                    // already hold unique ids.
                    items(superheroTvRow, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }
            item {
                Spacer(modifier = Modifier.height(14.dp))
                HomeSectionHeader("Sci-Fi Future", { onShowMoreClicked("Sci-Fi Future", searchQuery, "All") })
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(sciFiMovies, key = { it.id }) { movie ->
                        HomeMovieCard(
                            movie = movie,
                            isFavorite = movie.id in favoriteIds,
                            progress = watchProgress.value[movie.id],
                            isDownloaded = movie.id in downloadedIds.value,
                            onClick = { onMovieClick(movie) }
                        )
                    }
                }
            }

        // Adds to the 32dp bottom content padding, leaving room after the last row.
        item { Spacer(modifier = Modifier.height(34.dp)) }
        }
        
    }
}

/**
 * Only index 0 does anything; any other index returns without scrolling. runCatching drops every
 * failure, including cancellation when the genre changes again mid-animation.
 */
suspend fun LazyListState.scrollTo(firstVisibleItemIndex: Int) {
    runCatching {
        if (firstVisibleItemIndex == 0) {
            animateScrollToItem(0)
        }
    }
}

/**
 * Draws one chip per genre in a horizontally scrolling row. Selection is plain string equality
 * with selected, so the highlighted chip is the one whose text equals it exactly. The selected
 * chip gets the TvSeriesPalette.selectedChipBackground fill and a solid white border, and the
 * others get TvSeriesPalette.background with a 20% white border.
 */
@Composable
fun GenreChipsRow(
    genres: List<String>,
    selected: String,
    onSelect: (String) -> Unit
) {
    val scrollState = rememberScrollState()

    // The padding comes after horizontalScroll, so it sits inside the scrolled content and moves
    // with the chips.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
        .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each click passes the chip's own label back, so the caller's state always holds one of
        // these strings.
        genres.forEach { genre ->
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (selected == genre)
                            TvSeriesPalette.selectedChipBackground
                        else
                            TvSeriesPalette.background
                    )
                    .border(
                        .5.dp,
                        if (selected == genre)
                            Color.White
                        else
                            Color.White.copy(alpha = .2f),
                        RoundedCornerShape(10.dp)
                    )
                    .clickable { onSelect(genre) }
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            ) {
                Text(
                    text = genre,
                    color = TvSeriesPalette.whiteTextColor,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * "All" comes first and matches the page's default selection. The other labels are used as
 * case-insensitive substrings when the TV row is filtered.
 */
private fun availableGenres() =
 
    listOf(
        "All",
         "Action",
         "Roman",
         "Drama",
         "Comedy",
        "Fantasy"
    )

/*
 * Builds the home page's horizontal card rows: each section composable adds a 14dp spacer and a
 * header, then a LazyRow of ModernCarouselCard items. Movie rows map MovieCardData and mark
 * watchlist membership, focus and rating visibility from lists and State holders the caller owns.
 * Series rows map MediaItem with a fixed "Series" type. Clicks leave through the callbacks, so no
 * section keeps state of its own.
 */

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

/*
 * Builds three rows for a TV home screen list, each added to a LazyListScope as one item that
 * holds a header and a horizontal LazyRow of cards. The box-office row matches each ranked entry
 * to server media by title to find a click target and a fallback poster. The Hollywood and
 * Bollywood rows prefer a list from homeData and otherwise filter allMedia by country or audio
 * language, then narrow it by a genre chip and keep the first ten. Each genre row's chip choice
 * lives in a MutableState owned by the caller, read and written through helper calls, so a chip
 * tap changes what the next composition shows.
 */

/**
 * Each BoxOfficeItem's id serves as both its displayed title and the lookup key, both into
 * tmdbPosters and against MediaItem.title for MOVIE entries.
 */
private fun LazyListScope.indianBoxOfficeSection(
    boxOfficeItems: List<BoxOfficeItem>,
    onMovieClick: (String) -> Unit,
    allMedia: List<MediaItem>,
    tmdbPosters: State<Map<String, String>>,
    homeData: State<HomeData?>
) {
    // An empty list adds no item at all, so neither the spacer nor the header appears and no blank
    // row is left behind.
    if (boxOfficeItems.isEmpty()) return

    item {
        Spacer(Modifier.height(14.dp))
        HomeSectionHeader(
            title = "Indian Box Office"
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // LazyRow keys must be unique, so two box-office entries with the same id would make
            // Compose throw at layout time.
            items(boxOfficeItems, key = { it.id }) { movieItem ->
                val serverItem = allMedia.firstOrNull { it.title == movieItem.id && it.type == MediaType.MOVIE }
                // The poster lookup tries the tmdbPosters map first and then the matched server
                // item; for example, a title with no map entry and no MOVIE match yields null and
                // falls to the placeholder below. Reading tmdbPosters.value here lets this card
                // recompose when that map changes.
                val posterFromTmdb = tmdbPosters.value[movieItem.id] ?: serverItem?.posterUrl
                // The card stays focusable even when it cannot be clicked, so D-pad focus still
                // moves across unmatched entries.
                Surface(
                    modifier = Modifier
                        .width(168.dp)
                        .clickable(enabled = serverItem != null) {
                            // The callback receives the matched server item's id, not the
                            // box-office id; unmatched entries are never clickable, so this never
                            // passes null.
                            serverItem?.id?.let(onMovieClick)
                        }
                        .focusable(),
                    shape = RoundedCornerShape(6.dp),
                    color = TVPalette.cardBg,
                    border = BorderStroke(1.dp, TVPalette.cardBorder)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The rank badge shows rank as plain text, with no padding or limit on its
                        // digits.
                        Box(
                            modifier = Modifier
                                .width(34.dp)
                                .height(50.dp)
                                .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFE7E7E7)))),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = movieItem.rank.toString(),
                                color = Color(0xFFD93025),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                        Box(
                            modifier = Modifier
                                .width(52.dp)
                                .height(74.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(TVPalette.posterBackground),
                            contentAlignment = Alignment.Center
                        ) {
                            // isNullOrBlank treats a missing poster and an empty or whitespace URL
                            // the same way, so both show the placeholder.
                            if (!posterFromTmdb.isNullOrBlank()) {
                                TMDBImage(
                                    url = posterFromTmdb,
                                    contentDescription = movieItem.id,
                                    modifier = Modifier.fillMaxSize(),
                                    target = TMDBImageTarget.CARD
                                )
                            } else {
                                Text("🎬", fontSize = 14.sp)
                            }
                        }
                        Column {
                            // The box-office id is shown as the title, cut off after two lines.
                            Text(
                                text = movieItem.id,
                                color = TVPalette.white,
                                fontSize = 12.sp,
                                maxLines = 2,
                                fontWeight = FontWeight.SemiBold
                            )
                            // The amount string is shown exactly as supplied, with no number
                            // formatting.
                            Text(
                                text = movieItem.amount,
                                color = TVPalette.muted,
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Unlike the box-office row, this always adds its item, so the header and chips render even when
 * no titles are left after filtering.
 */
private fun LazyListScope.hollywoodSection(
    onNavigate: (String, String, String) -> Unit,
    hollywoodGenres: List<String>,
    allMedia: List<MediaItem>,
    onTvCardClick: (MovieCardData) -> Unit,
    allPersonalized: List<MediaItem>,
    homeData: State<HomeData?>,
    selectedHollywoodGenre: MutableState<String>
) {
    item {
        Spacer(Modifier.height(16.dp))
        HomeSectionHeader(
            title = "Hollywood",
            onSeeAll = { onNavigate("TV Series", "All", "All") }
        )
        // The current chip value is read once per composition of this item and drives both the
        // chip highlight and the list filter below.
        val activeFilter = selectedHollywoodFilter(selectedHollywoodGenre)
        // A chip tap only writes the shared state; the filtered list changes on the recomposition
        // that the write triggers.
        FilterChipsRow(
            filterOptions = hollywoodGenres,
            selected = activeFilter,
            onSelected = { setHollywoodFilter(selectedHollywoodGenre, it) }
        )
        // Blank and "Unknown" titles are dropped first, and takeIf then turns an emptied list into
        // null, so a backend list of only unusable titles falls back to allMedia.
        val hollywoodFromBackend = homeData.value?.westernTv
            ?.filter { it.title.isNotBlank() && !it.title.equals("Unknown", ignoreCase = true) }
            ?.takeIf { it.isNotEmpty() }
        // Without a backend list, pick US or English-language titles from all media.
        val hollywoodItems = hollywoodFromBackend
            ?: allMedia.filter {
                (it.country.contains("United States", ignoreCase = true) ||
                    it.audio.contains("English", ignoreCase = true)) &&
                    it.title.isNotBlank() &&
                    !it.title.equals("Unknown", ignoreCase = true)
            }
        // "All" is matched exactly. Any other filter keeps a title if one of its genres contains
        // the filter text, ignoring case; for example, "action" keeps a title tagged "Action &
        // Adventure". The limit of ten applies after filtering.
        val displayList = if (activeFilter == "All") {
            hollywoodItems
        } else {
            hollywoodItems.filter { item ->
                item.genres.any { it.contains(activeFilter, ignoreCase = true) }
            }
        }.take(10)
        val cardData = displayList.map { it.toTvCardData() }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Card ids key the row, so each title in the chosen list needs a distinct converted
            // id.
            items(cardData, key = { it.id }) { card ->
                TVMediaCard(
                    item = card,
                    landscape = false,
                    w = 90.dp,
                    onClick = { onTvCardClick(card) }
                )
            }
        }
    }
}

/**
 * Same flow as the Hollywood row, but neither the backend list nor the fallback filter removes
 * blank or "Unknown" titles.
 */
private fun LazyListScope.bollywoodSection(
    onNavigate: (String, String, String) -> Unit,
    bollywoodGenres: List<String>,
    allMedia: List<MediaItem>,
    onTvCardClick: (MovieCardData) -> Unit,
    allPersonalized: List<MediaItem>,
    homeData: State<HomeData?>,
    selectedBollywoodGenre: MutableState<String>
) {
    item {
        Spacer(Modifier.height(14.dp))
        HomeSectionHeader(
            title = "Bollywood",
            onSeeAll = { onNavigate("TV Series", "All", "All") }
        )
        val activeFilter = selectedBollywoodFilter(selectedBollywoodGenre)
        FilterChipsRow(
            filterOptions = bollywoodGenres,
            selected = activeFilter,
            onSelected = { setBollywoodFilter(selectedBollywoodGenre, it) }
        )
        // Only an empty or missing indianDrama list triggers the fallback; its titles are used
        // unchanged.
        val bollywoodFromBackend = homeData.value?.indianDrama
            ?.takeIf { it.isNotEmpty() }
        // Without a backend list, pick Indian or Hindi-language titles from all media.
        val bollywoodItems = bollywoodFromBackend
            ?: allMedia.filter {
                // Either condition is enough, so a non-Indian title with Hindi audio is included,
                // and so is an Indian title in any language.
                it.country.contains("India", ignoreCase = true) ||
                    it.audio.contains("Hindi", ignoreCase = true)
            }
        // The filter works as in the Hollywood row: exact "All" keeps everything, and otherwise a
        // case-insensitive substring match on genres decides, before the first ten are taken.
        val displayList = if (activeFilter == "All") {
            bollywoodItems
        } else {
            bollywoodItems.filter { item ->
                item.genres.any { it.contains(activeFilter, ignoreCase = true) }
            }
        }.take(10)
        val cardData = displayList.map { it.toTvCardData() }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Cards are keyed by their converted id, so duplicate ids in the chosen list would
            // make Compose throw.
            items(cardData, key = { it.id }) { card ->
                TVMediaCard(
                    item = card,
                    landscape = false,
                    w = 90.dp,
                    onClick = { onTvCardClick(card) }
                )
            }
        }
    }
}

/*
 * Adds three home-screen sections to a vertical lazy list. Each section is one list item holding a
 * spacer, a header whose see-all action is supplied by the caller, and a horizontal row of cards.
 * The cards come from home data when it is present, or from local lists when it is not, and are
 * converted with toTvCardData.
 */

/**
 * With no home anime and no local ANIME items, a 30-entry fallbackItems list yields 6 cards after
 * dropping 24. The result is capped at 10 cards.
 */
private fun LazyListScope.animeSeriesSection(
    onSeeAll: () -> Unit,
    genres: List<String>,
    mediaItems: List<MediaItem>,
    onCardClick: (MovieCardData) -> Unit,
    appState: State<AppConfig>,
    homeState: State<HomeData?>,
    filterState: MutableState<String>,
    fallbackItems: List<MediaItem>,
) {
    // Header, chips and row sit in a single item, so the parent list scrolls them as one unit.
    item {
        Spacer(Modifier.height(18.dp))
        HomeSectionHeader(title = "Anime Series & Seasons", onSeeAll = onSeeAll)
        // The chosen chip is written back into the caller's filterState, so the selection lives
        // outside this item.
        FilterChipsRow(
            filterOptions = genres,
            selected = filterState.value,
            onSelected = { filterState.value = it }
        )

        // Home anime list first, then local anime items, then the catalog tail.
        val anime = (homeState.value?.anime?.takeIf { it.isNotEmpty() }
            ?: mediaItems.filter { it.type == MediaType.ANIME }.ifEmpty { fallbackItems.drop(24) })
            .take(10)
            .map { item ->
                item.toTvCardData()
            }
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Lazy keys must be unique within the row, so two cards sharing an id would fail.
            items(anime, key = { it.id }) { item ->
                AnimeCardItem(anime, onCardClick, mediaItems, appState, homeState, item)
            }
        }
    }
}

private fun LazyListScope.popularSeriesSection(
    onSeeAll: () -> Unit,
    catalog: List<MediaItem>,
    onCardClick: (MovieCardData) -> Unit,
    mediaItems: List<MediaItem>,
    appState: State<AppConfig>,
    homeState: State<HomeData?>,
) {
    item {
        Spacer(Modifier.height(18.dp))
        HomeSectionHeader(title = "Popular Series of the Decade", onSeeAll = onSeeAll)

        // Unlike the other sections, this one ignores homeState and ranks the whole catalog
        // through the repository's "rating" sort, keeping the first 10.
        val trendingCards = RustBoxRepository.sortMediaItemsDeterministically(catalog, "rating")
            .take(10)
            .map { it.toTvCardData() }

        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(trendingCards, key = { it.id }) { item ->
                PopularCardItem(trendingCards, onCardClick, mediaItems, appState, homeState, item)
            }
        }
    }
}

private fun LazyListScope.trendingTvSection(
    onSeeAll: () -> Unit,
    catalog: List<MediaItem>,
    onCardClick: (MovieCardData) -> Unit,
    mediaItems: List<MediaItem>,
    appState: State<AppConfig>,
    homeState: State<HomeData?>,
) {
    item {
        Spacer(Modifier.height(18.dp))
        HomeSectionHeader(title = "Most Trending TV Shows", onSeeAll = onSeeAll)

        // Trending is narrowed to TV_SERIES. If it is null or has no series, the full catalog is
        // used unfiltered. For example, 5 trending entries with 2 series give 2 cards.
        val tvCards = (homeState.value?.trending
            ?.filter { it.type == MediaType.TV_SERIES }
            ?.takeIf { it.isNotEmpty() }
            ?: catalog)
            .take(8)
            .map { item -> item.toTvCardData() }

        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(tvCards, key = { it.id }) { item ->
                TrendingCardItem(tvCards, onCardClick, mediaItems, appState, homeState, item)
            }
        }

        // Only this section adds bottom space after its row.
        Spacer(Modifier.height(24.dp))
    }
}
