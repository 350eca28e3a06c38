/*
 * Builds a catalog filter screen with a category row, five picker chips and a paged three-column
 * grid of titles. FilterScreen keeps every choice in remembered state. A change of category, sort,
 * genre, country or year restarts a first-page load through FilterScreenFreshLoad, and a second
 * effect appends further pages through FilterScreenMoreLoad while the grid nears its end. Language
 * and minimum rating are never sent to the catalog; they only narrow the loaded list into `shown`.
 * The grid's scroll state is held by RustBoxNavigationState rather than remembered here, and a
 * saved state restores the choices and the grid position once, after the first load.
 */
package com.example.ui.filter

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.DeviceUserManager
import com.example.model.MediaItem
import com.example.ui.navigation.RustBoxNavigationState
import com.example.ui.theme.MintGreen
import com.example.ui.theme.MutedGray
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal

internal val AccentMint = MintGreen

/**
 * The labels of the category row. An incoming category is matched against these ignoring case, and
 * filterCategorySlug turns the chosen one into the catalog path.
 */
internal val FilterCategories = listOf(
    "Movies", "Series", "Anime", "Hollywood", "Bollywood", "South Indian", "Asian", "Turkish",
    "Pakistani", "Punjabi", "Kids", "Education", "Music", "Cooking"
)
/**
 * "All" comes first so that filterParam drops the genre from the request until a real genre is
 * picked.
 */
internal val FilterGenres = listOf(
    "All", "Action", "Adventure", "Animation", "Comedy", "Crime", "Documentary", "Drama", "Family",
    "Fantasy", "Horror", "Mystery", "Romance", "Sci-Fi", "Thriller"
)
/**
 * These are matched against each loaded title's audio text, not sent as a request parameter.
 */
internal val FilterLanguages = listOf(
    "All", "English", "Hindi", "Korean", "Japanese", "Spanish", "French", "Tamil", "Telugu", "Turkish", "Urdu"
)
internal val FilterCountries = listOf(
    "All", "United States", "United Kingdom", "India", "South Korea", "Japan", "China", "Nigeria",
    "Turkey", "Pakistan", "France", "Spain"
)
/**
 * "All" followed by the years 2026 down to 2000 as strings, which makes 28 entries in all.
 */
internal val FilterYears = listOf("All") + (2026 downTo 2000).map { it.toString() }
/**
 * "ForYou" is the default; filterApiSort maps it to "trending", and FilterPickerChip does not
 * highlight it.
 */
internal val FilterSorts = listOf("ForYou", "Newest", "Oldest", "Rating", "A-Z")

/** The category as the catalog's path names it: "South Indian" asks for "south-indian". */
internal fun filterCategorySlug(category: String): String =
    when (val slug = category.trim().lowercase().replace(' ', '-')) {
        "movie" -> "movies"
        "tv" -> "series"
        else -> slug
    }

/** The sort as the catalog names it; "ForYou" is the catalog's trending order. */
internal fun filterApiSort(sortBy: String): String = when (sortBy) {
    "Newest" -> "newest"
    "Oldest" -> "oldest"
    "Rating" -> "rating"
    "A-Z" -> "az"
    else -> "trending"
}

/** A filter left at "All" is not sent. */
private fun filterParam(value: String): String? = value.takeIf { it != "All" }

/**
 * The catalog browser: a category row, one picker each for genre, language, country, year and sort,
 * and a grid of matching titles that pages on as it is scrolled. [savedState], handed back when the
 * user returns from a title, restores every choice and the grid position.
 */
@Composable
fun FilterScreen(
    category: String = "Movie",
    genre: String = "All",
    language: String = "All",
    country: String = "All",
    sort: String = "ForYou",
    savedState: FilterSavedState? = null,
    onBackClick: () -> Unit,
    onMediaClick: (MediaItem, FilterSavedState) -> Unit
) {
    val context = LocalContext.current
    val navState = RustBoxNavigationState
    val gridState = navState.filterGridState
    // A saved state wins over the category argument, so a return from a title reopens the category
    // that was showing.
    val startCategory = savedState?.category ?: category
    val selectedCategory = remember {
        // Matches the label directly or with an "s" added, ignoring case, so the default "Movie"
        // becomes "Movies". A value that matches no label is kept as it is, and its slug is still
        // used for loading.
        mutableStateOf(FilterCategories.firstOrNull { it.equals(startCategory, true) || it.equals(startCategory + "s", true) } ?: startCategory)
    }
    // Each choice starts from the saved state and falls back to its argument. Year and minimum
    // rating have no argument and start at "All" and 0f, and 0f lets every non-negative rating
    // through.
    val selectedGenre = remember { mutableStateOf(savedState?.genre ?: genre) }
    val selectedCountry = remember { mutableStateOf(savedState?.country ?: country) }
    val selectedYear = remember { mutableStateOf(savedState?.year ?: "All") }
    val selectedSortBy = remember { mutableStateOf(savedState?.sortBy ?: sort) }
    val minRating = remember { mutableFloatStateOf(savedState?.minRating ?: 0f) }
    val selectedLanguage = remember { mutableStateOf(savedState?.language ?: language) }
    // The name of the picker drawn over the screen, or null. Only one picker is open at a time.
    val openPicker = remember { mutableStateOf<String?>(null) }

    val items = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    // Starts true so that the spinner, not the empty message, shows before the first load
    // finishes.
    val isLoading = remember { mutableStateOf(true) }
    val hasMore = remember { mutableStateOf(true) }
    val page = remember { mutableIntStateOf(1) }
    // True only when a saved state was given. The first load clears it, so the saved scroll
    // position is applied once.
    val restorePending = remember { mutableStateOf(savedState != null) }

    // Recomputed on every recomposition. Because the slug and the API sort are the effect keys, a
    // label change that yields the same string does not reload.
    val catSlug = filterCategorySlug(selectedCategory.value)
    val apiSort = filterApiSort(selectedSortBy.value)
    val userId = remember { DeviceUserManager.getDeviceId(context) }
    // The language is not a catalog parameter: it narrows the loaded titles by their audio.
    val shown = items.value.filter { item ->
        item.rating >= minRating.floatValue &&
            (selectedLanguage.value == "All" || item.audio.contains(selectedLanguage.value, ignoreCase = true))
    }

    // A change of any key cancels a running load and starts over from page 1. Language and rating
    // are not keys, so changing them only re-filters `shown`.
    LaunchedEffect(catSlug, apiSort, selectedGenre.value, selectedCountry.value, selectedYear.value) {
        isLoading.value = true
        page.intValue = 1
        items.value = FilterScreenFreshLoad(
            catSlug, apiSort, filterParam(selectedGenre.value), filterParam(selectedCountry.value),
            filterParam(selectedYear.value), userId, selectedCountry, selectedGenre, selectedYear
        )()
        // An empty first page means there is nothing further to page through.
        hasMore.value = items.value.isNotEmpty()
        isLoading.value = false
        // The first load after a return scrolls to the saved index and offset, or to 0 where the
        // saved state lacks them. Every later reload goes back to the top, because the old
        // position belongs to a different result set.
        if (restorePending.value) {
            restorePending.value = false
            gridState.scrollToItem(savedState?.scrollIndex ?: 0, savedState?.scrollOffset ?: 0)
        } else {
            gridState.scrollToItem(0)
        }
    }

    // The next page is asked for once the last six cells come into view.
    val nearEnd by remember {
        derivedStateOf {
            // -1 when no cell is visible, which keeps nearEnd false. With 30 cells in total, a
            // last visible index of 24 meets 24 >= 30 - 6, so the next page is requested.
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            last >= 0 && last >= gridState.layoutInfo.totalItemsCount - 6
        }
    }
    // Since items.value.size is a key, the effect runs again after each appended page, and loading
    // continues while the grid stays near its end.
    LaunchedEffect(nearEnd, isLoading.value, items.value.size, shown.isEmpty()) {
        // Loads when near the end or when nothing passes the local language and rating filter.
        // While `shown` is empty the grid is not composed, so nearEnd cannot turn true, and the
        // emptiness check is what keeps pages coming. Nothing is loaded while the first-page load
        // runs or after hasMore turns false.
        if (!(nearEnd || shown.isEmpty()) || isLoading.value || !hasMore.value) return@LaunchedEffect
        val nextPage = page.intValue + 1
        val more = FilterScreenMoreLoad(
            catSlug, nextPage, apiSort, filterParam(selectedGenre.value), filterParam(selectedCountry.value),
            filterParam(selectedYear.value), userId, selectedCountry, selectedGenre, selectedYear
        )()
        // Titles already present are dropped by id. If 40 loaded titles meet a page whose 20 are
        // all duplicates, merged stays at 40, hasMore becomes false and paging stops.
        val merged = (items.value + more).distinctBy { it.id }
        hasMore.value = merged.size > items.value.size
        items.value = merged
        // The page number advances even when the page added nothing.
        page.intValue = nextPage
    }

    // The picker overlay is composed after the Column inside this Box, so it draws over the whole
    // screen.
    Box(modifier = Modifier.fillMaxSize().background(charcoal)) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBackClick) {
                    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Text("Filter", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            val categoryContent = rememberFilterOptionItemContent(FilterCategories, selectedCategory, selectedGenre, selectedLanguage)
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                items(
                    count = FilterCategories.size,
                    key = rememberFilterOptionKey({ it as String }, FilterCategories) as (Int) -> Any,
                    contentType = rememberFilterOptionContentType(rememberFilterOptionNullKey(), FilterCategories),
                    itemContent = categoryContent
                )
            }
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // These names are also the values of openPicker, which the overlay below maps back
                // to each option list.
                val pickers = listOf(
                    "Genre" to selectedGenre, "Language" to selectedLanguage, "Country" to selectedCountry,
                    "Year" to selectedYear, "Sort" to selectedSortBy
                )
                items(pickers.size) { index ->
                    val (name, state) = pickers[index]
                    FilterPickerChip(name, state) { openPicker.value = name }
                }
            }
            // weight(1f) gives the result area whatever height is left below the header and the
            // two rows.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The spinner takes precedence over the empty message, and the grid is composed
                // only when some title passes the filters.
                when {
                    isLoading.value -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AccentMint)
                    shown.isEmpty() -> Text(
                        "No titles match these filters",
                        modifier = Modifier.align(Alignment.Center),
                        color = MutedGray,
                        fontSize = 14.sp
                    )
                    else -> LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        state = gridState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        items(
                            count = shown.size,
                            key = rememberFilterGridKey({ (it as MediaItem).id }, shown) as (Int) -> Any,
                            contentType = rememberFilterGridContentType(rememberFilterGridNullKey(), shown),
                            itemContent = { index -> FilterGridItemContent(
                                shown, selectedCategory, selectedGenre, selectedCountry, selectedYear,
                                selectedSortBy, minRating, selectedLanguage, navState, onMediaClick
                            )(this, index) }
                        )
                    }
                }
            }
        }
        // Any name other than the four listed, which in practice is "Sort", opens the sort
        // options.
        openPicker.value?.let { name ->
            val (options, state) = when (name) {
                "Genre" -> FilterGenres to selectedGenre
                "Language" -> FilterLanguages to selectedLanguage
                "Country" -> FilterCountries to selectedCountry
                "Year" -> FilterYears to selectedYear
                else -> FilterSorts to selectedSortBy
            }
            // Writing the state closes the picker. For genre, country, year and sort the new value
            // is an effect key and starts a fresh load; for language it only re-filters.
            FilterOptionPicker(name, options, state.value, onDismiss = { openPicker.value = null }) {
                state.value = it
                openPicker.value = null
            }
        }
    }
}

@Composable
private fun FilterPickerChip(name: String, state: MutableState<String>, onClick: () -> Unit) {
    // A chip is highlighted when its value is not "All", and the Sort chip also when it is not
    // "ForYou". So "Newest" lights up, while a Genre chip left at "All" stays grey.
    val active = state.value != "All" && !(name == "Sort" && state.value == "ForYou")
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (active) AccentMint.copy(alpha = 0.18f) else cardGray)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The chip shows its name only while its value is "All". The Sort chip therefore reads
        // "ForYou" rather than "Sort" by default.
        Text(
            text = if (state.value == "All") name else state.value,
            color = if (active) AccentMint else Color.White,
            fontSize = 13.sp
        )
        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null, modifier = Modifier.size(16.dp), tint = MutedGray)
    }
}

/** The options of one filter over the screen; back or a tap outside the list closes it unchanged. */
@Composable
private fun FilterOptionPicker(
    name: String,
    options: List<String>,
    selected: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    // While the picker is composed, back closes it instead of leaving the screen.
    BackHandler(onBack = onDismiss)
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The empty click handler consumes taps on the sheet, so they do not reach the scrim
        // behind it and close the picker.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(charcoal)
                .clickable(onClick = {})
                .padding(16.dp)
        ) {
            Text(name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // A LazyColumn inside a Column needs a bounded height. 360dp holds the longer lists,
            // such as the 28 years, and they scroll within it.
            LazyColumn(modifier = Modifier.fillMaxWidth().height(360.dp)) {
                items(
                    count = options.size,
                    key = SelectOptionKey({ it }, options),
                    contentType = SelectOptionContentType(SelectOptionDefaultContentType, options),
                    itemContent = { index -> SelectOptionItemContent(options, selected, onSelect)(this, index) }
                )
            }
        }
    }
}

/** One poster of the results grid, with its title and rating under it. */
@Composable
internal fun FilterMovieGridCard(item: MediaItem, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(6.dp)).background(cardGray)
        ) {
            // A blank poster URL falls back to the banner.
            AsyncImage(
                model = item.posterUrl.ifBlank { item.bannerUrl },
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // A rating of 0 or below gets no badge. String.format rounds to one decimal in the
            // default locale, so 7.46 shows as "7.5", or "7,5" where the comma is the decimal
            // separator.
            if (item.rating > 0.0) {
                Text(
                    text = String.format("%.1f", item.rating),
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(4.dp)
                        .background(Color(0xCC000000), RoundedCornerShape(3.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    color = AccentMint,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(item.title, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
