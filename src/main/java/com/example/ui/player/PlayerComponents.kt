/*
 * Builds the controls drawn over the video and the portrait page under it. PortraitVideoOverlay
 * and LandscapeFullscreenOverlay place their buttons with the OverlayIcon and OverlayChip helpers,
 * show position with SleekLineScrubber and formatPlayerTime, and report taps through callbacks.
 * The fullscreen overlay also keeps, in its own state, which side panel is open. The portrait
 * composables show the data passed in. The LazyItemScope items only flip the MutableState flags
 * the caller hands them, so the caller owns that state and decides what each change does.
 */
package com.example.ui.player

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.RustBoxEntitlementManager
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.Season
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.DarkIconMuted
import com.example.ui.theme.DarkSurface2
import com.example.ui.theme.DarkSurface3
import com.example.ui.theme.DarkTextPrimary
import com.example.ui.theme.DarkTextTertiary
import com.example.ui.theme.darkBuffered
import com.example.ui.theme.manrope

// Colours of the player's controls and side panels.
internal val SelectedAccent = BrandPrimary
/**
 * A translucent version of the accent, for backgrounds behind selected items.
 */
internal val SelectedTintBg = BrandPrimary.copy(alpha = 0.14f)
internal val TextPrimary = DarkTextPrimary
internal val TextMuted = DarkTextTertiary
internal val TextSubtle = DarkIconMuted
internal val SurfaceElevated = DarkSurface3

/** The titles of the recommendation lists, from the movie database. */
internal typealias TmdbMovie = MediaItem

/**
 * Short alias. Its members serve as the exit fullscreen icon, the panel close icon and the
 * feedback label content.
 */
private val components = PlayerComponentsSingletons

/** A seconds count as the player shows it: "01:05", or "1:02:05" from an hour up. */
internal fun formatPlayerTime(seconds: Float): String {
    // Fractions are dropped and negatives clamp to 0. For example, 65.9 becomes 65, giving
    // "01:05"; 3725 gives 1 h 2 m 5 s, shown as "1:02:05"; and -3 gives "00:00".
    val total = seconds.toLong().coerceAtLeast(0L)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

/** A thin seek bar: tap or drag to seek, in seconds of [duration]. */
@Composable
internal fun SleekLineScrubber(position: Float, duration: Float, bufferedPosition: Float, onSeekChange: (Float) -> Unit, modifier: Modifier = Modifier) {
    // While a drag is active, the bar follows the finger's fraction instead of position. Updates
    // to position during the drag therefore do not make the thumb jump.
    val isDragging = remember { mutableStateOf(false) }
    val dragFraction = remember { mutableFloatStateOf(0f) }
    // Clamping to 1 second avoids dividing by zero for an unknown or zero duration. That case
    // leaves the played bar at 0 for position 0.
    val totalSafe = duration.coerceAtLeast(1f)
    // For example, position 30 of duration 120 fills 0.25 of the width. Values outside the range
    // clamp to 0 or 1.
    val played = if (isDragging.value) dragFraction.floatValue else (position / totalSafe).coerceIn(0f, 1f)
    Box(
        modifier
            .fillMaxWidth()
            .height(20.dp)
            .pointerInput(totalSafe) { detectSeekDrags(isDragging, dragFraction, onSeekChange, totalSafe) }
            .pointerInput(totalSafe) { detectSeekTaps(onSeekChange, totalSafe) },
        contentAlignment = Alignment.CenterStart
    ) {
        // Three stacked 3 dp bars drawn from the start edge: the full-width track, the buffered
        // part, then the played part on top.
        Box(Modifier.fillMaxWidth().height(3.dp).background(Color.White.copy(alpha = 0.2f)))
        Box(Modifier.fillMaxWidth((bufferedPosition / totalSafe).coerceIn(0f, 1f)).height(3.dp).background(darkBuffered))
        Box(Modifier.fillMaxWidth(played).height(3.dp).background(SelectedAccent))
    }
}

@Composable
private fun OverlayIcon(icon: ImageVector, description: String, size: Int = 22, tint: Color = Color.White, onClick: () -> Unit) {
    // The touch target is the icon size plus 18 dp, so a 22 dp icon gets a 40 dp button.
    IconButton(onClick = onClick, modifier = Modifier.size((size + 18).dp)) {
        Icon(icon, contentDescription = description, tint = tint, modifier = Modifier.size(size.dp))
    }
}

@Composable
private fun OverlayChip(text: String, description: String? = null, highlighted: Boolean = false, onClick: () -> Unit) {
    Text(
        text,
        color = if (highlighted) SelectedAccent else Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = manrope,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0x66000000))
            .then(if (description != null) Modifier.semantics { contentDescription = description } else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp)
    )
}

/** The controls over the video in the portrait layout. */
@Composable
internal fun PortraitVideoOverlay(
    title: String,
    subtitle: String,
    position: Float,
    duration: Float,
    bufferedPosition: Float,
    quality: String,
    isLive: Boolean,
    subtitleLabel: String,
    isLoading: Boolean,
    isVisible: Boolean,
    isMuted: Boolean,
    showSubtitleMenu: Boolean,
    isFullscreen: Boolean,
    hasSubtitles: Boolean,
    episodeIndex: Int,
    onTap: () -> Unit,
    onCCClick: () -> Unit,
    onPlayPauseClick: () -> Unit,
    onSeekBackward: () -> Unit,
    onSeekForward: () -> Unit,
    onSeekChange: (Float) -> Unit,
    onSettingsClick: () -> Unit,
    onPipClick: () -> Unit,
    onSpeedClick: () -> Unit,
    onCollapseClick: () -> Unit,
    onFullscreenClick: () -> Unit,
    onQualityClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // When hidden, nothing is composed, so the gradient and its tap handler are gone too.
    if (!isVisible) return
    // Play state is read from the player manager's flow rather than passed in, so the icon follows
    // playback directly.
    val isPlaying by RustBoxPlayerManager.isPlaying.collectAsState()
    Box(
        modifier
            .background(Brush.verticalGradient(listOf(Color(0x99000000), Color(0x22000000), Color(0xAA000000))))
            .clickable(onClick = onTap)
    ) {
        // The end padding of 96 dp keeps the title clear of the two top-right icons (2 × 40 dp
        // plus the Row's 4 dp padding on each side). Tapping the title collapses the player.
        Column(Modifier.align(Alignment.TopStart).padding(start = 48.dp, top = 8.dp, end = 96.dp).clickable(onClick = onCollapseClick)) {
            Text(title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle.isNotBlank()) Text(subtitle, color = TextMuted, fontSize = 11.sp, fontFamily = manrope, maxLines = 1)
        }
        Row(Modifier.align(Alignment.TopEnd).padding(4.dp)) {
            OverlayIcon(PlayerIcons.Pip, "Picture in picture", onClick = onPipClick)
            OverlayIcon(PlayerIcons.Sliders, "Settings", onClick = onSettingsClick)
        }
        // While loading, the centre controls are left out.
        if (!isLoading) {
            Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(28.dp), verticalAlignment = Alignment.CenterVertically) {
                // Live streams cannot seek, so the 10-second buttons here and the scrubber below
                // are left out for them.
                if (!isLive) OverlayIcon(PlayerIcons.Replay10, "Rewind 10 seconds", size = 28, onClick = onSeekBackward)
                OverlayIcon(if (isPlaying) PlayerIcons.Pause else PlayerIcons.Play, if (isPlaying) "Pause" else "Play", size = 40, onClick = onPlayPauseClick)
                if (!isLive) OverlayIcon(PlayerIcons.Forward10, "Forward 10 seconds", size = 28, onClick = onSeekForward)
            }
        }
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp)) {
            if (!isLive) SleekLineScrubber(position, duration, bufferedPosition, onSeekChange)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    if (isLive) "LIVE" else "${formatPlayerTime(position)} / ${formatPlayerTime(duration)}",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontFamily = manrope,
                    modifier = Modifier.weight(1f)
                )
                if (isMuted) Icon(PlayerIcons.VolumeMute, contentDescription = "Muted", tint = Color.White, modifier = Modifier.size(16.dp))
                // A blank label shows "CC". The chip is highlighted when the subtitle menu is open
                // or a track label is set.
                if (hasSubtitles) OverlayChip(subtitleLabel.ifBlank { "CC" }, "Subtitles", highlighted = showSubtitleMenu || subtitleLabel.isNotBlank(), onClick = onCCClick)
                OverlayChip("Speed", "Playback speed", onClick = onSpeedClick)
                OverlayChip(quality, "Quality", onClick = onQualityClick)
                // The same icon is used in both states; only the spoken description changes.
                OverlayIcon(PlayerIcons.Maximize, if (isFullscreen) "Exit fullscreen" else "Fullscreen", size = 18, onClick = onFullscreenClick)
            }
        }
    }
}

/** The controls over the video in full screen; the quality, audio, subtitle and speed lists open at the side. */
@Composable
internal fun LandscapeFullscreenOverlay(
    title: String,
    seasonEpisodeLabel: String,
    headerSubtitle: String,
    headerCaption: String,
    position: Float,
    duration: Float,
    bufferedPosition: Float,
    isLiveStream: Boolean,
    statusText: String,
    statusVisible: Boolean,
    thumbnailUrl: String?,
    isPlaying: Boolean,
    isLocked: Boolean,
    isBuffering: Boolean,
    isSeries: Boolean,
    qualityLabel: String,
    qualityOptions: List<String>,
    playbackSpeed: Float,
    audioLabel: String,
    audioOptions: List<AudioLanguageOption>,
    audioLanguage: String,
    subtitleOptions: List<SubtitleOption>,
    selectedSubtitle: SubtitleOption?,
    subtitlesEnabled: Boolean,
    hasSubtitles: Boolean,
    autoPlayNext: Boolean,
    episodeIndex: Int,
    subtitleSize: Float,
    subtitleColor: Color,
    subtitleBackgroundAlpha: Float,
    videoScale: String,
    feedbackMessage: String,
    onHideControls: () -> Unit,
    onToggleLock: () -> Unit,
    onToggleMute: () -> Unit,
    onTogglePlayPause: () -> Unit,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    onSeek: (Float) -> Unit,
    onNextEpisode: () -> Unit,
    onPreviousEpisode: (() -> Unit)?,
    onSpeedMenuChange: (Boolean) -> Unit,
    hasNextEpisode: Boolean,
    hasPreviousEpisode: Boolean,
    fitMode: String,
    onCycleFitMode: () -> Unit,
    onAudioSelected: (String) -> Unit,
    onSubtitleSelected: (String) -> Unit,
    onSubtitleOptionSelected: (SubtitleOption) -> Unit,
    onSubtitlesToggle: (Boolean) -> Unit,
    onAutoPlayNextChange: (Boolean) -> Unit,
    onClearFeedback: () -> Unit,
    onSpeedSelected: (Float) -> Unit,
    onQualitySelected: (String) -> Unit,
    onEpisodeAction: (String) -> Unit,
    onShowQualitySheet: () -> Unit,
    onShowAudioSheet: () -> Unit,
    onExit: () -> Unit,
    onShowSubtitleSheet: () -> Unit,
    onShowEpisodeList: () -> Unit,
    onShowSettings: () -> Unit,
    onAnnounceSubtitles: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The open side panel is stored by name: "quality", "audio" or "subtitles", with the speed
    // chip setting "speed". An empty string means closed. It is remembered here, so it is lost
    // when the overlay leaves composition.
    val panel = remember { mutableStateOf("") }
    // Closing any panel also reports that the speed menu is closed, whichever panel was open.
    val closePanel = { panel.value = ""; onSpeedMenuChange(false) }
    Box(modifier.background(Brush.verticalGradient(listOf(Color(0xAA000000), Color(0x22000000), Color(0xBB000000))))) {
        // The first child fills the Box and hides the controls on tap. Controls added after it are
        // drawn above it.
        Box(Modifier.fillMaxSize().clickable(onClick = onHideControls))
        // When locked, only the unlock button is composed beside that tap layer. return@Box skips
        // every other control and the side panel.
        if (isLocked) {
            OverlayIcon(PlayerIcons.Lock, "Unlock controls", size = 26, modifier = Modifier.align(Alignment.CenterStart), onClick = onToggleLock)
            return@Box
        }
        Row(Modifier.align(Alignment.TopStart).fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onExit, modifier = Modifier.semantics { contentDescription = "Exit fullscreen" }, content = components.exitFullscreenIcon)
            Column(Modifier.weight(1f)) {
                // Blank parts are dropped before joining. For example, "Show" and "S01E02" give
                // "Show · S01E02", and a blank label gives just "Show".
                Text(
                    listOf(title, seasonEpisodeLabel).filter { it.isNotBlank() }.joinToString(" · "),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                val caption = listOf(headerSubtitle, headerCaption).filter { it.isNotBlank() }.joinToString(" · ")
                if (caption.isNotBlank()) Text(caption, color = TextMuted, fontSize = 11.sp, fontFamily = manrope, maxLines = 1)
            }
            OverlayChip(qualityLabel, "Quality", onClick = { panel.value = "quality" })
            Spacer(Modifier.width(6.dp))
            // Falls back to the language when there is no audio label.
            OverlayChip(audioLabel.ifBlank { audioLanguage }, "Audio", onClick = { panel.value = "audio" })
            Spacer(Modifier.width(6.dp))
            // The chip shows the selected track's language only while subtitles are on; otherwise
            // it shows "CC". Opening the panel also triggers the subtitle announcement callback.
            if (hasSubtitles) OverlayChip(if (subtitlesEnabled) selectedSubtitle?.language ?: "CC" else "CC", "Subtitles", highlighted = subtitlesEnabled, onClick = { panel.value = "subtitles"; onAnnounceSubtitles() })
            OverlayIcon(PlayerIcons.Sliders, "Settings", onClick = onShowSettings)
        }
        // The status line is shown only when it is both flagged visible and non-empty.
        if (statusVisible && statusText.isNotBlank()) {
            Text(statusText, color = TextMuted, fontSize = 10.sp, fontFamily = manrope, modifier = Modifier.align(Alignment.TopCenter).padding(top = 58.dp))
        }
        // While buffering, a spinner takes the place of the whole centre row, including the
        // episode skips.
        if (isBuffering) {
            CircularProgressIndicator(Modifier.align(Alignment.Center).size(42.dp), color = SelectedAccent, strokeWidth = 3.dp)
        } else {
            Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(36.dp), verticalAlignment = Alignment.CenterVertically) {
                // The previous button needs both the flag and a non-null callback, since
                // onPreviousEpisode is nullable.
                if (hasPreviousEpisode && onPreviousEpisode != null) OverlayIcon(PlayerIcons.SkipPrevious, "Previous episode", onClick = onPreviousEpisode)
                if (!isLiveStream) OverlayIcon(PlayerIcons.Replay10, "Rewind 10 seconds", size = 30, onClick = onSeekBack)
                OverlayIcon(if (isPlaying) PlayerIcons.Pause else PlayerIcons.Play, if (isPlaying) "Pause" else "Play", size = 44, onClick = onTogglePlayPause)
                if (!isLiveStream) OverlayIcon(PlayerIcons.Forward10, "Forward 10 seconds", size = 30, onClick = onSeekForward)
                if (hasNextEpisode) OverlayIcon(PlayerIcons.SkipNext, "Next episode", onClick = onNextEpisode)
            }
        }
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            if (!isLiveStream) SleekLineScrubber(position, duration, bufferedPosition, onSeek)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    if (isLiveStream) "LIVE" else "${formatPlayerTime(position)} / ${formatPlayerTime(duration)}",
                    color = Color.White, fontSize = 12.sp, fontFamily = manrope, modifier = Modifier.weight(1f)
                )
                OverlayIcon(PlayerIcons.LockOpen, "Lock controls", size = 18, onClick = onToggleLock)
                OverlayIcon(PlayerIcons.VolumeHigh, "Mute", size = 18, onClick = onToggleMute)
                // The float is printed as Kotlin formats it, so 1.5 reads "1.5x" and 1.0 reads
                // "1.0x". Opening this panel also reports that the speed menu is open.
                OverlayChip("${playbackSpeed}x", "Playback speed", onClick = { panel.value = "speed"; onSpeedMenuChange(true) })
                OverlayChip(fitMode, "Fit mode", onClick = onCycleFitMode)
                if (isSeries) OverlayChip("Episodes", "Episodes", onClick = onShowEpisodeList)
                if (isSeries) OverlayChip(if (autoPlayNext) "Autoplay on" else "Autoplay off", "Autoplay", highlighted = autoPlayNext, onClick = { onAutoPlayNextChange(!autoPlayNext) })
            }
        }
        // Changes to feedbackMessage are animated from the old text to the new one, 120 dp below
        // the centre.
        AnimatedContent(feedbackMessage, modifier = Modifier.align(Alignment.Center).padding(top = 120.dp), content = components.feedbackLabel)
        // The panel is composed after the controls, so it is drawn above them along the right
        // edge, 260 dp wide and at full height.
        if (panel.value.isNotEmpty()) {
            Column(
                Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .width(260.dp)
                    .background(Color(0xEE0B141B))
                    .clickable(enabled = false) {}
                    .padding(10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The panel name is shown as its heading, with the first letter in upper case:
                    // "quality" becomes "Quality".
                    Text(panel.value.replaceFirstChar { it.uppercase() }, color = TextPrimary, fontSize = 14.sp, fontFamily = manrope, modifier = Modifier.weight(1f))
                    IconButton(onClick = closePanel, content = components.panelCloseIcon)
                }
                // Pro status is read from the entitlement manager's flow only while a panel is
                // open. Free tier is passed as its inverse.
                val isPro by RustBoxEntitlementManager.isPro.collectAsState()
                LazyColumn {
                    when (panel.value) {
                        "quality" -> {
                            // onQualitySelected is passed in both callback slots, so both end in
                            // the same quality handler.
                            val row = QualityItemContent(qualityOptions, !isPro, isPro, qualityLabel, closePanel, onQualitySelected, onQualitySelected)
                            items(qualityOptions.size) { row.invoke(this, it) }
                        }
                        "audio" -> {
                            // Choosing an audio language reports it and then closes the panel.
                            val row = AudioLanguageItem(audioOptions, audioLanguage) { onAudioSelected(it); closePanel() }
                            items(audioOptions.size) { row(this, it) }
                        }
                        "subtitles" -> {
                            // The on and off switch is the list's first item, above the subtitle
                            // tracks.
                            item {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("Subtitles", color = TextPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                    Switch(checked = subtitlesEnabled, onCheckedChange = onSubtitlesToggle)
                                }
                            }
                            // The current language comes from the selected track, or is empty when
                            // none is selected.
                            val row = SubtitleOptionItem(subtitleOptions, subtitlesEnabled, selectedSubtitle, selectedSubtitle?.language.orEmpty(), onSubtitleOptionSelected, onSubtitleSelected)
                            items(subtitleOptions.size) { row.invoke(this, it) }
                        }
                        else -> {
                            // Choosing a speed reports it and then closes the panel.
                            val row = FullscreenSpeedItem(PlayerConstants.speedOptions, playbackSpeed) { onSpeedSelected(it); closePanel() }
                            items(PlayerConstants.speedOptions.size) { row(this, it) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun OverlayIcon(icon: ImageVector, description: String, size: Int, modifier: Modifier, onClick: () -> Unit) {
    // This overload takes a modifier and always tints white. The lock button uses it so it can be
    // aligned inside the Box.
    IconButton(onClick = onClick, modifier = modifier.size((size + 18).dp)) {
        Icon(icon, contentDescription = description, tint = Color.White, modifier = Modifier.size(size.dp))
    }
}

/** Grey blocks where the details will be while they load. */
@Composable
internal fun PlayerDetailsSkeletonLoader(modifier: Modifier = Modifier) {
    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Five text bars of different width fractions stand in for the title, facts and overview
        // lines.
        listOf(0.7f, 0.4f, 1f, 1f, 0.6f).forEach { width ->
            Box(Modifier.fillMaxWidth(width).height(16.dp).clip(RoundedCornerShape(6.dp)).background(DarkSurface2))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Three 2:3 blocks with equal weight stand in for a row of posters.
            repeat(3) { Box(Modifier.weight(1f).aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(DarkSurface2)) }
        }
    }
}

/** The title's facts and its actions: my list, subtitles, download, downloads and cast. */
@Composable
internal fun PortraitMetadataAndActions(
    item: MediaItem,
    isPortrait: Boolean,
    onCastClick: () -> Unit,
    onWatchlistClick: () -> Unit,
    onSubtitlesClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onDownloadsClick: () -> Unit
) {
    // Nothing is drawn outside the portrait layout.
    if (!isPortrait) return
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(item.title, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = manrope)
        Text(
            listOf(item.releaseYear.takeIf { it > 0 }?.toString(), "★ ${item.rating}", item.duration, item.quality).filterNotNull().filter { it.isNotBlank() }.joinToString(" · "),
            color = TextMuted, fontSize = 12.sp, fontFamily = manrope
        )
        if (item.genres.isNotEmpty()) Text(item.genres.joinToString(" / "), color = TextSubtle, fontSize = 12.sp, fontFamily = manrope)
        if (item.overview.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(item.overview, color = TextMuted, fontSize = 12.sp, fontFamily = manrope, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(12.dp))
        // SpaceBetween spreads the five actions evenly across the width.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            ActionButton(PlayerIcons.Plus, "My List", onWatchlistClick)
            ActionButton(PlayerIcons.Subtitles, "Subtitles", onSubtitlesClick)
            ActionButton(PlayerIcons.Download, "Download", onDownloadClick)
            ActionButton(PlayerIcons.PlaySquare, "Downloads", onDownloadsClick)
            ActionButton(PlayerIcons.Star, "Cast", onCastClick)
        }
    }
}

@Composable
private fun ActionButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The icon has no description because the label under it names the action.
    Column(Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = null, tint = TextPrimary, modifier = Modifier.size(20.dp))
        Text(label, color = TextMuted, fontSize = 11.sp, fontFamily = manrope)
    }
}

/** Season and episode choice of a series, with the episodes of the chosen season in a row. */
@Composable
internal fun PortraitResourcesSection(
    isPortrait: Boolean,
    title: String,
    seasonIndex: Int,
    seasonCount: Int,
    seasons: List<Season>,
    currentEpisodeNumber: Int,
    onSeasonPickerClick: () -> Unit,
    onEpisodePickerClick: () -> Unit,
    onEpisodeSelected: (Episode) -> Unit,
    onEpisodeListClick: () -> Unit
) {
    // Nothing is drawn outside portrait or for a title without seasons.
    if (!isPortrait || seasons.isEmpty()) return
    // An out-of-range season index gives an empty episode list rather than an exception.
    val episodes = seasons.getOrNull(seasonIndex)?.episodes.orEmpty()
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The season number is one-based and padded: index 0 of 3 seasons reads "Season 01 of
            // 3".
            OverlayChip("Season ${"%02d".format(seasonIndex + 1)} of $seasonCount", "Choose season", onClick = onSeasonPickerClick)
            OverlayChip("Episode ${"%02d".format(currentEpisodeNumber)}", "Choose episode", onClick = onEpisodePickerClick)
            // The weighted spacer pushes "All episodes" to the right edge.
            Spacer(Modifier.weight(1f))
            OverlayChip("All episodes", "Episode list", onClick = onEpisodeListClick)
        }
        Spacer(Modifier.height(8.dp))
        // The factory is built once and invoked for each index inside the LazyRow.
        val item = PortraitEpisodeItem(episodes, currentEpisodeNumber, onEpisodeSelected)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(episodes.size) { item(this, it) }
        }
    }
}

/** Titles recommended after this one, three to a row. */
@Composable
internal fun PortraitForYouGrid(items: List<MediaItem>, onItemClick: (MediaItem) -> Unit, isLoading: Boolean, hasMore: Boolean) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(PlayTab.FOR_YOU.label, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope)
        Spacer(Modifier.height(8.dp))
        // Titles are laid out in rows of three.
        items.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { media ->
                    Column(Modifier.weight(1f).clickable { onItemClick(media) }) {
                        AsyncImage(media.posterUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)))
                        Text(media.title, color = TextMuted, fontSize = 11.sp, fontFamily = manrope, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                // The last row is padded with empty weighted spacers so each poster keeps one
                // third of the width. For example, 7 titles give rows of 3, 3 and 1 plus 2
                // spacers.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // The end text is shown only when not loading, nothing more can come, and at least one
        // title was shown.
        if (isLoading) {
            CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).size(24.dp), color = SelectedAccent, strokeWidth = 2.dp)
        } else if (!hasMore && items.isNotEmpty()) {
            Text("That's all for now", color = TextSubtle, fontSize = 11.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }
}

/** The sites the stream is being analysed from. */
@Composable
internal fun TrendingServersList() {
    // Remembered so the five sites keep their order across recompositions. A new set is taken only
    // when the list re-enters composition.
    val sites = remember { shuffledAnalyzingSites(5) }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Servers", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope)
        sites.forEach { site ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(6.dp).clip(CircleShape).background(SelectedAccent))
                Spacer(Modifier.width(8.dp))
                Text(site.name, color = TextPrimary, fontSize = 12.sp, fontFamily = manrope, modifier = Modifier.weight(1f))
                // The https scheme is stripped so the address fits beside the name.
                Text(site.url.removePrefix("https://"), color = TextSubtle, fontSize = 11.sp, fontFamily = manrope)
            }
        }
    }
}

/** Quick settings under the video: speed, quality and captions, and where the stream is played from. */
@Composable
internal fun LazyItemScope.playerInfoItem(
    showInfo: Boolean,
    context: Context,
    infoState: MutableState<Boolean>,
    speedState: MutableState<Boolean>,
    qualityState: MutableState<Boolean>,
    captionState: MutableState<Boolean>
) {
    // Nothing is drawn when the info row is switched off.
    if (!showInfo) return
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These chips only set the caller's flags to true. Showing the matching sheet and
            // clearing the flag are left to the caller.
            OverlayChip("Speed", "Playback speed") { speedState.value = true }
            OverlayChip("Quality", "Quality") { qualityState.value = true }
            OverlayChip("CC", "Subtitles") { captionState.value = true }
            OverlayChip("Info", "Stream info", highlighted = infoState.value) { infoState.value = !infoState.value }
        }
        // The label is remembered inside the condition, so it stays fixed while shown. Hiding the
        // info drops it, and showing it again can pick a new one.
        if (infoState.value) Text(remember { randomPlayedFromLabel() }, color = TextSubtle, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))
    }
}

/** Progress of what plays, what comes next, and the favourite, autoplay, loop and PiP switches. */
@Composable
internal fun LazyItemScope.playerActionsItem(
    showActions: Boolean,
    index: Int,
    items: List<TmdbMovie>,
    favoriteState: MutableState<Boolean>,
    context: Context,
    trackState: State<Float>,
    timeState: State<Float>,
    chapterState: State<Float>,
    sizeState: MutableIntState,
    autoPlayState: MutableState<Boolean>,
    loopState: MutableState<Boolean>,
    pipState: MutableState<Boolean>
) {
    // Nothing is drawn when the actions row is switched off.
    if (!showActions) return
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            "${formatPlayerTime(trackState.value)} / ${formatPlayerTime(timeState.value)}",
            color = TextMuted, fontSize = 12.sp, fontFamily = manrope
        )
        // The next title is the one after index in items. At the last index nothing is shown.
        items.getOrNull(index + 1)?.let { Text("Up next: ${it.title}", color = TextPrimary, fontSize = 12.sp, fontFamily = manrope) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 6.dp)) {
            // Each chip flips the caller's flag, and its highlight reads that same flag.
            OverlayChip("Favourite", highlighted = favoriteState.value) { favoriteState.value = !favoriteState.value }
            OverlayChip("Autoplay", highlighted = autoPlayState.value) { autoPlayState.value = !autoPlayState.value }
            OverlayChip("Loop", highlighted = loopState.value) { loopState.value = !loopState.value }
            OverlayChip("PiP", highlighted = pipState.value) { pipState.value = !pipState.value }
        }
    }
}

/** The side menu: lock the controls, more options, report a problem. */
@Composable
internal fun LazyItemScope.sideItemContent(
    onSelect: (TmdbMovie) -> Unit,
    menuState: MutableState<Boolean>,
    lockState: MutableState<Boolean>,
    dialogState: MutableState<Boolean>
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The label names the action that a tap will take: "Unlock" while locked, "Lock"
        // otherwise.
        OverlayChip(if (lockState.value) "Unlock" else "Lock", highlighted = lockState.value) { lockState.value = !lockState.value }
        OverlayChip("More", highlighted = menuState.value) { menuState.value = !menuState.value }
        // Report only opens the dialog flag. Setting it back to false is left to the caller.
        OverlayChip("Report") { dialogState.value = true }
    }
}
