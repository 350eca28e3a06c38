/*
 * Draws the reusable parts of a title's detail page in Compose: the backdrop header, the play,
 * download and list action row, the quick-action pills, episode cards in a carousel, the cast row
 * and a dub option label. None of these parts holds state. Whether a title is in the list, how far
 * a download has got and which episode is selected all arrive as parameters, and every tap leaves
 * through a callback. The public composables lay out rows and hand single buttons, pills and cards
 * to small helpers. Two overloads fill the carousel and the cast row from simpler inputs.
 */
package com.example.ui.detail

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.CastMember
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.theme.brandCyan
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.darkSurfaceSelected
import com.example.ui.theme.elevatedSurface
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack

/**
 * The header: the title's backdrop under a fade, the back button, and the title with its rating,
 * year, type and genres.
 */
@Composable
fun DetailPosterInfoOverlay(media: MediaItem, onBackClick: () -> Unit) {
    // The header has a fixed height of 260.dp. Its grey background shows while the image loads or
    // if it fails.
    Box(modifier = Modifier.fillMaxWidth().height(260.dp).background(cardGray)) {
        // A blank bannerUrl falls back to posterUrl.
        AsyncImage(
            model = media.bannerUrl.ifBlank { media.posterUrl },
            contentDescription = media.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Drawn over the image: translucent black at the top behind the back button, fading to the
        // page colour at the bottom under the title text.
        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0x66000000), Color.Transparent, charcoal))))
        // statusBarsPadding keeps the button below the status bar inset.
        IconButton(onClick = onBackClick, modifier = Modifier.statusBarsPadding().padding(4.dp)) {
            Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = brandWhite)
        }
        Column(modifier = Modifier.align(Alignment.BottomStart).padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(media.title, color = brandWhite, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color(0xFFF5A623))
                // The rating has one decimal place in the device's default locale: 7.46 shows as
                // 7.5, and some locales write it as 7,5.
                Text(String.format("%.1f", media.rating), color = Color(0xFFF5A623), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text("${media.releaseYear}", color = mutedGray, fontSize = 13.sp)
                // Only MOVIE shows its duration; every other type reads "Series".
                Text(if (media.type == MediaType.MOVIE) media.duration else "Series", color = mutedGray, fontSize = 13.sp)
                Text(media.quality, color = brandCyan, fontSize = 12.sp)
            }
            if (media.genres.isNotEmpty()) {
                // At most three genres are shown: with five genres, only the first three appear,
                // joined by " · ".
                Text(media.genres.take(3).joinToString(" · "), color = mutedGray, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}

/**
 * Play, download and My List. A title in download shows its progress and cancels on tap; a
 * downloaded one shows as such and plays offline.
 */
@Composable
fun DetailActionRow(
    onPlayMovie: () -> Unit,
    onStartDownload: () -> Unit,
    isInList: Boolean = false,
    isDownloaded: Boolean = false,
    isDownloading: Boolean = false,
    downloadProgress: Float = 0f,
    onToggleList: () -> Unit = {},
    onAbortDownload: () -> Unit = {},
    isMovie: Boolean = true,
    hasNextEpisode: Boolean = false
) {
    // The play button takes all the width left after the fixed 72.dp side buttons and the 10.dp
    // gaps.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .height(42.dp)
                .clip(RoundedCornerShape(21.dp))
                .background(brandPrimary)
                .clickable(onClick = onPlayMovie),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp), tint = pureBlack)
            Spacer(Modifier.width(4.dp))
            // The cases are checked in order. A downloaded movie shows Play Offline, so for a
            // series isDownloaded does not change this label. hasNextEpisode comes next, and
            // otherwise the shared watch-now label is used.
            when {
                isMovie && isDownloaded -> Text("Play Offline", color = pureBlack, fontSize = 13.sp)
                hasNextEpisode -> Text("Play Next Episode", color = pureBlack, fontSize = 13.sp)
                else -> MovieDetailSingletons.watchNowLabel()
            }
        }
        // A series gets no download button in this row.
        if (isMovie) {
            DetailActionButton(
                label = when {
                    isDownloaded -> "Downloaded"
                    isDownloading -> "${(downloadProgress.coerceIn(0f, 1f) * 100).toInt()}%"
                    else -> "Download"
                },
                onClick = if (isDownloading) onAbortDownload else onStartDownload
            ) {
                when {
                    isDownloaded -> Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp), tint = brandPrimary)
                    // A determinate ring that uses the same clamped fraction as the label.
                    isDownloading -> CircularProgressIndicator(progress = { downloadProgress.coerceIn(0f, 1f) }, modifier = Modifier.size(18.dp), color = brandCyan, strokeWidth = 2.dp)
                    else -> Icon(Icons.Filled.Download, contentDescription = null, modifier = Modifier.size(20.dp), tint = brandWhite)
                }
            }
        }
        // This one button toggles the list. While the title is in the list, the icon becomes a
        // check tinted in the primary colour.
        DetailActionButton(label = if (isInList) "In My List" else "My List", onClick = onToggleList) {
            Icon(if (isInList) Icons.Filled.Check else Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(20.dp), tint = if (isInList) brandPrimary else brandWhite)
        }
    }
}

/**
 * A 72.dp column. clip comes before clickable, so the ripple keeps the rounded corners, and the
 * padding after clickable lies inside the touch area.
 */
@Composable
private fun DetailActionButton(label: String, onClick: () -> Unit, icon: @Composable () -> Unit) {
    Column(
        modifier = Modifier.width(72.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        icon()
        Spacer(Modifier.height(2.dp))
        Text(label, color = brandWhite, fontSize = 11.sp, maxLines = 1)
    }
}

/** Rate, share, the downloads page and, for a series, the episode list, as small pills. */
@Composable
fun DetailQuickActionPills(
    isMovie: Boolean,
    onRateClick: () -> Unit = {},
    onShareClick: () -> Unit = {},
    onDownloadsClick: () -> Unit = {},
    onEpisodesClick: () -> Unit = {}
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        DetailPill(Icons.Filled.Star, "Rate", onRateClick)
        DetailPill(Icons.Filled.Share, "Share", onShareClick)
        DetailPill(Icons.Filled.Download, "Downloads", onDownloadsClick)
        // The Episodes pill appears only for a series; the other three pills always show, in this
        // order.
        if (!isMovie) DetailPill(Icons.Filled.List, "Episodes", onEpisodesClick)
    }
}

/**
 * The clip, background and border all use the same 16.dp shape. Because the padding comes after
 * clickable, the whole pill can be tapped.
 */
@Composable
private fun DetailPill(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(cardGray)
            .border(0.5.dp, elevatedSurface, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = brandCyan)
        Spacer(Modifier.width(4.dp))
        Text(label, color = brandWhite, fontSize = 12.sp)
    }
}

/**
 * One episode in the carousel: its still, its tag ("EP 2") and title, and its download button. The
 * tag and title are the episode's unless given.
 */
@Composable
fun DetailEpisodeCard(
    episode: Episode = Episode(1),
    selected: Boolean = false,
    onClick: () -> Unit = {},
    onDownloadClick: () -> Unit = {},
    title: String = episode.title,
    episodeTag: String = "EP ${episode.episodeNumber}"
) {
    // Selection changes the background, thickens the border from 0.5.dp to 1.dp in the primary
    // colour, and colours the tag. The test tag is "episode_" plus the episode number, for example
    // "episode_3", whatever episodeTag says.
    Column(
        modifier = Modifier
            .width(136.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) darkSurfaceSelected else cardGray)
            .border(if (selected) 1.dp else 0.5.dp, if (selected) brandPrimary else elevatedSurface, RoundedCornerShape(8.dp))
            .testTag("episode_" + episode.episodeNumber)
    ) {
        // The still area and the text column both call onClick. The download button sits next to
        // the text column rather than inside it, so tapping it only calls onDownloadClick.
        Box(modifier = Modifier.fillMaxWidth().height(76.dp).background(elevatedSurface).clickable(onClick = onClick)) {
            // A blank thumbnail leaves the plain surface colour; the play icon is drawn on top in
            // both cases.
            if (episode.thumbnail.isNotBlank()) {
                AsyncImage(model = episode.thumbnail, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.align(Alignment.Center).size(20.dp), tint = brandWhite)
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f).clickable(onClick = onClick)) {
                Text(episodeTag, color = if (selected) brandPrimary else brandWhite, fontSize = 11.5.sp)
                Text(title, color = mutedGray, fontSize = 9.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = onDownloadClick, modifier = Modifier.size(28.dp)) {
                Icon(Icons.Filled.Download, contentDescription = "Download Episode", modifier = Modifier.size(18.dp), tint = brandCyan)
            }
        }
    }
}

/**
 * A season's episodes in a row, the selected one highlighted, ending in a "View All" tile that
 * opens the full list.
 */
@Composable
fun DetailEpisodeCarousel(
    title: String,
    episodes: List<Episode>,
    selectedEpisodeNumber: Int,
    onEpisodeClick: (Episode) -> Unit,
    onDownloadEpisodeClick: (Episode) -> Unit,
    onViewAllClick: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(title, color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The key and content-type lambdas come from helpers that are given the episode list,
            // and the key helper also gets a lambda that reads episodeNumber. LazyRow requires
            // every key in the row to be unique, including the "view_all" item.
            items(
                count = episodes.size,
                key = DetailEpisodeCarouselKey({ (it as Episode).episodeNumber }, episodes) as (Int) -> Any,
                contentType = DetailEpisodeCarouselContentType(DetailEpisodeCarouselNoContentType, episodes),
                itemContent = { index -> DetailEpisodeCarouselItem(episodes, selectedEpisodeNumber, onEpisodeClick, onDownloadEpisodeClick)(this, index) }
            )
            // This tile always follows the episodes, so an empty list still shows it.
            item(key = "view_all") {
                Box(
                    modifier = Modifier.size(96.dp, 112.dp).clip(RoundedCornerShape(8.dp)).background(cardGray).clickable(onClick = onViewAllClick)
                ) {
                    MovieDetailSingletons.viewAllContent()
                }
            }
        }
    }
}

/** The first season of [seriesData] as a carousel whose episodes play on a tap. */
@Composable
fun DetailEpisodeCarousel(seriesData: MediaItem?, onPlayEpisode: (Episode) -> Unit) {
    // Only the first season is shown. A null item or a missing season gives the title "Episodes"
    // and an empty list, which leaves only the View All tile. Episode 1 is always highlighted, and
    // the download and View All taps do nothing.
    val season = seriesData?.seasons?.firstOrNull()
    DetailEpisodeCarousel(season?.title ?: "Episodes", season?.episodes.orEmpty(), 1, onPlayEpisode, {}, {})
}

/** One cast member, by name and role, in the cast row's form. */
@Composable
fun DetailCastRow(title: String, role: String) {
    // Wraps the pair in a one-item list, using an empty third CastMember argument and a click
    // handler that ignores taps.
    DetailCastRow(listOf(CastMember(title, role, "")), { _, _ -> })
}

/** The cast in a row; a tap hands on the member's name and photo. */
@Composable
fun DetailCastRow(cast: List<CastMember>, onActorClick: (String, String) -> Unit) {
    // Each key joins the name and the character with "|": "A" playing "B" gets the key "A|B".
    // LazyRow needs unique keys, so each name-and-character pair must be unique within cast.
    LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(
            count = cast.size,
            key = DetailCastRowKeyLambda({ it.name + "|" + it.character }, cast) as (Int) -> Any,
            contentType = DetailCastRowContentTypeLambda(DetailCastRowNullLambda, cast)
        ) { index ->
            DetailCastRowItemContent(cast, index, onActorClick)
        }
    }
}

/** The selected dub's label, checked. */
@Composable
internal fun DubOptionContent(isSelected: Boolean, optionLang: String) {
    // A selected option gets a check icon and black semibold text. An unselected option shows only
    // its label in white, at normal weight.
    Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        if (isSelected) {
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = pureBlack)
            Spacer(Modifier.width(4.dp))
        }
        Text(optionLang, color = if (isSelected) pureBlack else brandWhite, fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
    }
}
