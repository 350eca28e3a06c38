package com.example.ui.player

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.data.AudioSelectionRepository
import com.example.data.DeviceUserManager
import com.example.model.Episode

fun onSeekForwardTen(
    state: State<Float>,
    state1: State<Float>
) {
    // Forward seek caps at the duration, but the cap is never below 10. For example, 95 + 10 with
    // duration 100 gives 100, while an unknown duration of 0 caps at 10. There is no lower bound
    // here.
    val newPos = (PlayerScreen_lambda_22(state) + 10).coerceAtMost(PlayerScreen_lambda_24(state1).coerceAtLeast(10f))

    RustBoxPlayerManager.seekTo(newPos)

}

fun onSeekTo(
    position: Float
) {
    RustBoxPlayerManager.seekTo(position)

}

fun onPlayNextEpisode(
    seasonEpisodes: List<Episode>,
    context: Context,
    seasonNum: String,
    state: MutableState<Episode>
) {
    val currentEp = PlayerScreen_lambda_165(state)

    val nextEpNum = currentEp.episodeNumber + 1

    // Wraps around to the first episode when there is no next one
    val nextEp = seasonEpisodes.find { it.episodeNumber == nextEpNum } ?: seasonEpisodes.firstOrNull()

    // With an empty episode list nothing happens.
    if (nextEp != null) {
        PlayerScreen_lambda_166(state, nextEp)
        // The new episode starts from the beginning.
        RustBoxPlayerManager.seekTo(0f)
        // Pads to two digits, so 7 becomes "07".
        val epStr = String.format("%02d", nextEp.episodeNumber)
        Toast.makeText(context, "Playing S${seasonNum} E${epStr}", Toast.LENGTH_SHORT).show()
    }

}

fun onCycleFitMode(
    fitModes: List<String>,
    state: MutableIntState,
    state1: MutableState<String>
) {
    // fitModes must not be empty. With three modes, index 2 wraps to 0.
    PlayerScreen_lambda_122(state, (PlayerScreen_lambda_121(state) + 1) % fitModes.size)

    // This reads the index after the update, so the message names the newly chosen mode.
    PlayerScreen_lambda_41(state1, "Fit mode: ${fitModes[PlayerScreen_lambda_121(state)]}")

}

fun onSelectAudioLanguage(
    state: State<List<AudioLanguageOption>>,
    lang: String
) {
    val canonical = AudioSelectionRepository.canonicalLangKey(lang)

    val opt = PlayerScreen_lambda_28(state).find {
        it.label == lang ||
            it.id == lang ||
            (canonical.isNotBlank() && AudioSelectionRepository.canonicalLangKey(it.label) == canonical)
    }

    if (opt != null) RustBoxPlayerManager.selectAudioTrack(opt)

}

fun onSelectSubtitleByName(
    state: State<List<SubtitleOption>>,
    sub: String
) {
    val opt = PlayerScreen_lambda_30(state).find {
        // The match is case-insensitive on either field, and the first match wins.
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
    PlayerScreen_lambda_177(state, show)

}

fun onShowServerInfo(
    state: MutableState<String>
) {
    PlayerScreen_lambda_41(state, "RustBox Ultra-Fast CDN")

}

fun onSpeedChange(
    state: MutableFloatState,
    state1: MutableState<String>,
    speed: Float
) {
    PlayerScreen_lambda_125(state, speed)

    PlayerScreen_lambda_41(state1, "Speed: ${speed}x")

}

fun onQualitySelected(
    context: Context,
    onPremiumRequired: () -> Unit,
    q: String
) {
    // The normalized string is only used to classify the quality. The original q is what gets
    // passed on.
    val qNormalized = q.trim().uppercase()

    val tier = DeviceUserManager.getEntitlementTier(context)

    // Tier names are compared case-insensitively.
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
    PlayerScreen_lambda_195(state, true)

}

fun openSecondOverlay(
    state: MutableState<Boolean>
) {
    PlayerScreen_lambda_192(state, true)

}

fun runAction(
    block: () -> Unit
) {
    block()

}

fun openThirdOverlay(
    state: MutableState<Boolean>
) {
    PlayerScreen_lambda_216(state, true)

}

fun openFourthOverlay(
    state: MutableState<Boolean>
) {
    PlayerScreen_lambda_207(state, true)

}

fun openFifthOverlay(
    state: MutableState<Boolean>
) {
    PlayerScreen_lambda_210(state, true)

}

fun onAnnounceSubtitleTracks(
    state: State<List<SubtitleOption>>,
    state1: MutableState<String>
) {
    PlayerScreen_lambda_41(state1, if (PlayerScreen_lambda_30(state).isNotEmpty()) "Subtitle tracks ready (${PlayerScreen_lambda_30(state).size})" else "No subtitles available")
}

fun buildPlayerView(
    player: ExoPlayer,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
    ctx: Context
): PlayerView {
    return createTexturePlayerView(ctx).apply {
        this.player = player
        // The built-in controller is disabled. keepContentOnPlayerReset keeps the last frame while
        // the player is reset.
        useController = false
        keepContentOnPlayerReset = true
        setOnClickListener {
            // Taps do not toggle the second state while the first state is true.
            if (!PlayerScreen_lambda_107(state)) {
                PlayerScreen_lambda_105(state1, !PlayerScreen_lambda_104(state1))
            }
        }
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}

fun updatePlayerView(
    player: ExoPlayer,
    fitModes: List<String>,
    state: MutableIntState,
    view: PlayerView
) {
    // Reassigning the same player is skipped by the identity check.
    if (view.player !== player) view.player = player
    // The modulo keeps a stored index valid against the current list. The resize mode and layout
    // are only touched when the mode actually differs.
    val desiredResizeMode = PlayerScreen_getEffectiveResizeMode(fitModes[PlayerScreen_lambda_121(state) % fitModes.size])
    if (view.resizeMode != desiredResizeMode) {
        view.resizeMode = desiredResizeMode
        view.requestLayout()
        view.videoSurfaceView?.requestLayout()
    }
}

fun onSurfaceTap(
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>
) {
    if (PlayerScreen_lambda_107(state)) return

    PlayerScreen_lambda_105(state1, !PlayerScreen_lambda_104(state1))
}

fun onTogglePlayPause(
    state: State<Boolean>,
    state1: MutableState<Boolean>,
    state2: MutableState<Boolean>
) {
    val isPlaying = PlayerScreen_lambda_12(state)
    val nextPlayState = !isPlaying
    if (!isPlaying) {
        RustBoxPlayerManager.play()
    } else {
        RustBoxPlayerManager.pause()
    }
    // The new play state is derived from the value read before toggling.
    PlayerScreen_lambda_117(state1, nextPlayState)
    PlayerScreen_lambda_114(state2, true)
}

fun onDoubleTapSeek(
    state: MutableState<Boolean>,
    state1: MutableIntState,
    state2: State<Float>,
    state3: State<Float>,
    isForward: Boolean
) {
    // Repeated taps in the same direction accumulate the shown seek amount
    if (PlayerScreen_lambda_62(state) == isForward) {
        PlayerScreen_lambda_66(state1, PlayerScreen_lambda_65(state1) + 10)
    } else {
        // A change of direction restarts the shown amount at 10 instead of adding to it.
        PlayerScreen_lambda_66(state1, 10)
    }
    // The direction is stored after the comparison above, so the next tap compares against this
    // one.
    PlayerScreen_lambda_63(state, isForward)
    val bumpSeconds = if (isForward) 10f else -10f
    // Clamped to 0..max(duration, 10). For example, 4 - 10 gives 0, and 95 + 10 with duration 100
    // gives 100.
    val newPos = (PlayerScreen_lambda_22(state2) + bumpSeconds).coerceIn(0f, PlayerScreen_lambda_24(state3).coerceAtLeast(10f))
    RustBoxPlayerManager.seekTo(newPos)
}

// Holding down plays at double speed until released
fun onLongPressStart(
    player: ExoPlayer,
    state: MutableState<Boolean>
) {
    PlayerScreen_lambda_60(state, true)
    player.setPlaybackSpeed(2.0f)
}

fun onLongPressEnd(
    player: ExoPlayer,
    state: MutableState<Boolean>,
    state1: MutableFloatState
) {
    // Speed is restored only if a long press was active, so a stray release keeps the user's
    // chosen speed.
    if (PlayerScreen_lambda_59(state)) {
        PlayerScreen_lambda_60(state, false)
        player.setPlaybackSpeed(PlayerScreen_lambda_124(state1))
    }
}

fun onBrightnessDrag(
    activity: Activity?,
    state: MutableFloatState,
    state1: MutableState<Boolean>,
    state2: MutableLongState,
    deltaY: Float
) {
    // deltaY is in brightness units, so 0.5 + 0.1 gives 0.6. The floor keeps brightness above
    // zero.
    val newBri = (PlayerScreen_lambda_47(state) + deltaY).coerceIn(0.01f, 1f)
    PlayerScreen_lambda_48(state, newBri)
    val windowNonNull = activity?.window
    val params = windowNonNull?.attributes
    params?.screenBrightness = newBri
    // The attributes must be assigned back for the window to apply the change. With no activity,
    // only the state updates.
    windowNonNull?.attributes = params
    PlayerScreen_lambda_51(state1, true)
    PlayerScreen_lambda_72(state2, PlayerScreen_lambda_71(state2) + 1)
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
    PlayerScreen_lambda_72(state, PlayerScreen_lambda_71(state) + 1L)
    PlayerScreen_lambda_75(state1, PlayerScreen_lambda_74(state1) + 1L)
}

@Composable
fun AnimatedVisibilityScope.PlayPauseIndicator(state: MutableState<Boolean>) {
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(CircleShape)
            .background(Color(0x99000000))
            .semantics { PlayerScreen_lambda_413_lambda_412_lambda_385_lambda_354_lambda_352_lambda_351(state, this) },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = if (PlayerScreen_lambda_116(state)) PlayerIcons.play else PlayerIcons.pause,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
}
