/*
 * Renders the video player screen in Jetpack Compose on top of a shared player manager object,
 * RustBoxPlayerManager, which owns the ExoPlayer and exposes playback state as flows. PlayerScreen
 * collects those flows into Compose state and keeps its own screen state: which overlays and
 * sheets are open, gesture feedback, subtitle style and the selected season and episode. In
 * portrait it draws a 16:9 video with a tap overlay above a lazy list of details and
 * recommendations. In full screen it turns the activity to landscape, hides the system bars, feeds
 * a gesture detector and draws the landscape control overlay. The many top-level helpers read or
 * write one state holder, or forward an action to the player manager, so the screen's lambdas stay
 * small. Effects tie the manager's flags, the watch history, the orientation and the auto-hide
 * timers to the screen's time on screen.
 */
package com.example.ui.player

import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.IconButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import com.example.data.RustBoxDownloadManager
import com.example.data.RustBoxEntitlementManager
import com.example.model.MediaType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import android.app.Activity
import android.os.Build
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.model.Episode
import com.example.model.MediaItem
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.data.AudioSelectionRepository
import com.example.data.DeviceUserManager
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import com.example.data.RustBoxRepository
import com.example.model.CastMember
import com.example.model.Season

@UnstableApi
private fun ignoreMediaItem(item: MediaItem) = Unit

private fun ignoreClick() = Unit

private fun ignoreStringPair(first: String, second: String) = Unit

private fun ignoreString(value: String) = Unit

private fun ignoreAction() = Unit

/**
 * Each read and write helper from here on only returns or assigns its holder's value. The letter
 * suffix does not tie a helper to one particular state, so any holder of the matching type may be
 * passed to any of them.
 */
@UnstableApi
private fun readString(state: MutableState<String>): String = state.value

@UnstableApi
private fun readRatioA(state: MutableFloatState): Float = state.floatValue

@UnstableApi
private fun readFlagA(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagA(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readIndexA(state: MutableIntState): Int = state.intValue

@UnstableApi
private fun readFlagB(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagB(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagC(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagC(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagD(state: MutableState<Boolean?>): Boolean? = state.value

@UnstableApi
private fun writeFlagAe(state: MutableState<Boolean?>, b: Boolean?) {
    state.value = b
}

@UnstableApi
private fun readFlagE(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagE(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagF(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagF(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readTickA(state: MutableLongState): Long = state.longValue

@UnstableApi
private fun readTickB(state: MutableLongState): Long = state.longValue

/**
 * Runs inside a DisposableEffect and returns the result the caller must dispose. It registers a
 * window-focus listener on the decor view that hides the system bars again whenever the window
 * regains focus while state is false. The screen passes its picture-in-picture flag as state, so
 * the bars are left alone in that mode.
 */
@UnstableApi
internal fun DisposableEffectScope.createDisposableFocusEffect(
    activity: Activity?,
    state: State<Boolean>
): DisposableEffectResult {
    // With a null activity or window there is no view, so no listener is added and the returned
    // dispose does nothing.
    val view = activity?.window?.decorView
    val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        if (hasFocus && !(state.value)) {
            // Focus usually comes back after something drew over the window, and the system bars
            // may have reappeared meanwhile, so immersive mode is applied once more.
            activity?.let { hideSystemBarsImmersive(it) }
        }
    }
    view?.viewTreeObserver?.addOnWindowFocusChangeListener(listener)
    // The same listener instance is removed, so it cannot outlive the effect or stack up when the
    // effect runs again.
    return onDispose {
        view?.viewTreeObserver?.removeOnWindowFocusChangeListener(listener)
    }
}

/** The player's view, drawing on a texture so it can move and fade with the layout. */
@UnstableApi
internal fun createTexturePlayerView(ctx: Context): PlayerView = PlayerView(ctx)

/** Full screen: the system bars hide and come back for a while on a swipe. */
internal fun hideSystemBarsImmersive(activity: Activity) {
    // WindowInsetsController exists only from API 30 (R), so on older devices the call returns
    // without hiding anything.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    activity.window?.insetsController?.let {
        it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        it.hide(WindowInsets.Type.systemBars())
    }
}

/**
 * Counterpart of hideSystemBarsImmersive. Below API 30 it does nothing, and it shows the bars
 * without resetting the swipe behaviour set earlier.
 */
internal fun restoreSystemBarsImmersive(activity: Activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    activity.window?.insetsController?.show(WindowInsets.Type.systemBars())
}

@UnstableApi
internal fun createPlayerView(player: ExoPlayer, ctx: Context): PlayerView {
    val view = PlayerView(ctx)
    view.player = player
    view.useController = false
    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    view.layoutParams = ViewGroup.LayoutParams(-1, -1)
    return view
}

@UnstableApi
internal fun bindPlayerView(player: ExoPlayer, view: PlayerView) {
    // Used as the AndroidView update callback, which runs on recomposition. The identity check
    // assigns the player only when another instance, or null after onRelease, is attached, so
    // repeated updates leave a working binding untouched.
    if (view.player !== player) {
        view.player = player
    }
}

@UnstableApi
private fun readMediaItem(state: MutableState<MediaItem>): MediaItem = state.value

@UnstableApi
private fun readFlagG(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagG(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagH(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagH(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagI(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagI(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagJ(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagJ(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagK(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagK(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

/**
 * Maps a fit-mode label to an AspectRatioFrameLayout mode. "Stretch" fills and distorts the frame,
 * "Crop" zooms to fill and cuts the edges, and any other string, "Fit" included, keeps the whole
 * frame letterboxed.
 */
@UnstableApi
private fun effectiveResizeMode(mode: String): Int = when (mode) {
    "Stretch" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
    "Crop" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
}

@UnstableApi
private fun readIndexD(state: MutableIntState): Int = state.intValue

@UnstableApi
private fun readRatioB(state: MutableFloatState): Float = state.floatValue

@UnstableApi
private fun readPlaylist(state: MutableState<List<MediaItem>>): List<MediaItem> = state.value

@UnstableApi
private fun readFlagL(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagL(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readIndexE(state: MutableIntState): Int = state.intValue

@UnstableApi
private fun readFlagM(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagM(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagN(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagN(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

// True when the last visible item is within two items of the end of the list.
@UnstableApi
private fun LazyListState.isNearEnd(): Boolean {
    val total = layoutInfo.totalItemsCount
    // With nothing visible the last index counts as 0, so a list of one or two items already
    // counts as near the end. The total > 0 test keeps an empty list from triggering. Example:
    // with 10 items the result turns true once index 8 is visible.
    val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    return total > 0 && last >= total - 2
}

@UnstableApi
internal fun readEpisode(state: MutableState<Episode>): Episode = state.value

@UnstableApi
private fun readFlagO(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagO(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun formatDuration(seconds: Float): String {
    val total = seconds.toLong().coerceAtLeast(0L)
    val hours = total / 3600L
    val minutes = (total % 3600L) / 60L
    val secs = total % 60L
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, secs)
    } else {
        String.format("%02d:%02d", minutes, secs)
    }
}

@UnstableApi
private fun readFlagP(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagP(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagQ(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagQ(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagR(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagR(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagS(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagS(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagT(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagT(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagU(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagU(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagV(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagV(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagW(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagW(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagX(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagX(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagY(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagY(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagZ(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagZ(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagAa(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagAa(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagAb(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagAb(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun readFlagAc(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagAc(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

// Closes all panels first, then the more dialog, and only otherwise runs the given action.
@UnstableApi
private fun resetOverlays(
    isImmersive: Boolean,
    hideImmersiveControls: () -> Unit,
    showQueue: MutableState<Boolean>,
    showSleepTimer: MutableState<Boolean>,
    showPlayerSettings: MutableState<Boolean>,
    showEpisodes: MutableState<Boolean>,
    showSeasons: MutableState<Boolean>,
    showFilters: MutableState<Boolean>,
    showSubtitleStyle: MutableState<Boolean>,
    showSyncSubtitles: MutableState<Boolean>,
    showEndsAt: MutableState<Boolean>,
    showAspectRatio: MutableState<Boolean>,
    showSpeedDialog: MutableState<Boolean>,
    showSongs: MutableState<Boolean>,
    showMoreDialog: MutableState<Boolean>
) {
    // The three branches exclude each other. In immersive mode only the twelve panel flags are
    // cleared and the more dialog keeps its state. Otherwise one call closes either the more
    // dialog or, when it is already closed, the controls, so repeated calls peel layers off one at
    // a time.
    if (isImmersive) {
        writeFlagQ(showQueue, false)
        writeFlagS(showSleepTimer, false)
        writeFlagT(showPlayerSettings, false)
        writeFlagU(showEpisodes, false)
        writeFlagV(showSeasons, false)
        writeFlagW(showFilters, false)
        writeFlagX(showSubtitleStyle, false)
        writeFlagY(showSyncSubtitles, false)
        writeFlagZ(showEndsAt, false)
        writeFlagAa(showAspectRatio, false)
        writeFlagAb(showSpeedDialog, false)
        writeFlagAc(showSongs, false)
    } else if (readFlagF(showMoreDialog)) {
        writeFlagF(showMoreDialog, false)
    } else {
        hideImmersiveControls()
    }
}

@UnstableApi
private fun readRatioC(state: MutableFloatState): Float = state.floatValue

@UnstableApi
private fun readColor(state: MutableState<Color>): Color = state.value

@UnstableApi
private fun writeColor(state: MutableState<Color>, color: Color) {
    state.value = color
}

@UnstableApi
private fun readRatioD(state: MutableFloatState): Float = state.floatValue

@UnstableApi
private fun readLabel(state: MutableState<String>): String = state.value

@UnstableApi
private fun readFlagAd(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagAd(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

/**
 * With a null activity nothing happens at all. The toast appears only when enterPip reports false
 * for a real activity.
 */
@UnstableApi
private fun triggerPip(activity: Activity?, context: Context) {
    if (activity != null && !RustBoxPlayerManager.enterPip(activity)) {
        Toast.makeText(context, "Picture-in-Picture not available", Toast.LENGTH_SHORT).show()
    }
}

@UnstableApi
internal fun createResizablePlayerView(
    player: ExoPlayer,
    aspectRatios: List<String>,
    isImmersive: MutableState<Boolean>,
    showImmersiveControls: MutableState<Boolean>,
    aspectRatioIndex: MutableIntState,
    ctx: Context
): PlayerView {
    val view = createTexturePlayerView(ctx)
    view.player = player
    view.useController = false
    view.keepContentOnPlayerReset = true
    view.setOnClickListener {
        toggleIfIdle(isImmersive, showImmersiveControls)
    }
    // The stored index may have grown past the list, so it wraps. Example: index 4 with three
    // modes picks index 1, "Stretch".
    val initialMode = aspectRatios[readIndexD(aspectRatioIndex) % aspectRatios.size]
    view.resizeMode = effectiveResizeMode(initialMode)
    view.layoutParams = ViewGroup.LayoutParams(-1, -1)
    return view
}

@UnstableApi
internal fun syncPlayerView(
    player: ExoPlayer,
    aspectRatios: List<String>,
    aspectRatioIndex: MutableIntState,
    view: PlayerView
) {
    if (view.player !== player) {
        view.player = player
    }
    val index = readIndexD(aspectRatioIndex) % aspectRatios.size
    val mode = effectiveResizeMode(aspectRatios[index])
    if (view.resizeMode != mode) {
        view.resizeMode = mode
        view.requestLayout()
        view.videoSurfaceView?.requestLayout()
    }
}

@UnstableApi
private fun toggleIfIdle(
    isImmersive: MutableState<Boolean>,
    showImmersiveControls: MutableState<Boolean>
) {
    if (!readFlagH(isImmersive)) {
        writeFlagG(showImmersiveControls, !readFlagG(showImmersiveControls))
    }
}

@UnstableApi
private fun togglePlayback(
    isPlayingState: State<Boolean>,
    isPlaying: MutableState<Boolean>,
    onInteraction: MutableState<Boolean>
) {
    val newPlaying = !readIsPlaying(isPlayingState)
    if (newPlaying) RustBoxPlayerManager.play() else RustBoxPlayerManager.pause()
    writeFlagK(isPlaying, newPlaying)
    writeFlagJ(onInteraction, true)
}

// Repeated seeks in the same direction add up the shown seek amount.
@UnstableApi
private fun seekBy(
    seekIsForward: MutableState<Boolean?>,
    seekAmount: MutableIntState,
    positionSeconds: State<Float>,
    totalDurationSeconds: State<Float>,
    forward: Boolean
) {
    // A null direction never equals a Boolean, so the very first seek starts the shown amount at
    // 10. Example: forward, forward, back shows 10, then 20, then 10.
    if (readFlagD(seekIsForward) == forward) {
        writeIndex(seekAmount, readIndexB(seekAmount) + 10)
    } else {
        writeIndex(seekAmount, 10)
    }
    writeFlagAe(seekIsForward, forward)
    val delta = if (forward) 10f else -10f
    // The duration is floored at 10 so a forward seek still works before the duration is known.
    // Example: position 5 and duration 0 give 5 + 10 = 15, clamped to 10.
    val duration = readProgress(totalDurationSeconds).coerceAtLeast(10f)
    val target = (readProgress(positionSeconds) + delta).coerceIn(0f, duration)
    RustBoxPlayerManager.seekTo(target)
}

@UnstableApi
private fun setDoubleSpeed(player: ExoPlayer, holdActive: MutableState<Boolean>) {
    writeFlagC(holdActive, true)
    player.setPlaybackSpeed(2f)
}

@UnstableApi
private fun resetSpeed(
    player: ExoPlayer,
    holdActive: MutableState<Boolean>,
    speed: MutableFloatState
) {
    // Restores only when a hold is active, so a release without a matching press leaves the user's
    // chosen speed alone. The speed put back is the stored user speed, not 1x.
    if (readFlagC(holdActive)) {
        writeFlagC(holdActive, false)
        player.setPlaybackSpeed(readRatioB(speed))
    }
}

@UnstableApi
private fun readIndexB(state: MutableIntState): Int = state.intValue

@UnstableApi
private fun readIndexC(state: MutableIntState): Int = state.intValue

/**
 * Caps the target at the duration, floored at 10 seconds. Example: position 95 with duration 100
 * seeks to 100, and position 3 with duration 0 seeks to 10.
 */
fun onSeekForwardTen(
    state: State<Float>,
    state1: State<Float>
) {
    val newPos = (readProgress(state) + 10).coerceAtMost(readProgress(state1).coerceAtLeast(10f))

    RustBoxPlayerManager.seekTo(newPos)

}

fun onSeekTo(
    position: Float
) {
    RustBoxPlayerManager.seekTo(position)

}

/**
 * Changing the episode changes a key of the playback LaunchedEffect in PlayerScreen, which starts
 * the new episode. When the current one is the last of the season, playback wraps to the first
 * episode in the list. In a season of one episode the number stays the same, so that effect does
 * not run again and only the seek to 0 restarts it. An empty list does nothing.
 */
fun onPlayNextEpisode(
    seasonEpisodes: List<Episode>,
    context: Context,
    seasonNum: String,
    state: MutableState<Episode>
) {
    val currentEp = readEpisode(state)

    val nextEpNum = currentEp.episodeNumber + 1

    // Wraps around to the first episode when there is no next one
    val nextEp = seasonEpisodes.find { it.episodeNumber == nextEpNum } ?: seasonEpisodes.firstOrNull()

    if (nextEp != null) {
        writeEpisode(state, nextEp)
        RustBoxPlayerManager.seekTo(0f)
        // The episode number is zero-padded to two digits. Example: episode 7 of season "02" shows
        // "Playing S02 E07".
        val epStr = String.format("%02d", nextEp.episodeNumber)
        Toast.makeText(context, "Playing S${seasonNum} E${epStr}", Toast.LENGTH_SHORT).show()
    }

}

/**
 * Advances the index modulo the list size and then reads it back to build the message. Example:
 * index 2 with three modes wraps to 0 and shows "Fit mode: Fit". The list must not be empty.
 */
fun onCycleFitMode(
    fitModes: List<String>,
    state: MutableIntState,
    state1: MutableState<String>
) {
    writeSelectedIndex(state, (readIndexA(state) + 1) % fitModes.size)

    writeText(state1, "Fit mode: ${fitModes[readIndexA(state)]}")

}

/**
 * A track matches on its exact label, on its exact id, or on the canonical language key of its
 * label. The key test runs only when the requested key is not blank, so blank keys never match
 * each other. With no match the current track stays.
 */
fun onSelectAudioLanguage(
    state: State<List<AudioLanguageOption>>,
    lang: String
) {
    val canonical = AudioSelectionRepository.canonicalLangKey(lang)

    val opt = readAudioOptions(state).find {
        it.label == lang ||
            it.id == lang ||
            (canonical.isNotBlank() && AudioSelectionRepository.canonicalLangKey(it.label) == canonical)
    }

    if (opt != null) RustBoxPlayerManager.selectAudioTrack(opt)

}

/**
 * Compares the language or the display label, ignoring case, and takes the first match. With no
 * match nothing changes.
 */
fun onSelectSubtitleByName(
    state: State<List<SubtitleOption>>,
    sub: String
) {
    val opt = readSubtitleOptions(state).find {
        it.language.equals(sub, true) || it.displayLabel.equals(sub, true)
    }
    if (opt != null) RustBoxPlayerManager.selectSubtitleTrack(opt)

}

fun onSelectSubtitleOption(
    opt: SubtitleOption
) {
    RustBoxPlayerManager.selectSubtitleTrack(opt)

}

fun onToggleSubtitles(
    show: Boolean
) {
    RustBoxPlayerManager.toggleSubtitles(show)

}

fun onSubtitleSettingChange(
    state: MutableState<Boolean>,
    show: Boolean
) {
    writeFlagN(state, show)

}

fun onShowServerInfo(
    state: MutableState<String>
) {
    writeText(state, "RustBox Ultra-Fast CDN")

}

fun onSpeedChange(
    state: MutableFloatState,
    state1: MutableState<String>,
    speed: Float
) {
    writeSpeed(state, speed)

    writeText(state1, "Speed: ${speed}x")

}

/**
 * The label is trimmed and upper-cased before the substring tests, so "1080p" and "4k" both count
 * as high quality while "480p" does not. Users outside the three listed tiers, which are compared
 * ignoring case, get the premium callback and no quality switch. The manager receives the label
 * exactly as passed in.
 */
fun onQualitySelected(
    context: Context,
    onPremiumRequired: () -> Unit,
    q: String
) {
    val qNormalized = q.trim().uppercase()

    val tier = DeviceUserManager.getEntitlementTier(context)

    val isPremium = tier.equals("RUSTBOX_PRO", true) || tier.equals("VIP", true) || tier.equals("PREMIUM", true)



    // Check if it is a premium quality

    val isHighQuality = qNormalized.contains("720") || qNormalized.contains("1080") || qNormalized.contains("4K") || qNormalized.contains("2K")



    if (isHighQuality && !isPremium) {
        onPremiumRequired()
    } else {
        RustBoxPlayerManager.selectQuality(q)
    }

}

fun openFirstOverlay(
    state: MutableState<Boolean>
) {
    writeFlagO(state, true)

}

fun openSecondOverlay(
    state: MutableState<Boolean>
) {
    writeFlagP(state, true)

}

fun runAction(
    block: () -> Unit
) {
    block()

}

fun openThirdOverlay(
    state: MutableState<Boolean>
) {
    writeFlagQ(state, true)

}

fun openFourthOverlay(
    state: MutableState<Boolean>
) {
    writeFlagR(state, true)

}

fun openFifthOverlay(
    state: MutableState<Boolean>
) {
    writeFlagS(state, true)

}

/**
 * Shows the number of subtitle tracks. Example: three tracks give "Subtitle tracks ready (3)".
 */
fun onAnnounceSubtitleTracks(
    state: State<List<SubtitleOption>>,
    state1: MutableState<String>
) {
    writeText(state1, if (readSubtitleOptions(state).isNotEmpty()) "Subtitle tracks ready (${readSubtitleOptions(state).size})" else "No subtitles available")
}

/**
 * Same set-up as createResizablePlayerView, but the resize mode is fixed to FIT and the fit-mode
 * index is not read. A tap flips the second flag only while the first is false.
 */
fun buildPlayerView(
    player: ExoPlayer,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
    ctx: Context
): PlayerView {
    return createTexturePlayerView(ctx).apply {
        this.player = player
        useController = false
        keepContentOnPlayerReset = true
        setOnClickListener {
            if (!readFlagA(state)) {
                writeFlagA(state1, !readFlagB(state1))
            }
        }
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}

/**
 * Same update logic as syncPlayerView. It reassigns only a different player and re-lays out only
 * when the mapped mode changes. fitModes must not be empty.
 */
fun updatePlayerView(
    player: ExoPlayer,
    fitModes: List<String>,
    state: MutableIntState,
    view: PlayerView
) {
    if (view.player !== player) view.player = player
    val desiredResizeMode = effectiveResizeMode(fitModes[readIndexA(state) % fitModes.size])
    if (view.resizeMode != desiredResizeMode) {
        view.resizeMode = desiredResizeMode
        view.requestLayout()
        view.videoSurfaceView?.requestLayout()
    }
}

/**
 * A locked screen swallows the single tap; otherwise the tap flips control visibility.
 */
fun onSurfaceTap(
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>
) {
    if (readFlagA(state)) return

    writeFlagA(state1, !readFlagB(state1))
}

/**
 * Plays when the collected state says paused and pauses otherwise. The local mirror and the
 * interaction flag drive the centre indicator in the full-screen layout.
 */
fun onTogglePlayPause(
    state: State<Boolean>,
    state1: MutableState<Boolean>,
    state2: MutableState<Boolean>
) {
    val isPlaying = readIsPlaying(state)
    val nextPlayState = !isPlaying
    if (!isPlaying) {
        RustBoxPlayerManager.play()
    } else {
        RustBoxPlayerManager.pause()
    }
    writeFlagB(state1, nextPlayState)
    writeFlagE(state2, true)
}

fun onDoubleTapSeek(
    state: MutableState<Boolean>,
    state1: MutableIntState,
    state2: State<Float>,
    state3: State<Float>,
    isForward: Boolean
) {
    // Repeated taps in the same direction accumulate the shown seek amount
    if (readFlagE(state) == isForward) {
        // PlayerScreen zeroes the amount while the indicator is hidden, so the first tap of a new
        // burst shows 10 even though the stored direction starts as false. Example: a first
        // backward tap gives 0 + 10 = 10, and a second gives 20.
        writeCount(state1, readIndexE(state1) + 10)
    } else {
        writeCount(state1, 10)
    }
    writeFlagI(state, isForward)
    val bumpSeconds = if (isForward) 10f else -10f
    // The target is clamped between 0 and the duration, with the duration floored at 10 seconds.
    // Example: position 4 seeking backward gives -6, clamped to 0.
    val newPos = (readProgress(state2) + bumpSeconds).coerceIn(0f, readProgress(state3).coerceAtLeast(10f))
    RustBoxPlayerManager.seekTo(newPos)
}

// Holding down plays at double speed until released
fun onLongPressStart(
    player: ExoPlayer,
    state: MutableState<Boolean>
) {
    // The hold flag is set first, so onLongPressEnd knows a restore is due.
    writeFlagL(state, true)
    player.setPlaybackSpeed(2.0f)
}

fun onLongPressEnd(
    player: ExoPlayer,
    state: MutableState<Boolean>,
    state1: MutableFloatState
) {
    // Only a hold that actually began is undone. The speed put back comes from the stored playback
    // speed, so a user choice such as 1.5x survives a hold.
    if (readFlagI(state)) {
        writeFlagL(state, false)
        player.setPlaybackSpeed(readRatioA(state1))
    }
}

fun onBrightnessDrag(
    activity: Activity?,
    state: MutableFloatState,
    state1: MutableState<Boolean>,
    state2: MutableLongState,
    deltaY: Float
) {
    // The drag delta is added straight to the 0..1 brightness scale, and the lower bound keeps the
    // value above zero. Example: 0.5 + 0.2 gives 0.7, and 0.95 + 0.2 clamps to 1.
    val newBri = (readRatioC(state) + deltaY).coerceIn(0.01f, 1f)
    writeBrightness(state, newBri)
    val windowNonNull = activity?.window
    val params = windowNonNull?.attributes
    // Changing the attributes object alone does not reach the window; assigning it back through
    // window.attributes applies it. With no activity only the stored value changes.
    params?.screenBrightness = newBri
    windowNonNull?.attributes = params
    writeFlagM(state1, true)
    // Bumping the HUD tick restarts PlayerScreen's 1.5-second timer that hides the brightness HUD.
    writePosition(state2, readTickA(state2) + 1)
}

fun onVolumeDrag(
    deltaY: Float
) {
    RustBoxPlayerManager.adjustVolume(deltaY)
}

fun onGestureActivity(
    state: MutableLongState,
    state1: MutableLongState
) {
    // The first tick restarts the HUD hide timer and the second restarts the 4-second auto-hide of
    // the controls, so a drag keeps both on screen.
    writePosition(state, readTickA(state) + 1L)
    writeDuration(state1, readTickB(state1) + 1L)
}

@Composable
fun AnimatedVisibilityScope.PlayPauseIndicator(state: MutableState<Boolean>) {
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(CircleShape)
            .background(Color(0x99000000))
            .semantics { doubleTapDescription(state) },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = if (readFlagJ(state)) PlayerIcons.Play else PlayerIcons.Pause,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
}

private val AppBgColor = com.example.ui.theme.darkBackground

// Accessibility description for the double-tap play/pause gesture
private val doubleTapDescription: SemanticsPropertyReceiver.(androidx.compose.runtime.MutableState<Boolean>) -> Unit = { state ->
    contentDescription = if (readFlagN(state)) "Double tap to play" else "Double tap to pause"
}

/**
 * Hides the hint and records it as seen. PlayerScreen builds its initial hint flag from that
 * record, so the hint is not shown again on later visits.
 */
private val dismissGesturesHint: (android.content.Context, androidx.compose.runtime.MutableState<Boolean>) -> Unit = { context, state ->
    writeFlagW(state,false)
    com.example.data.DeviceUserManager.setSeenPlayerGesturesHint(context, true)
}

private val onRetryPlayback: (android.content.Context) -> Unit = { context ->
    com.example.ui.player.RustBoxPlayerManager.retryPlayback(context)
}

/**
 * Adapts the screen's state holders to PortraitVideoOverlay. Each value is read once per
 * composition, and each callback either writes one flag or calls the player manager. The backward
 * seek stops at 0. The forward seek is capped at the duration, floored at 10 seconds, like
 * onSeekForwardTen.
 */
@Composable
private fun AnimatedVisibilityScope.portraitOverlayContent(
    title: String, subtitle: String, isLive: Boolean, onOverlayTap: () -> Unit,
    positionState: androidx.compose.runtime.State<Float>, durationState: androidx.compose.runtime.State<Float>,
    activity: Activity, context: android.content.Context,
    onExtraClick: () -> Unit, bufferedState: androidx.compose.runtime.State<Float>, qualityState: androidx.compose.runtime.State<String>,
    subtitleState: androidx.compose.runtime.MutableState<String>, loadingState: androidx.compose.runtime.MutableState<Boolean>,
    overlayVisibleState: androidx.compose.runtime.State<Boolean>, mutedState: androidx.compose.runtime.State<Boolean>,
    subtitleMenuState: androidx.compose.runtime.MutableState<Boolean>, fullscreenState: androidx.compose.runtime.State<Boolean>,
    subtitleOptionsState: androidx.compose.runtime.State<List<SubtitleOption>>, settingsState: androidx.compose.runtime.MutableState<Boolean>,
    speedMenuState: androidx.compose.runtime.MutableState<Boolean>,
    qualityMenuState: androidx.compose.runtime.MutableState<Boolean>
) {
    PortraitVideoOverlay(
        title = title,
        subtitle = subtitle,
        position = readProgress(positionState),
        duration = readProgress(durationState),
        bufferedPosition = readProgress(bufferedState),
        quality = "RustBox CDN (${readErrorText(qualityState)})",
        isLive = isLive,
        subtitleLabel = readLabel(subtitleState),
        isLoading = readFlagO(loadingState),
        isVisible = readIsControlsVisible(overlayVisibleState),
        isMuted = readIsLoading(mutedState),
        showSubtitleMenu = readFlagP(subtitleMenuState),
        isFullscreen = readIsBuffering(fullscreenState),
        hasSubtitles = readSubtitleOptions(subtitleOptionsState).isNotEmpty(),
        episodeIndex = 0,
        onTap = onOverlayTap,
        onCCClick = {
            writeFlagX(subtitleMenuState, !readFlagP(subtitleMenuState))
        },
        onPlayPauseClick = {
            RustBoxPlayerManager.togglePlayPause()
        },
        onSeekBackward = {
            val pos = readProgress(positionState)
            RustBoxPlayerManager.seekTo((pos - 10f).coerceAtLeast(0f))
        },
        onSeekForward = {
            val pos = readProgress(positionState)
            val dur = readProgress(durationState)
            RustBoxPlayerManager.seekTo((pos + 10f).coerceAtMost(dur.coerceAtLeast(10f)))
        },
        onSeekChange = { sec: Float ->
            RustBoxPlayerManager.seekTo(sec)
        },
        onSettingsClick = {
            writeFlagY(settingsState,true)
        },
        onPipClick = {
            triggerPip(activity, context)
        },
        onSpeedClick = {
            writeFlagZ(speedMenuState,true)
        },
        onCollapseClick = {
            Toast.makeText(context, "Active: RustBox Ultra-Fast CDN", Toast.LENGTH_SHORT).show()
        },
        onFullscreenClick = {
            onExtraClick()
        },
        onQualityClick = {
            writeFlagAa(qualityMenuState,true)
        },
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Shows a scrollable skeleton while loading and otherwise a lazy list of four items. weight(1f)
 * makes the list take whatever height is left in the parent column below the player.
 */
@Composable
private fun ColumnScope.playerDetailsColumn(
    listState: LazyListState,
    infoState: androidx.compose.runtime.MutableState<Boolean>,
    showInfo: Boolean,
    context: android.content.Context,
    trackState: androidx.compose.runtime.State<Float>,
    timeState: androidx.compose.runtime.State<Float>,
    chapterState: androidx.compose.runtime.State<Float>,
    showActions: Boolean,
    sizeState: MutableIntState,
    index: Int,
    items: List<TmdbMovie>,
    favoriteState: androidx.compose.runtime.MutableState<Boolean>,
    menuState: androidx.compose.runtime.MutableState<Boolean>,
    onSelect: (TmdbMovie) -> Unit,
    dialogState: androidx.compose.runtime.MutableState<Boolean>,
    speedState: androidx.compose.runtime.MutableState<Boolean>,
    qualityState: androidx.compose.runtime.MutableState<Boolean>,
    captionState: androidx.compose.runtime.MutableState<Boolean>,
    autoPlayState: androidx.compose.runtime.MutableState<Boolean>,
    loopState: androidx.compose.runtime.MutableState<Boolean>,
    pipState: androidx.compose.runtime.MutableState<Boolean>,
    lockState: androidx.compose.runtime.MutableState<Boolean>,
    showSkeleton: Boolean
) {
    if (showSkeleton) {
        PlayerDetailsSkeletonLoader(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()))
    } else {
        // Scrollable details list below the player
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(AppBgColor),
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            item {
                playerInfoItem(showInfo, context, infoState, speedState, qualityState, captionState)
            }
            item {
                playerActionsItem(showActions, index, items, favoriteState, context, trackState, timeState, chapterState, sizeState, autoPlayState, loopState, pipState)
            }
            item {
                TrendingServersList()
            }
            item {
                sideItemContent(onSelect, menuState, lockState, dialogState)
            }
        }
    }
}

@Composable
fun ResponsiveBufferingIndicator(
    elapsedMs: Long,
    activeRendition: String,
    hasStarted: Boolean,
    errorMessage: String? = null,
    onRetry: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(horizontal = 24.dp)
        ) {
            if (errorMessage != null) {
                Icon(
                    imageVector = Icons.Filled.ErrorOutline,
                    contentDescription = "Stream Error",
                    tint = Color(0xFFFF6B6B),
                    modifier = Modifier.size(34.dp)
                )
                Text(
                    text = "Content Not Available",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                )
                // Replace technical error details with a user-friendly message
                val cleanedError = when {
                    errorMessage.contains("http", ignoreCase = true) ||
                    errorMessage.contains("render.com", ignoreCase = true) ||
                    errorMessage.contains("api", ignoreCase = true) ||
                    errorMessage.contains("Exception", ignoreCase = true) ||
                    errorMessage.contains("timeout", ignoreCase = true) ||
                    errorMessage.contains("socket", ignoreCase = true) ||
                    errorMessage.contains("host", ignoreCase = true) -> "This content is temporarily unavailable for streaming. Please check connection and retry."
                    errorMessage.contains("offline", ignoreCase = true) ||
                    errorMessage.contains("vip", ignoreCase = true) ||
                    errorMessage.contains("404", ignoreCase = true) -> "This title is currently not available. Tap Retry to reconnect."
                    else -> errorMessage
                }
                Text(
                    text = cleanedError,
                    color = Color(0xFFD0D5DD),
                    fontSize = 11.5.sp,
                    fontFamily = com.example.ui.theme.manrope,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(4.dp))
                Button(
                    onClick = onRetry,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = brandPrimary
                    ),
                    shape = RoundedCornerShape(16.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = "Retry",
                        fontSize = 12.sp,
                        fontFamily = com.example.ui.theme.manrope,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                }
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(38.dp),
                    color = brandPrimary,
                    strokeWidth = 3.dp
                )
                if (!hasStarted) {
                    // Elapsed time is capped at 12 seconds and shown with one decimal. Example:
                    // 3456 ms shows "3.5s", and 15000 ms shows "12.0s".
                    val effectiveMs = elapsedMs.coerceAtMost(12000L)
                    val seconds = effectiveMs / 1000f
                    val timerText = String.format("%.1f", seconds)

                    Text(
                        text = "Starting playback · ${timerText}s",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                    )
                }
            }
        }
    }
}

@Composable
fun NextEpisodeCountdownCard(
    episode: Episode,
    onPlayNext: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole surface is the click target, so a tap anywhere on the pill except the close icon
    // calls onPlayNext.
    Surface(
        onClick = onPlayNext,
        modifier = modifier.height(44.dp),
        shape = RoundedCornerShape(24.dp),
        color = Color(0xB3151821),
        border = BorderStroke(1.dp, Color(0x33FFFFFF))
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Icon(
                imageVector = Icons.Filled.SkipNext,
                contentDescription = "Bingeing Up Next",
                tint = brandPrimary,
                modifier = Modifier.size(18.dp)
            )
            Text(
                text = "Bingeing Up Next",
                color = Color.White,
                fontSize = 11.sp,
                fontFamily = com.example.ui.theme.manrope,
                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
            )
            // The close icon has its own clickable, so a tap on it dismisses the card without
            // reaching the surface's onPlayNext. padding sits after clickable, so the full 18 dp
            // stays tappable while the icon is drawn 2 dp inside it.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Dismiss Countdown",
                tint = Color(0xFFA0A0A0),
                modifier = Modifier
                    .size(18.dp)
                    .clickable(onClick = onDismiss)
                    .padding(2.dp)
            )
        }
    }
}

// Applies a brightness drag: stores the clamped value and pushes it to the window.
internal fun adjustBrightness(
    activity: Activity?,
    brightness: MutableFloatState,
    hintShown: MutableState<Boolean>,
    firstCount: MutableLongState,
    delta: Float
) {
    // Same clamp as onBrightnessDrag, to 0.01..1.
    val value = (brightness.floatValue + delta).coerceIn(0.01f, 1f)
    brightness.floatValue = value
    activity?.window?.run {
        // The window's attributes are copied out, changed and assigned back, because only that
        // assignment applies the new brightness.
        val params = activity.window?.attributes
        params?.screenBrightness = value
        attributes = params
    }
    hintShown.value = true
    // Any effect keyed on firstCount restarts when the count changes.
    firstCount.longValue = firstCount.longValue + 1L
}

internal fun adjustVolumeDrag(delta: Float) {
    RustBoxPlayerManager.adjustVolume(delta)
}

/**
 * Increments both counters by one, so effects keyed on either of them restart.
 */
internal fun countTaps(
    firstCount: MutableLongState,
    secondCount: MutableLongState
) {
    firstCount.longValue = firstCount.longValue + 1L
    secondCount.longValue = secondCount.longValue + 1L
}

@Composable
internal fun AnimatedVisibilityScope.DoubleTapIndicator(playingState: MutableState<Boolean>) {
    Box(
        modifier = Modifier
            .size(68.dp)
            .clip(CircleShape)
            .background(Color(0x99000000))
            .semantics {
                contentDescription = if (playingState.value) "Double tap to play" else "Double tap to pause"
            },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = if (playingState.value) PlayerIcons.Play else PlayerIcons.Pause,
            contentDescription = null,
            modifier = Modifier.size(34.dp),
            tint = Color.White
        )
    }
}

/**
 * Same as dismissGesturesHint: hides the hint and stores that it has been seen.
 */
internal fun dismissGestureHint(context: Context, hintShown: MutableState<Boolean>) {
    hintShown.value = false
    DeviceUserManager.setSeenPlayerGesturesHint(context, true)
}

internal fun retryPlaybackFromError(context: Context) {
    RustBoxPlayerManager.retryPlayback(context)
}

// Content of the landscape fullscreen overlay, shown inside an AnimatedVisibility.
@Composable
internal fun AnimatedVisibilityScope.playerScreenLambda413Lambda327Lambda326(
    isSeries: Boolean,
    nextEpisode: Episode?,
    statusMessages: List<String>,
    headerSubtitle: String,
    headerCaption: String,
    isLiveStream: Boolean,
    audioLanguage: String,
    positionState: State<Float>,
    durationState: State<Float>,
    currentEpisodeState: MutableState<Episode>,
    seasonEpisodes: List<Episode>,
    context: Context,
    audioOptionsState: State<List<AudioLanguageOption>>,
    subtitleOptionsState: State<List<SubtitleOption>>,
    onExternalAction: () -> Unit,
    onEpisodeAction: (String) -> Unit,
    onExit: () -> Unit,
    seasonIndexState: MutableIntState,
    contentState: MutableState<MediaItem>,
    bufferedPositionState: State<Float>,
    statusTextState: MutableState<String>,
    statusVisibleState: MutableState<Boolean>,
    isPlayingState: State<Boolean>,
    isLockedState: MutableState<Boolean>,
    isBufferingState: State<Boolean>,
    selectedQualityState: State<String>,
    autoQualityState: State<String>,
    qualityMapState: State<Map<String, String>>,
    playbackSpeedState: MutableFloatState,
    audioLabelState: State<String>,
    selectedSubtitleState: State<SubtitleOption?>,
    subtitlesEnabledState: State<Boolean>,
    hasSubtitlesState: State<Boolean>,
    autoPlayNextState: MutableState<Boolean>,
    subtitleSizeState: MutableFloatState,
    subtitleColorState: MutableState<Color>,
    subtitleBackgroundAlphaState: MutableFloatState,
    videoScaleState: State<String>,
    feedbackMessageState: MutableState<String>,
    messageIndexState: MutableIntState,
    showControlsState: MutableState<Boolean>,
    showSpeedMenuState: MutableState<Boolean>,
    showQualitySheetState: MutableState<Boolean>,
    showAudioSheetState: MutableState<Boolean>,
    showSubtitleSheetState: MutableState<Boolean>,
    showEpisodeListState: MutableState<Boolean>,
    showSettingsState: MutableState<Boolean>
) {
    // The season label comes from the index plus one, not from the season's own number. Example:
    // index 0 and episode 3 give "S01 E03". Movies get an empty label.
    val seasonNumberText = "%02d".format(readIndexC(seasonIndexState) + 1)
    val episodeNumberText = "%02d".format(readEpisode(currentEpisodeState).episodeNumber)
    val seasonEpisodeLabel = if (isSeries) "S$seasonNumberText E$episodeNumberText" else ""
    val modifier = Modifier.fillMaxSize()
    val title = readMediaItem(contentState).title
    val position = readProgress(positionState)
    val bufferedPosition = readProgress(bufferedPositionState)
    val duration = readProgress(durationState)
    val statusText = readLabel(statusTextState)
    val statusVisible = readFlagL(statusVisibleState)
    val isPlaying = readIsPlaying(isPlayingState)
    val isLocked = readFlagA(isLockedState)
    val isBuffering = readIsBuffering(isBufferingState)
    // In Auto mode the label also names the rendition the player has chosen. Example: "Auto
    // (720p)".
    val qualityLabel = if (readTitle(selectedQualityState) == "Auto") {
        "Auto (${readSubtitle(autoQualityState)})"
    } else {
        readTitle(selectedQualityState)
    }
    val qualityOptions = readLabels(qualityMapState).keys.toList()
    val playbackSpeed = readRatioA(playbackSpeedState)
    val audioLabel = readLanguage(audioLabelState)
    val audioOptions = readAudioOptions(audioOptionsState)
    val subtitleOptions = readSubtitleOptions(subtitleOptionsState)
    val selectedSubtitle = readSelectedSubtitle(selectedSubtitleState)
    val subtitlesEnabled = readIsControlsVisible(subtitlesEnabledState)
    val hasSubtitles = readIsLoading(hasSubtitlesState)
    val autoPlayNext = readFlagM(autoPlayNextState)
    val subtitleSize = readRatioD(subtitleSizeState)
    val subtitleColor = readColor(subtitleColorState)
    val subtitleBackgroundAlpha = readRatioB(subtitleBackgroundAlphaState)
    val videoScale = readMessage(videoScaleState)
    val feedbackMessage = readString(feedbackMessageState)
    val hasNextEpisode = nextEpisode != null
    // The index keeps growing as modes cycle, so it wraps. Example: three messages with index 4
    // pick index 1.
    val statusMessage = statusMessages[readIndexA(messageIndexState) % statusMessages.size]

    val onHideControls = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda274Lambda273(showControlsState) }
    }
    val onToggleLock = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda276Lambda275(isLockedState) }
    }
    val onToggleMute = remember { ::playerScreenLambda413Lambda327Lambda326Lambda278Lambda277 }
    val onTogglePlayPause = remember { ::playerScreenLambda413Lambda327Lambda326Lambda280Lambda279 }
    // Keyed on the position holder so the lambda is rebuilt if a different holder is passed in.
    val onSeekBack = remember(positionState) {
        { playerScreenLambda413Lambda327Lambda326Lambda282Lambda281(positionState) }
    }
    val onSeekForward = remember(positionState, durationState) {
        { onSeekForwardTen(positionState, durationState) }
    }
    val onSeek = remember { ::onSeekTo }
    // The episode click plays the next episode in the season and wraps to the first, using the
    // padded season label built above.
    val onEpisodeClick = remember(currentEpisodeState, seasonEpisodes, context, seasonNumberText) {
        {
            onPlayNextEpisode(
                seasonEpisodes,
                context,
                seasonNumberText,
                currentEpisodeState
            )
        }
    }
    val onSpeedMenuChange = remember {
        { visible: Boolean -> playerScreenLambda413Lambda327Lambda326Lambda291Lambda290(showSpeedMenuState, visible) }
    }
    val onNextMessage = remember(statusMessages) {
        {
            onCycleFitMode(
                statusMessages,
                messageIndexState,
                feedbackMessageState
            )
        }
    }
    val onAudioSelected = remember(audioOptionsState) {
        { language: String -> onSelectAudioLanguage(audioOptionsState, language) }
    }
    val onSubtitleSelected = remember(subtitleOptionsState) {
        { subtitle: String -> onSelectSubtitleByName(subtitleOptionsState, subtitle) }
    }
    val onSubtitleOptionSelected = remember { ::onSelectSubtitleOption }
    val onSubtitlesToggle = remember { ::onToggleSubtitles }
    val onAutoPlayNextChange = remember {
        { enabled: Boolean -> onSubtitleSettingChange(autoPlayNextState, enabled) }
    }
    val onClearFeedback = remember {
        { onShowServerInfo(feedbackMessageState) }
    }
    // Sets the speed on the player right away and then stores it and shows feedback, so the stored
    // value is the one a long-press release restores.
    val onSpeedSelected = remember {
        { speed: Float ->
            RustBoxPlayerManager.getOrCreatePlayer(context).setPlaybackSpeed(speed)
            onSpeedChange(playbackSpeedState, feedbackMessageState, speed)
        }
    }
    val onExternalLink = remember(context, onExternalAction) {
        { value: String -> onQualitySelected(context, onExternalAction, value) }
    }
    val onShowQualitySheet = remember {
        { openFirstOverlay(showQualitySheetState) }
    }
    val onShowAudioSheet = remember {
        { openSecondOverlay(showAudioSheetState) }
    }
    val onExitClick = remember(onExit) {
        { runAction(onExit) }
    }
    val onShowSubtitleSheet = remember {
        { openThirdOverlay(showSubtitleSheetState) }
    }
    val onShowEpisodeList = remember {
        { openFourthOverlay(showEpisodeListState) }
    }
    val onShowSettings = remember {
        { openFifthOverlay(showSettingsState) }
    }
    val onSubtitleReset = remember(subtitleOptionsState) {
        { onAnnounceSubtitleTracks(subtitleOptionsState, feedbackMessageState) }
    }

    // Arguments are positional, so their order must match LandscapeFullscreenOverlay's parameter
    // list exactly. The literal null, 0 and false values fill parameters that this screen does not
    // drive.
    LandscapeFullscreenOverlay(
        title,
        seasonEpisodeLabel,
        headerSubtitle,
        headerCaption,
        position,
        duration,
        bufferedPosition,
        isLiveStream,
        statusText,
        statusVisible,
        null,
        isPlaying,
        isLocked,
        isBuffering,
        isSeries,
        qualityLabel,
        qualityOptions,
        playbackSpeed,
        audioLabel,
        audioOptions,
        audioLanguage,
        subtitleOptions,
        selectedSubtitle,
        subtitlesEnabled,
        hasSubtitles,
        autoPlayNext,
        0,
        subtitleSize,
        subtitleColor,
        subtitleBackgroundAlpha,
        videoScale,
        feedbackMessage,
        onHideControls,
        onToggleLock,
        onToggleMute,
        onTogglePlayPause,
        onSeekBack,
        onSeekForward,
        onSeek,
        onEpisodeClick,
        null,
        onSpeedMenuChange,
        hasNextEpisode,
        false,
        statusMessage,
        onNextMessage,
        onAudioSelected,
        onSubtitleSelected,
        onSubtitleOptionSelected,
        onSubtitlesToggle,
        onAutoPlayNextChange,
        onClearFeedback,
        onSpeedSelected,
        onExternalLink,
        onEpisodeAction,
        onShowQualitySheet,
        onShowAudioSheet,
        onExitClick,
        onShowSubtitleSheet,
        onShowEpisodeList,
        onShowSettings,
        onSubtitleReset,
        modifier
    )
}

/**
 * Hides the controls.
 */
private fun playerScreenLambda413Lambda327Lambda326Lambda274Lambda273(state: MutableState<Boolean>) {
    writeFlagT(state, false)
}

private fun playerScreenLambda413Lambda327Lambda326Lambda276Lambda275(state: MutableState<Boolean>) {
    // Flips the lock flag.
    writeFlagU(state, !readFlagA(state))
}

private fun playerScreenLambda413Lambda327Lambda326Lambda278Lambda277() {
    RustBoxPlayerManager.toggleMute()
}

private fun playerScreenLambda413Lambda327Lambda326Lambda291Lambda290(state: MutableState<Boolean>, value: Boolean) {
    writeFlagV(state, value)
}

private fun playerScreenLambda413Lambda327Lambda326Lambda280Lambda279() {
    RustBoxPlayerManager.togglePlayPause()
}

// Jumps back ten seconds, never before the start.
private fun playerScreenLambda413Lambda327Lambda326Lambda282Lambda281(state: State<Float>) {
    // Example: position 7 gives -3, which is clamped to 0.
    val target = (readProgress(state) - 10f).coerceAtLeast(0f)
    RustBoxPlayerManager.seekTo(target)
}

@Composable
private fun LazyItemScope.portraitMetadataItem(
    isPortrait: Boolean,
    context: Context,
    currentMediaItem: MutableState<MediaItem>,
    castSheetShown: MutableState<Boolean>,
    subtitleSheetShown: MutableState<Boolean>,
    downloadMenuShown: MutableState<Boolean>
) {
    PortraitMetadataAndActions(
        item = currentMediaItem.value,
        isPortrait = isPortrait,
        onCastClick = { castSheetShown.value = true },
        onWatchlistClick = {
            val added = DeviceUserManager.toggleWatchlist(
                context,
                currentMediaItem.value.id,
                currentMediaItem.value.title,
                currentMediaItem.value.posterUrl,
                currentMediaItem.value.rating,
                currentMediaItem.value.releaseYear
            )
            RustBoxRepository.toggleWatchlist(currentMediaItem.value.id)
            Toast.makeText(
                context,
                if (added) "Added to My List" else "Removed from My List",
                Toast.LENGTH_SHORT
            ).show()
        },
        onSubtitlesClick = { subtitleSheetShown.value = true },
        onDownloadClick = { downloadMenuShown.value = true },
        onDownloadsClick = { Toast.makeText(context, "Opening Downloads", Toast.LENGTH_SHORT).show() }
    )
}

@Composable
private fun LazyItemScope.portraitResourcesItem(
    isPortrait: Boolean,
    seasonCount: Int,
    currentSeasons: List<Season>,
    currentEpisode: MutableState<Episode>,
    context: Context,
    subtitlesEnabled: State<Boolean>,
    selectedSubtitle: State<SubtitleOption?>,
    currentTitleText: State<String>,
    selectedSeasonIndex: MutableIntState,
    seasonPickerShown: MutableState<Boolean>,
    episodePickerShown: MutableState<Boolean>,
    episodeListShown: MutableState<Boolean>
) {
    // Append the active subtitle language to the title when subtitles are on.
    val titleWithSubtitle = if (subtitlesEnabled.value && selectedSubtitle.value != null) {
        currentTitleText.value + " \u2022 " + selectedSubtitle.value!!.language
    } else {
        currentTitleText.value
    }
    // Season index and episode number are read here, so the section recomposes when either
    // changes.
    val seasonIndex = selectedSeasonIndex.intValue
    val currentEpisodeNumber = currentEpisode.value.episodeNumber
    PortraitResourcesSection(
        isPortrait,
        titleWithSubtitle,
        seasonIndex,
        seasonCount,
        currentSeasons,
        currentEpisodeNumber,
        onSeasonPickerClick = { seasonPickerShown.value = true },
        onEpisodePickerClick = {
            if (seasonCount > 1) {
                episodePickerShown.value = true
            }
        },
        onEpisodeSelected = { ep ->
            currentEpisode.value = ep
            RustBoxPlayerManager.seekTo(0f)
            Toast.makeText(context, "Playing Episode ${ep.episodeNumber}", Toast.LENGTH_SHORT).show()
        },
        onEpisodeListClick = { episodeListShown.value = true }
    )
}

@Composable
private fun LazyItemScope.portraitForYouItem(
    onItemClick: (MediaItem) -> Unit,
    forYouItems: MutableState<List<MediaItem>>,
    isForYouLoading: MutableState<Boolean>,
    hasMoreForYou: MutableState<Boolean>
) {
    // The grid receives the current list together with the loading and has-more flags that
    // PlayerScreen's paging effect updates.
    PortraitForYouGrid(
        items = forYouItems.value,
        onItemClick = { nextMedia -> onItemClick(nextMedia) },
        isLoading = isForYouLoading.value,
        hasMore = hasMoreForYou.value
    )
}

private fun audioLanguageSelected(audioLanguages: State<List<AudioLanguageOption>>, lang: String) {
    val langKey = AudioSelectionRepository.canonicalLangKey(lang)
    // Match by label, by id, or by canonical language key when one exists.
    val match = audioLanguages.value.firstOrNull {
        it.label == lang || it.id == lang ||
            (langKey.isNotBlank() && AudioSelectionRepository.canonicalLangKey(it.label) == langKey)
    }
    if (match != null) RustBoxPlayerManager.selectAudioTrack(match)
}

private fun dismissSeasonPicker(seasonPickerShown: MutableState<Boolean>) {
    seasonPickerShown.value = false
}

private fun onSubtitlesToggled(enabled: Boolean) {
    RustBoxPlayerManager.toggleSubtitles(enabled)
}

private fun onSubtitleTrackSelected(track: SubtitleOption) {
    RustBoxPlayerManager.selectSubtitleTrack(track)
}

private fun openQualitySheet(qualitySheetShown: MutableState<Boolean>) {
    qualitySheetShown.value = true
}

private fun openSpeedSheet(speedSheetShown: MutableState<Boolean>) {
    speedSheetShown.value = true
}

private fun dismissSubtitleMenu(subtitleMenuShown: MutableState<Boolean>) {
    subtitleMenuShown.value = false
}

private fun onSeasonSelected(
    context: Context,
    selectedSeasonIndex: MutableIntState,
    currentMediaItem: MutableState<MediaItem>,
    currentEpisode: MutableState<Episode>,
    index: Int
) {
    // The new index and the episode change are both keys of the playback LaunchedEffect, so the
    // season's first episode starts. When that season has no episodes, the current episode object
    // stays in place. Example: index 1 shows "Selected Season 02".
    selectedSeasonIndex.intValue = index
    val firstEp = currentMediaItem.value.seasons?.getOrNull(index)?.episodes?.firstOrNull()
    if (firstEp != null) {
        currentEpisode.value = firstEp
    }
    RustBoxPlayerManager.seekTo(0f)
    Toast.makeText(context, "Selected Season ${"%02d".format(index + 1)}", Toast.LENGTH_SHORT).show()
}

private fun dismissEpisodePicker(episodePickerShown: MutableState<Boolean>) {
    episodePickerShown.value = false
}

private fun onEpisodeSelected(
    context: Context,
    currentEpisode: MutableState<Episode>,
    episodeListShown: MutableState<Boolean>,
    ep: Episode
) {
    // Sets the episode, restarts from 0 and closes the list, so the sheet is gone when playback of
    // the chosen episode begins.
    currentEpisode.value = ep
    RustBoxPlayerManager.seekTo(0f)
    episodeListShown.value = false
    Toast.makeText(context, "Playing Episode ${ep.episodeNumber}", Toast.LENGTH_SHORT).show()
}

private fun dismissEpisodeList(episodeListShown: MutableState<Boolean>) {
    episodeListShown.value = false
}

private fun onQualitySelected(q: String) {
    RustBoxPlayerManager.selectQuality(q)
}

private fun dismissQualityMenu(qualityMenuShown: MutableState<Boolean>) {
    qualityMenuShown.value = false
}

private fun onQualityMenuItemSelected(onDismiss: () -> Unit, qualityMenuShown: MutableState<Boolean>, q: String) {
    // The flag is cleared before the callback runs, so the callback already sees the menu closed.
    qualityMenuShown.value = false
    onDismiss()
}

private fun hideQualityMenuThen(onDismiss: () -> Unit, qualityMenuShown: MutableState<Boolean>) {
    // Same order as above: the menu is hidden first, then the caller is notified.
    qualityMenuShown.value = false
    onDismiss()
}

private fun onPlaybackSpeedChanged(
    player: ExoPlayer,
    playbackSpeed: MutableFloatState,
    speedLabel: MutableState<String>,
    speed: Float
) {
    // The value is stored first so that a later long-press release restores this speed. The label
    // uses Float's own text form. Example: 2 shows "Speed: 2.0x".
    playbackSpeed.floatValue = speed
    player.setPlaybackSpeed(speed)
    speedLabel.value = "Speed: " + speed + "x"
}

private fun dismissSpeedMenu(speedMenuShown: MutableState<Boolean>) {
    speedMenuShown.value = false
}

private fun onCastMemberClick(
    onCastMember: (String, String?) -> Unit,
    castSheetShown: MutableState<Boolean>,
    castMember: CastMember
) {
    // The sheet closes before the cast callback navigates away.
    castSheetShown.value = false
    onCastMember(castMember.name, castMember.avatarUrl)
}

private fun dismissCastSheet(castSheetShown: MutableState<Boolean>) {
    castSheetShown.value = false
}

private fun onDownloadStarted(context: Context, count: Int, size: String) {
    // Example: 3 items at "1080p" show "Started downloading 3 items (1080p)".
    Toast.makeText(context, "Started downloading $count items ($size)", Toast.LENGTH_SHORT).show()
}

private fun dismissDownloadMenu(downloadMenuShown: MutableState<Boolean>) {
    downloadMenuShown.value = false
}

// Small helpers that read values from, and write values to, Compose state holders used by the player screen.

private fun readTitle(state: State<String>): String =
    state.value

private fun readSubtitle(state: State<String>): String =
    state.value

private fun readLabels(state: State<Map<String, String>>): Map<String, String> =
    state.value

private fun readAudioOptions(state: State<List<AudioLanguageOption>>): List<AudioLanguageOption> =
    state.value

private fun readLanguage(state: State<String>): String =
    state.value

private fun readSubtitleOptions(state: State<List<SubtitleOption>>): List<SubtitleOption> =
    state.value

private fun readSelectedSubtitle(state: State<SubtitleOption?>): SubtitleOption? =
    state.value

private fun readIsPlaying(state: State<Boolean>): Boolean =
    state.value

private fun readIsBuffering(state: State<Boolean>): Boolean =
    state.value

private fun readMessage(state: State<String>): String =
    state.value

private fun readProgress(state: State<Float>): Float =
    state.value

private fun readIsControlsVisible(state: State<Boolean>): Boolean =
    state.value

private fun readDurationMs(state: State<Long>): Long =
    state.value

private fun readErrorText(state: State<String>): String =
    state.value

private fun writeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeProgress(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun writeCount(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writePosition(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun writeDuration(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun writeMediaItem(state: MutableState<MediaItem>, value: MediaItem) {
    state.value = value
}

private fun writeOffset(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeVolume(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun readSelectedIds(state: State<Set<String>>): Set<String> =
    state.value

private fun writeMediaItems(state: MutableState<List<MediaItem>>, value: List<MediaItem>) {
    state.value = value
}

private fun writeTrackIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeSelectedIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeEpisode(state: MutableState<Episode>, value: Episode) {
    state.value = value
}

private fun writeLabel(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeSpeed(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeBrightness(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun readIsLoading(state: State<Boolean>): Boolean =
    state.value

private fun readRetryCount(state: State<Int>): Int =
    state.value

/**
 * The order here is the order in which fit modes cycle. Index 0, "Fit", is the starting mode, and
 * effectiveResizeMode turns each label into a resize mode.
 */
private val fitModes = listOf("Fit", "Stretch", "Crop")

/**
 * The player: in portrait the video with its controls over the title's details, in full screen the
 * video alone with the full-screen controls. Playback itself runs in [RustBoxPlayerManager], so
 * leaving the screen keeps it going in the mini player.
 */
@UnstableApi
@Composable
fun PlayerScreen(
    media: MediaItem,
    episode: Episode?,
    localPlaybackUri: String?,
    fromWatchHistory: Boolean,
    initialAudioLanguage: String?,
    onBack: () -> Unit,
    onMediaClick: (MediaItem) -> Unit = {},
    onCastClick: (String, String?) -> Unit = { _, _ -> },
    onUpgradeClick: (String) -> Unit = {},
    onNavigateToInvite: () -> Unit = {}
) {
    // The cast yields null when the context is not an Activity, and every window call below
    // tolerates that null.
    val context = LocalContext.current
    val activity = context as? Activity
    // The player comes from the manager and is remembered, so recompositions keep using the same
    // instance. Playback itself lives in the manager, not in this composable.
    val player = remember { RustBoxPlayerManager.getOrCreatePlayer(context) }
    val gestureScope = rememberCoroutineScope()
    // collectAsState turns each manager flow into Compose state, so reading a value during
    // composition makes the screen recompose when that value changes.
    val pipState = RustBoxPlayerManager.isInPipMode.collectAsState()

    val isPlayingState = RustBoxPlayerManager.isPlaying.collectAsState()
    val isBufferingState = RustBoxPlayerManager.isBuffering.collectAsState()
    val positionState = RustBoxPlayerManager.currentPositionSeconds.collectAsState()
    val durationState = RustBoxPlayerManager.totalDurationSeconds.collectAsState()
    val bufferedState = RustBoxPlayerManager.bufferedPositionSeconds.collectAsState()
    val qualityMapState = RustBoxPlayerManager.availableQualities.collectAsState()
    val selectedQualityState = RustBoxPlayerManager.selectedQuality.collectAsState()
    val activeRenditionState = RustBoxPlayerManager.activeRendition.collectAsState()
    val audioOptionsState = RustBoxPlayerManager.audioTracks.collectAsState()
    val audioLabelState = AudioSelectionRepository.selectedLanguage.collectAsState()
    val subtitleOptionsState = RustBoxPlayerManager.subtitleTracks.collectAsState()
    val selectedSubtitleState = RustBoxPlayerManager.selectedSubtitleTrack.collectAsState()
    val subtitlesEnabledState = RustBoxPlayerManager.isSubtitleEnabled.collectAsState()
    val mutedState = RustBoxPlayerManager.isMuted.collectAsState()
    val isProState = RustBoxEntitlementManager.isPro.collectAsState()
    val cueText by RustBoxPlayerManager.currentSubtitleCueText.collectAsState()
    val toast by RustBoxPlayerManager.inPlayerToast.collectAsState()
    val startupError by RustBoxPlayerManager.startupError.collectAsState()
    val startupElapsedMs by RustBoxPlayerManager.startupElapsedTimeMs.collectAsState()
    val isFirstFrameRendered by RustBoxPlayerManager.isFirstFrameRendered.collectAsState()
    // derivedStateOf recomposes readers only when the list flips between empty and non-empty, not
    // on every change to the track list.
    val hasSubtitlesState = remember { derivedStateOf { subtitleOptionsState.value.isNotEmpty() } }
    val videoScaleState = remember { derivedStateOf { activeRenditionState.value } }

    // What plays: the title (its details fill in once loaded), the season and the episode.
    val activeMedia = remember(media.id) { mutableStateOf(media) }
    // History is consulted only when the screen was opened from watch history, and then only the
    // first entry for this title is used.
    val history = remember(media.id) {
        if (fromWatchHistory) DeviceUserManager.getWatchHistory(context).firstOrNull { it.mediaId == media.id } else null
    }
    val seasons = activeMedia.value.seasons.orEmpty()
    val isSeries = activeMedia.value.type == MediaType.TV_SERIES || seasons.isNotEmpty()
    // True when the manager already holds this title with a live session, for example when
    // returning from the mini player. Season and episode are then taken from the manager rather
    // than from the arguments.
    val resumingManager = RustBoxPlayerManager.currentMedia.value?.id == media.id && RustBoxPlayerManager.playbackSessionId.value != null
    val selectedSeasonIndex = remember(media.id) {
        // Priority: the manager's season, then the season that contains the given episode, then
        // the history's season, otherwise 0. indexOfFirst gives -1 when nothing matches, and that
        // becomes 0. Example: history season 3 with only seasons 1 and 2 known starts at index 0.
        val index = when {
            resumingManager -> seasons.indexOfFirst { it.seasonNumber == RustBoxPlayerManager.currentSeason.value }
            episode != null -> seasons.indexOfFirst { season -> season.episodes.contains(episode) }
            history != null && history.seasonNumber > 0 -> seasons.indexOfFirst { it.seasonNumber == history.seasonNumber }
            else -> 0
        }
        // This runs once per media id, with the seasons known at that moment; seasons that arrive
        // later with the loaded details do not run it again.
        mutableIntStateOf(index.coerceAtLeast(0))
    }
    // Worked out again on every composition from the current index, and empty when the index has
    // no season.
    val seasonEpisodes = seasons.getOrNull(selectedSeasonIndex.intValue)?.episodes.orEmpty()
    val currentEpisode = remember(media.id) {
        // Same priority as the season index. The fallbacks are the season's first episode and then
        // Episode(1), so the current episode is never null.
        val start = when {
            resumingManager && RustBoxPlayerManager.currentEpisode.value != null -> RustBoxPlayerManager.currentEpisode.value
            episode != null -> episode
            history != null && history.episodeNumber > 0 -> seasonEpisodes.firstOrNull { it.episodeNumber == history.episodeNumber }
            else -> null
        }
        mutableStateOf(start ?: seasonEpisodes.firstOrNull() ?: Episode(1))
    }
    // Looks only for the next number in the same season and is null at the end of it. Unlike
    // onPlayNextEpisode, it does not wrap.
    val nextEpisode = seasonEpisodes.firstOrNull { it.episodeNumber == currentEpisode.value.episodeNumber + 1 }

    // Screen state
    val isFullscreen = remember { mutableStateOf(false) }
    val showControls = remember { mutableStateOf(true) }
    val isLocked = remember { mutableStateOf(false) }
    val localPlaying = remember { mutableStateOf(false) }
    val interaction = remember { mutableStateOf(false) }
    val playbackSpeed = remember { mutableFloatStateOf(1f) }
    val fitModeIndex = remember { mutableIntStateOf(0) }
    val feedbackMessage = remember { mutableStateOf("") }
    val statusText = remember { mutableStateOf(randomPlayedFromLabel()) }
    val statusVisible = remember { mutableStateOf(true) }
    val autoPlayNext = remember { mutableStateOf(true) }
    val subtitleSize = remember { mutableFloatStateOf(DeviceUserManager.getSubtitleSizeSp(context)) }
    val subtitleColor = remember { mutableStateOf(Color.White) }
    val subtitleBackgroundAlpha = remember { mutableFloatStateOf(DeviceUserManager.getSubtitleOpacity(context)) }
    // Direction of the last double-tap seek. It starts as false, which is why PlayerScreen zeroes
    // the amount before each new burst.
    val seekIsForward = remember { mutableStateOf(false) }
    val seekAmount = remember { mutableIntStateOf(10) }
    val showSeekIndicator = remember { mutableStateOf(false) }
    val longPressActive = remember { mutableStateOf(false) }
    // A negative window brightness means the system setting is in use, so the starting value
    // becomes 0.5 in that case.
    val brightness = remember { mutableFloatStateOf(activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0f } ?: 0.5f) }
    val showBrightnessHud = remember { mutableStateOf(false) }
    val showVolumeHud = remember { mutableStateOf(false) }
    val hudTick = remember { mutableLongStateOf(0L) }
    val controlsTick = remember { mutableLongStateOf(0L) }
    // The tap timestamp, the tap position and the pending single-tap job live in remembered state.
    // This lets double-tap detection survive the pointerInput block restarting when the lock
    // changes.
    val lastTapTimestamp = remember { mutableLongStateOf(0L) }
    val lastTapX = remember { mutableFloatStateOf(0f) }
    val singleTapJob = remember { mutableStateOf<Job?>(null) }
    // The hint starts visible only for users who have not dismissed it before.
    val gesturesHintShown = remember { mutableStateOf(!DeviceUserManager.hasSeenPlayerGesturesHint(context)) }
    val showSubtitleMenu = remember { mutableStateOf(false) }
    val showQualitySheet = remember { mutableStateOf(false) }
    val showSpeedSheet = remember { mutableStateOf(false) }
    val showAudioSheet = remember { mutableStateOf(false) }
    val showSettingsSheet = remember { mutableStateOf(false) }
    val showSubtitleStyleSheet = remember { mutableStateOf(false) }
    val showSeasonPicker = remember { mutableStateOf(false) }
    val showEpisodeList = remember { mutableStateOf(false) }
    val showCastSheet = remember { mutableStateOf(false) }
    val showDownloadMenu = remember { mutableStateOf(false) }
    val showNextEpisodeCard = remember { mutableStateOf(true) }
    val forYouItems = remember(media.id) { mutableStateOf<List<MediaItem>>(emptyList()) }
    val isForYouLoading = remember(media.id) { mutableStateOf(true) }
    val hasMoreForYou = remember(media.id) { mutableStateOf(false) }
    // Loading is shown only when the session cache has no details for this title yet.
    val detailsLoading = remember(media.id) { mutableStateOf(PlayerSessionCache.getDetail(media.id) == null) }
    val listState = rememberLazyListState()
    // Quality choices that need a higher tier send the user to the upgrade flow with a fixed
    // source label.
    val premiumRequired = { onUpgradeClick("Quality-Locked") }

    // The screen is the player's while it shows; leaving it saves the position, and a video that
    // is still playing moves to the floating player, or stops when "Auto mini player" is off.
    DisposableEffect(Unit) {
        // Marks the screen as the active player and turns off the floating player while the screen
        // is showing.
        RustBoxPlayerManager.isPlayerScreenActive.value = true
        RustBoxPlayerManager.isInAppFloatingActive.value = false
        val persist = PersistWatchHistoryOnDispose()
        onDispose {
            // persist is disposed before the player could be stopped and cleared, so its own
            // cleanup runs first.
            persist.dispose()
            RustBoxPlayerManager.isPlayerScreenActive.value = false
            // With the auto mini player on, the floating player appears only if the video was
            // playing when the screen left. A paused video leaves it off.
            if (DeviceUserManager.isAutoMiniplayer(context)) RustBoxPlayerManager.isInAppFloatingActive.value = RustBoxPlayerManager.isPlaying.value
            else RustBoxPlayerManager.stopAndClear()
        }
    }
    // A second Unit-keyed effect, so its cleanup also runs exactly once, when the screen leaves
    // composition.
    DisposableEffect(Unit) { OrientationAndHudResetOnDispose(activity, showBrightnessHud, showVolumeHud) }

    // A new title, season or episode starts playing, unless the player already plays it.
    val firstStart = remember(media.id) { mutableStateOf(true) }
    LaunchedEffect(activeMedia.value.id, selectedSeasonIndex.intValue, currentEpisode.value.episodeNumber) {
        val m = activeMedia.value
        // Uses the season's own number, or index plus one when the list has no entry at that
        // index, and 0 for movies. Example: index 1 with no seasons loaded gives season 2.
        val seasonNumber = if (isSeries) seasons.getOrNull(selectedSeasonIndex.intValue)?.seasonNumber ?: (selectedSeasonIndex.intValue + 1) else 0
        val ep = if (isSeries) currentEpisode.value else null
        // The manager already plays this when it has a session for the same title and, for a
        // series, the same episode number and season. In that case nothing restarts, so reopening
        // the screen from the mini player continues seamlessly.
        val alreadyPlaying = RustBoxPlayerManager.playbackSessionId.value != null &&
            RustBoxPlayerManager.currentMedia.value?.id == m.id &&
            (!isSeries || (RustBoxPlayerManager.currentEpisode.value?.episodeNumber == ep?.episodeNumber && RustBoxPlayerManager.currentSeason.value == seasonNumber))
        if (!alreadyPlaying) {
            val first = firstStart.value
            // History resumes only on the first start and, for a series, only when history points
            // at this episode. Movies take the history position whenever it exists.
            val resume = if (first && history != null && (!isSeries || history.episodeNumber == ep?.episodeNumber)) history.progressSeconds else 0f
            RustBoxPlayerManager.startPlayback(
                context, m, ep, seasonNumber,
                audioLanguage = if (first) initialAudioLanguage else null,
                resumePositionSeconds = resume,
                localPlaybackUri = if (first) localPlaybackUri else null
            )
            // A new start shows the next-episode card again, even if it was dismissed for the
            // previous episode.
            showNextEpisodeCard.value = true
        }
        // Cleared even when nothing was started, so a later episode change never reuses the
        // initial arguments.
        firstStart.value = false
    }

    // The title's full details (seasons, cast) and the recommendations, cached for the session.
    LaunchedEffect(media.id) {
        // A failed load gives null, and a result for a different id is dropped. The loading flag
        // is cleared either way, so the skeleton cannot stay up forever.
        val detail = PlayerSessionCache.getDetail(media.id)
            ?: runCatching { loadMergedTitleDetail(context, media).mediaItem }.getOrNull()?.takeIf { it.id == media.id }
        if (detail != null) {
            PlayerSessionCache.putDetail(detail)
            activeMedia.value = detail
        }
        detailsLoading.value = false
    }
    LaunchedEffect(media.id) {
        // A failed load gives an empty list, which is cached just like a real result.
        val items = PlayerSessionCache.getRecommendations(media.id)
            ?: runCatching { loadRecommendations(activeMedia) }.getOrDefault(emptyList()).also { PlayerSessionCache.putRecommendations(media.id, it) }
        forYouItems.value = items
        // 15 is taken as a full page. Example: 15 items mean there may be more, while 12 mean the
        // list is complete.
        hasMoreForYou.value = items.size >= 15
        isForYouLoading.value = false
    }
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the near-end result changes. The has-more and loading
        // checks keep loads from overlapping. The next page is size / 15 + 1, so 15 items ask for
        // page 2 and 30 for page 3. distinctBy drops any item already present.
        snapshotFlow { listState.isNearEnd() }.collect { nearEnd ->
            if (nearEnd && hasMoreForYou.value && !isForYouLoading.value) {
                isForYouLoading.value = true
                val more = runCatching { loadMoreRecommendations(forYouItems.value.size / 15 + 1, activeMedia) }.getOrDefault(emptyList())
                forYouItems.value = (forYouItems.value + more).distinctBy { it.id }
                hasMoreForYou.value = more.size >= 15
                isForYouLoading.value = false
            }
        }
    }

    // The next episode starts when one ends, if autoplay is on.
    LaunchedEffect(isSeries, autoPlayNext.value, seasonEpisodes, seasons.size) {
        // Keyed on the autoplay switch, the season's episodes and the season count, so the
        // collector is rebuilt with fresh values whenever one of them changes. Autoplay is off for
        // movies.
        RustBoxPlayerManager.playbackEnded.collect(
            AutoplayCollector<Unit>(isSeries && autoPlayNext.value, seasonEpisodes, context, seasons.size, currentEpisode, selectedSeasonIndex, activeMedia)
        )
    }

    // A toast is cleared 2.2 seconds after it appears. A new toast value restarts the timer.
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(2_200)
            RustBoxPlayerManager.inPlayerToast.value = null
        }
    }
    // The controls hide after 4 seconds, but only while playing, so paused playback keeps them up.
    // Each bump of controlsTick cancels and restarts the timer.
    LaunchedEffect(showControls.value, isPlayingState.value, controlsTick.longValue) {
        if (showControls.value && isPlayingState.value) {
            delay(4_000)
            showControls.value = false
        }
    }
    // Feedback text clears after 1.8 seconds, and a new message restarts the delay.
    LaunchedEffect(feedbackMessage.value) {
        if (feedbackMessage.value.isNotEmpty()) {
            delay(1_800)
            feedbackMessage.value = ""
        }
    }
    // Keyed on the flag itself, so taps while it is already true do not extend it. The indicator
    // hides 700 ms after it first appears, and the next tap starts a new burst.
    LaunchedEffect(showSeekIndicator.value) {
        if (showSeekIndicator.value) {
            delay(700)
            showSeekIndicator.value = false
        }
    }
    // Runs once on entry and again on every tick, hiding only the brightness HUD 1.5 seconds after
    // the last change.
    LaunchedEffect(hudTick.longValue) {
        delay(1_500)
        showBrightnessHud.value = false
    }

    // Full screen turns the activity to landscape and hides the system bars.
    DisposableEffect(isFullscreen.value) {
        // Outside full screen the effect does nothing. When full screen ends, the cleanup below
        // runs.
        if (!isFullscreen.value) return@DisposableEffect onDispose {}
        // Sensor landscape allows either landscape direction, following the device.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity?.let { hideSystemBarsImmersive(it) }
        val restore = OrientationAndImmersiveDisposable(activity)
        // The picture-in-picture flag goes to the focus listener so that it leaves the bars alone
        // in that mode.
        val focusEffect = createDisposableFocusEffect(activity, pipState)
        onDispose {
            // Cleanup runs in reverse order: the focus listener is removed first, so it cannot
            // hide the bars again while restore undoes the full-screen set-up.
            focusEffect.dispose()
            restore.dispose()
        }
    }
    BackHandler {
        // Back leaves full screen first; only in portrait does it leave the screen.
        when {
            isFullscreen.value -> isFullscreen.value = false
            else -> onBack()
        }
    }

    val title = activeMedia.value.title
    // Built the same way as the landscape label: index plus one and episode number, each
    // zero-padded to two digits.
    val episodeLabel = if (isSeries) "S${"%02d".format(selectedSeasonIndex.intValue + 1)} E${"%02d".format(currentEpisode.value.episodeNumber)}" else ""
    val subtitleLabel = remember { mutableStateOf("") }
    // Written during composition from collected state, so the label follows subtitle changes
    // without an effect.
    subtitleLabel.value = if (subtitlesEnabledState.value) selectedSubtitleState.value?.language.orEmpty() else ""
    val overlayLoading = remember { mutableStateOf(false) }
    // Loading means buffering while not playing, or a startup error that the overlay must reflect.
    overlayLoading.value = (isBufferingState.value && !isPlayingState.value) || startupError != null
    val qualityLabel = if (selectedQualityState.value == "Auto") "Auto (${activeRenditionState.value})" else selectedQualityState.value

    // Subtitles are drawn by Compose rather than by the player view, using the user's colour, size
    // and background opacity. They sit 56 dp up while the controls show, so the control bar does
    // not cover them.
    val subtitleOverlay: @Composable BoxScope.() -> Unit = {
        if (subtitlesEnabledState.value && cueText.isNotBlank()) {
            Text(
                cueText,
                color = subtitleColor.value,
                fontSize = subtitleSize.floatValue.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = if (showControls.value) 56.dp else 16.dp, start = 24.dp, end = 24.dp)
                    .background(Color.Black.copy(alpha = subtitleBackgroundAlpha.floatValue))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
    val statusOverlay: @Composable BoxScope.() -> Unit = {
        val showIndicator = startupError != null || (isBufferingState.value && !isPlayingState.value)
        if (showIndicator) {
            ResponsiveBufferingIndicator(startupElapsedMs, activeRenditionState.value, isFirstFrameRendered, startupError) {
                onRetryPlayback(context)
            }
        }
        toast?.let {
            Text(
                it,
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 48.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xCC000000))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }
    }

    val portraitVideo: @Composable () -> Unit = {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)) {
            // onRelease detaches the player when the view leaves composition, and the update
            // callback attaches it again if the view is reused.
            AndroidView(factory = { createPlayerView(player, it) }, modifier = Modifier.fillMaxSize(), update = { bindPlayerView(player, it) }, onRelease = { it.player = null })
            // A transparent layer above the video takes the taps. Each tap flips the controls and
            // bumps the tick, which restarts the auto-hide timer.
            Box(Modifier.fillMaxSize().semantics { contentDescription = "Video player" }.clickable { showControls.value = !showControls.value; controlsTick.longValue++ })
            subtitleOverlay()
            AnimatedVisibility(showControls.value, enter = fadeIn(), exit = fadeOut()) {
                // With no Activity the overlay returns early and nothing is drawn inside it, since
                // picture-in-picture needs the Activity.
                portraitOverlayContent(
                    title, episodeLabel, false, { showControls.value = false }, positionState, durationState,
                    activity ?: return@AnimatedVisibility, context, { isFullscreen.value = true }, bufferedState,
                    remember { derivedStateOf { activeRenditionState.value.ifBlank { "Auto" } } },
                    subtitleLabel, overlayLoading, showControls, mutedState, showSubtitleMenu, isFullscreen,
                    subtitleOptionsState, showSettingsSheet, showSpeedSheet, showQualitySheet
                )
            }
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).semantics { contentDescription = "Back" }, content = PlayerComponentsSingletons.backIcon)
            statusOverlay()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (isFullscreen.value) {
            Box(
                Modifier
                    .fillMaxSize()
                    .pointerInput(isLocked.value) {
                        if (isLocked.value) return@pointerInput
                        PlayerGestureDetector(
                            topGuardPx = 48.dp.toPx(),
                            bottomGuardPx = 64.dp.toPx(),
                            verticalSlopPx = 12.dp.toPx(),
                            onLongPressStart = { onLongPressStart(player, longPressActive) },
                            onBrightnessDelta = { onBrightnessDrag(activity, brightness, showBrightnessHud, hudTick, it) },
                            onVolumeDelta = { onVolumeDrag(it) },
                            onLongPressEnd = { onLongPressEnd(player, longPressActive, playbackSpeed) },
                            onDragEnd = { onGestureActivity(hudTick, controlsTick) },
                            isLandscape = true,
                            onDoubleTapPlayPause = { onTogglePlayPause(isPlayingState, localPlaying, interaction) },
                            onDoubleTapSeek = { forward ->
                                if (!showSeekIndicator.value) seekAmount.intValue = 0
                                onDoubleTapSeek(seekIsForward, seekAmount, positionState, durationState, forward)
                                showSeekIndicator.value = true
                            },
                            coroutineScope = gestureScope,
                            lastTapTimestamp = lastTapTimestamp,
                            lastTapX = lastTapX,
                            singleTapJob = singleTapJob,
                            onSingleTap = { onSurfaceTap(isLocked, showControls) }
                        )
                    }
            ) {
                // The factory runs once per view. The update callback reapplies the fit mode
                // whenever fitModeIndex changes.
                AndroidView(
                    factory = { createResizablePlayerView(player, fitModes, isLocked, showControls, fitModeIndex, it) },
                    modifier = Modifier.fillMaxSize(),
                    update = { syncPlayerView(player, fitModes, fitModeIndex, it) },
                    onRelease = { it.player = null }
                )
                subtitleOverlay()
                AnimatedVisibility(showControls.value, enter = fadeIn(), exit = fadeOut()) {
                    playerScreenLambda413Lambda327Lambda326(
                        isSeries, nextEpisode, fitModes, episodeLabel.ifBlank { activeMedia.value.genres.firstOrNull().orEmpty() },
                        currentEpisode.value.title.takeIf { isSeries }.orEmpty(), false, audioLabelState.value, positionState, durationState,
                        currentEpisode, seasonEpisodes, context, audioOptionsState, subtitleOptionsState, premiumRequired,
                        { feedbackMessage.value = it }, { isFullscreen.value = false }, selectedSeasonIndex, activeMedia, bufferedState,
                        statusText, statusVisible, isPlayingState, isLocked, isBufferingState, selectedQualityState, activeRenditionState,
                        qualityMapState, playbackSpeed, audioLabelState, selectedSubtitleState, subtitlesEnabledState, hasSubtitlesState,
                        autoPlayNext, subtitleSize, subtitleColor, subtitleBackgroundAlpha, videoScaleState, feedbackMessage, fitModeIndex,
                        showControls, showSpeedSheet, showQualitySheet, showAudioSheet, showSubtitleMenu, showEpisodeList, showSettingsSheet
                    )
                }
                // The label sits on the side of the seek direction. Example: two forward taps show
                // "+20s" on the right.
                AnimatedVisibility(showSeekIndicator.value, modifier = Modifier.align(if (seekIsForward.value) Alignment.CenterEnd else Alignment.CenterStart).padding(48.dp)) {
                    Text("${if (seekIsForward.value) "+" else "-"}${seekAmount.intValue}s", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
                // Shown only after a double-tap play or pause while the controls are hidden. The
                // inner effect starts when the content enters composition and clears the flag
                // after 600 ms.
                AnimatedVisibility(interaction.value && !showControls.value, modifier = Modifier.align(Alignment.Center)) {
                    LaunchedEffect(Unit) { delay(600); interaction.value = false }
                    PlayPauseIndicator(localPlaying)
                }
                // Brightness is shown as a percentage, truncated. Example: 0.737 shows "Brightness
                // 73%".
                if (showBrightnessHud.value) HudPill("Brightness ${(brightness.floatValue * 100).toInt()}%", Modifier.align(Alignment.CenterStart))
                if (showVolumeHud.value) HudPill("Volume", Modifier.align(Alignment.CenterEnd))
                if (longPressActive.value) HudPill("2x speed", Modifier.align(Alignment.TopCenter))
                // Shown only for a series with a next episode in the same season, once the
                // duration is known, during the last 30 seconds, and unless dismissed. Example:
                // duration 1500 and position 1480 leave 20 seconds, so the card shows.
                if (isSeries && nextEpisode != null && showNextEpisodeCard.value && durationState.value > 0f && durationState.value - positionState.value in 0f..30f) {
                    NextEpisodeCountdownCard(
                        nextEpisode,
                        onPlayNext = { onPlayNextEpisode(seasonEpisodes, context, "%02d".format(selectedSeasonIndex.intValue + 1), currentEpisode) },
                        onDismiss = { showNextEpisodeCard.value = false },
                        modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp)
                    )
                }
                if (gesturesHintShown.value) {
                    Text(
                        "Double-tap the sides to seek · swipe left for brightness, right for volume · tap to close",
                        color = Color.White,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xCC000000))
                            .clickable { dismissGesturesHint(context, gesturesHintShown) }
                            .padding(16.dp)
                    )
                }
                statusOverlay()
            }
        } else {
            Column(Modifier.fillMaxSize().background(AppBgColor)) {
                portraitVideo()
                // The skeleton shows only while details load and no recommendations have arrived;
                // once either is ready, the list appears.
                if (detailsLoading.value && forYouItems.value.isEmpty()) {
                    PlayerDetailsSkeletonLoader(Modifier.fillMaxSize())
                } else {
                    // Rebuilt when the episode label changes. For a series the title is followed
                    // by the label, as in "Title · S01 E02".
                    val currentTitle = remember(episodeLabel) { derivedStateOf { if (isSeries) "${activeMedia.value.title} · $episodeLabel" else activeMedia.value.title } }
                    LazyColumn(state = listState, modifier = Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(bottom = 24.dp)) {
                        item { portraitMetadataItem(true, context, activeMedia, showCastSheet, showSubtitleMenu, showDownloadMenu) }
                        if (isSeries) {
                            item {
                                // The same flag goes in for both the episode picker and the
                                // episode list, so either click opens the episode list sheet.
                                portraitResourcesItem(
                                    true, seasons.size, seasons, currentEpisode, context, subtitlesEnabledState, selectedSubtitleState,
                                    currentTitle, selectedSeasonIndex, showSeasonPicker, showEpisodeList, showEpisodeList
                                )
                            }
                        }
                        item { TrendingServersList() }
                        item {
                            portraitForYouItem(
                                { next -> if (next.id != activeMedia.value.id) onMediaClick(next) },
                                forYouItems, isForYouLoading, hasMoreForYou
                            )
                        }
                    }
                }
            }
        }

        // Sheets, over either layout.
        if (showQualitySheet.value) {
            QualitySheet(
                listOf("Auto") + qualityMapState.value.keys.sortedByDescending { RustBoxPlayerManager.parseQualityRank(it) },
                qualityLabel, !isProState.value, isProState.value,
                onDismiss = { dismissQualityMenu(showQualitySheet) },
                onNavigateToInvite = onNavigateToInvite,
                onUpgradeClick = onUpgradeClick,
                onQualitySelected = { q -> onQualitySelected(context, premiumRequired, q) }
            )
        }
        if (showSpeedSheet.value) {
            // Speed changes go through onPlaybackSpeedChanged, which stores the value, applies it
            // and shows feedback.
            SpeedSheet(PlayerConstants.speedOptions, playbackSpeed.floatValue, { onPlaybackSpeedChanged(player, playbackSpeed, feedbackMessage, it) }) {
                dismissSpeedMenu(showSpeedSheet)
            }
        }
        if (showAudioSheet.value) {
            AudioSheet(audioOptionsState.value, audioLabelState.value, { audioLanguageSelected(audioOptionsState, it.label) }) {
                showAudioSheet.value = false
            }
        }
        if (showSubtitleMenu.value) {
            SubtitleSheet(
                subtitleOptionsState.value, subtitlesEnabledState.value, selectedSubtitleState.value,
                onSubtitlesToggled = ::onSubtitlesToggled,
                onSubtitleTrackSelected = ::onSubtitleTrackSelected,
                onStyleClick = { dismissSubtitleMenu(showSubtitleMenu); showSubtitleStyleSheet.value = true },
                onDismiss = { dismissSubtitleMenu(showSubtitleMenu) }
            )
        }
        if (showSubtitleStyleSheet.value) {
            // The new size and opacity apply at once and are also saved on the device for later
            // sessions.
            SubtitleStyleSheet(subtitleSize.floatValue, subtitleBackgroundAlpha.floatValue, { size, alpha ->
                subtitleSize.floatValue = size
                subtitleBackgroundAlpha.floatValue = alpha
                DeviceUserManager.setSubtitleSizeSp(context, size)
                DeviceUserManager.setSubtitleOpacity(context, alpha)
            }) { showSubtitleStyleSheet.value = false }
        }
        if (showSettingsSheet.value) {
            // The current mode label is picked modulo the list size, like everywhere else the
            // index is read.
            PlayerSettingsSheet(
                fitModes[fitModeIndex.intValue % fitModes.size], autoPlayNext.value,
                onFitModeClick = { onCycleFitMode(fitModes, fitModeIndex, feedbackMessage) },
                onAutoPlayNextChange = { onSubtitleSettingChange(autoPlayNext, it) },
                onSpeedClick = { showSettingsSheet.value = false; openSpeedSheet(showSpeedSheet) },
                onQualityClick = { showSettingsSheet.value = false; openQualitySheet(showQualitySheet) },
                onAudioClick = { showSettingsSheet.value = false; showAudioSheet.value = true }
            ) { showSettingsSheet.value = false }
        }
        if (showSeasonPicker.value) {
            SeasonPickerSheet(seasons, selectedSeasonIndex.intValue, { onSeasonSelected(context, selectedSeasonIndex, activeMedia, currentEpisode, it) }) {
                dismissSeasonPicker(showSeasonPicker)
            }
        }
        if (showEpisodeList.value) {
            EpisodeListSheet(selectedSeasonIndex.intValue, seasonEpisodes, currentEpisode.value.episodeNumber, { onEpisodeSelected(context, currentEpisode, showEpisodeList, it) }) {
                dismissEpisodeList(showEpisodeList)
            }
        }
        if (showCastSheet.value) {
            CastSheet(activeMedia.value.cast, { onCastMemberClick(onCastClick, showCastSheet, it) }) { dismissCastSheet(showCastSheet) }
        }
        if (showDownloadMenu.value) {
            DownloadSheet(activeMedia.value, selectedSeasonIndex.intValue, if (isSeries) seasonEpisodes else emptyList(), isProState, { episodes, picked ->
                val quality = RustBoxEntitlementManager.clampQuality(picked)
                if (!RustBoxEntitlementManager.canDownload(quality)) return@DownloadSheet onUpgradeClick("PRO")
                val seasonNumber = seasons.getOrNull(selectedSeasonIndex.intValue)?.seasonNumber ?: 0
                // With no episodes picked, the whole title downloads once. Otherwise each episode
                // downloads with its season number, which is 0 when no season exists at the index.
                if (episodes.isEmpty()) {
                    RustBoxDownloadManager.startDownload(context, activeMedia.value, quality)
                } else {
                    episodes.forEach { RustBoxDownloadManager.startDownload(context, activeMedia.value, quality, it.title, it, seasonNumber) }
                }
                // The count shown is at least 1, so a whole-title download reads "1 items".
                // Example: three picked episodes give "3 items".
                onDownloadStarted(context, episodes.size.coerceAtLeast(1), quality)
            }) { dismissDownloadMenu(showDownloadMenu) }
        }
    }
}

@Composable
private fun HudPill(text: String, modifier: Modifier) {
    Text(
        text,
        color = Color.White,
        fontSize = 13.sp,
        modifier = modifier.padding(32.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xAA000000)).padding(horizontal = 12.dp, vertical = 8.dp)
    )
}
