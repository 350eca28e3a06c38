/*
 * Builds the Cricket tab and the two-tab sports screen around it. Channels, score and videos are
 * collected as state from RustBoxRepository, and the channels become CricketPlayerOption cards.
 * The selected card's stream URL drives one remembered ExoPlayer, which is handed to
 * CricketNavPagePlayerDisposable, and the activity's window and full-screen state go to
 * CricketNavPageFullScreenDisposable. Full screen replaces the whole list with the player and sets
 * landscape orientation. SportsScreen swaps this page with the football page.
 */
package com.example.ui.home

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.RustBoxRepository
import com.example.data.api.LiveChannel
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray

/** The video categories of the cricket page; "All" shows every video. */
private val cricketCategories = listOf("All", "Highlights", "Live", "Interviews", "Analysis")

/**
 * The Cricket tab: the picked live stream playing inline (full screen on request), the streams to
 * pick from, the live score, and the cricket videos of the selected category.
 */
@Composable
fun CricketNavPage(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Null when the context is not an Activity; the orientation change and the window effect then
    // have no activity to act on.
    val activity = context as? Activity
    val channels by RustBoxRepository.cricketChannels.collectAsState()
    val score by RustBoxRepository.cricketScore.collectAsState()
    val videos by RustBoxRepository.cricketVideos.collectAsState()
    val selectedCategory = remember { mutableStateOf("All") }
    val selectedPlayerIndex = remember { mutableIntStateOf(0) }
    val isFullScreen = remember { mutableStateOf(false) }
    // Rebuilt only when the channel list changes.
    val players = remember(channels) {
        channels.map { CricketPlayerOption(it.id, it.name, it.country, it.category, it.streamUrl, it.quality) }
    }
    // The index is kept when the channels change. If the list shrinks below it, for example index
    // 3 with two channels, the result is null, the title falls back to "Cricket" and the player
    // shows "Stream unavailable".
    val selected = players.getOrNull(selectedPlayerIndex.intValue)

    // One player for the page's time in composition; playWhenReady makes it start as soon as a
    // prepared stream is ready.
    val exoPlayer = remember { ExoPlayer.Builder(context).build().apply { playWhenReady = true } }
    // Keyed on the player, which never changes, so the effect is set up once and disposed when the
    // page leaves composition.
    DisposableEffect(exoPlayer, effect = CricketNavPagePlayerDisposable(exoPlayer))
    DisposableEffect(Unit, effect = CricketNavPageFullScreenDisposable(activity, activity?.window, isFullScreen))
    // Keyed by URL, so picking another card with the same URL does not reload. A blank or missing
    // URL stops and clears the player, so the previous stream does not keep playing.
    LaunchedEffect(selected?.streamUrl) {
        selected?.streamUrl?.takeIf { it.isNotBlank() }?.let {
            exoPlayer.setMediaItem(MediaItem.fromUri(it))
            exoPlayer.prepare()
        } ?: run {
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
        }
    }
    // The score is refreshed once each time the page enters composition.
    LaunchedEffect(Unit) { RustBoxRepository.refreshCricketScore() }
    // The videos are refreshed on every category change, with "All" passed through as it is.
    LaunchedEffect(selectedCategory.value) { RustBoxRepository.refreshCricketVideos(selectedCategory.value) }

    // Entering full screen asks for sensor landscape, and leaving it hands orientation back to the
    // system default.
    val toggleFullScreen = {
        isFullScreen.value = !isFullScreen.value
        activity?.requestedOrientation = if (isFullScreen.value) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
    // The full-screen branch returns before the list. The same ExoPlayer goes to a new view, and
    // the URL effect's key is unchanged, so playback is not reloaded by the switch.
    if (isFullScreen.value) {
        CricketLiveStreamPlayer(exoPlayer, selected?.streamUrl ?: "", selected?.title ?: "Cricket", true, toggleFullScreen, Modifier.fillMaxSize())
        return
    }

    val categoryItem = CricketNavPageCategoryItem(cricketCategories, selectedCategory)
    val playerItem = CricketNavPagePlayerItem(players, selectedPlayerIndex)
    LazyColumn(modifier.fillMaxSize().background(charcoal), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            CricketLiveStreamPlayer(
                exoPlayer, selected?.streamUrl ?: "", selected?.title ?: "Cricket", false, toggleFullScreen,
                Modifier.fillMaxWidth().aspectRatio(16f / 9f)
            )
        }
        // The score card is added only while the repository holds a score.
        score?.let { live ->
            item {
                Column(
                    Modifier.padding(14.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(CardBg).padding(12.dp)
                ) {
                    Text(live.status, color = brandPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text(live.title, color = brandWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(live.score, color = brandWhite, fontSize = 13.sp)
                }
            }
        }
        // The stream header and cards are left out entirely when there are no channels.
        if (players.isNotEmpty()) {
            item { HomeSectionHeader("Live Streams") }
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(players.size) { index -> playerItem(this, index) }
                }
            }
        }
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(cricketCategories.size) { index -> categoryItem(this, index) }
            }
        }
        // Keyed by video id, so ids must be unique within the list, or the LazyColumn fails.
        items(videos, key = { it.id }) { video ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(120.dp, 68.dp).clip(RoundedCornerShape(6.dp)).background(cardGray)) {
                    AsyncImage(video.thumbnailUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(video.title, color = brandWhite, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Text(video.channelName, color = mutedGray, fontSize = 11.sp, maxLines = 1)
                }
            }
        }
    }
}

/**
 * The live stream of the sports pages: the player's picture with the title and a live mark over
 * it, and the full screen toggle. Without a stream it says so.
 */
@Composable
internal fun CricketLiveStreamPlayer(
    player: ExoPlayer,
    streamUrl: String,
    title: String,
    isFullScreen: Boolean,
    onToggleFullScreen: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier.background(Color.Black)) {
        // With a blank URL no PlayerView is created, though the live mark, the title and the
        // toggle still draw over the black box.
        if (streamUrl.isBlank()) {
            Text("Stream unavailable", color = mutedGray, fontSize = 13.sp, modifier = Modifier.align(Alignment.Center))
        } else {
            // The factory attaches the player once with its controls hidden. The update step
            // reassigns it only when a different instance arrives, not on every recomposition.
            AndroidView(
                factory = { ctx -> PlayerView(ctx).apply { this.player = player; useController = false } },
                update = { if (it.player !== player) it.player = player },
                modifier = Modifier.fillMaxSize()
            )
        }
        // Drawn after the picture inside the Box, so the live mark and title sit on top of the
        // video.
        Row(Modifier.align(Alignment.TopStart).padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "LIVE", color = brandWhite, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(3.dp)).background(Color(0xFFFF3B4F)).padding(horizontal = 5.dp, vertical = 1.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text(title, color = brandWhite, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Box(Modifier.align(Alignment.BottomEnd).clickable(onClick = onToggleFullScreen).padding(10.dp)) {
            // The icon reflects the current mode: the exit icon in full screen, the square icon
            // otherwise.
            if (isFullScreen) exitFullscreenIconLambda() else cropSquareIconLambda()
        }
    }
}

/** The sports destination: the Cricket and Football pages under two tabs. */
@Composable
fun SportsScreen(onChannelClick: (LiveChannel) -> Unit, modifier: Modifier = Modifier) {
    // Any value other than "Football" shows the cricket page. Switching to football takes
    // CricketNavPage out of composition, which ends its player and full-screen effects.
    var sport by remember { mutableStateOf("Cricket") }
    Column(modifier.fillMaxSize().background(charcoal)) {
        FilterChipsRow(listOf("Cricket", "Football"), sport, { sport = it })
        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (sport == "Football") FootballNavPage(onChannelClick = onChannelClick) else CricketNavPage()
        }
    }
}

/** The label of a category chip; the selected one is dark on the brand colour. */
@Composable
internal fun CricketNavPageCategoryContent(isSelected: Boolean, category: String) {
    Text(
        category,
        color = if (isSelected) Color.Black else brandWhite,
        fontSize = 12.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
    )
}

/** A stream card: its title, channel and quality; the selected one shows that it is picked. */
@Composable
internal fun CricketNavPagePlayerOptionContent(player: CricketPlayerOption, isSelected: Boolean) {
    Column(Modifier.padding(10.dp)) {
        Text(player.title, color = brandWhite, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(2.dp))
        Text(player.subtitle, color = mutedGray, fontSize = 10.sp, maxLines = 1)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(player.quality, color = brandPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // Only the selected card gets the "Selected" label beside its quality.
            if (isSelected) {
                Spacer(Modifier.width(6.dp))
                Text("Selected", color = brandPrimary, fontSize = 10.sp)
            }
        }
    }
}
