package com.example.ui.player

import android.app.Activity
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

@UnstableApi
private fun ignoreMediaItem(item: MediaItem) = Unit

private fun ignoreClick() = Unit

private fun ignoreStringPair(first: String, second: String) = Unit

private fun ignoreString(value: String) = Unit

private fun ignoreAction() = Unit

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

@UnstableApi
internal fun DisposableEffectScope.createDisposableFocusEffect(
    activity: Activity?,
    state: State<Boolean>
): DisposableEffectResult {
    // With a null activity there is no view, so no listener is added and dispose does nothing.
    val view = activity?.window?.decorView
    val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        if (hasFocus && !(state.value)) {
            activity?.let { hideSystemBarsImmersive(it) }
        }
    }
    view?.viewTreeObserver?.addOnWindowFocusChangeListener(listener)
    // The listener must be removed on dispose, or the decor view keeps it, and the state it
    // captures, after the effect leaves composition.
    return onDispose {
        view?.viewTreeObserver?.removeOnWindowFocusChangeListener(listener)
    }
}

@UnstableApi
internal fun createPlayerView(player: ExoPlayer, ctx: Context): PlayerView {
    val view = PlayerView(ctx)
    view.player = player
    view.useController = false
    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    // Both -1 values are MATCH_PARENT, so the view fills its container in width and height.
    view.layoutParams = ViewGroup.LayoutParams(-1, -1)
    return view
}

@UnstableApi
internal fun bindPlayerView(player: ExoPlayer, view: PlayerView) {
    // The player is reassigned only when it is a different instance, so repeated calls leave the
    // current binding alone.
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
 * Any label other than "Stretch" or "Crop" falls back to fit, including unknown or empty strings.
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
    // With no visible items, last is 0. A list of one or two items then counts as near the end,
    // and an empty list never does.
    val total = layoutInfo.totalItemsCount
    val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    // With 20 items, the last visible index must be at least 18 to count as near the end.
    return total > 0 && last >= total - 2
}

@UnstableApi
internal fun readEpisode(state: MutableState<Episode?>): Episode? = state.value

@UnstableApi
private fun readFlagO(state: MutableState<Boolean>): Boolean = state.value

@UnstableApi
private fun writeFlagO(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

@UnstableApi
private fun formatDuration(seconds: Float): String {
    // Fractions are dropped and negative input becomes 0. For example, 3725.9 gives "1:02:05" and
    // 65 gives "01:05".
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
    // In immersive mode only the panels are closed. The more dialog is left as it is and
    // hideImmersiveControls is not called.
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

@UnstableApi
private fun triggerPip(activity: Activity?, context: Context) {
    // With a null activity nothing happens. The toast appears only when enterPip reports failure.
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
    // This keeps the last frame on screen when the player is reset, instead of clearing the view.
    view.keepContentOnPlayerReset = true
    view.setOnClickListener {
        toggleIfIdle(isImmersive, showImmersiveControls)
    }
    // The modulo wraps the index into the list. With 5 ratios, index 7 selects entry 2. The list
    // must not be empty (Int % 0 throws) and the index must not be negative (the remainder would
    // be negative and the lookup would fail).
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
    // Work happens only when the mode changes. The surface view is relaid out as well, so the new
    // mode takes effect at once rather than on the next layout pass.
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
    // Taps toggle the controls only outside immersive mode. In immersive mode a tap does nothing.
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
    // The new state is the opposite of the state read from isPlayingState, not from the local
    // flag. The local flag is then overwritten to match.
    val newPlaying = !readPlayingFlag(isPlayingState)
    if (newPlaying) RustBoxPlayerManager.play() else RustBoxPlayerManager.pause()
    writeFlagK(isPlaying, newPlaying)
    // Every toggle marks that an interaction happened.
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
    // A seek in the same direction as the last one adds 10 to the shown amount, so three forward
    // taps show 10, 20, then 30. A change of direction, or the first seek while the direction is
    // null, resets it to 10. The actual jump is always 10 seconds from the current position.
    if (readFlagD(seekIsForward) == forward) {
        writeIndex(seekAmount, readIndexB(seekAmount) + 10)
    } else {
        writeIndex(seekAmount, 10)
    }
    writeFlagAe(seekIsForward, forward)
    val delta = if (forward) 10f else -10f
    // The duration is held at 10 or more so the coerceIn range never has a negative upper bound.
    // This also lets a forward seek reach 10 seconds while the duration is still 0.
    val duration = readDurationSeconds(totalDurationSeconds).coerceAtLeast(10f)
    // At position 95 with a duration of 100, a forward seek lands on 100. At position 4, a
    // backward seek lands on 0.
    val target = (readPositionSeconds(positionSeconds) + delta).coerceIn(0f, duration)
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
    // The speed is restored only if a hold is active, so a release without a matching hold leaves
    // the current speed alone. The speed comes back to the stored value, not to 1x.
    if (readFlagC(holdActive)) {
        writeFlagC(holdActive, false)
        player.setPlaybackSpeed(readRatioB(speed))
    }
}

@UnstableApi
private fun readIndexB(state: MutableIntState): Int = state.intValue

@UnstableApi
private fun readIndexC(state: MutableIntState): Int = state.intValue
