package com.example.ui.player

import android.app.Activity
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp

/**
 * Shared background for the details list, so gaps between items match the app theme.
 */
private val AppBgColor = com.example.ui.theme.darkBackground

// Accessibility description for the double-tap play/pause gesture
private val doubleTapDescription: SemanticsPropertyReceiver.(androidx.compose.runtime.MutableState<Boolean>) -> Unit = { state ->
    contentDescription = if (isPlaying(state)) "Double tap to play" else "Double tap to pause"
}

/**
 * Hides the hint in memory first, then stores the seen flag for this device user through the given
 * context.
 */
private val dismissGesturesHint: (android.content.Context, androidx.compose.runtime.MutableState<Boolean>) -> Unit = { context, state ->
    setGesturesHintVisible(state,false)
    com.example.data.DeviceUserManager.setSeenPlayerGesturesHint(context, true)
}

/**
 * Retry goes through the shared player manager and needs a context to restart playback.
 */
private val onRetryPlayback: (android.content.Context) -> Unit = { context ->
    com.example.ui.player.RustBoxPlayerManager.retryPlayback(context)
}

/**
 * Overlay for portrait mode. Seek buttons jump 10 seconds. Backward stops at 0, so from 4 s it
 * lands on 0. Forward stops at the duration, but never below 10. So at 95 s of 100 it lands on
 * 100, and with a duration of 0 it lands on 10. The CC button toggles its menu, while the
 * settings, speed and quality buttons only open theirs. Closing those menus is left to the code
 * that holds the states.
 */
private val portraitOverlayContent: @Composable AnimatedVisibilityScope.(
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
) -> Unit = { title, subtitle, isLive, onOverlayTap, positionState, durationState, activity, context, onExtraClick, bufferedState, qualityState, subtitleState, loadingState, overlayVisibleState, mutedState, subtitleMenuState, fullscreenState, subtitleOptionsState, settingsState, speedMenuState, qualityMenuState ->
    PortraitVideoOverlay(
        title = title,
        subtitle = subtitle,
        position = currentPosition(positionState),
        duration = videoDuration(durationState),
        bufferedPosition = bufferedPosition(bufferedState),
        quality = "RustBox CDN (${qualityLabel(qualityState)})",
        isLive = isLive,
        subtitleLabel = selectedSubtitle(subtitleState),
        isLoading = isLoading(loadingState),
        isVisible = isOverlayVisible(overlayVisibleState),
        isMuted = isMuted(mutedState),
        showSubtitleMenu = isSubtitleMenuOpen(subtitleMenuState),
        isFullscreen = isFullscreen(fullscreenState),
        hasSubtitles = subtitleOptions(subtitleOptionsState).isNotEmpty(),
        episodeIndex = 0,
        onTap = onOverlayTap,
        onCCClick = {
            setSubtitleMenuOpen(subtitleMenuState, !isSubtitleMenuOpen(subtitleMenuState))
        },
        onPlayPauseClick = {
            RustBoxPlayerManager.togglePlayPause()
        },
        onSeekBackward = {
            val pos = currentPosition(positionState)
            RustBoxPlayerManager.seekTo((pos - 10f).coerceAtLeast(0f))
        },
        onSeekForward = {
            val pos = currentPosition(positionState)
            val dur = videoDuration(durationState)
            RustBoxPlayerManager.seekTo((pos + 10f).coerceAtMost(dur.coerceAtLeast(10f)))
        },
        onSeekChange = { sec: Float ->
            RustBoxPlayerManager.seekTo(sec)
        },
        onSettingsClick = {
            setSettingsVisible(settingsState,true)
        },
        onPipClick = {
            triggerPip(activity, context)
        },
        onSpeedClick = {
            setSpeedMenuVisible(speedMenuState,true)
        },
        onCollapseClick = {
            Toast.makeText(context, "Active: RustBox Ultra-Fast CDN", Toast.LENGTH_SHORT).show()
        },
        onFullscreenClick = {
            onExtraClick()
        },
        onQualityClick = {
            setQualityMenuVisible(qualityMenuState,true)
        },
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Declared on ColumnScope because the list uses weight(1f) to take the height left under the
 * player. weight is only available inside a Column.
 */
private val playerDetailsColumn: @Composable ColumnScope.(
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
) -> Unit = { listState, infoState, showInfo, context, trackState, timeState, chapterState, showActions, sizeState, index, items, favoriteState, menuState, onSelect, dialogState, speedState, qualityState, captionState, autoPlayState, loopState, pipState, lockState, showSkeleton ->
    if (showSkeleton) {
        // The skeleton is not lazy, so it fills the space and scrolls with its own remembered
        // scroll state. listState is left untouched until real content appears.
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
            // Items render in this fixed order: info, actions, servers, then side content.
            // listState positions refer to this order, so reordering shifts any saved scroll
            // index.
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
