/*
 * Provides the composable pieces of the search screen: the top bar with its query field, the
 * history chips, suggestion rows, and result rows for titles, rankings, people and music tracks.
 * Each piece is stateless apart from the bar's focus requester; it draws the values it is handed
 * and passes taps back through its callbacks. Suggestion rows and title results both call
 * highlightQuery to mark where the query appears in a title, and mediaTypeLabel turns a media type
 * into the text shown in a result's details line. SearchFieldFill is shared by the query field,
 * the history chips and the track dividers so they match.
 */
package com.example.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandGold
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray

/** Fill of the selected Movie/Series chip. */
internal val SearchSurfaceHigh = Color(0xFF2A3347)

/**
 * Shared fill of the query field and the history chips, and the colour of the track dividers.
 */
private val SearchFieldFill = Color(0xFF1C2232)

/**
 * The search screen's top bar: back, the query field, clear, filters and a Search button. The
 * field takes the focus when the bar first shows with an empty query; the keyboard's search key
 * and the Search button both call [onSearch].
 */
@Composable
fun RustBoxSearchBar(
    searchValue: String,
    onSearchChanged: (String) -> Unit,
    onClear: () -> Unit,
    onBack: () -> Unit,
    onSearch: () -> Unit = {},
    onFilterClick: () -> Unit = {},
    placeholder: String = "Search movies, series, people",
    modifier: Modifier = Modifier
) {
    // remember keeps one requester across recompositions, so the field stays attached to the same
    // requester.
    val focusRequester = remember { FocusRequester() }
    // With Unit as its key the effect runs once each time the bar enters composition. searchValue
    // is read only at that moment, so the field grabs focus only if the bar first shows empty;
    // clearing the query later does not bring the focus back.
    LaunchedEffect(Unit) {
        if (searchValue.isEmpty()) focusRequester.requestFocus()
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(charcoal)
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(RustBoxIcons.chevronLeft, contentDescription = "Back", tint = Color.White)
        }
        // The pill is clipped before it is filled, giving a 20 dp radius on a 40 dp height, which
        // makes its ends fully round.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(SearchFieldFill)
                .padding(start = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(RustBoxIcons.search, contentDescription = null, tint = mutedGray, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            // The field is controlled: it shows searchValue and forwards each edit, so typed text
            // only appears once the caller passes the new value back in.
            BasicTextField(
                value = searchValue,
                onValueChange = onSearchChanged,
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                cursorBrush = SolidColor(brandPrimary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn under the inner field in the same box and only
                        // while the query is empty; innerTextField must still be called every
                        // time, or the field would neither draw nor take input.
                        if (searchValue.isEmpty()) {
                            Text(placeholder, color = mutedGray, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        innerTextField()
                    }
                }
            )
            // The clear button exists only while there is text, so the field gets the freed width
            // when the query is empty.
            if (searchValue.isNotEmpty()) {
                IconButton(onClick = onClear, modifier = Modifier.size(32.dp)) {
                    Icon(RustBoxIcons.close, contentDescription = "Clear", tint = mutedGray, modifier = Modifier.size(16.dp))
                }
            }
        }
        IconButton(onClick = onFilterClick) {
            Icon(RustBoxIcons.sliders, contentDescription = "Filters", tint = Color.White, modifier = Modifier.size(20.dp))
        }
        // This plain text serves as the Search button. The clip bounds its ripple to the rounded
        // shape, and the padding after clickable widens the touch area.
        Text(
            text = "Search",
            color = brandPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onSearch)
                .padding(horizontal = 8.dp, vertical = 8.dp)
        )
    }
}

/**
 * Past queries as chips, newest first. A chip searches again, its cross removes it, and "Clear
 * All" empties the history. Nothing shows for an empty history.
 */
@Composable
fun SearchHistorySection(
    history: List<String>,
    onHistoryClick: (String) -> Unit,
    onClearHistory: () -> Unit,
    onRemoveHistory: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // An empty history returns before anything is emitted, so no header or empty space is left
    // behind.
    if (history.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(RustBoxIcons.history, contentDescription = null, tint = mutedGray, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(6.dp))
            Text(
                "Search History",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            // Only this row calls onClearHistory; removing single entries goes through the chip
            // crosses.
            Row(
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClearHistory).padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(RustBoxIcons.trash, contentDescription = null, tint = mutedGray, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text("Clear All", color = mutedGray, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        // FlowRow wraps the chips onto new lines as needed, with 8 dp gaps both between chips and
        // between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            history.forEach { query ->
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(SearchFieldFill)
                        .clickable { onHistoryClick(query) }
                        .padding(start = 12.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(query, color = Color.LightGray, fontSize = 12.sp, maxLines = 1)
                    // The cross has its own clickable nested inside the chip's, so a tap on it is
                    // taken by the inner handler and removes the entry without also searching. The
                    // start padding sits outside the click area, and the inner 2 dp padding draws
                    // the glyph at 12 dp within a 16 dp round target.
                    Icon(
                        RustBoxIcons.close,
                        contentDescription = "Remove $query",
                        tint = mutedGray,
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(16.dp)
                            .clip(CircleShape)
                            .clickable { onRemoveHistory(query) }
                            .padding(2.dp)
                    )
                }
            }
        }
    }
}

/** One suggestion while typing, with the typed part in the brand colour. */
@Composable
fun SearchSuggestionRow(title: String, query: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(RustBoxIcons.search, contentDescription = null, tint = mutedGray, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(12.dp))
        // The whole title is shown and the part matching the current input is highlighted; the row
        // takes the width left between its two icons.
        Text(
            highlightQuery(title, query),
            color = Color.White,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        Icon(RustBoxIcons.arrowRight, contentDescription = null, tint = mutedGray, modifier = Modifier.size(14.dp))
    }
}

/**
 * A title in the results: poster, title with the query highlighted, year, type and country,
 * genres, rating and a Play button. The card opens the title; Play plays it.
 */
@Composable
fun SearchMediaResultCard(
    item: MediaItem,
    currentSubmittedQuery: String,
    onSelect: () -> Unit,
    onPlay: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onSelect)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // The poster is a fixed 84 by 120 dp and is cropped to fill it, so every card keeps the
        // same height whatever the image's shape.
        AsyncImage(
            model = item.posterUrl,
            contentDescription = null,
            modifier = Modifier.width(84.dp).height(120.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                highlightQuery(item.title, currentSubmittedQuery),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            // Empty or blank parts are dropped before joining, so a blank country leaves just the
            // year and type with one separator between them, and no separator is left dangling at
            // the end.
            Text(
                listOf(item.releaseYear.toString(), mediaTypeLabel(item.type), item.country)
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = mutedGray,
                fontSize = 12.sp,
                maxLines = 1
            )
            if (item.genres.isNotEmpty()) {
                // At most three genres are shown: a list of Action, Drama, Crime and War reads
                // "Action / Drama / Crime".
                Text(item.genres.take(3).joinToString(" / "), color = mutedGray, fontSize = 12.sp, maxLines = 1)
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(RustBoxIcons.star, contentDescription = null, tint = brandGold, modifier = Modifier.size(12.dp))
                Spacer(Modifier.width(4.dp))
                // The rating is given one decimal place, so 7.64 shows as "7.6" and 8 shows as
                // "8.0". String.format follows the default locale, so some locales show a decimal
                // comma.
                Text(String.format("%.1f", item.rating), color = brandGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                Text(item.quality, color = mutedGray, fontSize = 11.sp)
            }
            Spacer(Modifier.height(8.dp))
            // The Play pill has its own clickable inside the card's clickable, so a tap on it
            // calls only onPlay and does not also open the title.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(brandPrimary)
                    .clickable(onClick = onPlay)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(RustBoxIcons.play, contentDescription = null, tint = Color.Black, modifier = Modifier.size(12.dp))
                Spacer(Modifier.width(4.dp))
                Text("Play", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** One row of a ranking: rank (the top three in gold), cover, title, details, score and heat. */
@Composable
fun SearchRankItemRow(item: SearchRankItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The rank column has a fixed 28 dp width, so covers and titles line up for one- and
        // two-digit ranks; ranks 1 to 3 are drawn in gold.
        Text(
            item.rank.toString(),
            color = if (item.rank <= 3) brandGold else mutedGray,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(28.dp)
        )
        AsyncImage(
            model = item.coverUrl,
            contentDescription = null,
            modifier = Modifier.width(52.dp).height(74.dp).clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets the title take no more than the spare width while
                // shrinking to fit short text, so the NEW badge sits right after the title; a long
                // title is cut with an ellipsis and the badge stays visible.
                Text(
                    item.title,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                if (item.isNew) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "NEW",
                        color = Color.Black,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(brandPrimary)
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    )
                }
            }
            Spacer(Modifier.height(2.dp))
            // Type, year and region are joined as given; unlike the title result card, blank parts
            // are not filtered out here.
            Text("${item.type} · ${item.year} · ${item.region}", color = mutedGray, fontSize = 11.sp, maxLines = 1)
            Text(item.genre.joinToString(" / "), color = mutedGray, fontSize = 11.sp, maxLines = 1)
        }
        Column(horizontalAlignment = Alignment.End) {
            // Same one-decimal, locale-dependent formatting as the title result card's rating.
            Text(String.format("%.1f", item.score), color = brandGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(RustBoxIcons.flame, contentDescription = null, tint = mutedGray, modifier = Modifier.size(11.dp))
                // Popularity is already a string and is shown unchanged after the flame icon.
                Text(item.popularity, color = mutedGray, fontSize = 11.sp)
            }
        }
    }
}

/** A person in the results: avatar, name, role and number of works. */
@Composable
fun SearchPersonRow(person: SearchPerson, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = person.avatarUrl,
            contentDescription = null,
            modifier = Modifier.size(48.dp).clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(person.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            // Only a count of exactly 1 gets the singular: 1 gives "1 work", while 0 and 2 give
            // "works".
            Text(
                "${person.role} · ${person.worksCount} ${if (person.worksCount == 1) "work" else "works"}",
                color = mutedGray,
                fontSize = 12.sp
            )
        }
        Icon(RustBoxIcons.chevronRight, contentDescription = null, tint = mutedGray, modifier = Modifier.size(16.dp))
    }
}

/** A music track: rank, cover, title and artist, duration and plays, and a play button. */
@Composable
fun MusicTrackRow(track: MusicTrack, showDivider: Boolean, onPlay: () -> Unit) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // As in the ranking rows, ranks 1 to 3 are gold; this column is 24 dp wide.
            Text(
                track.rank.toString(),
                color = if (track.rank <= 3) brandGold else mutedGray,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.width(24.dp)
            )
            AsyncImage(
                model = track.coverUrl,
                contentDescription = null,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The title of the track that is playing turns to the brand colour; the row itself
                // has no click handler, so playing only starts from the button.
                Text(
                    track.title,
                    color = if (track.isPlaying) brandPrimary else Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(track.artist, color = mutedGray, fontSize = 12.sp, maxLines = 1)
                Text("${track.duration} · ${track.popularity} plays · ${track.genre}", color = mutedGray, fontSize = 11.sp, maxLines = 1)
            }
            IconButton(onClick = onPlay) {
                Icon(RustBoxIcons.play, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            }
        }
        if (showDivider) {
            // Whether the divider shows is up to the caller, which can leave it off the last row.
            // It is indented 56 dp from the start.
            HorizontalDivider(color = SearchFieldFill, modifier = Modifier.padding(start = 56.dp))
        }
    }
}

/** Label of a Movie/Series chip: white and bold when selected, dimmed otherwise. */
@Composable
internal fun SearchMovieChipLabel(chip: MovieSeriesChip, selected: Boolean) {
    // Only the text changes with selection: full white and semi-bold when selected, 60% white and
    // normal weight otherwise. The chip's own fill is not drawn here.
    Box(modifier = Modifier.padding(horizontal = 14.dp), contentAlignment = Alignment.Center) {
        Text(
            chip.displayName,
            color = if (selected) Color.White else Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.padding(vertical = 5.dp)
        )
    }
}

/**
 * As a when expression with no else, this must name every MediaType constant; adding a constant
 * stops it compiling until a label is added.
 */
internal fun mediaTypeLabel(type: MediaType): String = when (type) {
    MediaType.MOVIE -> "Movie"
    MediaType.TV_SERIES -> "TV Series"
    MediaType.ANIME -> "Anime"
}

/** [text] with the first case-insensitive occurrence of [query] drawn in the brand colour. */
internal fun highlightQuery(text: String, query: String): AnnotatedString {
    // The query is trimmed first, so "  dark " matches "dark", and a blank query becomes empty.
    val q = query.trim()
    // An empty query skips the search and goes straight to plain text, so the empty string is
    // never searched for.
    val start = if (q.isEmpty()) -1 else text.indexOf(q, ignoreCase = true)
    if (start < 0) return AnnotatedString(text)
    // With text "The Dark Knight" and query "dark", start is 4, so "The " is plain, "Dark" is bold
    // in the brand colour and keeps the title's own casing, and " Knight" is plain again. Only the
    // first match is marked.
    return buildAnnotatedString {
        append(text.substring(0, start))
        withStyle(SpanStyle(color = brandPrimary, fontWeight = FontWeight.Bold)) {
            append(text.substring(start, start + q.length))
        }
        append(text.substring(start + q.length))
    }
}
