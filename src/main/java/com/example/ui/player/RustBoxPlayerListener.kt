/*
 * Turns ExoPlayer callbacks into updates of the shared playback state in RustBoxPlayerManager,
 * whose fields and functions it reads and writes directly instead of holding state of its own. The
 * startup timing fields it sets (metadata parsed, tracks discovered, first READY, first byte) are
 * written only while still zero, and every log line is measured against the play-click timestamp.
 * Track changes rebuild the embedded audio and subtitle option lists and pass them to the
 * manager's merge functions. State changes drive the quality-switch states (SWITCHING, COOLDOWN,
 * LOCKED, FAILED) and rebuffer recovery. Player errors escalate in a fixed order: a sibling
 * quality fallback, then a token refresh while the retry count is below 2, then a full stop with a
 * user-facing message.
 */
package com.example.ui.player

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.PlaybackException
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.AudioSelectionRepository
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaType
import com.example.ui.player.RustBoxPlayerManager._player
import com.example.ui.player.RustBoxPlayerManager.activeAudioSessionId
import com.example.ui.player.RustBoxPlayerManager.activeRendition
import com.example.ui.player.RustBoxPlayerManager.applicationContext
import com.example.ui.player.RustBoxPlayerManager.attachAudioEffects
import com.example.ui.player.RustBoxPlayerManager.audioTracks
import com.example.ui.player.RustBoxPlayerManager.availableQualities
import com.example.ui.player.RustBoxPlayerManager.bufferStallJob
import com.example.ui.player.RustBoxPlayerManager.currentEpisode
import com.example.ui.player.RustBoxPlayerManager.currentMedia
import com.example.ui.player.RustBoxPlayerManager.currentSeason
import com.example.ui.player.RustBoxPlayerManager.currentSubtitleCueText
import com.example.ui.player.RustBoxPlayerManager.currentSwitchTrigger
import com.example.ui.player.RustBoxPlayerManager.discoverDubsForCurrentMedia
import com.example.ui.player.RustBoxPlayerManager.embeddedAudioTracks
import com.example.ui.player.RustBoxPlayerManager.embeddedCueText
import com.example.ui.player.RustBoxPlayerManager.embeddedSubtitleTracks
import com.example.ui.player.RustBoxPlayerManager.firstByteMs
import com.example.ui.player.RustBoxPlayerManager.firstFrameRenderedMs
import com.example.ui.player.RustBoxPlayerManager.hasAttemptedTokenRefresh
import com.example.ui.player.RustBoxPlayerManager.inPlayerToast
import com.example.ui.player.RustBoxPlayerManager.isBuffering
import com.example.ui.player.RustBoxPlayerManager.isPlaying
import com.example.ui.player.RustBoxPlayerManager.isQualitySwitchInProgress
import com.example.ui.player.RustBoxPlayerManager.isSubtitleEnabled
import com.example.ui.player.RustBoxPlayerManager.isSwitchingQuality
import com.example.ui.player.RustBoxPlayerManager.lastQualitySwitchTimestamp
import com.example.ui.player.RustBoxPlayerManager.lastResolverHttpStatus
import com.example.ui.player.RustBoxPlayerManager.lastStateReadyTimestampMs
import com.example.ui.player.RustBoxPlayerManager.lastSwitchCompletedTimeMs
import com.example.ui.player.RustBoxPlayerManager.lockedOutQualities
import com.example.ui.player.RustBoxPlayerManager.loudnessEnhancer
import com.example.ui.player.RustBoxPlayerManager.mp4MetadataParsedMs
import com.example.ui.player.RustBoxPlayerManager.normalizeLanguageName
import com.example.ui.player.RustBoxPlayerManager.parseQualityRank
import com.example.ui.player.RustBoxPlayerManager.perfTapMs
import com.example.ui.player.RustBoxPlayerManager.playClickTimestampMs
import com.example.ui.player.RustBoxPlayerManager.playbackEnded
import com.example.ui.player.RustBoxPlayerManager.playbackSessionId
import com.example.ui.player.RustBoxPlayerManager.playerPrepareStartMs
import com.example.ui.player.RustBoxPlayerManager.qualitySwitchState
import com.example.ui.player.RustBoxPlayerManager.rebufferCount
import com.example.ui.player.RustBoxPlayerManager.rebuildMergedAudioTracks
import com.example.ui.player.RustBoxPlayerManager.rebuildMergedSubtitleTracks
import com.example.ui.player.RustBoxPlayerManager.recordFirstFrameRendered
import com.example.ui.player.RustBoxPlayerManager.resolutionCache
import com.example.ui.player.RustBoxPlayerManager.resolveDirectUrlAndMarkTelemetry
import com.example.ui.player.RustBoxPlayerManager.saveStartupTelemetry
import com.example.ui.player.RustBoxPlayerManager.scope
import com.example.ui.player.RustBoxPlayerManager.selectAudioTrack
import com.example.ui.player.RustBoxPlayerManager.selectedAudioTrack
import com.example.ui.player.RustBoxPlayerManager.selectedSubtitleTrack
import com.example.ui.player.RustBoxPlayerManager.sessionMinBufferMs
import com.example.ui.player.RustBoxPlayerManager.sharedOkHttpClient
import com.example.ui.player.RustBoxPlayerManager.stallTimestamps
import com.example.ui.player.RustBoxPlayerManager.startupError
import com.example.ui.player.RustBoxPlayerManager.startupWatchdogJob
import com.example.ui.player.RustBoxPlayerManager.switchCooldownJob
import com.example.ui.player.RustBoxPlayerManager.switchFromQuality
import com.example.ui.player.RustBoxPlayerManager.switchStartTimeMs
import com.example.ui.player.RustBoxPlayerManager.targetQualityRendition
import com.example.ui.player.RustBoxPlayerManager.tokenRefreshRetryCount
import com.example.ui.player.RustBoxPlayerManager.tracksDiscoveredMs
import com.example.ui.player.RustBoxPlayerManager.triggerBufferRecovery
import com.example.ui.player.RustBoxPlayerManager.userTargetAudioLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the ExoPlayer it listens to for position, track and restart calls; some paths go through
 * the manager's _player instead, and those do nothing when _player is null.
 */
class RustBoxPlayerListener(
    private val exoPlayer: ExoPlayer
) : Player.Listener {
    /**
     * Effects are attached only for a usable session id: both C.AUDIO_SESSION_ID_UNSET and 0 are
     * skipped, so attachAudioEffects never sees either value.
     */
    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        if (audioSessionId != C.AUDIO_SESSION_ID_UNSET && audioSessionId != 0) {
            attachAudioEffects(audioSessionId)
        }
    }

    /**
     * Treats the first timeline change that reports a positive duration after prepare began as the
     * moment the container metadata became known.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // STARTUP INSTRUMENTATION: MP4 Metadata / Moov atom discovered
        if (mp4MetadataParsedMs == 0L && playerPrepareStartMs > 0L) {
            val durationMs = exoPlayer.duration
            if (durationMs > 0L) {
                mp4MetadataParsedMs = SystemClock.elapsedRealtime()
                // The parse time is measured from the first byte if one was recorded, otherwise
                // from prepare start. For example, prepare at 1000, first byte at 1200 and
                // duration known at 1350 logs MOOV_PARSE_MS=150; without a first byte it logs 350.
                val basis = if (firstByteMs > 0L) firstByteMs else playerPrepareStartMs
                // coerceAtLeast(1) keeps the logged parse time at 1 ms or more when the metadata
                // time equals the basis.
                val moovParseMs = (mp4MetadataParsedMs - basis).coerceAtLeast(1L)
                val sessionId = playbackSessionId.value
                val msSincePlay = mp4MetadataParsedMs - playClickTimestampMs
                Log.i("RustBoxMetrics", "SESSION[$sessionId] MP4_METADATA_DISCOVERED: DELTA=${msSincePlay}ms MOOV_PARSE_MS=${moovParseMs}ms DURATION_MS=$durationMs")
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // isBuffering stays false while startupError holds a message, even in STATE_BUFFERING, so
        // a failed startup does not also report buffering.
        isBuffering.value = playbackState == Player.STATE_BUFFERING && startupError.value == null
        
        val stateStr = when (playbackState) {
            ExoPlayer.STATE_IDLE -> "IDLE"
            ExoPlayer.STATE_BUFFERING -> "BUFFERING"
            ExoPlayer.STATE_READY -> "READY"
            ExoPlayer.STATE_ENDED -> "ENDED"
            else -> "UNKNOWN"
        }
        val currentMs = SystemClock.elapsedRealtime()
        val sessionId = playbackSessionId.value
        val deltaMs = currentMs - playClickTimestampMs
        Log.i("RustBoxMetrics", "SESSION[$sessionId] PLAYER_STATE: state=$stateStr DELTA=${deltaMs}ms")

        if (playbackState == Player.STATE_ENDED) {
            // The completion event runs only when both an application context and a current media
            // id exist; otherwise only the ended signal is emitted.
            playbackEnded.tryEmit(Unit)
            applicationContext?.let { ctx -> 
                currentMedia.value?.id?.let { mid ->
                    val pos = exoPlayer.currentPosition / 1000f
                    RustBoxApiClient.recordUserEvent(ctx, mid, "watch_completed", pos, 100f)
                }
            }
        }

        if (playbackState == Player.STATE_READY) {
            val audioSessionId = exoPlayer.audioSessionId
            if (audioSessionId != C.AUDIO_SESSION_ID_UNSET && audioSessionId != 0) {
                // Only reattach if effects are missing, or if audio session ID has changed
                if (loudnessEnhancer == null || activeAudioSessionId != audioSessionId) {
                    attachAudioEffects(audioSessionId)
                }
            }
            // Only the first READY of the stored timestamp is recorded; later READY states after
            // seeks or rebuffers leave it unchanged while it is nonzero.
            if (lastStateReadyTimestampMs == 0L) {
                lastStateReadyTimestampMs = SystemClock.elapsedRealtime()
            }
            // Reaching READY ends the startup watchdog and any pending 10-second stall check, and
            // clears the startup error, so neither timer can fire recovery or failure afterwards.
            startupWatchdogJob?.cancel()
            startupWatchdogJob = null
            startupError.value = null
            
            bufferStallJob?.cancel()
            bufferStallJob = null

            // Record startup telemetry once READY is reached for the current session
            val mediaId = playbackSessionId.value
            if (playClickTimestampMs > 0L && !mediaId.isNullOrBlank() && exoPlayer.playWhenReady) {
                scope.launch {
                    recordFirstFrameRendered()
                    if (mediaId == playbackSessionId.value) {
                        // If no first byte was seen, the READY time is written as the first byte
                        // so that saveStartupTelemetry does not work from a zero timestamp.
                        if (firstByteMs == 0L) {
                            firstByteMs = SystemClock.elapsedRealtime()
                        }
                        saveStartupTelemetry()
                    }
                }
            }

            // Sanity check to verify the currently selected audio is actually playing
            val tracks = exoPlayer.currentTracks
            var activeLangRaw: String? = null
            var activeLabelRaw: String? = null
            
            // The break leaves only the inner track loop. If more than one audio group is
            // selected, the last selected group's format decides the active language and label.
            for (group in tracks.groups) {
                if (group.type == C.TRACK_TYPE_AUDIO && group.isSelected) {
                    for (i in 0 until group.length) {
                        if (group.isTrackSelected(i)) {
                            val format = group.getTrackFormat(i)
                            activeLangRaw = format.language
                            activeLabelRaw = format.label
                            break
                        }
                    }
                }
            }
            
            val targetAudio = AudioSelectionRepository.selectedLanguage.value
            val originalDisplayName = AudioSelectionRepository.getOriginalLanguageDisplayName(currentMedia.value)
            // The label is preferred over the language code, and "Original" is used when the
            // format has neither, before normalizing against the media's original-language name.
            val normalizedActiveAudio = AudioSelectionRepository.normalizeLanguageName(activeLabelRaw ?: activeLangRaw ?: "Original", originalDisplayName)
            
            Log.i("RustBoxMetrics", "SESSION[$mediaId] AUDIO_TRACK_VERIFY: active=$normalizedActiveAudio (lang=$activeLangRaw label=$activeLabelRaw) target=$targetAudio")
            
            // Re-apply preferred audio if active mismatched and target matches our embedded track labels
            if (activeLangRaw != null && !normalizedActiveAudio.equals(targetAudio, ignoreCase = true) && !targetAudio.orEmpty().startsWith("Original")) {
                val track = audioTracks.value.find { it.label.equals(targetAudio, ignoreCase = true) }
                // Entries whose id starts with "dub:" are skipped, so only embedded tracks are
                // re-selected from this callback.
                if (track != null && !track.id.startsWith("dub:")) {
                    Log.i("RustBoxMetrics", "SESSION[$mediaId] AUDIO_TRACK_REAPPLY: active mismatch, re-applying embedded track for $targetAudio")
                    selectAudioTrack(track)
                }
            }

            // Quality switch completed
            val isSwitching = (qualitySwitchState.value == QualitySwitchState.SWITCHING ||
                               isSwitchingQuality.value == true)
            // Either flag counts as an active switch. Elapsed time uses switchStartTimeMs when
            // set, otherwise lastQualitySwitchTimestamp.
            if (isSwitching) {
                val elapsed = currentMs - (if (switchStartTimeMs > 0L) switchStartTimeMs else lastQualitySwitchTimestamp)
                lastSwitchCompletedTimeMs = currentMs
                // A completed switch moves to COOLDOWN and clears both in-progress flags before
                // the toast and the log read the new rendition.
                qualitySwitchState.value = QualitySwitchState.COOLDOWN
                isSwitchingQuality.value = false
                isQualitySwitchInProgress = false

                val targetQ = activeRendition.value
                inPlayerToast.value = "Switched to $targetQ"

                // The URL looked up for the new rendition is used only for the masked log line; an
                // empty string is logged when the rendition has no entry.
                val finalMediaUrl = availableQualities.value[targetQ] ?: ""
                Log.i("RustBoxMetrics", "SESSION[$mediaId] QUALITY_SWITCH_COMPLETE: trigger=$currentSwitchTrigger from=$switchFromQuality to=$targetQ state=COOLDOWN pos=${exoPlayer.currentPosition}ms speed=${exoPlayer.playbackParameters.speed} duration=${elapsed}ms url=${RustBoxApiClient.maskUrl(finalMediaUrl)}")

                // The previous cooldown timer is cancelled so that only one can run. After 2500 ms
                // the state becomes LOCKED only if it is still COOLDOWN, so a newer switch or
                // failure in that window is not overwritten.
                switchCooldownJob?.cancel()
                switchCooldownJob = scope.launch {
                    delay(2500)  // stability cooldown
                    if (qualitySwitchState.value == QualitySwitchState.COOLDOWN) {
                        qualitySwitchState.value = QualitySwitchState.LOCKED
                        Log.i("RustBoxMetrics", "SESSION[${playbackSessionId.value}] QUALITY_SWITCH_LOCKED: from=COOLDOWN to=LOCKED target=${activeRendition.value}")
                    }
                }
            } else {
                // A READY with no switch active still clears isQualitySwitchInProgress, so a stale
                // flag cannot block rebuffer counting later.
                isQualitySwitchInProgress = false
            }
        }

        // A rebuffer counts only after the first frame has rendered and outside any quality
        // switch. Startup buffering and buffering caused by a switch are not counted.
        if (playbackState == Player.STATE_BUFFERING && firstFrameRenderedMs > 0L && !isQualitySwitchInProgress && isSwitchingQuality.value != true) {
            rebufferCount.value += 1
            // LOW BUFFER PROTECTION: increase buffer size to avoid re-buffering loops
            sessionMinBufferMs = (sessionMinBufferMs + 10000).coerceAtMost(60000)
            Log.i("RustBoxMetrics", "REBUFFER_PROTECTION: count=${rebufferCount.value} minBufferMs increased to ${sessionMinBufferMs}ms")
            
            // Sliding window of timestamps
            stallTimestamps.removeAll { currentMs - it > 30000L }
            stallTimestamps.add(currentMs)
            val count30s = stallTimestamps.size
            
            val stallSessionId = playbackSessionId.value
            Log.i("RustBoxMetrics", "SESSION[$stallSessionId] BUFFER_STALL_EVENT: count=${rebufferCount.value} stallsIn30s=$count30s")
            
            // Any pending 10-second check is cancelled on each new stall, so at most one timer
            // exists. Three stalls within the window trigger recovery at once instead of arming a
            // timer.
            bufferStallJob?.cancel()
            if (count30s >= 3) {
                triggerBufferRecovery("3_STALLS_IN_30S")
            } else {
                bufferStallJob = scope.launch {
                    // After 10 s the state is read through _player, and recovery is triggered on
                    // the main thread only if that state is still BUFFERING. A READY in between
                    // cancels this job.
                    delay(10000L)
                    val currentState = _player?.playbackState
                    withContext(Dispatchers.Main) {
                        if (currentState == Player.STATE_BUFFERING) {
                            triggerBufferRecovery("10_SEC_BUFFERING")
                        }
                    }
                }
            }
        }
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        // Mirrors the player's playing state for observers before any logging.
        isPlaying.value = playing

        // PERF INSTRUMENTATION: playback began
        if (playing && perfTapMs > 0L) {
            val deltaMs = SystemClock.elapsedRealtime() - perfTapMs
            val sessionId = playbackSessionId.value
            Log.i("PERF_TAP_TO_PLAY", "DELTA=${deltaMs}ms EVENT=isPlayingChanged SESSION=$sessionId TITLE='${currentMedia.value?.title}'")
        }
    }

    /**
     * Both option lists are rebuilt from scratch on every track change, using the current Tracks
     * object only.
     */
    override fun onTracksChanged(tracks: Tracks) {
        val currentMs = SystemClock.elapsedRealtime()

        // STARTUP INSTRUMENTATION: tracks discovered from container
        if (tracksDiscoveredMs == 0L && playerPrepareStartMs > 0L && tracks.groups.isNotEmpty()) {
            tracksDiscoveredMs = currentMs
            if (mp4MetadataParsedMs == 0L) {
                mp4MetadataParsedMs = currentMs
            }
        }

        val audios = mutableListOf<AudioLanguageOption>()
        val embeddedSubs = mutableListOf<SubtitleOption>()

        // groupCounter advances for every group of any type, so groupIndex is the group's position
        // in tracks.groups, which the preferred-language block later uses to index back in.
        // audioCounter counts only supported audio tracks across all groups.
        var groupCounter = 0
        var audioCounter = 0
        var subCounter = 0
        for (group in tracks.groups) {
            val groupIndex = groupCounter++
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (trackIndex in 0 until group.length) {
                    if (group.isTrackSupported(trackIndex)) {
                        audioCounter++
                        val format = group.getTrackFormat(trackIndex)
                        // A missing language becomes "und", which ends up in the option id and is
                        // excluded later when a preferred language is set.
                        val rawLang = format.language ?: "und"
                        val lower = rawLang.lowercase()
                        val lowerLabel = (format.label ?: "").lowercase()
                        // Map correct logical standard display names (Portuguese split)
                        val displayRaw = when {
                            (lower in listOf("pt-br", "pt_br") || lowerLabel.contains("brazil") || lowerLabel.contains("br") || lowerLabel.contains("brasileiro")) &&
                            (lower in listOf("pt", "por", "pt-br", "pt_br") || lowerLabel.contains("portug")) -> "Portuguese (Brazil)"
                            lower in listOf("pt", "por") || lowerLabel.contains("portuguese") -> "Portuguese"
                            lower in listOf("hi", "hin") -> "Hindi"
                            lower in listOf("en", "eng") -> "English"
                            lower in listOf("pa", "pan") -> "Punjabi"
                            lower in listOf("ta", "tam") -> "Tamil"
                            lower in listOf("te", "tel") -> "Telugu"
                            lower in listOf("es", "spa") -> "Spanish"
                            lower in listOf("fr", "fra", "fre") -> "French"
                            lower in listOf("de", "deu", "ger") -> "German"
                            lower in listOf("ja", "jpn") -> "Japanese"
                            lower in listOf("ko", "kor") -> "Korean"
                            lower in listOf("ar", "ara") -> "Arabic"
                            // The label is used only when the code matches none of the listed
                            // languages. For two unlabeled "und" tracks the names are "Original
                            // Audio" and "Audio Track 2", since the counter counts supported audio
                            // tracks so far.
                            format.label.isNullOrBlank().not() -> format.label!!
                            else -> if (audioCounter == 1) "Original Audio" else "Audio Track $audioCounter"
                        }
                        val displayName = normalizeLanguageName(displayRaw)
                        
                        // Only the first supported audio track is marked as not dubbed. The id
                        // "emb:group:track:lang", for example "emb:1:0:hin", is split apart again
                        // below to build a track override.
                        audios.add(
                            AudioLanguageOption(
                                id = "emb:$groupIndex:$trackIndex:$lower",
                                label = displayName,
                                isDubbed = audioCounter > 1
                            )
                        )
                    }
                }
            } else if (group.type == C.TRACK_TYPE_TEXT) {
                // Unlike audio, every text track is listed whether or not it is supported, and
                // subCounter runs across all text groups, so only the very first track gets
                // isDefault.
                for (trackIndex in 0 until group.length) {
                    subCounter++
                    val format = group.getTrackFormat(trackIndex)
                    val rawLang = format.language ?: "und"
                    val lower = rawLang.lowercase()
                    // Codes outside the list use the format label, or "Subtitle Track N" with N
                    // the running subtitle count when there is no label.
                    val displayName = when (lower) {
                        "en", "eng" -> "English"
                        "hi", "hin" -> "Hindi"
                        "es", "spa" -> "Spanish"
                        "fr", "fra", "fre" -> "French"
                        "de", "deu", "ger" -> "German"
                        "it", "ita" -> "Italian"
                        "pt", "por" -> "Portuguese"
                        "ar", "ara" -> "Arabic"
                        else -> {
                            val label = format.label
                            label ?: "Subtitle Track $subCounter"
                        }
                    }
                    // A track counts as closed captions if it has a caption or sound-description
                    // role flag, a CEA-608 or CEA-708 MIME type, or a label containing "CC" or
                    // "SDH" in any case.
                    val isCC = ((format.roleFlags and C.ROLE_FLAG_CAPTION) != 0) ||
                               ((format.roleFlags and C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0) ||
                               format.sampleMimeType == MimeTypes.APPLICATION_CEA608 ||
                               format.sampleMimeType == MimeTypes.APPLICATION_CEA708 ||
                               (format.label?.contains("CC", ignoreCase = true) == true) ||
                               (format.label?.contains("SDH", ignoreCase = true) == true)
                    
                    // Strips "[CC]" or a standalone "CC" not touching letters or digits,
                    // case-insensitively, together with the whitespace before it. "English CC" and
                    // "English [CC]" both become "English", while a word like "Accent" is left
                    // intact.
                    val baseLang = displayName.replace(Regex("(?i)\\s*(?:\\[CC\\]|(?<![\\p{L}\\p{N}])CC(?![\\p{L}\\p{N}]))"), "").trim()
                    embeddedSubs.add(
                        SubtitleOption(
                            language = baseLang,
                            nativeLabel = displayName,
                            isDefault = subCounter == 1,
                            id = "emb_${groupIndex}_${trackIndex}_${lower}",
                            langCode = lower.take(2),
                            format = format.sampleMimeType ?: "embedded",
                            isEmbedded = true,
                            isClosedCaption = isCC,
                            groupIndex = groupIndex,
                            trackIndex = trackIndex
                        )
                    )
                }
            } else if (group.type == C.TRACK_TYPE_VIDEO) {
                // The selected video track's height maps to a rendition label with the same
                // thresholds as onVideoSizeChanged. For example, a height of 1000 is labeled
                // "720P".
                for (trackIndex in 0 until group.length) {
                    if (group.isTrackSelected(trackIndex)) {
                        val height = group.getTrackFormat(trackIndex).height
                        if (height > 0) {
                            activeRendition.value = when {
                                height >= 2160 -> "4K"
                                height >= 1440 -> "2K"
                                height >= 1080 -> "1080P"
                                height >= 720 -> "720P"
                                height >= 480 -> "480P"
                                else -> "360P"
                            }
                        }
                    }
                }
            }
        }
        
        // The embedded audio list is replaced only when this change found audio, so a change
        // without audio keeps the previous list. Subtitles below are always replaced.
        if (audios.isNotEmpty()) {
            embeddedAudioTracks = audios
        }
        rebuildMergedAudioTracks()
        
        // Enforce user's chosen dub language
        val preferredLang = userTargetAudioLanguage
        // The user's chosen language is enforced on every track change where it matches an
        // embedded label. A blank preference or a change with no audio skips this step.
        if (preferredLang != null && !preferredLang.isBlank() && audios.isNotEmpty()) {
            val matchedEmb = audios.find { it.label.equals(preferredLang, ignoreCase = true) }
            if (matchedEmb != null) {
                // The stored id is parsed back into group, track and language. The indices are
                // then checked against the current groups before use, so an id from a different
                // track list cannot select the wrong or a missing track.
                val parts = matchedEmb.id.removePrefix("emb:").split(":")
                val groupIdx = parts.getOrNull(0)?.toIntOrNull()
                val trackIdx = parts.getOrNull(1)?.toIntOrNull()
                if (groupIdx != null && trackIdx != null) {
                    if (tracks.groups.indices.contains(groupIdx)) {
                        val targetGroup = tracks.groups[groupIdx]
                        if (targetGroup.type == C.TRACK_TYPE_AUDIO && trackIdx in 0 until targetGroup.length && targetGroup.isTrackSupported(trackIdx)) {
                            // The override replaces any existing audio overrides. The preferred
                            // audio language is also set from the id's language part unless it is
                            // "und", and the selected label is updated only when _player exists.
                            val override = TrackSelectionOverride(targetGroup.mediaTrackGroup, listOf(trackIdx))
                            _player?.let { pl ->
                                val params = pl.trackSelectionParameters.buildUpon()
                                    .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                                    .addOverride(override)
                                    
                                val lang = parts.getOrNull(2)
                                if (!lang.isNullOrBlank() && lang != "und") {
                                    params.setPreferredAudioLanguage(lang)
                                }
                                pl.trackSelectionParameters = params.build()
                                selectedAudioTrack.value = matchedEmb.label
                            }
                        }
                    }
                }
            }
        }
        
        // Always cleanly replace subtitle options to remove stale items from previous media
        embeddedSubtitleTracks = embeddedSubs
        rebuildMergedSubtitleTracks()
    }

    override fun onCues(cueGroup: CueGroup) {
        // Cue texts are trimmed, empty ones are dropped, and the rest are joined by newlines. An
        // empty cue group gives an empty string, which clears the overlay text.
        val cuesText = cueGroup.cues
            .mapNotNull { it.text?.toString()?.trim() }
            .filter { it.isNotEmpty() }
            .joinToString("\n")
        // The raw embedded text is always kept, while the overlay text changes only when subtitles
        // are enabled and the selected track is embedded.
        embeddedCueText = cuesText
        
        // Render embedded cues in custom UI overlay when active embedded
        if (isSubtitleEnabled.value == true) {
            val selected = selectedSubtitleTrack.value
            if (selected != null && selected.isEmbedded) {
                currentSubtitleCueText.value = cuesText
            }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val height = videoSize.height
        // Sizes with zero height are ignored. For example, 800 maps to "720P" and 300 maps to
        // "360P", the same buckets used for the selected video track.
        if (height > 0) {
            activeRendition.value = when {
                height >= 2160 -> "4K"
                height >= 1440 -> "2K"
                height >= 1080 -> "1080P"
                height >= 720 -> "720P"
                height >= 480 -> "480P"
                else -> "360P"
            }
        }
    }

    override fun onRenderedFirstFrame() {
        // PERF INSTRUMENTATION: first video frame on screen
        if (perfTapMs > 0L) {
            val deltaMs = SystemClock.elapsedRealtime() - perfTapMs
            val sessionId = playbackSessionId.value
            Log.i("PERF_TAP_TO_PLAY", "DELTA=${deltaMs}ms EVENT=firstFrameRendered SESSION=$sessionId TITLE='${currentMedia.value?.title}'")
        }

        val mediaId = playbackSessionId.value
        // The first frame is recorded only for a session that has a click timestamp and an id and
        // that is set to play when ready.
        if (playClickTimestampMs > 0L && !mediaId.isNullOrBlank()) {
            if (exoPlayer.playWhenReady) {
                recordFirstFrameRendered()
            }
        }
        // Dub discovery after the first frame, outside the startup path
        val media = currentMedia.value
        // Dub discovery starts on each first-frame callback when there is both current media and a
        // non-blank session id.
        if (media != null) {
            val sessionId = playbackSessionId.value
            if (!sessionId.isNullOrBlank()) {
                discoverDubsForCurrentMedia(media, sessionId)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Errors are ignored when there is no current media or no manager player, so nothing below
        // runs without both.
        val media = currentMedia.value ?: return
        if (_player == null) return

        // Filter out expected server/client disconnects on seek/skip/stop
        val msg = error.message ?: ""
        // Errors whose message contains these phrases, in any case, return before any telemetry or
        // state change.
        if (msg.contains("Software caused connection abort", ignoreCase = true) ||
            msg.contains("Socket closed", ignoreCase = true) ||
            msg.contains("Broken pipe", ignoreCase = true) ||
            msg.contains("StandaloneMediaClock", ignoreCase = true)) {
            Log.i("RustBoxMetrics", "Ignoring expected socket reset / user abort: ${error.message}")
            return
        }

        // TELEMETRY: extract HTTP status code from HttpDataSource exceptions
        val now = SystemClock.elapsedRealtime()
        // An HTTP status is available only when the cause is an InvalidResponseCodeException;
        // every other cause leaves it null.
        val httpStatus: Int? = when (val cause = error.cause) {
            is HttpDataSource.InvalidResponseCodeException -> cause.responseCode
            else -> null
        }
        val sessionId = playbackSessionId.value
        val deltaMs = now - playClickTimestampMs
        Log.e("RustBoxMetrics", "SESSION[$sessionId] PLAYER_ERROR: DELTA=${deltaMs}ms CODE=${error.errorCode} HTTP=${httpStatus ?: "N/A"} MSG=${error.message}", error)

        // Handle SWITCHING failure atomic rollback lock
        if (qualitySwitchState.value == QualitySwitchState.SWITCHING || isSwitchingQuality.value == true) {
            val targetQ = targetQualityRendition.value
            qualitySwitchState.value = QualitySwitchState.FAILED
            lockedOutQualities.add(targetQ)
            isQualitySwitchInProgress = false
            isSwitchingQuality.value = false
            inPlayerToast.value = "Failed switching to $targetQ"
            // LOCKED is set after 2 s only if the state is still FAILED.
            scope.launch {
                delay(2000)
                if (qualitySwitchState.value == QualitySwitchState.FAILED) {
                    qualitySwitchState.value = QualitySwitchState.LOCKED
                }
            }
        }

        // Media counts as a series by type or by having seasons. Season and episode are kept at 1
        // or more, giving keys like "abc_s2e5" for a series and the plain id for a movie.
        val isSeries = media.type == MediaType.TV_SERIES || !media.seasons.isNullOrEmpty()
        val cSeason = if (isSeries) currentSeason.value.coerceAtLeast(1) else 0
        val cEp = if (isSeries) (currentEpisode.value?.episodeNumber ?: 1).coerceAtLeast(1) else 0
        val cid = media.id
        val uniqueKey = if (isSeries) "${cid}_s${cSeason}e${cEp}" else cid

        // A failed network connection, a malformed container or manifest and a failed decoder
        // init are treated like expired-access failures
        val isAuthError = (httpStatus != null && (httpStatus == 403 || httpStatus == 401 || httpStatus == 410 || httpStatus == 428 || httpStatus == 429)) ||
                          (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) ||
                          (error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED) ||
                          (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED) ||
                          (error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED)
        
        // A malformed manifest or container also lets the token refresh run when the resolver's
        // last status was not 200.
        val isBadManifest = (error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED || error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED)
        
        val activeQ = activeRendition.value
        
        // 1. Sibling Quality Tier Fallback Strategy
        if (isAuthError && !activeQ.isNullOrBlank()) {
            val qualities = availableQualities.value

            // Identify available candidate rungs, excluding active rung and previously locked rungs
            val candidates: List<Pair<String, String>> = qualities.entries
                .filter { it.key != activeQ && !lockedOutQualities.contains(it.key) && it.value.isNotBlank() }
                .map { it.key to it.value }

            val sortedCandidates = candidates.sortedBy { parseQualityRank(it.first) }
            val fallback = sortedCandidates.firstOrNull()
            if (fallback != null) {
                lockedOutQualities.add(activeQ)
                activeRendition.value = fallback.first

                val pos = exoPlayer.currentPosition
                val newUrl = fallback.second
                
                // MIME type from the URL extension
                val mimeType = when {
                    newUrl.contains(".m3u8", ignoreCase = true) -> androidx.media3.common.MimeTypes.APPLICATION_M3U8
                    newUrl.contains(".mpd", ignoreCase = true) -> androidx.media3.common.MimeTypes.APPLICATION_MPD
                    else -> null
                }

                val retryItemBuilder = androidx.media3.common.MediaItem.Builder()
                    .setMediaId(uniqueKey)
                    .setUri(newUrl)
                if (mimeType != null) retryItemBuilder.setMimeType(mimeType)
                
                val retryItem = retryItemBuilder.build()
                
                // The replacement item restarts at the position read before the switch and starts
                // playing right away; the method returns so that the token refresh is not tried as
                // well.
                exoPlayer.setMediaItem(retryItem, pos)
                exoPlayer.prepare()
                exoPlayer.play()
                
                val qualityToken = fallback.first
                Log.i("RustBoxMetrics", "SESSION[${playbackSessionId.value}] QUALITY_FALLBACK_SIBLING: switched to $qualityToken")
                return
            }
        }
        
        val activeStatus = lastResolverHttpStatus
        // Token refresh runs only for access-type errors, while fewer than 2 refreshes have
        // happened, and when the resolver last returned 200 or the stream was malformed.
        val isOrigin200FalsePositive = (activeStatus == 200 || isBadManifest)
        
        // 2. Token Refresh Strategy
        if (isAuthError && tokenRefreshRetryCount < 2 && isOrigin200FalsePositive) {
            tokenRefreshRetryCount++
            hasAttemptedTokenRefresh = true
            
            // Invalidate resolutions so that next call fetches fresh
            resolutionCache.keys.filter { it.startsWith("${media.id}_") }.forEach { resolutionCache.remove(it) }
            
            // Clear OkHttp Pool to force new TCP connection handshake
            try {
                // Pooled connections are evicted so the retry opens new ones; any exception from
                // eviction is swallowed.
                sharedOkHttpClient.connectionPool.evictAll()
            } catch (ex: Exception) {}
            
            scope.launch {
                // The URL is resolved inside the coroutine. The playback position is read only
                // once it arrives, and the player calls are made on the main dispatcher.
                val freshUrl = resolveDirectUrlAndMarkTelemetry(media, cSeason, cEp, isSeries)
                if (freshUrl != null) {
                    val pos = exoPlayer.currentPosition
                    
                    // MIME type from the URL extension
                    val mimeType = when {
                        freshUrl.contains(".m3u8", ignoreCase = true) -> androidx.media3.common.MimeTypes.APPLICATION_M3U8
                        freshUrl.contains(".mpd", ignoreCase = true) -> androidx.media3.common.MimeTypes.APPLICATION_MPD
                        else -> null
                    }

                    val retryItemBuilder = androidx.media3.common.MediaItem.Builder()
                        .setMediaId(uniqueKey)
                        .setUri(freshUrl)
                    if (mimeType != null) retryItemBuilder.setMimeType(mimeType)
                    
                    val retryItem = retryItemBuilder.build()
                    
                    withContext(Dispatchers.Main) {
                        exoPlayer.setMediaItem(retryItem, pos)
                        exoPlayer.prepare()
                        exoPlayer.play()
                    }
                }
            }
            return
        }
        
        // 3. Clean shutdown if fallback and token refresh are not possible
        startupWatchdogJob?.cancel()
        startupWatchdogJob = null
        bufferStallJob?.cancel()
        bufferStallJob = null
        
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        isBuffering.value = false
        isPlaying.value = false
        
        // Clear history of unique files/versions for this media on death
        resolutionCache.keys.filter { it.startsWith("${media.id}_") }.forEach { resolutionCache.remove(it) }
        
        // A 404 gives "Content Not Available". Any other HTTP status shows the status and error
        // code name, and errors without a status show the code name with the cause message, or the
        // error message if there is no cause message.
        startupError.value = if (httpStatus == 404) {
            "Content Not Available"
        } else {
            if (httpStatus != null) {
                "Media server returned HTTP $httpStatus (${error.errorCodeName})"
            } else {
                "Playback failed (${error.errorCodeName}: ${error.cause?.message ?: error.message})"
            }
        }
    }
}
