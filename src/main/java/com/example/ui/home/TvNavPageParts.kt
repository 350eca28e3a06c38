/*
 * The parts that the TV and movie pages of Home call: their cards, their rows and sections, the
 * chip and sort controls, the colours they use and the catalog lookups behind the fixed rows.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.AppConfig
import com.example.data.RustBoxRepository
import com.example.data.api.HomeData
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard
import com.example.ui.components.QualityBadge
import com.example.ui.components.RatingBadge
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.darkBorderDefault
import com.example.ui.theme.darkSurface1
import com.example.ui.theme.darkSurface2
import com.example.ui.theme.mutedGray
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.compose.runtime.Composer
import com.example.ui.components.composeIn
import com.example.model.MediaType

/** A card of the TV rows: the title, its poster, its video and how that video is sourced. */
data class TvCardData(
    val mediaId: String,
    val title: String,
    val subtitle: String,
    val posterUrl: String,
    val videoUrl: String,
    val quality: String,
    val genreTags: String,
    val videoSource: String
)

/** The colours of the TV rows. */
internal object TVPalette {
    val cardBg = darkSurface1
    val cardBorder = darkBorderDefault
    val posterBackground = darkSurface2
    val white = brandWhite
    val muted = mutedGray
}

/** The colours of the TV series browse page. */
internal object TvSeriesPalette {
    val backgroundRadial = Brush.radialGradient(listOf(darkSurface2, charcoal))
    val selectedChipBackground = brandPrimary.copy(alpha = 0.25f)
    val background = darkSurface1
    val whiteTextColor = brandWhite
}

/** Which image size a TMDB picture is drawn at. */
internal enum class TMDBImageTarget { CARD }

/** A TMDB picture, cropped to its place. */
@Composable
internal fun TMDBImage(url: String, contentDescription: String?, modifier: Modifier = Modifier, target: TMDBImageTarget = TMDBImageTarget.CARD) {
    AsyncImage(model = url, contentDescription = contentDescription, modifier = modifier, contentScale = ContentScale.Crop)
}

/** How far ahead the series catalog fetches the details of its titles. */
internal enum class GenericMetaPrefetchScope { VISIBLE_SHORTLIST }

/** The movies of the catalog by genre, as cards. */
internal object MovieRepository {
    fun getMoviesByGenre(genre: String): List<MovieCardData> =
        RustBoxRepository.moviesList.value.filter { movie -> movie.genres.any { it.contains(genre, true) } }.map { it.toCardData() }
}

/** The titles of the catalog that match a seed title or the words of a keyword, as cards. */
internal object CatalogRepository {
    fun getMoviesBySeed(seed: String, limit: Int): List<MovieCardData> =
        RustBoxRepository.mediaList.value.filter { it.title.contains(seed, true) }.take(limit).map { it.toCardData() }

    fun getMoviesByKeyword(keyword: String, limit: Int): List<MovieCardData> {
        val words = keyword.split(" ").filter { it.isNotBlank() }
        return RustBoxRepository.mediaList.value.filter { item ->
            words.any { word -> item.title.contains(word, true) || item.genres.any { it.contains(word, true) } }
        }.take(limit).map { it.toCardData() }
    }
}

/** The series catalog of the TV series page, a page of the server's series at a time. */
internal object TVSeriesCatalogRepository {
    data class Catalog(val movieList: List<MovieCardData> = emptyList(), val hasMoreMovies: Boolean = true, val page: Int = 0)

    private val _catalog = MutableStateFlow(Catalog())
    val catalog: StateFlow<Catalog> = _catalog.asStateFlow()

    /** Loads the first page again. */
    suspend fun refresh(scope: GenericMetaPrefetchScope) {
        _catalog.value = Catalog()
        loadMore(scope)
    }

    /** Adds the next page; an empty page ends the catalog. */
    suspend fun loadMore(scope: GenericMetaPrefetchScope) {
        val current = _catalog.value
        val fresh = runCatching { RustBoxApiClient.fetchCategoryFeed("series", current.page + 1, 24, "newest") }.getOrNull() ?: return
        _catalog.value = Catalog(
            (current.movieList + fresh.map { it.toCardData() }).distinctBy { it.id },
            fresh.isNotEmpty(),
            if (fresh.isEmpty()) current.page else current.page + 1
        )
    }
}

/** A poster card of the TV series page, with the favourite, downloaded and progress marks. */
@Composable
internal fun HomeMovieCard(
    movie: MovieCardData,
    isFavorite: Boolean = false,
    progress: Float? = null,
    isDownloaded: Boolean = false,
    onClick: () -> Unit
) {
    Box {
        ExactMovieCard(movie.copy(progressFraction = progress ?: movie.progressFraction), onClick)
        Row(Modifier.align(Alignment.TopEnd).padding(4.dp)) {
            if (isFavorite) Icon(RustBoxIcons.heart, contentDescription = "Favourite", tint = brandPrimary, modifier = Modifier.size(14.dp))
            if (isDownloaded) Icon(RustBoxIcons.downloads, contentDescription = "Downloaded", tint = brandPrimary, modifier = Modifier.size(14.dp))
        }
    }
}

/** A compact card of the home rows: the poster (or its initial), the title, type and rating. */
@Composable
internal fun ModernCarouselCard(
    title: String,
    rating: Double,
    type: Any?,
    imageUrl: String = "",
    isInWatchlist: Boolean = false,
    isFocused: Boolean = false,
    showRating: Boolean = true,
    onClick: () -> Unit
) {
    Column(
        Modifier.width(110.dp).clip(RoundedCornerShape(8.dp))
            .border(if (isFocused) 1.5.dp else 0.dp, if (isFocused) brandPrimary else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
    ) {
        Box(Modifier.fillMaxWidth().height(150.dp).background(cardGray), contentAlignment = Alignment.Center) {
            if (imageUrl.isNotBlank()) {
                AsyncImage(imageUrl, title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(title.take(1), color = mutedGray, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
            if (showRating) RatingBadge(rating, Modifier.align(Alignment.BottomEnd).padding(4.dp))
            if (isInWatchlist) Icon(RustBoxIcons.check, contentDescription = "In My List", tint = brandPrimary, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(14.dp))
        }
        Text(title, color = brandWhite, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        Text(type.toString(), color = mutedGray, fontSize = 10.sp, maxLines = 1)
    }
}

/** A card of the TV rows, portrait or landscape at the width given. */
@Composable
internal fun TVMediaCard(item: MovieCardData, landscape: Boolean, w: Dp, onClick: () -> Unit) {
    ExactMovieCard(item.copy(isLandscape = landscape), onClick, cardWidth = w, cardHeight = w / 0.705f)
}

/** A card of the TV series rows; tapping it plays the card. */
@Composable
internal fun TVMovieCard(card: MovieCardData, onPlayMovie: (MovieCardData) -> Unit, myList: List<*>, downloadState: State<*>, homeState: State<HomeData?>) {
    ExactMovieCard(card, { onPlayMovie(card) })
}

/** A card of the anime row. */
@Composable
internal fun AnimeCardItem(cards: List<MovieCardData>, onCardClick: (MovieCardData) -> Unit, mediaItems: List<MediaItem>, appState: State<AppConfig>, homeState: State<HomeData?>, item: MovieCardData) {
    ExactMovieCard(item, { onCardClick(item) })
}

/** A card of the popular series row. */
@Composable
internal fun PopularCardItem(cards: List<MovieCardData>, onCardClick: (MovieCardData) -> Unit, mediaItems: List<MediaItem>, appState: State<AppConfig>, homeState: State<HomeData?>, item: MovieCardData) {
    ExactMovieCard(item, { onCardClick(item) })
}

/** A card of the trending TV row. */
@Composable
internal fun TrendingCardItem(cards: List<MovieCardData>, onCardClick: (MovieCardData) -> Unit, mediaItems: List<MediaItem>, appState: State<AppConfig>, homeState: State<HomeData?>, item: MovieCardData) {
    ExactMovieCard(item, { onCardClick(item) })
}

/** The sort chips of a catalog row. */
@Composable
internal fun CatalogSortSelectorRow(selected: CatalogSortOption, onSelected: (CatalogSortOption) -> Unit) {
    val options = CatalogSortOption.entries
    LazyRow(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(options.size) { index -> CatalogSortItemContent(options, selected, onSelected).invoke(this, index) }
    }
}

/** Whether the row shows one of its last three items. */
internal fun isNearRowEnd(rowState: LazyListState): Boolean {
    val info = rowState.layoutInfo
    val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
    return info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
}

/** The cards of the series row, each opening its card. */
internal fun tvSeriesRowItems(
    cards: List<MovieCardData>,
    onCardClick: (MovieCardData) -> Unit,
    allItems: List<MediaItem>,
    cardStateA: State<*>,
    cardStateB: State<*>,
    scope: LazyListScope
) {
    scope.items(cards, key = { it.id }) { card -> ExactMovieCard(card, { onCardClick(card) }) }
}

/** Opens the filter with the chosen genre, newest first from the first page. */
internal fun openFilter(onFilterClick: (String, CatalogSortOption, Int) -> Unit, genre: MutableState<String>) =
    onFilterClick(genre.value, CatalogSortOption.NEWEST_FIRST, 1)

/** Every item qualifies: the default preference of a TV slice. */
internal fun allocateTvSliceFilter(item: MediaItem): Boolean = true

internal fun selectedHollywoodFilter(state: MutableState<String>): String = state.value
internal fun setHollywoodFilter(state: MutableState<String>, genre: String) { state.value = genre }
internal fun selectedBollywoodFilter(state: MutableState<String>): String = state.value
internal fun setBollywoodFilter(state: MutableState<String>, genre: String) { state.value = genre }

/** The hero slide's card: opens its title. */
internal fun openHeroSlide(onSlideClick: (HeroSlideData) -> Unit, slide: HeroSlideData, items: List<HeroSlideData>, state: State<Any?>, state1: State<Any?>) =
    onSlideClick(slide)

/** The hero slide's play button: plays its title. */
internal fun playHeroSlide(onPlayClick: (HeroSlideData) -> Unit, slide: HeroSlideData, items: List<HeroSlideData>, state: State<Any?>, state1: State<Any?>) =
    onPlayClick(slide)

/** The card of the next slide: opens that title. */
internal fun openNextHeroSlide(onSlideClick: (HeroSlideData) -> Unit, slide: HeroSlideData, items: List<HeroSlideData>, state: State<Any?>, state1: State<Any?>) =
    onSlideClick(slide)

/** The header of the TV series page: its name, the search field and the sort controls. */
@Composable
internal fun NavigationBarMovies(
    pageName: String,
    isSearchActive: Boolean,
    query: String,
    sortOption: CatalogSortOption,
    onSearchToggle: (Boolean) -> Unit,
    onQueryChange: (String) -> Unit,
    onSortSelected: (CatalogSortOption) -> Unit,
    showSortControls: Boolean
) {
    Column {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isSearchActive) {
                BasicTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    singleLine = true,
                    textStyle = TextStyle(color = brandWhite, fontSize = 14.sp),
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(cardGray).padding(8.dp)
                )
            } else {
                Text(pageName, color = brandWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            }
            Icon(
                if (isSearchActive) RustBoxIcons.close else RustBoxIcons.search,
                contentDescription = if (isSearchActive) "Close search" else "Search",
                tint = brandWhite,
                modifier = Modifier.padding(start = 8.dp).size(20.dp).clickable { onSearchToggle(!isSearchActive) }
            )
        }
        if (showSortControls) CatalogSortSelectorRow(sortOption, onSortSelected)
    }
}

/** A folder-shaped poster card with its title. */
@Composable
internal fun FolderCutoutCard(title: String, posterUrl: String, onClick: () -> Unit) {
    ExactMovieCard(MovieCardData(title, title, posterUrl, languageBadge = null, hasVipBadge = false, isFolderShaped = true), onClick)
}

/** A studio or network pill: its two title lines over its poster. */
@Composable
internal fun StudioPillCard(studio: StudioItem, onClick: () -> Unit) {
    Box(Modifier.size(130.dp, 64.dp).clip(RoundedCornerShape(12.dp)).background(cardGray).clickable(onClick = onClick)) {
        if (studio.posterUrl.isNotBlank()) AsyncImage(studio.posterUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f)))
        Column(Modifier.align(Alignment.CenterStart).padding(horizontal = 10.dp)) {
            Text(studio.title1, color = brandWhite, fontSize = 14.sp, fontWeight = FontWeight.Black)
            Text(studio.title2, color = brandPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** A box-office banner: its poster on its gradient, the title and subtitle. */
@Composable
internal fun BoxOfficeBannerCard(item: BoxOfficeItem, onClick: () -> Unit) {
    Row(
        Modifier.size(260.dp, 96.dp).clip(RoundedCornerShape(10.dp))
            .background(Brush.horizontalGradient(item.bannerBgGradient.ifEmpty { listOf(cardGray, cardGray) }))
            .clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(54.dp, 76.dp).clip(RoundedCornerShape(4.dp)).background(cardGray)) {
            if (item.posterUrl.isNotBlank()) AsyncImage(item.posterUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text(item.title, color = brandWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(item.subtitle, color = mutedGray, fontSize = 11.sp, maxLines = 1)
        }
    }
}

/** A preview of a title: its picture with a play button, the title and its year, country and genres. */
@Composable
internal fun DualThumbnailMovieCard(item: MovieDualPreviewItem, onClick: () -> Unit, onPlayClick: () -> Unit) {
    Column(Modifier.width(240.dp).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().height(135.dp).clip(RoundedCornerShape(8.dp)).background(cardGray)) {
            AsyncImage(item.videoPreviewUrl.ifBlank { item.posterUrl }, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(
                Modifier.align(Alignment.Center).size(36.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.55f)).clickable(onClick = onPlayClick),
                contentAlignment = Alignment.Center
            ) {
                Icon(RustBoxIcons.play, contentDescription = "Play ${item.title}", tint = brandWhite, modifier = Modifier.size(16.dp))
            }
            QualityBadge(item.qualityTag, Modifier.align(Alignment.TopEnd).padding(4.dp))
            if (item.hasCamBadge) QualityBadge("CAM", Modifier.align(Alignment.TopStart).padding(4.dp), highlighted = true)
        }
        Text(item.subtitle, color = brandWhite, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        Text(item.yearCountryGenre, color = mutedGray, fontSize = 10.sp, maxLines = 1)
    }
}

/** [StudioPillCard] as the compiled item classes call it. */
@JvmName("studioPillCardIn")
internal fun StudioPillCard(studio: StudioItem, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.composeIn(changed) { StudioPillCard(studio, onClick) }

/** [BoxOfficeBannerCard] as the compiled item classes call it. */
@JvmName("boxOfficeBannerCardIn")
internal fun BoxOfficeBannerCard(item: BoxOfficeItem, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.composeIn(changed) { BoxOfficeBannerCard(item, onClick) }

/** [DualThumbnailMovieCard] as the compiled item classes call it. */
@JvmName("dualThumbnailMovieCardIn")
internal fun DualThumbnailMovieCard(item: MovieDualPreviewItem, onClick: () -> Unit, onPlayClick: () -> Unit, composer: Composer, changed: Int) =
    composer.composeIn(changed) { DualThumbnailMovieCard(item, onClick, onPlayClick) }

/** The title a TV card stands for, from the repository's titles. */
private fun TvCardData.media(): MediaItem? = RustBoxRepository.getMediaById(mediaId)

/** A TV card: the poster with its quality badge, the title and the tags. */
@Composable
private fun TvCard(card: TvCardData, onClick: () -> Unit, width: Dp = 120.dp) {
    Column(Modifier.width(width).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().height(width / 0.705f).clip(RoundedCornerShape(6.dp)).background(cardGray)) {
            AsyncImage(card.posterUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            QualityBadge(card.quality, Modifier.align(Alignment.TopEnd).padding(4.dp))
        }
        Text(card.title, color = brandWhite, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        Text(card.genreTags, color = mutedGray, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A section title with its subtitle under it. */
@Composable
private fun TvSectionTitle(title: String, subtitle: String = "") {
    Column(Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, top = 18.dp, bottom = 8.dp)) {
        Text(title, color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        if (subtitle.isNotBlank()) Text(subtitle, color = mutedGray, fontSize = 11.sp)
    }
}

/** The hero pager of the TV tab with the search entry over it. */
internal fun LazyListScope.heroSection(
    items: List<HeroSlideData>,
    movies: List<MediaItem>,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    onHeroClick: (String, String, String) -> Unit,
    pagerState: PagerState
) {
    if (items.isEmpty()) return
    item {
        val seriesState = remember { mutableStateOf(movies) }
        val homeState = remember { mutableStateOf<HomeData?>(RustBoxRepository.homeData.value) }
        val media = { slide: HeroSlideData -> slide.mediaItem ?: findOrFallback(movies, seriesState, homeState, slide.mediaId) }
        val slidesState = remember { mutableStateOf<Any?>(items) }
        Box {
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(310.dp)) { page ->
                HeroSlidePage(
                    items,
                    { slide -> onHeroClick(slide.mediaId, slide.title, slide.actionType); onMediaClick(media(slide)) },
                    items, slidesState, slidesState,
                    { slide -> onPlayClick(media(slide)) },
                    page
                )
            }
            Icon(
                RustBoxIcons.search, contentDescription = "Search", tint = brandWhite,
                modifier = Modifier.align(Alignment.TopEnd).padding(14.dp).size(22.dp).clickable(onClick = onSearchClick)
            )
        }
    }
}

/** Rows of browse chips: genres, networks, kinds, anime, years, ratings and moods. */
internal fun LazyListScope.categoryChipsSection(
    genreChips: List<String>,
    networkChips: List<String>,
    kindChips: List<String>,
    animeChips: List<String>,
    yearChips: List<String>,
    ratingChips: List<String>,
    moodChips: List<String>
) {
    item {
        listOf(genreChips, networkChips, kindChips, animeChips, yearChips, ratingChips, moodChips).forEach { chips ->
            val selected = remember { mutableStateOf(chips.firstOrNull() ?: "") }
            FilterChipsRow(chips, selected.value, { selected.value = it })
        }
    }
}

/** Two cards side by side per row, under the title. */
internal fun LazyListScope.topRatedDualSection(cards: List<TvCardData>, title: String, onMediaClick: (MediaItem) -> Unit) {
    if (cards.isEmpty()) return
    item { TvSectionTitle(title) }
    items(cards.chunked(2)) { pair ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            pair.forEach { card -> Box(Modifier.weight(1f)) { TvCard(card, { card.media()?.let(onMediaClick) }, 160.dp) } }
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

/** A titled row of TV cards; a card opens its title. */
internal fun LazyListScope.carouselSection(
    carouselItems: List<TvCardData>,
    onMediaClick: (MediaItem) -> Unit,
    carouselTitle: String,
    carouselSubtitle: String
) {
    if (carouselItems.isEmpty()) return
    item {
        TvSectionTitle(carouselTitle, carouselSubtitle)
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(carouselItems) { card -> TvCard(card, { card.media()?.let(onMediaClick) }) }
        }
    }
}

/** Big landscape cards of the titles with a banner. */
internal fun LazyListScope.spotlightSection(spotlights: List<MediaItem>, onMediaClick: (MediaItem) -> Unit) {
    if (spotlights.isEmpty()) return
    item {
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(spotlights, key = { it.id }) { item ->
                ExactMovieCard(item.toCardData(isLandscape = true), { onMediaClick(item) }, cardWidth = 260.dp)
            }
        }
    }
}

/** The genre chips that filter the series list below. */
internal fun LazyListScope.genreChipsSection(genreChips: List<String>, activeGenre: String, onGenreSelect: (String) -> Unit) {
    item { FilterChipsRow(genreChips, activeGenre, onGenreSelect) }
}

/** The box-office tiles, two to a row. */
internal fun LazyListScope.latestNewsTileSection(boxOfficeItems: List<BoxOfficeItem>) {
    if (boxOfficeItems.isEmpty()) return
    item {
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(boxOfficeItems, key = { it.id }) { item ->
                BoxOfficeBannerCard(item, { RustBoxRepository.getMediaById(item.id) })
            }
        }
    }
}

/** The filtered list: its title with the active genre and sort, the sort chips and a grid of three. */
internal fun LazyListScope.filteredSection(
    filteredItems: List<MediaItem>,
    activeFilterName: String,
    activeFilterSort: String,
    sortOptions: List<String>,
    selectedSort: String,
    onSortSelect: (String) -> Unit,
    onShowAll: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    filterTitle: String,
    filterSubtitle: String
) {
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { TvSectionTitle(filterTitle, "$filterSubtitle • $activeFilterName • $activeFilterSort") }
            if (activeFilterName != "All") {
                Text("Show all", color = brandPrimary, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onShowAll).padding(14.dp))
            }
        }
        FilterChipsRow(sortOptions, selectedSort, onSortSelect)
    }
    val rows = filteredItems.take(12).chunked(3)
    items(rows.size) { index -> ItemContent(rows, onMediaClick).invoke(this, index) }
}

/** The studio pills under the title. */
internal fun LazyListScope.studiosSection(studios: List<StudioItem>, title: String) {
    item {
        TvSectionTitle(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(studios) { studio -> StudioPillCard(studio, { }) }
        }
    }
}

/** The streaming networks, as pills under the title. */
internal fun LazyListScope.streamersBannerSection(streamers: List<StudioItem>, title: String) = studiosSection(streamers, title)

/** The trending cards with the language chips that filter them by their tags. */
internal fun LazyListScope.topTrendingGiantSection(
    items: List<TvCardData>,
    languages: List<String>,
    onMediaClick: (MediaItem) -> Unit,
    title: String,
    subtitle: String
) {
    item {
        val language = remember { mutableStateOf(languages.firstOrNull() ?: "All") }
        TvSectionTitle(title, subtitle)
        FilterChipsRow(languages, language.value, { language.value = it })
        val shown = items.filter { language.value == "All" || (it.media()?.audio ?: "").contains(language.value, true) }.ifEmpty { items }
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(shown) { card -> TvCard(card, { card.media()?.let(onMediaClick) }, 150.dp) }
        }
    }
}

/** The video previews under the title. */
internal fun LazyListScope.moviesDualPreviewSection(dualVideos: List<MovieDualPreviewItem>, title: String) {
    if (dualVideos.isEmpty()) return
    item {
        TvSectionTitle(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(dualVideos, key = { it.id }) { video -> DualThumbnailMovieCard(video, { }, { }) }
        }
    }
}

/** A titled row of whatever a shelf holds: titles and cards as cards, anything else as a chip. */
@Composable
private fun TvShelf(title: String, items: List<Any?>, onItemClick: (Any?) -> Unit) {
    if (items.isEmpty()) return
    TvSectionTitle(title)
    LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(items.size) { index ->
            when (val item = items[index]) {
                is MediaItem -> ExactMovieCard(item.toCardData(), { onItemClick(item) })
                is MovieCardData -> ExactMovieCard(item, { onItemClick(item) })
                else -> Text(
                    item.toString(), color = brandWhite, fontSize = 12.sp,
                    modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(cardGray).clickable { onItemClick(item) }
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }
    }
}

/** One featured page: the featured entry at the page, as a wide card. */
@Composable
internal fun pagerPage(featured: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>, onPreviewClick: (Any?) -> Unit, page: Int) {
    when (val item = featured.getOrNull(page)) {
        is MediaItem -> ExactMovieCard(item.toCardData(isLandscape = true), { onItemClick(item) }, Modifier.fillMaxSize(), cardWidth = 400.dp)
        else -> Box(Modifier.fillMaxSize().background(cardGray).clickable { onPreviewClick(item) })
    }
}

/** The line under the featured pager. */
@Composable
internal fun contextItem(context: android.content.Context) {
    Spacer(Modifier.height(8.dp))
}

/** The header shelf with its tags. */
@Composable
internal fun headerItem(
    header: List<Any?>, headerTags: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>,
    onBannerClick: (Any?, Any?, Any?) -> Unit, bannerFocused: MutableState<Any?>, bannerIndex: MutableState<Any?>, bannerPage: androidx.compose.runtime.MutableIntState,
    bannerScroll: MutableState<Any?>, bannerLoaded: MutableState<Any?>, bannerSize: androidx.compose.runtime.MutableIntState, bannerVisible: MutableState<Any?>
) {
    TvShelf("Featured", header, onItemClick)
    TvShelf("Tags", headerTags, onItemClick)
}

@Composable internal fun sectionA(onRetry: () -> Unit, items: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("Recently Watched", items, onItemClick)
@Composable internal fun sectionB(onRetry: () -> Unit, items: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("Trending", items, onItemClick)
@Composable internal fun sectionC(subtitles: List<Any?>, onRetry: () -> Unit) = TvShelf("Highlights", subtitles) { }
@Composable internal fun sectionD(onRetry: () -> Unit, items: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("Favourites", items, onItemClick)
@Composable internal fun sectionE(onRetry: () -> Unit, items: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("New Releases", items, onItemClick)
@Composable internal fun sectionF(extras: List<Any?>, onRetry: () -> Unit) = TvShelf("Extras", extras) { }
@Composable internal fun sectionG(onRetry: () -> Unit, items: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("Top Rated", items, onItemClick)
@Composable internal fun sectionH(onRetry: () -> Unit, items: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("Genres", items, onItemClick)
@Composable internal fun sectionI(items: List<Any?>, onItemClick: (Any?) -> Unit) = TvShelf("Categories", items, onItemClick)
@Composable internal fun sectionJ(items: List<Any?>, onItemClick: (Any?) -> Unit) = TvShelf("Collections", items, onItemClick)
@Composable internal fun sectionK(items: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("Shelf", items, onItemClick)
@Composable internal fun sectionL(onBannerClick: (Any?, Any?, Any?) -> Unit, items: List<Any?>, rows: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>, focus: MutableState<Any?>) = TvShelf("Banners", items, onItemClick)
@Composable internal fun sectionM(onBannerClick: (Any?, Any?, Any?) -> Unit, items: List<Any?>, rows: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>, focus: MutableState<Any?>) = TvShelf("Pinned", items, onItemClick)
@Composable internal fun sectionN(onRetry: () -> Unit, items: List<Any?>, rows: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>, focus: MutableState<Any?>) = TvShelf("Continue Watching", items, onItemClick)
@Composable internal fun sectionO(onRetry: () -> Unit, items: List<Any?>, rows: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>, focus: MutableState<Any?>) = TvShelf("Upcoming", items, onItemClick)
@Composable internal fun sectionP(onRetry: () -> Unit, items: List<Any?>, rows: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>, focus: MutableState<Any?>) = TvShelf("My List", items, onItemClick)
@Composable internal fun sectionQ(onRetry: () -> Unit, items: List<Any?>, selected: List<Any?>, onItemClick: (Any?) -> Unit, focusedIndex: State<Any?>, focusedRow: State<Any?>, focus: MutableState<Any?>, rows: List<Any?>) = TvShelf("Recommended", items, onItemClick)
@Composable internal fun sectionR(onRetry: () -> Unit, rows: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("More to Watch", rows, onItemClick)
@Composable internal fun sectionS(onRetry: () -> Unit, rows: List<Any?>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>) = TvShelf("Browse", rows, onItemClick)

/** The key of a preview: its id. */
internal fun movieKey(preview: MovieDualPreviewItem): Any = preview.id

/** A preview of the list; tapping it or its play button hands it on. */
@Composable
internal fun movieItemsContent(index: Int, previews: List<MovieDualPreviewItem>, onItemClick: (Any?) -> Unit, selected: List<Any?>, focusedIndex: State<Any?>, focusedRow: State<Any?>, onPreviewClick: (Any?) -> Unit) {
    val preview = previews[index]
    DualThumbnailMovieCard(preview, { onItemClick(preview) }, { onPreviewClick(preview) })
}

/**
 * A ranked poster with its tag over the corner. The card carries only the card data, so a tap hands
 * on the catalog's title of that id, or a title made from the card when the catalog lacks it.
 */
@Composable
internal fun PosterCard(data: MovieCardData, badge: String, posterWidth: Dp, onClick: (MediaItem) -> Unit) {
    Box {
        ExactMovieCard(data, {
            onClick(RustBoxRepository.getMediaById(data.id) ?: MediaItem(data.id, data.title, posterUrl = data.posterUrl, bannerUrl = data.bannerUrl))
        }, cardWidth = posterWidth, cardHeight = posterWidth / 0.705f)
        QualityBadge(badge, Modifier.align(Alignment.TopEnd).padding(4.dp), highlighted = badge.startsWith("#"))
    }
}

/** One grid row of up to three titles, each taking a third of the width. */
@Composable
internal fun ChunkRow(rowItems: List<MediaItem>, onMediaClick: (MediaItem) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        rowItems.forEach { item ->
            Box(Modifier.weight(1f)) { ExactMovieCard(toCardData(item), { onMediaClick(item) }, Modifier.fillMaxWidth()) }
        }
        repeat(3 - rowItems.size) { Spacer(Modifier.weight(1f)) }
    }
}

// What the TV rows read of a card that the catalog keeps on the card's title.
internal val MovieCardData.rating: Double get() = RustBoxRepository.getMediaById(id)?.rating ?: 0.0
internal val MovieCardData.type: MediaType get() = RustBoxRepository.getMediaById(id)?.type ?: MediaType.MOVIE
internal val MovieCardData.genre: String get() = RustBoxRepository.getMediaById(id)?.genres?.joinToString(", ") ?: ""

/** A title's other name. */
internal val MediaItem.name: String? get() = originalTitle

// A catalog title carries no video of its own: the player looks its stream up when it plays.
internal val MediaItem.videoSource: String? get() = null
internal val MediaItem.videoUrl: String get() = ""
internal val MediaItem.trailerUrl: String? get() = null
