/*
 * Draws one watchlist row inside a lazy list: a poster thumbnail, the title, a year and rating
 * line, and a heart button. The entry comes from items[index], and its media item is looked up in
 * allMedia by id to give the card's click handler a full item. The heart button's click handler
 * comes from WatchlistToggleAction, which gets the context, the entry and the shared savedEntries
 * state.
 */
package com.example.ui.profile

import android.content.Context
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.WatchlistEntry
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.cardGray

/**
 * index must lie within items. The row reads allMedia.value during composition, so the row is
 * redrawn when that state changes. savedEntries and context are only passed on to the button's
 * action.
 */
@Composable
internal fun LazyItemScope.MyListItem(
    index: Int,
    items: List<WatchlistEntry>,
    onMediaClick: (MediaItem) -> Unit,
    allMedia: State<List<MediaItem>>,
    context: Context,
    savedEntries: MutableState<List<WatchlistEntry>>
) {
    // items[index] throws IndexOutOfBoundsException for a bad index. The lookup takes the first
    // media item whose id equals entry.mediaId, scanning the whole list on each composition.
    val entry = items[index]
    // Fall back to a placeholder item when the entry is not in the loaded catalogue
    val item = allMedia.value.find { it.id == entry.mediaId } ?: MediaItem(
        id = entry.mediaId,
        title = entry.title,
        originalTitle = entry.title,
        posterUrl = entry.posterUrl,
        bannerUrl = entry.posterUrl,
        type = MediaType.MOVIE,
        releaseYear = entry.year,
        rating = entry.rating,
        views = "10K",
        duration = "2h",
        quality = "HD",
        genres = listOf("Cinema"),
        overview = "Watch ${entry.title} on RustBox"
    )

    // The modifier order matters here. clip comes before background and clickable, so both the
    // fill and the ripple are rounded. padding comes last, so the whole card, padding included,
    // responds to taps. The click passes the resolved item, which may be the fallback built above.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(cardGray)
            .clickable { onMediaClick(item) }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 60×84 dp slot with a dark backing. The backing shows while the image loads and
        // behind the fallback icon.
        Box(
            modifier = Modifier
                .size(60.dp, 84.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF1F2430)),
            contentAlignment = Alignment.Center
        ) {
            // isNotBlank sends an empty or whitespace-only URL to the Movie icon instead of an
            // image request.
            if (entry.posterUrl.isNotBlank()) {
                AsyncImage(
                    model = entry.posterUrl,
                    contentDescription = entry.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Movie,
                    contentDescription = entry.title,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF6B7280)
                )
            }
        }

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the text column all leftover width, which pushes the heart button to
        // the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = entry.title,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily
            )
            Spacer(modifier = Modifier.height(4.dp))
            // A year of 0 or below prints "N/A". For example, year 0 with rating 7.5 gives "N/A •
            // HD • ★ 7.5", and 2021 with 8.1 gives "2021 • HD • ★ 8.1". "HD" is fixed text, and
            // the rating is printed with its default string form.
            Text(
                text = "${if (entry.year > 0) entry.year else "N/A"} • HD • ★ ${entry.rating}",
                color = Color(0xFF8E95A5),
                fontSize = 12.sp,
                fontFamily = appFontFamily
            )
        }

        // WatchlistToggleAction is called on every recomposition of this row, and its result is
        // used as the click handler.
        IconButton(
            onClick = WatchlistToggleAction(context, entry, savedEntries)
        ) {
            // The icon is always a filled red heart with the accessibility label "Remove",
            // whatever the entry's state.
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = "Remove",
                tint = Color.Red
            )
        }
    }
}
