package com.example.ui.player

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.model.Episode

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
    contentState: MutableState<Episode>,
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
    // The season index is zero-based, so one is added before padding to two digits. Index 0 shows
    // "01" and index 11 shows "12". Values of 100 or more are not cut short.
    val seasonNumberText = "%02d".format(playerScreenLambda157(seasonIndexState) + 1)
    val episodeNumberText = "%02d".format(playerScreenLambda165(currentEpisodeState).episodeNumber)
    // Both numbers are read even for non-series content. Only the label is left empty.
    val seasonEpisodeLabel = if (isSeries) "S$seasonNumberText E$episodeNumberText" else ""
    val modifier = Modifier.fillMaxSize()
    // The title comes from contentState, not from the currently playing episode.
    val title = playerScreenLambda100(contentState).title
    val position = playerScreenLambda22(positionState)
    val bufferedPosition = playerScreenLambda23(bufferedPositionState)
    val duration = playerScreenLambda24(durationState)
    val statusText = playerScreenLambda231(statusTextState)
    val statusVisible = playerScreenLambda234(statusVisibleState)
    val isPlaying = playerScreenLambda12(isPlayingState)
    val isLocked = playerScreenLambda107(isLockedState)
    val isBuffering = playerScreenLambda13(isBufferingState)
    // Only the exact string "Auto" is expanded to show the quality currently chosen automatically,
    // as in "Auto (" + automatic quality + ")". Any other value is shown as it is.
    val qualityLabel = if (playerScreenLambda25(selectedQualityState) == "Auto") {
        "Auto (${playerScreenLambda26(autoQualityState)})"
    } else {
        playerScreenLambda25(selectedQualityState)
    }
    // The options follow the key iteration order of the quality map.
    val qualityOptions = playerScreenLambda27(qualityMapState).keys.toList()
    val playbackSpeed = playerScreenLambda124(playbackSpeedState)
    val audioLabel = playerScreenLambda29(audioLabelState)
    val audioOptions = playerScreenLambda28(audioOptionsState)
    val subtitleOptions = playerScreenLambda30(subtitleOptionsState)
    val selectedSubtitle = playerScreenLambda31(selectedSubtitleState)
    val subtitlesEnabled = playerScreenLambda33(subtitlesEnabledState)
    val hasSubtitles = playerScreenLambda32(hasSubtitlesState)
    val autoPlayNext = playerScreenLambda176(autoPlayNextState)
    val subtitleSize = playerScreenLambda221(subtitleSizeState)
    val subtitleColor = playerScreenLambda224(subtitleColorState)
    val subtitleBackgroundAlpha = playerScreenLambda227(subtitleBackgroundAlphaState)
    val videoScale = playerScreenLambda34(videoScaleState)
    val feedbackMessage = playerScreenLambda40(feedbackMessageState)
    val hasNextEpisode = nextEpisode != null
    // Throws ArithmeticException when statusMessages is empty, because the remainder divides by
    // its size. Otherwise the index wraps around the list: with 3 messages, index 7 picks entry 1.
    val statusMessage = statusMessages[playerScreenLambda121(messageIndexState) % statusMessages.size]

    // This is remembered without keys, so it keeps acting on the state object passed at first
    // composition, even if a different one is passed on a later recomposition.
    val onHideControls = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda274Lambda273(showControlsState) }
    }
    val onToggleLock = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda276Lambda275(isLockedState) }
    }
    // Plain function references capture no state, so a single remembered instance stays valid
    // across recompositions.
    val onToggleMute = remember { ::playerScreenLambda413Lambda327Lambda326Lambda278Lambda277 }
    val onTogglePlayPause = remember { ::playerScreenLambda413Lambda327Lambda326Lambda280Lambda279 }
    // Keyed on positionState so that a new state object rebuilds the callback. The position itself
    // is read at click time, not captured during composition.
    val onSeekBack = remember(positionState) {
        { playerScreenLambda413Lambda327Lambda326Lambda282Lambda281(positionState) }
    }
    val onSeekForward = remember(positionState, durationState) {
        { playerScreenLambda413Lambda327Lambda326Lambda284Lambda283(positionState, durationState) }
    }
    val onSeek = remember { ::playerScreenLambda413Lambda327Lambda326Lambda286Lambda285 }
    // Keyed on the season text as well, so that changing the season rebuilds the callback with the
    // new number. Otherwise it would keep reporting the old one.
    val onEpisodeClick = remember(currentEpisodeState, seasonEpisodes, context, seasonNumberText) {
        {
            playerScreenLambda413Lambda327Lambda326Lambda289Lambda288(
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
    // Rebuilt whenever the message list changes, so that advancing always uses the current list.
    val onNextMessage = remember(statusMessages) {
        {
            playerScreenLambda413Lambda327Lambda326Lambda293Lambda292(
                statusMessages,
                messageIndexState,
                feedbackMessageState
            )
        }
    }
    val onAudioSelected = remember(audioOptionsState) {
        { language: String -> playerScreenLambda413Lambda327Lambda326Lambda296Lambda295(audioOptionsState, language) }
    }
    val onSubtitleSelected = remember(subtitleOptionsState) {
        { subtitle: String -> playerScreenLambda413Lambda327Lambda326Lambda299Lambda298(subtitleOptionsState, subtitle) }
    }
    val onSubtitleOptionSelected = remember { ::playerScreenLambda413Lambda327Lambda326Lambda301Lambda300 }
    val onSubtitlesToggle = remember { ::playerScreenLambda413Lambda327Lambda326Lambda303Lambda302 }
    val onAutoPlayNextChange = remember {
        { enabled: Boolean -> playerScreenLambda413Lambda327Lambda326Lambda305Lambda304(autoPlayNextState, enabled) }
    }
    val onClearFeedback = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda307Lambda306(feedbackMessageState) }
    }
    val onSpeedSelected = remember {
        { speed: Float ->
            playerScreenLambda413Lambda327Lambda326Lambda309Lambda308(playbackSpeedState, feedbackMessageState, speed)
        }
    }
    val onExternalLink = remember(context, onExternalAction) {
        { value: String -> playerScreenLambda413Lambda327Lambda326Lambda311Lambda310(context, onExternalAction, value) }
    }
    val onShowQualitySheet = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda313Lambda312(showQualitySheetState) }
    }
    val onShowAudioSheet = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda315Lambda314(showAudioSheetState) }
    }
    val onExitClick = remember(onExit) {
        { playerScreenLambda413Lambda327Lambda326Lambda317Lambda316(onExit) }
    }
    val onShowSubtitleSheet = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda319Lambda318(showSubtitleSheetState) }
    }
    val onShowEpisodeList = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda321Lambda320(showEpisodeListState) }
    }
    val onShowSettings = remember {
        { playerScreenLambda413Lambda327Lambda326Lambda323Lambda322(showSettingsState) }
    }
    val onSubtitleReset = remember(subtitleOptionsState) {
        { playerScreenLambda413Lambda327Lambda326Lambda325Lambda324(subtitleOptionsState, feedbackMessageState) }
    }

    // Every argument is positional, so this order must match the overlay's parameter list exactly.
    // Inserting or removing one silently shifts all the arguments after it.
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

private fun playerScreenLambda413Lambda327Lambda326Lambda274Lambda273(state: MutableState<Boolean>) {
    playerScreenLambda82(state, false)
}

private fun playerScreenLambda413Lambda327Lambda326Lambda276Lambda275(state: MutableState<Boolean>) {
    // Reads the current value and writes its negation, so two quick calls return the lock to where
    // it started.
    playerScreenLambda108(state, !playerScreenLambda107(state))
}

private fun playerScreenLambda413Lambda327Lambda326Lambda278Lambda277() {
    RustBoxPlayerManager.toggleMute()
}

private fun playerScreenLambda413Lambda327Lambda326Lambda291Lambda290(state: MutableState<Boolean>, value: Boolean) {
    playerScreenLambda111(state, value)
}

private fun playerScreenLambda413Lambda327Lambda326Lambda280Lambda279() {
    RustBoxPlayerManager.togglePlayPause()
}

// Jumps back ten seconds, never before the start.
private fun playerScreenLambda413Lambda327Lambda326Lambda282Lambda281(state: State<Float>) {
    // The result is clamped at zero, so a position of 4 goes to 0 and a position of 25 goes to 15.
    val target = (playerScreenLambda22(state) - 10f).coerceAtLeast(0f)
    RustBoxPlayerManager.seekTo(target)
}
