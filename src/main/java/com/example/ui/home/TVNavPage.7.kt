/*
 * Builds three rows for a TV home screen list, each added to a LazyListScope as one item that
 * holds a header and a horizontal LazyRow of cards. The box-office row matches each ranked entry
 * to server media by title to find a click target and a fallback poster. The Hollywood and
 * Bollywood rows prefer a list from homeData and otherwise filter allMedia by country or audio
 * language, then narrow it by a genre chip and keep the first ten. Each genre row's chip choice
 * lives in a MutableState owned by the caller, read and written through helper calls, so a chip
 * tap changes what the next composition shows.
 */
package com.example.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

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
                val serverItem = allMedia.firstOrNull { it.title == movieItem.id && it.section == "MOVIE" }
                // The poster lookup tries the tmdbPosters map first and then the matched server
                // item; for example, a title with no map entry and no MOVIE match yields null and
                // falls to the placeholder below. Reading tmdbPosters.value here lets this card
                // recompose when that map changes.
                val posterFromTmdb = tmdbPosters.value[movieItem.id] ?: serverItem?.poster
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
                                .background(TVPalette.bg1),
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
