package com.example.ui.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

/**
 * Rebinds [p] to [item] at [posBeforeSwap], resumes playback, and
 * posts the success toast for [cleanLabel].
 */
internal suspend fun RustBoxPlayerManager.selectAudioTrackSwapBlock(
    p: ExoPlayer,
    item: MediaItem,
    posBeforeSwap: Long,
    matchUrl: String,
    cleanLabel: String,
) {
    // Playback always resumes, whatever the prior play state; the active URL changes only after
    // prepare.
    p.setMediaItem(item, posBeforeSwap)
    p.prepare()
    p.play()
    activeStreamUrl.value = matchUrl
    inPlayerToast.value = "Audio: $cleanLabel"
}
