/*
 * Keeps one ExoPlayer for the whole process together with the observable state that playback
 * screens collect, and runs playback as a series of sessions. startPlayback opens a session: it
 * saves the previous title's progress, cancels the previous session's jobs, bumps
 * playGenerationId, clears per-session fields through resetSession and publishes a new
 * playbackSessionId. It then plays a local URI directly, or launches the startup watchdog and the
 * resolve-and-play job; subtitles load in either case. Async work compares its captured session id
 * with playbackSessionId to drop results that belong to a replaced session. Quality, audio and
 * subtitle choices write the same flows and the player's track parameters. stopAndClear ends a
 * session, and release also frees the player, the network callback and the audio effect.
 */
package com.example.ui.player

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.media.audiofx.LoudnessEnhancer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.util.Rational
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.AudioSelectionRepository
import com.example.data.DeviceUserManager
import com.example.data.api.ResolvedPlaybackStream
import com.example.data.api.RustBoxApiClient
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * The one player of the app and the state every playback screen reads. It lives for the whole
 * process: screens come and go, the player keeps playing until it is stopped or released.
 */
object RustBoxPlayerManager {
    private const val TAG = "RustBoxPlayerManager"

    /** Automatic switches wait this long after the last switch completed. */
    private const val SWITCH_COOLDOWN_MS = 2_500L

    /**
     * A resolved stream stored with the time it was cached; this is the value type of
     * resolutionCache.
     */
    data class CachedResolution(val resolved: ResolvedPlaybackStream, val timestampMs: Long)

    // Player and process-wide helpers
    var _player: ExoPlayer? = null
    /**
     * Read-only view of _player. It is null until getOrCreatePlayer runs and again after release.
     */
    val player: ExoPlayer? get() = _player
    /**
     * Set by getOrCreatePlayer to the application context. loadSubtitles,
     * persistCurrentWatchHistory and the preference writes do nothing while it is null.
     */
    var applicationContext: Context? = null
    /**
     * Runs on the main dispatcher under a SupervisorJob, so one failing child job does not cancel
     * its siblings. release does not cancel this scope, so it stays usable after the player is
     * released.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Built on first use and shared by the preconnect requests: connecting gives up after 8 s and
     * a read after 15 s.
     */
    val sharedOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
    /**
     * Keyed by the same "<id>_s<season>e<episode>" key that startPlayback builds; evictTitleCache
     * removes entries from it.
     */
    val resolutionCache = ConcurrentHashMap<String, CachedResolution>()
    val endpointTimingHistory: MutableList<String> = Collections.synchronizedList(mutableListOf())
    var isInitialNetworkCallback = true
    private var networkCallback: RustBoxNetworkCallback? = null
    private var tickerJob: Job? = null
    private var playbackJob: Job? = null
    private var subtitleJob: Job? = null
    private var volumeHudJob: Job? = null
    private var stallRecoveryJob: Job? = null
    /**
     * Headers per stream URL, written only through setStreamHeaders.
     */
    private val streamHeaders = ConcurrentHashMap<String, Map<String, String>>()
    /**
     * Headers from the latest setStreamHeaders call, whichever URL that call was for.
     */
    var activeStreamHeaders: Map<String, String> = emptyMap()
    private val knownCdnHosts: MutableSet<String> = Collections.synchronizedSet(linkedSetOf())

    // State the screens collect
    val isPlaying = MutableStateFlow(false)
    val isBuffering = MutableStateFlow(false)
    val currentMedia = MutableStateFlow<MediaItem?>(null)
    val currentEpisode = MutableStateFlow<Episode?>(null)
    val currentSeason = MutableStateFlow(1)
    val availableQualities = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Either "Auto" or a quality label. resetSession does not clear it, so a manual choice carries
     * over into the next title.
     */
    val selectedQuality = MutableStateFlow("Auto")
    val isAutoQuality = MutableStateFlow(true)
    /**
     * The label of the variant now playing, or "Offline" for a local file. parseQualityRank reads
     * it to find lower variants.
     */
    val activeRendition = MutableStateFlow("")
    val activeStreamUrl = MutableStateFlow("")
    /**
     * The default language list stands in until real embedded or dub tracks are known.
     */
    val audioTracks = MutableStateFlow(PlayerConstants.defaultLanguages)
    val selectedAudioTrack = MutableStateFlow("")
    val subtitleTracks = MutableStateFlow(PlayerConstants.defaultSubtitles)
    val selectedSubtitleTrack = MutableStateFlow<SubtitleOption?>(null)
    val isSubtitleEnabled = MutableStateFlow(false)
    val isLoadingSubtitles = MutableStateFlow(false)
    val currentSubtitleCueText = MutableStateFlow("")
    val currentPositionSeconds = MutableStateFlow(0f)
    val totalDurationSeconds = MutableStateFlow(0f)
    val bufferedPositionSeconds = MutableStateFlow(0f)
    val volume = MutableStateFlow(1f)
    val isMuted = MutableStateFlow(false)
    val showVolumeHud = MutableStateFlow(false)
    val isInPipMode = MutableStateFlow(false)
    val isInAppFloatingActive = MutableStateFlow(false)
    val isPlayerScreenActive = MutableStateFlow(false)
    val isFirstFrameRendered = MutableStateFlow(false)
    /**
     * A one-off message for the player overlay, such as "Muted" or "Quality: Auto".
     */
    val inPlayerToast = MutableStateFlow<String?>(null)
    val startupError = MutableStateFlow<String?>(null)
    val startupElapsedTimeMs = MutableStateFlow(0L)
    val rebufferCount = MutableStateFlow(0)
    /**
     * Read together with isQualitySwitchInProgress: requestQualitySwitch refuses to start while
     * either one shows a switch under way.
     */
    internal val qualitySwitchState = MutableStateFlow(QualitySwitchState.STABLE)
    val isSwitchingQuality = MutableStateFlow(false)
    val targetQualityRendition = MutableStateFlow("")
    val playbackSessionId = MutableStateFlow<String?>(null)
    /**
     * With no replay and one buffered slot, an emit does not suspend while the slot is free; if
     * nothing is collecting, the event is dropped.
     */
    val playbackEnded = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    // Session fields the playback pieces read and write
    val playGenerationId = AtomicLong(0L)
    var startupWatchdogJob: Job? = null
    var prewarmJob: Job? = null
    var bufferStallJob: Job? = null
    /**
     * Cancelled by startPlayback and stopAndClear.
     */
    var switchCooldownJob: Job? = null
    /**
     * When this key or activePreloadTitleKey equals the key of the title being started,
     * startPlayback keeps the player's current items instead of stopping it. cancelPrewarm clears
     * both keys.
     */
    var prewarmedKey: String? = null
    var activePreloadTitleKey: String? = null
    var prewarmedQualities: Map<String, String> = emptyMap()
    var prewarmedRendition: String = ""
    var originalPlaybackMediaId: String? = null
    /**
     * Null while the title's own audio plays; otherwise the id of the dub title whose stream is
     * playing.
     */
    var activeDubTitleId: String? = null
    var userTargetAudioLanguage: String? = null
    var embeddedAudioTracks: List<AudioLanguageOption> = emptyList()
    var externalDubTracks: List<AudioLanguageOption> = emptyList()
    var embeddedSubtitleTracks: List<SubtitleOption> = emptyList()
    private var externalSubtitleTracks: List<SubtitleOption> = emptyList()
    /**
     * The cue text of the stream's own subtitles, shown in place of external cues when an embedded
     * track is chosen.
     */
    var embeddedCueText: String = ""
    internal var activeSubtitleCues: List<SubtitleCue> = emptyList()
    var loudnessEnhancer: LoudnessEnhancer? = null
    var activeAudioSessionId: Int = C.AUDIO_SESSION_ID_UNSET
    /**
     * The volume restored when mute is turned off; a stored 0 is restored as 1.
     */
    private var volumeBeforeMute = 1f

    // Quality switching
    var isQualitySwitchInProgress = false
    /**
     * Labels that automatic switches and buffer recovery skip. resetSession empties it for each
     * new title.
     */
    val lockedOutQualities: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    var currentSwitchTrigger = ""
    var switchFromQuality = ""
    var switchStartTimeMs = 0L
    var lastQualitySwitchTimestamp = 0L
    /**
     * The time the last switch completed. Automatic switches compare it with SWITCH_COOLDOWN_MS,
     * and 0 means no switch has completed yet. resetSession does not reset it.
     */
    var lastSwitchCompletedTimeMs = 0L

    // Recovery
    var hasAttemptedTokenRefresh = false
    var tokenRefreshRetryCount = 0
    var lastResolverHttpStatus = 0
    /**
     * Cleared by resetSession and by triggerBufferRecovery, so stall counting restarts after each
     * recovery.
     */
    val stallTimestamps: MutableList<Long> = mutableListOf()
    /**
     * Milliseconds of buffer for the session.
     */
    var sessionMinBufferMs = 15_000
    /**
     * Summed by the byte callback that getOrCreatePlayer installs on RustBoxCacheManager, and
     * zeroed by resetSession.
     */
    var sessionNetworkBytes = 0L
    var sessionCacheHitBytes = 0L

    // Startup telemetry (SystemClock.elapsedRealtime; 0 means not reached in this session)
    var playClickTimestampMs = 0L
    var perfTapMs = 0L
    var resolverRequestStartMs = 0L
    var resolverResponseReceivedMs = 0L
    var playerPrepareStartMs = 0L
    var firstByteMs = 0L
    var mp4MetadataParsedMs = 0L
    var tracksDiscoveredMs = 0L
    var lastStateReadyTimestampMs = 0L
    var firstFrameRenderedMs = 0L
    var videoDecoderInitTimestampMs = 0L
    var videoDecoderInitDurationMs = 0L

    // Watch progress
    var lastHistorySaveRealtimeMs = 0L
    var lastServerHeartbeatRealtimeMs = 0L
    var localAccumulatedWatchSeconds = 0.0

    /**
     * Builds the player on the first call and returns the same instance after that until release.
     * _player is assigned only after listeners, volume, byte callbacks and the network callback
     * are set up.
     */
    fun getOrCreatePlayer(context: Context): ExoPlayer {
        // A later call ignores its context argument, and applicationContext keeps the value from
        // the first call.
        _player?.let { return it }
        val appContext = context.applicationContext
        applicationContext = appContext
        // The audio repository is initialised before any session or track selection uses it.
        AudioSelectionRepository.init(appContext)
        val p = ExoPlayer.Builder(appContext).build()
        p.addListener(RustBoxPlayerListener(p))
        p.addAnalyticsListener(PlayerMetricsListener())
        // The player starts at the volume flow's value, so a volume set before the player existed
        // still applies.
        p.volume = volume.value
        RustBoxCacheManager.onNetworkBytesCallback = { bytes -> sessionNetworkBytes += bytes }
        RustBoxCacheManager.onCacheHitBytesCallback = { _, bytes -> sessionCacheHitBytes += bytes }
        // If registering the network callback fails, the failure is logged and the player is still
        // created without the callback.
        try {
            val callback = RustBoxNetworkCallback()
            (appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.registerDefaultNetworkCallback(callback)
            networkCallback = callback
        } catch (e: Exception) {
            Log.w(TAG, "NETWORK_CALLBACK_REGISTER_FAILED: ${e.message}")
        }
        _player = p
        // One time ticker per player instance; release cancels it.
        tickerJob = scope.launch { runTimeTicker() }
        return p
    }

    /**
     * Starts a title or episode: a new session, then the stream is resolved and handed to the
     * player. A local file plays directly. Season and episode are 0 for a film.
     */
    fun startPlayback(
        context: Context,
        media: MediaItem,
        episode: Episode?,
        season: Int,
        audioLanguage: String? = null,
        resumePositionSeconds: Float = 0f,
        localPlaybackUri: String? = null,
        forceFresh: Boolean = false
    ) {
        // Captured before any other work and stored as playClickTimestampMs, so the startup
        // timings include the save, the job cancellations and the reset.
        val now = SystemClock.elapsedRealtime()
        // The title that was playing keeps its progress.
        if (currentMedia.value != null && playbackSessionId.value != null) persistCurrentWatchHistory(true)
        val p = getOrCreatePlayer(context)
        // A film gets season 0 and episode 0, while a series gets season and episode numbers of at
        // least 1. For example, a series started with season 0 and no episode becomes s1e1.
        val isTv = isSeries(media)
        val targetSeason = if (isTv) season.coerceAtLeast(1) else 0
        val targetEpNum = if (isTv) (episode?.episodeNumber ?: 1).coerceAtLeast(1) else 0
        // The key has the form "<id>_s<season>e<episode>", for example "abc_s2e5" or "abc_s0e0"
        // for a film. evictTitleCache builds the same form.
        val cacheKey = "${media.id}_s${targetSeason}e$targetEpNum"
        // If this title is being prewarmed or preloaded, the player is left loaded so that work is
        // not thrown away. Any other title stops and clears the player first.
        val isPrewarmInFlight = prewarmedKey == cacheKey || activePreloadTitleKey == cacheKey
        if (!isPrewarmInFlight) {
            p.stop()
            p.clearMediaItems()
        }
        // The previous session's jobs are cancelled before the new session id exists. prewarmJob
        // is not among them.
        playbackJob?.cancel()
        subtitleJob?.cancel()
        startupWatchdogJob?.cancel()
        bufferStallJob?.cancel()
        stallRecoveryJob?.cancel()
        switchCooldownJob?.cancel()

        // The cache key plus the wall-clock milliseconds, so starting the same episode twice still
        // gives two distinct ids.
        val sessionId = "${cacheKey}_${System.currentTimeMillis()}"
        playGenerationId.incrementAndGet()
        // The session fields are cleared before currentMedia changes, so collectors never see the
        // new title next to the old title's qualities, tracks or position.
        resetSession(now)
        currentMedia.value = media
        currentEpisode.value = if (isTv) episode else null
        currentSeason.value = if (isTv) targetSeason else 1
        originalPlaybackMediaId = media.id
        AudioSelectionRepository.onContentChanged(media.id, media)
        // An explicit language overrides the repository's selection without counting as a user
        // action. Otherwise the repository's current choice stands.
        if (!audioLanguage.isNullOrBlank()) AudioSelectionRepository.selectLanguage(audioLanguage, isUserAction = false)
        userTargetAudioLanguage = AudioSelectionRepository.selectedLanguage.value
        selectedAudioTrack.value = userTargetAudioLanguage.orEmpty()
        // resetSession has just emptied the embedded and dub lists, so this falls back to the
        // default language list until tracks are found.
        rebuildMergedAudioTracks()
        playbackSessionId.value = sessionId
        isBuffering.value = true

        // A local file skips stream resolution and the startup watchdog and plays at once under
        // the "Offline" label.
        if (!localPlaybackUri.isNullOrBlank()) {
            activeRendition.value = "Offline"
            activeStreamUrl.value = localPlaybackUri
            playerPrepareStartMs = SystemClock.elapsedRealtime()
            val item = androidx.media3.common.MediaItem.Builder()
                .setMediaId(if (isTv) cacheKey else media.id)
                .setUri(localPlaybackUri)
                .build()
            // The resume point is converted from seconds to milliseconds, for example 12.5 s
            // becomes 12500 ms.
            p.setMediaItem(item, (resumePositionSeconds * 1000).toLong())
            p.prepare()
            p.play()
        } else {
            // The preconnect, the watchdog and the playback job start together. Inside the
            // playback job, confirmFirstFrameRendered runs only after startPlaybackBlock returns.
            startPlaybackPreconnect()
            startupWatchdogJob = scope.launch {
                watchStreamStartup(sessionId, media, targetSeason, targetEpNum, isTv)
            }
            playbackJob = scope.launch {
                startPlaybackBlock(
                    isPrewarmInFlight, cacheKey, p, resumePositionSeconds, sessionId, forceFresh, context,
                    media, targetSeason, targetEpNum, userTargetAudioLanguage.orEmpty(), isTv, episode
                )
                confirmFirstFrameRendered(sessionId)
            }
        }
        // Subtitles load for both local and streamed playback, on their own job, so a subtitle
        // failure does not hold up the video.
        subtitleJob = scope.launch { loadSubtitles(media, targetSeason, targetEpNum, isTv, sessionId) }
    }

    /**
     * Clears per-session telemetry, recovery counters, switch state, qualities, tracks, cues and
     * positions. Volume, the quality choice, isAutoQuality, isSubtitleEnabled and the switch
     * cooldown clock are left unchanged.
     */
    private fun resetSession(now: Long) {
        playClickTimestampMs = now
        perfTapMs = now
        resolverRequestStartMs = 0L
        resolverResponseReceivedMs = 0L
        playerPrepareStartMs = 0L
        firstByteMs = 0L
        mp4MetadataParsedMs = 0L
        tracksDiscoveredMs = 0L
        lastStateReadyTimestampMs = 0L
        firstFrameRenderedMs = 0L
        lastHistorySaveRealtimeMs = now
        sessionNetworkBytes = 0L
        sessionCacheHitBytes = 0L
        hasAttemptedTokenRefresh = false
        tokenRefreshRetryCount = 0
        lastResolverHttpStatus = 0
        stallTimestamps.clear()
        lockedOutQualities.clear()
        isQualitySwitchInProgress = false
        isSwitchingQuality.value = false
        qualitySwitchState.value = QualitySwitchState.STABLE
        startupError.value = null
        startupElapsedTimeMs.value = 0L
        isFirstFrameRendered.value = false
        rebufferCount.value = 0
        availableQualities.value = emptyMap()
        activeRendition.value = ""
        activeStreamUrl.value = ""
        activeDubTitleId = null
        embeddedAudioTracks = emptyList()
        externalDubTracks = emptyList()
        embeddedSubtitleTracks = emptyList()
        externalSubtitleTracks = emptyList()
        subtitleTracks.value = emptyList()
        selectedSubtitleTrack.value = null
        activeSubtitleCues = emptyList()
        embeddedCueText = ""
        currentSubtitleCueText.value = ""
        currentPositionSeconds.value = 0f
        totalDurationSeconds.value = 0f
        bufferedPositionSeconds.value = 0f
    }

    private suspend fun loadSubtitles(media: MediaItem, season: Int, episode: Int, isTv: Boolean, sessionId: String) {
        // Without a context the function returns before setting isLoadingSubtitles.
        val ctx = applicationContext ?: return
        isLoadingSubtitles.value = true
        val (options, defaultCues) = try {
            RustBoxApiClient.fetchAvailableSubtitles(media.title, media.releaseYear, isTv, season, episode, titleId = media.id)
        } catch (e: CancellationException) {
            if (playbackSessionId.value == null || playbackSessionId.value == sessionId) isLoadingSubtitles.value = false
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "SUBTITLES_FETCH_FAILED: ${e.message}")
            Pair(emptyList<SubtitleOption>(), emptyList<SubtitleCue>())
        }
        // A newer session owns the subtitle flows now, so this result is dropped and its loading
        // flag is left alone.
        if (playbackSessionId.value != sessionId) return
        isLoadingSubtitles.value = false
        externalSubtitleTracks = options
        rebuildMergedSubtitleTracks()
        // The stored preference decides whether subtitles start on, and in which language.
        isSubtitleEnabled.value = DeviceUserManager.isSubtitleEnabledPref(ctx)
        if (!isSubtitleEnabled.value || options.isEmpty()) return
        val preferred = DeviceUserManager.getPreferredSubtitleLang(ctx)
        // The preferred language wins, else the first option. For example, with a preference of
        // "en", the list [fr, en] gives en and the list [fr, de] gives fr.
        val option = options.firstOrNull { it.language.equals(preferred, ignoreCase = true) } ?: options.first()
        selectedSubtitleTrack.value = option
        // The cues fetched with the list belong to the first option, so they are reused only when
        // that option is chosen; any other option has its cues fetched separately.
        if (defaultCues.isNotEmpty() && option == options.first()) {
            activeSubtitleCues = defaultCues
            evaluateActiveSubtitleCue()
        } else {
            fetchAndApplySubtitleTrack(option, sessionId, false)
        }
    }

    fun togglePlayPause() {
        // Decided by playWhenReady rather than isPlaying, so a player that is buffering but wants
        // to play counts as playing and is paused.
        if (_player?.playWhenReady == true) pause() else play()
    }

    fun play() {
        val p = _player ?: return
        // An ended item starts again from the beginning.
        if (p.playbackState == ExoPlayer.STATE_ENDED) p.seekTo(0L)
        // An idle player that still has an item, for example after stop or an error, must be
        // prepared again before play has any effect.
        if (p.playbackState == ExoPlayer.STATE_IDLE && p.currentMediaItem != null) p.prepare()
        p.play()
    }

    fun pause() {
        _player?.pause()
        persistCurrentWatchHistory()
    }

    /** Seeks to a position in seconds. */
    fun seekTo(positionSeconds: Float) {
        val p = _player ?: return
        // Negative targets clamp to 0, and seconds become milliseconds: 12.5 becomes 12500.
        val ms = (positionSeconds.coerceAtLeast(0f) * 1000).toLong()
        p.seekTo(ms)
        // The flow reads back the player's position instead of using the target, so it shows where
        // the player actually landed.
        currentPositionSeconds.value = p.currentPosition / 1000f
        // The subtitle cue is refreshed at once instead of waiting for the next tick.
        evaluateActiveSubtitleCue(currentPositionSeconds.value)
    }

    /** Seeks by a number of milliseconds from the current position, e.g. -10000 for 10 s back. */
    fun seekRelative(deltaMs: Long) {
        val p = _player ?: return
        val durationMs = p.duration
        // The target is clamped below at 0. For example, at 5000 ms with a delta of -10000 the
        // target becomes 0.
        val target = (p.currentPosition + deltaMs).coerceAtLeast(0L)
        // The target is capped at the duration only when the duration is known; an unset duration
        // is negative, so no upper cap applies.
        seekTo((if (durationMs > 0) target.coerceAtMost(durationMs) else target) / 1000f)
    }

    fun adjustVolume(delta: Float) {
        // The new volume is clamped to 0..1, for example 0.95 + 0.1 gives 1.0. Reaching 0 counts
        // as muted, but volumeBeforeMute is not updated here.
        val newVolume = (volume.value + delta).coerceIn(0f, 1f)
        volume.value = newVolume
        isMuted.value = newVolume == 0f
        _player?.volume = newVolume
        showVolumeHud.value = true
        // Cancelling the pending hide job keeps the HUD on screen while the volume changes
        // quickly.
        volumeHudJob?.cancel()
        volumeHudJob = scope.launch { hideVolumeHudAfterDelay() }
    }

    fun toggleMute() {
        if (isMuted.value) {
            isMuted.value = false
            // Unmuting restores the saved volume, or full volume if the saved value was 0.
            volume.value = volumeBeforeMute.takeIf { it > 0f } ?: 1f
        } else {
            volumeBeforeMute = volume.value
            isMuted.value = true
            volume.value = 0f
        }
        _player?.volume = volume.value
        inPlayerToast.value = if (isMuted.value) "Muted" else "Sound on"
    }

    // ---- Quality

    /**
     * Turns a label such as "1080P", "720p", "4K" or "2K" into its height; anything that names no
     * height (such as "Auto") is 0.
     */
    fun parseQualityRank(quality: String): Int {
        // Labels are trimmed and uppercased first, and the 4K and 2K names are checked before the
        // digit search. The digit search takes the first run of 3 or 4 digits, so "720p HD" gives
        // 720.
        val q = quality.trim().uppercase()
        return when {
            q.contains("4K") || q.contains("2160") -> 2160
            q.contains("2K") || q.contains("1440") -> 1440
            else -> Regex("(\\d{3,4})").find(q)?.value?.toIntOrNull() ?: 0
        }
    }

    /**
     * The offered quality named by a label or URL: the same label ignoring case, else the same
     * height, else the variant with that URL. Returns (label, URL).
     */
    fun findQualityMatch(quality: String): Pair<String, String>? {
        // Variants with a blank URL are never matched.
        val variants = availableQualities.value.entries.filter { it.value.isNotBlank() }
        // The lookup tries three ways in order. For offers {"1080p": u}, the query "1080P" matches
        // the label, "FHD 1080" matches the height, and u matches the URL.
        val exact = variants.firstOrNull { it.key.equals(quality, ignoreCase = true) }
            ?: parseQualityRank(quality).takeIf { it > 0 }?.let { rank -> variants.firstOrNull { parseQualityRank(it.key) == rank } }
            ?: variants.firstOrNull { it.value == quality }
        return exact?.let { it.key to it.value }
    }

    /**
     * The link's downstream estimate in kbps, times 1000: 5000 kbps gives 5,000,000 bps. It is 0
     * when there is no network, no estimate or any failure.
     */
    fun getEstimatedBandwidthBps(context: Context): Long {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
            (caps?.linkDownstreamBandwidthKbps ?: 0).toLong() * 1000L
        } catch (e: Exception) {
            0L
        }
    }

    /** A quality label or variant URL chosen by the user; "Auto" hands the choice back to the player. */
    fun selectQuality(quality: String) {
        // "Auto" only changes the flags and the toast. It requests no switch and stores no
        // preference.
        if (quality.equals("Auto", ignoreCase = true)) {
            isAutoQuality.value = true
            selectedQuality.value = "Auto"
            inPlayerToast.value = "Quality: Auto"
            return
        }
        val match = findQualityMatch(quality)
        // Manual mode is set even when nothing matches, so the unmatched label is kept as the
        // choice.
        isAutoQuality.value = false
        if (match == null) {
            // Nothing is playing yet: the choice applies when the next stream starts.
            selectedQuality.value = quality
            return
        }
        selectedQuality.value = match.first
        // The matched label is stored as the preference, not the raw argument, which may be a URL.
        applicationContext?.let { DeviceUserManager.setPreferredPlaybackQuality(it, match.first) }
        // The "USER" trigger skips the cooldown and lockout checks that automatic switches face.
        requestQualitySwitch(match.first, "USER")
    }

    /**
     * Moves playback to another variant at the same position. A switch never starts while another
     * is under way; automatic ones also wait out the cooldown after the last switch and skip
     * variants that failed before.
     */
    fun requestQualitySwitch(quality: String, trigger: String): Boolean {
        // The request fails without a player, a session or a matching variant.
        val p = _player ?: return false
        val session = playbackSessionId.value ?: return false
        val (label, url) = findQualityMatch(quality) ?: return false
        val isUser = trigger == "USER"
        // When both label and URL already match, nothing happens; only a user request gets a
        // toast.
        if (label == activeRendition.value && url == activeStreamUrl.value) {
            if (isUser) inPlayerToast.value = "Already playing $label"
            return false
        }
        // Only one switch at a time is allowed, and this applies to user requests as well.
        if (isQualitySwitchInProgress || qualitySwitchState.value == QualitySwitchState.SWITCHING) {
            if (isUser) inPlayerToast.value = "Quality change in progress"
            return false
        }
        val now = SystemClock.elapsedRealtime()
        // Only automatic requests are held back here. For example, if the last switch completed at
        // 1000 and now is 3000, the gap of 2000 is under 2500, so the request is refused.
        // Locked-out labels are refused too.
        if (!isUser && (qualitySwitchState.value == QualitySwitchState.COOLDOWN ||
                (lastSwitchCompletedTimeMs > 0L && now - lastSwitchCompletedTimeMs < SWITCH_COOLDOWN_MS) || label in lockedOutQualities)) {
            return false
        }
        // The previous label is kept so requestQualitySwitchFallback can go back to it.
        switchFromQuality = activeRendition.value
        currentSwitchTrigger = trigger
        targetQualityRendition.value = label
        qualitySwitchState.value = QualitySwitchState.SWITCHING
        isSwitchingQuality.value = true
        isQualitySwitchInProgress = true
        switchStartTimeMs = now
        lastQualitySwitchTimestamp = now
        // The target URL is published before the switch job runs.
        activeStreamUrl.value = url
        // Returning true means the switch has started, not that it has finished.
        scope.launch { requestQualitySwitchBlock(session, p, url, label) }
        return true
    }

    /** After a failed switch, playback goes back to the quality it came from. */
    suspend fun requestQualitySwitchFallback() {
        val p = _player ?: return
        // Looks up the variant for the quality that was playing before the failed switch.
        val back = findQualityMatch(switchFromQuality)
        // The stream is reloaded only if that variant is known and its URL differs from the
        // current one. The current position is kept.
        if (back != null && back.second != activeStreamUrl.value) {
            val item = androidx.media3.common.MediaItem.Builder()
                .setMediaId(p.currentMediaItem?.mediaId ?: originalPlaybackMediaId.orEmpty())
                .setUri(back.second)
                .build()
            val pos = p.currentPosition
            activeRendition.value = back.first
            activeStreamUrl.value = back.second
            p.setMediaItem(item, pos)
            p.prepare()
            p.play()
        }
        // Runs whether or not a reload happened, so the switch state is unwound either way.
        revertFailedQualitySwitch()
    }

    /** Recovery from repeated or long buffering: a lower variant if there is one, else a reload in place. */
    fun triggerBufferRecovery(reason: String) {
        val p = _player ?: return
        // Buffer recovery does nothing while a quality switch is in flight.
        if (isQualitySwitchInProgress || isSwitchingQuality.value) return
        Log.i("RustBoxMetrics", "SESSION[${playbackSessionId.value}] BUFFER_RECOVERY: reason=$reason rendition=${activeRendition.value}")
        stallTimestamps.clear()
        val currentRank = parseQualityRank(activeRendition.value)
        // Picks the highest unlocked variant strictly below the current height. For example,
        // playing 1080 with 1080/720/480 on offer gives 720. A current rank of 0, such as
        // "Offline", leaves no candidate.
        val lower = availableQualities.value.entries
            .filter { it.value.isNotBlank() && it.key !in lockedOutQualities }
            .filter { val rank = parseQualityRank(it.key); rank in 1 until currentRank }
            .maxByOrNull { parseQualityRank(it.key) }
        // The reason is passed as the trigger, so this is an automatic switch bound by the
        // cooldown. If it is refused, the stream is reloaded in place instead.
        if (lower != null && requestQualitySwitch(lower.key, reason)) {
            inPlayerToast.value = "Slow network · switching to ${lower.key}"
        } else {
            // Seeking to the current position and preparing again makes the player rebuffer from
            // the same point.
            p.seekTo(p.currentPosition)
            p.prepare()
        }
        // Any previous stall recovery job is replaced by a new one.
        stallRecoveryJob?.cancel()
        stallRecoveryJob = scope.launch { recoverFromContinuousStall() }
    }

    // ---- Audio

    fun normalizeLanguageName(raw: String): String = AudioSelectionRepository.normalizeLanguageName(raw)

    /** Embedded tracks first, then the title's dubs; labels appear once. */
    fun rebuildMergedAudioTracks() {
        // Labels are compared without case and the first one wins, so an embedded "English" hides
        // a dub labelled "english".
        val merged = (embeddedAudioTracks + externalDubTracks).distinctBy { it.label.lowercase() }
        audioTracks.value = merged.ifEmpty { PlayerConstants.defaultLanguages }
        // The repository is updated only with real tracks, not with the default list.
        if (merged.isNotEmpty()) {
            AudioSelectionRepository.setAvailableLanguages(merged)
            selectedAudioTrack.value = AudioSelectionRepository.selectedLanguage.value
        }
    }

    fun discoverDubsForCurrentMedia(media: MediaItem, sessionId: String) {
        // Runs on the IO dispatcher, not on the main scope dispatcher.
        scope.launch(Dispatchers.IO) { discoverDubs(media, sessionId) }
    }

    /**
     * Dub tracks ("dub:<title id>") are another stream of the same title, resolved and played at the
     * same position; embedded tracks ("emb:...") are selected in the current stream; the original
     * audio goes back to the title's own stream.
     */
    fun selectAudioTrack(option: AudioLanguageOption) {
        val p = _player ?: return
        val cleanLabel = option.label.trim()
        selectedAudioTrack.value = option.label
        userTargetAudioLanguage = option.label
        AudioSelectionRepository.selectLanguage(option.label)
        // The position is captured before any swap so the new stream can resume at the same point.
        val posBeforeSwap = p.currentPosition
        val playingDub = activeDubTitleId
        when {
            option.id.startsWith("dub:") -> {
                val dubTitleId = option.id.removePrefix("dub:")
                // If the chosen dub is the stream already playing (the dub, or the original title
                // when no dub plays), only a toast is shown.
                if (dubTitleId == (playingDub ?: originalPlaybackMediaId)) {
                    inPlayerToast.value = "Audio: $cleanLabel"
                    return
                }
                // Choosing the original title's id through a dub option while a dub plays stores
                // null, which marks the original audio as playing.
                activeDubTitleId = dubTitleId.takeIf { it != originalPlaybackMediaId }
                isBuffering.value = true
                scope.launch { selectAudioTrackResolve(dubTitleId, p, posBeforeSwap, cleanLabel) }
            }
            // Any non-dub option chosen while a dub plays first needs the original stream swapped
            // back in.
            playingDub != null -> {
                activeDubTitleId = null
                isBuffering.value = true
                scope.launch { selectAudioTrackSwap(p, posBeforeSwap, cleanLabel, option) }
            }
            option.id.startsWith("emb:") -> selectAudioTrackEmbeddedOverride(p, option, cleanLabel)
            else -> {
                // Ids that are neither dub nor embedded reach this call, which only clears the
                // audio overrides.
                applyEmbeddedAudioOverride(p, option, cleanLabel)
            }
        }
    }

    /** Selects an embedded track ("emb:<group>:<track>:<lang>") of the current stream; other ids clear the choice. */
    fun applyEmbeddedAudioOverride(p: ExoPlayer, option: AudioLanguageOption, cleanLabel: String) {
        // Existing audio overrides are removed first, so at most one override is active.
        val builder = p.trackSelectionParameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        if (option.id.startsWith("emb:")) {
            // For example, "emb:1:0:en" selects group 1, track 0, and sets en as the preferred
            // language.
            val parts = option.id.removePrefix("emb:").split(":")
            val group = p.currentTracks.groups[parts[0].toInt()]
            builder.addOverride(TrackSelectionOverride(group.mediaTrackGroup, listOf(parts[1].toInt())))
            // A blank or "und" language is not set as a preference.
            parts.getOrNull(2)?.takeIf { it.isNotBlank() && it != "und" }?.let { builder.setPreferredAudioLanguage(it) }
        }
        p.trackSelectionParameters = builder.build()
        inPlayerToast.value = "Audio: $cleanLabel"
    }

    fun attachAudioEffects(audioSessionId: Int) {
        try {
            // The previous enhancer is released before a new one is attached to the new session
            // id.
            loudnessEnhancer?.release()
            loudnessEnhancer = LoudnessEnhancer(audioSessionId).apply {
                // LoudnessEnhancer's target gain is in millibels, so 300 is a 3 dB boost.
                setTargetGain(300)
                enabled = true
            }
            activeAudioSessionId = audioSessionId
        } catch (e: Exception) {
            // If the effect cannot be created, playback continues without it and
            // activeAudioSessionId keeps its old value.
            loudnessEnhancer = null
            Log.w(TAG, "AUDIO_EFFECTS_UNAVAILABLE: ${e.message}")
        }
    }

    // ---- Subtitles

    /** External tracks first, then the stream's own. */
    fun rebuildMergedSubtitleTracks() {
        // External tracks are listed before embedded ones.
        subtitleTracks.value = externalSubtitleTracks + embeddedSubtitleTracks
    }

    fun selectSubtitleTrack(option: SubtitleOption) {
        selectedSubtitleTrack.value = option
        isSubtitleEnabled.value = true
        // The choice is stored as a preference, and it also turns subtitles on for later titles.
        applicationContext?.let {
            DeviceUserManager.setSubtitleEnabledPref(it, true)
            DeviceUserManager.setPreferredSubtitleLang(it, option.language)
        }
        // Embedded tracks need no download: external cues are dropped and the stream's own cue
        // text is shown.
        if (option.isEmbedded) {
            activeSubtitleCues = emptyList()
            currentSubtitleCueText.value = embeddedCueText
            inPlayerToast.value = "Subtitles: ${option.displayLabel}"
            return
        }
        // With no active session nothing is fetched, though the selection and the preference are
        // kept.
        val session = playbackSessionId.value ?: return
        // Cancels any running subtitle job, including the initial loadSubtitles of this session,
        // before fetching the chosen track.
        subtitleJob?.cancel()
        subtitleJob = scope.launch { fetchAndApplySubtitleTrack(option, session, true) }
    }

    fun toggleSubtitles(show: Boolean) {
        isSubtitleEnabled.value = show
        applicationContext?.let { DeviceUserManager.setSubtitleEnabledPref(it, show) }
        if (!show) {
            currentSubtitleCueText.value = ""
            inPlayerToast.value = "Subtitles off"
            return
        }
        // If no track has been chosen yet, the first listed track is used.
        val selected = selectedSubtitleTrack.value ?: subtitleTracks.value.firstOrNull()
        if (selected == null) {
            inPlayerToast.value = "No subtitles available"
        } else if (selected != selectedSubtitleTrack.value || activeSubtitleCues.isEmpty()) {
            selectSubtitleTrack(selected)
        } else {
            evaluateActiveSubtitleCue()
        }
    }

    /** Shows the external cue that covers the position, or nothing. Embedded tracks show their own cues. */
    fun evaluateActiveSubtitleCue(positionSeconds: Float = currentPositionSeconds.value) {
        // When subtitles are disabled, the cue text is blanked.
        if (isSubtitleEnabled.value != true) {
            currentSubtitleCueText.value = ""
            return
        }
        // For an embedded track the shown text is left as it is.
        if (selectedSubtitleTrack.value?.isEmbedded == true) return
        // The start is inclusive and the end exclusive: a cue from 10.0 to 12.5 is not shown at
        // 12.5. Where cues overlap, the first in the list wins.
        val cue = activeSubtitleCues.firstOrNull { positionSeconds >= it.startSeconds && positionSeconds < it.endSeconds }
        currentSubtitleCueText.value = cue?.text ?: ""
    }

    // ---- Stream resolution helpers

    fun setStreamHeaders(url: String, headers: Map<String, String>) {
        // Blank URLs are ignored, and activeStreamHeaders keeps the headers from the latest call.
        if (url.isBlank()) return
        streamHeaders[url] = headers
        activeStreamHeaders = headers
    }

    /** Opens a connection to the stream's host ahead of the first request. */
    fun preconnectCdnHost(url: String) {
        val uri = Uri.parse(url)
        val host = uri.host ?: return
        val origin = "${uri.scheme ?: "https"}://$host${if (uri.port > 0) ":${uri.port}" else ""}/"
        // The origin is recorded before the request, so it is kept even if the request fails.
        knownCdnHosts.add(origin)
        try {
            // An asynchronous HEAD request whose failures are ignored. Closing the response
            // releases the connection so OkHttp can pool it for the real requests.
            sharedOkHttpClient.newCall(Request.Builder().url(origin).head().build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) { response.close() }
            })
        } catch (e: Exception) {
            Log.w(TAG, "PRECONNECT_FAILED: $host ${e.message}")
        }
    }

    fun preconnectKnownCdnHosts() {
        // Iterates over a copy of the set. Passing the origins back in adds nothing new, because
        // the set holds each origin once.
        knownCdnHosts.toList().forEach { preconnectCdnHost(it) }
    }

    /**
     * The Android release in this User-Agent string comes from the device.
     */
    fun getTvUserAgent(): String = "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; Android TV) ExoPlayerLib/2.19.1"

    /** Drops the cached streams of one title or episode. */
    suspend fun evictTitleCache(context: Context, media: MediaItem, season: Int, episode: Episode?) {
        val isTv = isSeries(media)
        // Builds the same key as startPlayback, so the cached entry for exactly that title or
        // episode is found.
        val cacheKey = if (isTv) "${media.id}_s${season.coerceAtLeast(1)}e${(episode?.episodeNumber ?: 1).coerceAtLeast(1)}" else "${media.id}_s0e0"
        evictCachedStreams(cacheKey, context)
        resolutionCache.remove(cacheKey)
    }

    /** A fresh resolution of the title for recovery; returns the URL of the playing quality, or null. */
    suspend fun resolveDirectUrlAndMarkTelemetry(media: MediaItem, season: Int, episode: Int, isSeries: Boolean): String? {
        return try {
            // Fills in the resolver timestamps that saveStartupTelemetry reports.
            resolverRequestStartMs = SystemClock.elapsedRealtime()
            val res = RustBoxApiClient.resolveStream(media.id, media.title, season, episode, selectedQuality.value, isSeries, true)
            resolverResponseReceivedMs = SystemClock.elapsedRealtime()
            lastResolverHttpStatus = res.httpStatus
            // Any status other than 200, a blank URL or an error message gives null, and the
            // status is kept in lastResolverHttpStatus.
            if (res.httpStatus != 200 || res.url.isBlank() || res.errorMessage != null) return null
            val headers = res.headers.toMutableMap()
            // A default User-Agent is added only if the resolver sent none.
            if (!headers.containsKey("User-Agent")) headers["User-Agent"] = "ExoPlayerLib/2.19.1"
            setStreamHeaders(res.url, headers)
            // Every variant URL gets the same headers, so a later quality switch sends them too.
            res.availableQualities.values.filter { it.isNotBlank() }.forEach { setStreamHeaders(it, headers) }
            availableQualities.value = res.availableQualities
            // The fresh URL of the label now playing is preferred over the resolver's default URL.
            val url = findQualityMatch(activeRendition.value)?.second ?: res.url
            activeStreamUrl.value = url
            url
        } catch (e: Exception) {
            Log.w("RustBoxMetrics", "TOKEN_REFRESH_RESOLVE_FAILED: ${e.message}")
            null
        }
    }

    /**
     * True while playing, or while the playback job or the startup watchdog still runs.
     */
    fun isPlaybackOrStartupActive(): Boolean =
        isPlaying.value || playbackJob?.isActive == true || startupWatchdogJob?.isActive == true

    fun cancelPrewarm() {
        prewarmJob?.cancel()
        prewarmJob = null
        prewarmedKey = null
        activePreloadTitleKey = null
        RustBoxCacheManager.cancelOngoingPrefetches("PREWARM_CANCELLED")
    }

    // ---- Telemetry

    fun recordFirstFrameRendered() {
        // Only the first call per session counts; resetSession sets the value back to 0.
        if (firstFrameRenderedMs != 0L) return
        val now = SystemClock.elapsedRealtime()
        firstFrameRenderedMs = now
        isFirstFrameRendered.value = true
        // The startup time is published only if a tap time was recorded.
        if (playClickTimestampMs > 0L) startupElapsedTimeMs.value = now - playClickTimestampMs
        // The first frame ends the startup watch, so the watchdog is cancelled.
        startupWatchdogJob?.cancel()
        startupWatchdogJob = null
        Log.i("RustBoxMetrics", "SESSION[${playbackSessionId.value}] FIRST_FRAME: DELTA=${now - playClickTimestampMs}ms")
    }

    fun saveStartupTelemetry() {
        // Each stage is measured from the tap, and stages not reached give -1. For example, a tap
        // at 1000 and a prepare at 1300 give 300. The resolve time is a plain difference and is 0
        // if neither stamp was set.
        fun since(ms: Long) = if (ms > 0L) ms - playClickTimestampMs else -1L
        Log.i(
            "RustBoxMetrics",
            "SESSION[${playbackSessionId.value}] STARTUP: resolve=${resolverResponseReceivedMs - resolverRequestStartMs}ms " +
                "prepare=${since(playerPrepareStartMs)}ms firstByte=${since(firstByteMs)}ms metadata=${since(mp4MetadataParsedMs)}ms " +
                "ready=${since(lastStateReadyTimestampMs)}ms firstFrame=${since(firstFrameRenderedMs)}ms " +
                "network=${sessionNetworkBytes}B cache=${sessionCacheHitBytes}B rendition=${activeRendition.value}"
        )
    }

    // ---- Watch history

    /** Saves the position of what is playing; unless forced, only while it plays. */
    fun persistCurrentWatchHistory(force: Boolean = false) {
        // Unforced calls save nothing while the player is paused or missing.
        val ctx = applicationContext ?: return
        val media = currentMedia.value ?: return
        val p = _player
        if (!force && p?.isPlaying != true) return
        // Uses the player's position when it has an item, else the last ticked value; for example,
        // 93500 ms becomes 93.5 s.
        val positionSeconds = p?.currentPosition?.takeIf { p.currentMediaItem != null }?.div(1000f) ?: currentPositionSeconds.value
        // A zero position is never saved, so a fresh start does not overwrite saved progress with
        // 0.
        if (positionSeconds <= 0f) return
        val isTv = isSeries(media)
        val episode = currentEpisode.value
        // A film is stored with season 0, episode 0 and an empty episode title.
        DeviceUserManager.addWatchHistory(
            ctx,
            media.id,
            media.title,
            media.posterUrl,
            positionSeconds,
            totalDurationSeconds.value,
            if (isTv) "TV_SERIES" else "MOVIE",
            if (isTv) currentSeason.value else 0,
            if (isTv) episode?.episodeNumber ?: 0 else 0,
            if (isTv) episode?.title.orEmpty() else "",
            media.releaseYear
        )
    }

    // ---- Retry, stop, release

    fun retryPlayback(context: Context) {
        // Retrying needs a current title, and restarts it at the last known position.
        val media = currentMedia.value ?: return
        startupError.value = null
        // forceFresh is set and no audio language is passed, so the repository's current choice
        // stands.
        startPlayback(
            context,
            media,
            currentEpisode.value,
            currentSeason.value,
            resumePositionSeconds = currentPositionSeconds.value,
            forceFresh = true
        )
    }

    fun stopAndClear() {
        // Progress is saved first, because saving needs currentMedia and the player's position.
        persistCurrentWatchHistory(true)
        // Bumping the generation makes any work captured under the old value stale.
        playGenerationId.incrementAndGet()
        playbackJob?.cancel()
        subtitleJob?.cancel()
        startupWatchdogJob?.cancel()
        startupWatchdogJob = null
        bufferStallJob?.cancel()
        bufferStallJob = null
        stallRecoveryJob?.cancel()
        switchCooldownJob?.cancel()
        // The session ends before the player stops, so its callbacks no longer act on it.
        playbackSessionId.value = null
        currentMedia.value = null
        currentEpisode.value = null
        _player?.stop()
        _player?.clearMediaItems()
        isPlaying.value = false
        isBuffering.value = false
        isFirstFrameRendered.value = false
        isInAppFloatingActive.value = false
        startupError.value = null
        activeDubTitleId = null
        currentSubtitleCueText.value = ""
        currentPositionSeconds.value = 0f
        totalDurationSeconds.value = 0f
        bufferedPositionSeconds.value = 0f
    }

    fun release() {
        // Stops first so progress is saved while the player still exists.
        stopAndClear()
        tickerJob?.cancel()
        tickerJob = null
        try {
            networkCallback?.let {
                (applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(it)
            }
        } catch (_: Exception) {
        }
        networkCallback = null
        loudnessEnhancer?.release()
        loudnessEnhancer = null
        _player?.release()
        // Clearing the field makes the next getOrCreatePlayer build a new player.
        _player = null
    }

    // ---- Picture-in-picture and the in-app floating player

    fun enterPip(activity: Activity): Boolean {
        // Picture-in-picture needs API 26 or higher and a current title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || currentMedia.value == null) return false
        return try {
            // Returns the system's answer on whether PiP was entered.
            activity.enterPictureInPictureMode(buildPipParams(activity))
        } catch (e: Exception) {
            Log.w("RustBoxPiP", "enterPip failed: ${e.message}")
            false
        }
    }

    fun setPipMode(inPip: Boolean) {
        isInPipMode.value = inPip
        // PiP and the in-app floating player are never active together.
        if (inPip) isInAppFloatingActive.value = false
    }

    fun syncPipParams(activity: Activity) {
        // Below API 26 this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        try {
            activity.setPictureInPictureParams(buildPipParams(activity))
        } catch (e: Exception) {
            Log.w("RustBoxPiP", "syncPipParams failed: ${e.message}")
        }
    }

    /** The PiP window's buttons follow the play state. */
    fun updatePipActions(activity: Activity) = syncPipParams(activity)

    /**
     * Builds three broadcasts to the app's own package. The distinct request codes 1 to 3 keep the
     * PendingIntents from replacing each other.
     */
    private fun buildPipParams(activity: Activity): PictureInPictureParams {
        fun action(icon: Int, title: String, intentAction: String, requestCode: Int): RemoteAction {
            val intent = Intent(intentAction).setPackage(activity.packageName)
            val pending = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            return RemoteAction(Icon.createWithResource(activity, icon), title, title, pending)
        }
        // The play state is read when the parameters are built, so the play/pause button is only
        // as current as the last syncPipParams call.
        val playing = isPlaying.value
        return PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .setActions(
                listOf(
                    action(android.R.drawable.ic_media_rew, "Rewind 10s", "com.aistudio.moviebox.stream.ACTION_PIP_REWIND_10", 1),
                    action(
                        if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                        if (playing) "Pause" else "Play",
                        "com.aistudio.moviebox.stream.ACTION_PIP_PLAY_PAUSE",
                        2
                    ),
                    action(android.R.drawable.ic_media_ff, "Forward 10s", "com.aistudio.moviebox.stream.ACTION_PIP_FORWARD_10", 3)
                )
            )
            .build()
    }

    /** Closes the floating player and stops what it plays. */
    fun dismissFloatingPlayer() {
        // The flag is cleared before stopping, so the UI drops the floating window even while
        // stopAndClear runs.
        isInAppFloatingActive.value = false
        stopAndClear()
    }

    /** The floating player's video goes back to the full player screen. */
    fun expandFromFloatingPlayer() {
        // Only the flag changes; the session and the player keep running.
        isInAppFloatingActive.value = false
    }

    /**
     * A title counts as a series by its type, or by having any seasons.
     */
    private fun isSeries(media: MediaItem) = media.type == MediaType.TV_SERIES || !media.seasons.isNullOrEmpty()
}

/** "1h 45m", "45m", "90 min" or "1:30:00" in seconds; 0 when it names no time. */
internal fun parseRuntimeToSeconds(runtime: String?): Long {
    // Null or blank input gives 0.
    val text = runtime?.trim()?.lowercase().orEmpty()
    if (text.isEmpty()) return 0L
    // Colon forms are read as sums of sixties: "1:30:00" gives (1×60+30)×60 = 5400, and "45:30"
    // gives 2730.
    if (Regex("^\\d+(:\\d{1,2}){1,2}$").matches(text)) {
        return text.split(":").fold(0L) { acc, part -> acc * 60 + part.toLong() }
    }
    // Each unit is taken from the first match. "1h 45m" gives 3600 + 2700 = 6300, and "90 min"
    // gives 5400.
    val hours = Regex("(\\d+)\\s*h").find(text)?.groupValues?.get(1)?.toLong() ?: 0L
    val minutes = Regex("(\\d+)\\s*m").find(text)?.groupValues?.get(1)?.toLong() ?: 0L
    val seconds = Regex("(\\d+)\\s*s").find(text)?.groupValues?.get(1)?.toLong() ?: 0L
    // A bare number with no unit is read as minutes, so "95" gives 5700. Text with no number gives
    // 0.
    val plain = if (hours == 0L && minutes == 0L && seconds == 0L) text.toLongOrNull()?.times(60) ?: 0L else 0L
    return hours * 3600 + minutes * 60 + seconds + plain
}

/** A runtime as people read it: "1h 45m", "45 min"; empty when unknown. */
internal fun formatRuntimeHuman(runtime: String?): String {
    val total = parseRuntimeToSeconds(runtime)
    // Unknown or zero runtimes give an empty string.
    if (total <= 0L) return ""
    val hours = total / 3600
    val minutes = (total % 3600) / 60
    // Seconds are dropped: 6300 gives "1h 45m", 3600 gives "1h 0m", and 2700 gives "45 min".
    return if (hours > 0) "${hours}h ${minutes}m" else "$minutes min"
}
