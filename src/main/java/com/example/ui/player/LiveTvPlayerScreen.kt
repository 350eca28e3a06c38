/*
 * Plays live TV channels on an ExoPlayer owned by the screen. LiveTvPlayerScreen builds its
 * channel list from the repository's flow, or from a one-off API fetch while that flow is empty,
 * plus any local football channel whose id matches the requested one; until a playable channel
 * exists it shows a spinner or a retry prompt. Once channels exist, the selected stream is loaded
 * into the player. A listener feeds buffering and error state into the overlay, and full screen
 * changes orientation, system bars and the layout from video-over-list to video with a side
 * drawer.
 */
package com.example.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.ViewTreeObserver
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.example.data.RustBoxLocalDatabase
import com.example.data.RustBoxRepository
import com.example.data.api.LiveChannel
import com.example.data.api.RustBoxApiClient
import com.example.ui.home.LiveChannelItem
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.darkBorderDefault
import com.example.ui.theme.darkError
import com.example.ui.theme.darkSurface1
import com.example.ui.theme.manrope

// Colours of the live channel cards.
internal val CardBg = darkSurface1
internal val CardBorder = darkBorderDefault

/**
 * Alias for the shared label and icon lambdas used below, such as playingLabel, backIcon and
 * retryStreamButtonContent.
 */
private val liveTv = ComposableSingletons.LiveTvPlayerScreenKt

/**
 * Maps an API channel onto the list item type. flag and langCode both take countryCode, and
 * streamUrl becomes streamVideoUrl, which playChannel later hands to the player.
 */
private fun LiveChannel.toItem() = LiveChannelItem(
    id = id,
    name = name,
    country = country,
    flag = countryCode,
    langCode = countryCode,
    logoUrl = logoUrl,
    streamVideoUrl = streamUrl
)

/** A category chip's label, brand-coloured when chosen. */
internal fun CategoryChipLabel(isSelected: Boolean, category: String): @Composable () -> Unit = {
    Text(
        category,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
        color = if (isSelected) Color.Black else Color.White,
        fontSize = 12.sp,
        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
    )
}

/** A channel card: logo, name and country, and whether it is the one playing. */
internal fun ChannelCardContent(isSelected: Boolean, item: LiveChannelItem): @Composable () -> Unit = {
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(item.logoUrl, contentDescription = null, modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope)
            Text(item.country, color = Color(0xFF8E9BAE), fontSize = 11.sp)
        }
        // The badge swaps both background and label on selection: brandPrimary with playingLabel
        // for the playing channel, and a fixed colour with watchLabel for all others.
        Box(
            Modifier.clip(RoundedCornerShape(10.dp)).background(if (isSelected) brandPrimary else Color(0x33FFFFFF)),
            content = { (if (isSelected) liveTv.playingLabel else liveTv.watchLabel)() }
        )
    }
}

/**
 * Live channels: the chosen channel plays on the screen's own player, with the channel list by
 * category under it and a drawer of all channels in full screen.
 */
@Composable
fun LiveTvPlayerScreen(channelId: String?, onBack: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? Activity
    val liveChannels by RustBoxRepository.liveChannels.collectAsState()
    val fetched = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    val fetchFailed = remember { mutableStateOf(false) }
    val fetchAttempt = remember { mutableStateOf(0) }
    // Keyed on fetchAttempt, so the retry button relaunches it by bumping the counter. It calls
    // the API only while the repository list is empty, and an empty result counts as a failure
    // just like a thrown error.
    LaunchedEffect(fetchAttempt.value) {
        if (liveChannels.isEmpty()) runCatching { RustBoxApiClient.fetchLiveChannels() }
            .onSuccess { fetched.value = it; fetchFailed.value = it.isEmpty() }
            .onFailure { fetchFailed.value = true }
    }
    // Repository channels win over the fetched list whenever any exist. A local football channel
    // is appended only when its id equals channelId, so such a channel can be played even though
    // the live list lacks it.
    val source = liveChannels.ifEmpty { fetched.value } + RustBoxLocalDatabase.getFootballChannels().filter { it.id == channelId }
    // remember compares keys with equals, so the freshly built source list triggers remapping only
    // when its contents change. Unplayable channels are dropped here but still count for
    // categoryOf and the category chips.
    val channels = remember(source) { source.filter { it.playable }.map { it.toItem() } }
    val categoryOf = remember(source) { source.associate { it.id to it.category } }

    // With no playable channel the screen stops here. It shows a retry prompt after a failed or
    // empty fetch and a spinner otherwise, with a back button in both cases.
    if (channels.isEmpty()) {
        Box(Modifier.fillMaxSize().background(DarkBackground), contentAlignment = Alignment.Center) {
            if (fetchFailed.value) Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Could not load channels", color = Color.White, fontSize = 13.sp)
                Button(onClick = { fetchFailed.value = false; fetchAttempt.value = fetchAttempt.value + 1 }, colors = ButtonDefaults.buttonColors(containerColor = brandPrimary), content = liveTv.retryStreamButtonContent)
            } else CircularProgressIndicator(color = brandPrimary)
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(8.dp), content = liveTv.backIcon)
        }
        return
    }

    // Reset whenever channels changes to the channel whose id equals channelId, or to the first
    // one if none matches. first() cannot throw because the empty case returned above.
    val selectedChannel = remember(channels) { mutableStateOf(channels.firstOrNull { it.id == channelId } ?: channels.first()) }
    val selectedCategoryFilter = remember { mutableStateOf("All") }
    val showChannelDrawer = remember { mutableStateOf(false) }
    val isFullscreen = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    val streamError = remember { mutableStateOf<String?>(null) }

    // Built once while this screen stays composed and reused across channel switches and
    // full-screen changes. Only its media item is replaced.
    val player = remember { ExoPlayer.Builder(context).build() }
    DisposableEffect(player) {
        // Buffering is true only in STATE_BUFFERING, so idle or ended states also hide the
        // spinner. Reaching STATE_READY clears an earlier error, and an error without a message
        // falls back to its error code name.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                isBuffering.value = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_READY) streamError.value = null
            }

            override fun onPlayerError(error: PlaybackException) {
                isBuffering.value = false
                streamError.value = error.message ?: error.errorCodeName
            }
        }
        player.addListener(listener)
        // The returned object is what the effect runs on disposal. It is given both the player and
        // the listener added above.
        ExoPlayerDisposable(player, listener)
    }
    // Shared by the channel-change effect and the Retry button. It clears the error overlay first,
    // then replaces the media item, with the channel id as media id, and prepares and starts it.
    val playChannel = {
        streamError.value = null
        player.setMediaItem(MediaItem.Builder().setMediaId(selectedChannel.value.id).setUri(selectedChannel.value.streamVideoUrl).build())
        player.prepare()
        player.play()
    }
    // Keyed on the channel id, so it runs on first display and whenever the selection moves to
    // another id. Reselecting the same channel does not restart the stream.
    LaunchedEffect(selectedChannel.value.id) { playChannel() }

    // Full screen turns the activity to landscape and hides the system bars, which come back on
    // leaving it or the screen.
    DisposableEffect(isFullscreen.value) {
        // Keyed on isFullscreen, so leaving full screen disposes the earlier run. When not in full
        // screen nothing is set up and disposal does nothing.
        if (!isFullscreen.value) return@DisposableEffect onDispose {}
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity?.let { hideSystemBarsImmersive(it) }
        val decorView = activity?.window?.decorView
        // In full screen the bars are hidden again each time the window regains focus.
        val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) activity?.let { hideSystemBarsImmersive(it) }
        }
        decorView?.viewTreeObserver?.addOnWindowFocusChangeListener(focusListener)
        val removeFocus = FocusListenerRemover(decorView, focusListener)
        val restoreBars = ImmersiveModeDisposable(activity)
        onDispose {
            removeFocus.dispose()
            restoreBars.dispose()
        }
    }
    // Keyed on Unit, so its result runs once, when the screen leaves composition, regardless of
    // full-screen toggles.
    DisposableEffect(Unit) { OrientationAndImmersiveDisposable(activity) }
    BackHandler {
        // Order matters: with the drawer open in full screen, the first back closes the drawer,
        // the second leaves full screen and only the third calls onBack.
        when {
            showChannelDrawer.value -> showChannelDrawer.value = false
            isFullscreen.value -> isFullscreen.value = false
            else -> onBack()
        }
    }

    // One video block serves both layouts. Switching layouts creates a new view through the
    // factory, while update binds the same remembered player on each pass, so the player itself is
    // not rebuilt.
    val video: @Composable (Modifier) -> Unit = { modifier ->
        Box(modifier.background(Color.Black)) {
            AndroidView(factory = { createPlayerView(player, it) }, modifier = Modifier.fillMaxSize(), update = { bindPlayerView(player, it) })
            Row(Modifier.align(Alignment.TopStart).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { if (isFullscreen.value) isFullscreen.value = false else onBack() }, content = liveTv.backIconSmall)
                Text(selectedChannel.value.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.width(8.dp))
                Text("LIVE", color = Color.White, fontSize = 9.sp, modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(darkError).padding(horizontal = 6.dp, vertical = 2.dp))
            }
            Row(Modifier.align(Alignment.BottomEnd).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                if (isFullscreen.value) {
                    Box(Modifier.clickable { showChannelDrawer.value = true }, content = { liveTv.expandRow() })
                    IconButton(onClick = { isFullscreen.value = false }, content = liveTv.exitFullscreenIcon)
                } else {
                    IconButton(onClick = { isFullscreen.value = true }, content = liveTv.fullscreenIcon)
                }
            }
            when {
                // An error takes precedence over buffering. The Retry button calls playChannel,
                // which clears the error before reloading.
                streamError.value != null -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Stream unavailable", color = Color.White, fontSize = 13.sp)
                    Button(onClick = playChannel, colors = ButtonDefaults.buttonColors(containerColor = brandPrimary), content = liveTv.retryStreamButtonContent)
                }
                isBuffering.value -> CircularProgressIndicator(Modifier.align(Alignment.Center).size(36.dp), color = brandPrimary, strokeWidth = 3.dp)
            }
        }
    }

    Box(Modifier.fillMaxSize().background(DarkBackground)) {
        if (isFullscreen.value) {
            video(Modifier.fillMaxSize())
            if (showChannelDrawer.value) {
                val drawerRow = LiveTvChannelItemContent(channels, selectedChannel, showChannelDrawer)
                LazyColumn(
                    Modifier.align(Alignment.CenterEnd).width(220.dp).fillMaxSize().background(Color(0xE6000000)),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    items(channels.size) { drawerRow.invoke(this, it) }
                }
            }
        } else {
            Column(Modifier.fillMaxSize()) {
                video(Modifier.fillMaxWidth().aspectRatio(16f / 9f))
                // "All" leads, followed by each non-blank category in order of first appearance.
                // Categories come from source, so they include channels filtered out as
                // unplayable.
                val categories = remember(source) { listOf("All") + source.map { it.category }.filter { it.isNotBlank() }.distinct() }
                LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(categories) { CategoryChipContent(it, selectedCategoryFilter) }
                }
                // Matching goes through categoryOf by id. If two source channels share an id,
                // associate keeps the later one's category.
                val shown = channels.filter { selectedCategoryFilter.value == "All" || categoryOf[it.id] == selectedCategoryFilter.value }
                LazyColumn(contentPadding = PaddingValues(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(shown, key = { it.id }) { LiveChannelItemContent(it, selectedChannel) }
                }
            }
        }
    }
}
