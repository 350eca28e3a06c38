/*
 * Replaces the player's media item with a new one at the earlier position, starts playback,
 * records the URL, shows an audio toast and applies the embedded audio override.
 */
package com.example.ui.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

internal fun applyAudioTrack(p: ExoPlayer, item: MediaItem, posBeforeSwap: Long, matchUrl: String, cleanLabel: String, option: AudioLanguageOption) {
    p.setMediaItem(item, posBeforeSwap)
    p.prepare()
    p.play()
    RustBoxPlayerManager.activeStreamUrl.value = matchUrl
    RustBoxPlayerManager.inPlayerToast.value = "Audio: $cleanLabel"
    RustBoxPlayerManager.applyEmbeddedAudioOverride(p, option, cleanLabel)
}
