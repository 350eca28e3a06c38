/*
 * Swaps the player to a new quality URL while keeping position, speed and play state. It exits
 * early if the session or player changed, clearing the switch flags. Otherwise it rebuilds a
 * MediaItem whose id comes from the current title, season and episode, and whose MIME type comes
 * from the URL. Any exception locks out the quality, marks the switch failed and launches the
 * fallback.
 */
package com.example.ui.player

import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import com.example.model.MediaType
import kotlinx.coroutines.launch

/**
 * Inner block of [requestQualitySwitch]:
 * guards staleness, rebinds the source, then restores the engine state.
 */
internal suspend fun RustBoxPlayerManager.requestQualitySwitchBlock(
    currentSession: String,
    p: ExoPlayer,
    targetUrl: String,
    canonicalQuality: String,
) {
    try {
        // A new session or a replaced player means the snapshot below would apply to the wrong
        // playback.
        if (playbackSessionId.value != currentSession || _player != p) {
            isQualitySwitchInProgress = false
            isSwitchingQuality.value = false
            qualitySwitchState.value = QualitySwitchState.STABLE
            return
        }

        // Captured before setMediaItem, which replaces the current item.
        val snapshotPosMs = p.currentPosition
        val snapshotSpeed = p.playbackParameters
        val snapshotIsPlaying = p.isPlaying

        // Set headers for the target URL
        setStreamHeaders(targetUrl, activeStreamHeaders)

        // Switch the active rendition and sanitize the cache for the new URL
        activeRendition.value = canonicalQuality
        applicationContext?.let { RustBoxCacheManager.validateAndSanitizeCache(it, targetUrl) }

        // For example, id 42 in season 2 with no current episode gives "42_s2e1".
        val isSeries = currentMedia.value?.type == MediaType.TV_SERIES || !currentMedia.value?.seasons.isNullOrEmpty()
        val s = currentSeason.value
        val e = currentEpisode.value?.episodeNumber ?: 1
        val safeIdentifier = if (isSeries) {
            "${currentMedia.value?.id ?: "title"}_s${s}e$e"
        } else {
            currentMedia.value?.id ?: "title"
        }

        // Other URLs get no MIME hint, so the player detects the format itself.
        val mimeType = when {
            targetUrl.contains(".m3u8", ignoreCase = true) -> MimeTypes.APPLICATION_M3U8
            targetUrl.contains(".mpd", ignoreCase = true) -> MimeTypes.APPLICATION_MPD
            else -> null
        }

        val mediaItem = androidx.media3.common.MediaItem.Builder()
            .setMediaId(safeIdentifier)
            .setUri(targetUrl)
            .apply { mimeType?.let { setMimeType(it) } }
            .build()

        p.setMediaItem(mediaItem, snapshotPosMs)

        // Restore playback properties and prepare engine
        p.playbackParameters = snapshotSpeed
        p.prepare()

        if (snapshotIsPlaying) {
            p.play()
        }

        // For example, 12500 ms becomes 12.5 seconds for the cue lookup.
        val snapshotPositionSeconds = snapshotPosMs / 1000f
        evaluateActiveSubtitleCue(snapshotPositionSeconds)

    } catch (swapEx: Exception) {
        // Adds the quality to lockedOutQualities before the fallback runs.
        lockedOutQualities.add(canonicalQuality)
        qualitySwitchState.value = QualitySwitchState.FAILED
        isQualitySwitchInProgress = false
        isSwitchingQuality.value = false
        inPlayerToast.value = "Kept ${activeRendition.value} (network condition)"
        scope.launch { requestQualitySwitchFallback() }
    }
}
