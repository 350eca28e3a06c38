/*
 * Starts playback of one title or episode on a shared ExoPlayer by reusing a prewarmed player or
 * resolving a stream URL, then picking a quality rendition and preparing the player. A stream
 * comes from the first usable of three sources: a pre-resolved result, a resolution cache entry
 * under five minutes old, or live resolver calls retried on transient failures. Everything it
 * reads and writes sits in RustBoxPlayerManager's shared fields and state flows. Because
 * playGenerationId and playbackSessionId are checked again after each long wait, a newer start
 * request makes this one return without touching the player. Failures end up in startupError
 * rather than propagating, except coroutine cancellation.
 */
package com.example.ui.player

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.AppConfigManager
import com.example.data.DeviceUserManager
import com.example.data.RustBoxEntitlementManager
import com.example.data.api.ResolvedPlaybackStream
import com.example.data.api.RustBoxApiClient
import com.example.model.Episode
import com.example.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.CancellationException

/**
 * Suspends while waiting on the prewarm job, the prefetch cancellation, the resolver calls, the
 * backoff delays and the IO-dispatched cache eviction. cacheKey is the key shared by prewarmedKey
 * and resolutionCache, and initialResumePosSeconds gives the start position in seconds.
 */
internal suspend fun startPlaybackBlock(
    isPrewarmInFlight: Boolean,
    cacheKey: String,
    p: ExoPlayer,
    initialResumePosSeconds: Float,
    activeSession: String?,
    effectiveForceFresh: Boolean,
    context: Context,
    media: MediaItem,
    targetSeason: Int,
    targetEpNum: Int,
    targetAudioLanguage: String,
    isTv: Boolean,
    episode: Episode?
) {
    try {
                    if (isPrewarmInFlight) {
                        // withTimeoutOrNull returns null after 1500 ms instead of throwing, so a
                        // slow prewarm only delays the reuse check below.
                        withTimeoutOrNull(1500L) {
                            awaitPrewarmJob()
                        }
                        // Reuse the prewarmed player if it already holds this title
                        if (RustBoxPlayerManager.prewarmedKey == cacheKey && (p.playbackState == Player.STATE_READY || p.playbackState == Player.STATE_BUFFERING)) {
                            // Clearing the prewarm markers hands the warmed player over to this
                            // session, so it is not treated as a pending prewarm later.
                            RustBoxPlayerManager.prewarmedKey = null
                            RustBoxPlayerManager.activePreloadTitleKey = null
                            RustBoxPlayerManager.prewarmJob = null
                            RustBoxPlayerManager.availableQualities.value = RustBoxPlayerManager.prewarmedQualities
                            RustBoxPlayerManager.activeRendition.value = RustBoxPlayerManager.prewarmedRendition
                            RustBoxPlayerManager.selectedQuality.value = RustBoxPlayerManager.prewarmedRendition
                            if (initialResumePosSeconds > 0) {
                                // The position is converted to milliseconds, so 12.5 s seeks to
                                // 12500 ms.
                                p.seekTo((initialResumePosSeconds * 1000).toLong())
                            }
                            p.playWhenReady = true
                            p.play()
                            if (p.playbackState == Player.STATE_READY) {
                                // Waits 20 ms, then records the first frame only if no frame was
                                // recorded yet and no newer session replaced this one while it
                                // waited.
                                delay(20)
                                if (RustBoxPlayerManager.firstFrameRenderedMs == 0L && RustBoxPlayerManager.playbackSessionId.value == activeSession) {
                                    RustBoxPlayerManager.recordFirstFrameRendered()
                                }
                            }
                            return
                        } else {
                            // The prewarm did not produce a usable player for this key, so it is
                            // cancelled before the normal resolve path reuses the same player.
                            RustBoxPlayerManager.prewarmJob?.cancel()
                            RustBoxPlayerManager.prewarmJob = null
                            RustBoxPlayerManager.prewarmedKey = null
                            RustBoxPlayerManager.activePreloadTitleKey = null
                            RustBoxCacheManager.cancelOngoingPrefetches("PREWARM_FALLBACK")
                        }
                    }
                    
                    // Unlike the fire-and-forget cancel above, this waits for prefetches to stop
                    // before resolution and preparation compete with them.
                    RustBoxCacheManager.cancelAndAwaitOngoingPrefetches("PLAYBACK_START")
                    
                    if (effectiveForceFresh) {
                        withContext(Dispatchers.IO) {
                            // On a forced refresh, cached stream data and the cached resolution
                            // are dropped, and the click timestamps restart so startup timing is
                            // measured from now.
                            RustBoxPlayerManager.evictCachedStreams(cacheKey, context)
                        }
                        RustBoxPlayerManager.resolutionCache.remove(cacheKey)
                        RustBoxPlayerManager.playClickTimestampMs = SystemClock.elapsedRealtime()
                        RustBoxPlayerManager.perfTapMs = RustBoxPlayerManager.playClickTimestampMs
                    }
                    
                    RustBoxPlayerManager.sessionMinBufferMs = 15000
                    
                    // With force-fresh, both the resolution cache and the pre-resolve cache are
                    // skipped, so the live resolver is always called.
                    val cachedVal = if (!effectiveForceFresh) RustBoxPlayerManager.resolutionCache[cacheKey] else null
                    var resolved: ResolvedPlaybackStream? = null
                    val clockNowMs = SystemClock.elapsedRealtime()
                    
                    val preResolved = if (effectiveForceFresh) null else RustBoxPreResolveCache.consume(
                        context,
                        media.id,
                        targetSeason,
                        targetEpNum,
                        targetAudioLanguage
                    )
                    // Captures the generation at request time. A different value later means a
                    // newer play request has started.
                    val requestGeneration = RustBoxPlayerManager.playGenerationId.get()
                    
                    // Only a pre-resolved result with HTTP 200 and a non-blank URL is accepted.
                    // Resolver start and response times are set to the same instant, so the
                    // measured resolve time is zero.
                    if (preResolved != null && preResolved.httpStatus == 200 && preResolved.url.isNotBlank()) {
                        resolved = preResolved
                        RustBoxPlayerManager.resolverRequestStartMs = clockNowMs
                        RustBoxPlayerManager.resolverResponseReceivedMs = clockNowMs
                    } else if (cachedVal != null && (clockNowMs - cachedVal.timestampMs) < 300_000L && cachedVal.resolved.httpStatus == 200 && cachedVal.resolved.url.isNotBlank()) {
                        resolved = cachedVal.resolved
                        RustBoxPlayerManager.resolverRequestStartMs = clockNowMs
                        RustBoxPlayerManager.resolverResponseReceivedMs = clockNowMs
                    } else {
                        // Retry transient resolver failures with increasing backoff
                        val backoffsMs = listOf(500L, 1200L, 2200L)
                        var attempt = 0
                        while (true) {
                            // Checked before each attempt so that a stale request stops retrying
                            // once the user has started something else.
                            if (RustBoxPlayerManager.playGenerationId.get() != requestGeneration || RustBoxPlayerManager.playbackSessionId.value != activeSession) return
                            RustBoxPlayerManager.resolverRequestStartMs = SystemClock.elapsedRealtime()
                            // From the second attempt on, the last argument is true even without
                            // force-fresh, so each retry asks the resolver to skip its own cached
                            // result.
                            val resObj = RustBoxApiClient.resolveStream(
                                media.id,
                                media.title,
                                targetSeason,
                                targetEpNum,
                                "360P",
                                isTv,
                                effectiveForceFresh || attempt > 0
                            )
                            RustBoxPlayerManager.resolverResponseReceivedMs = SystemClock.elapsedRealtime()
                            resolved = resObj
                            
                            if (resObj.httpStatus == 200 && resObj.url.isNotBlank() && resObj.errorMessage == null) {
                                // Only fully successful responses are cached, stamped with the
                                // response time used by the five-minute expiry check.
                                RustBoxPlayerManager.resolutionCache[cacheKey] = RustBoxPlayerManager.CachedResolution(resObj, RustBoxPlayerManager.resolverResponseReceivedMs)
                                break
                            }
                            
                            // Status 0, timeouts (408, or an error message containing "timed
                            // out"), rate limiting (429) and gateway errors (502 to 504) are
                            // retried. Any other failure ends the loop at once and is handled
                            // below.
                            val isTransient = resObj.httpStatus in listOf(429, 502, 503, 504, 408, 0) ||
                                (resObj.errorMessage != null && resObj.errorMessage!!.contains("timed out", ignoreCase = true))
                            
                            // attempt runs 0 to 3, so there are at most four resolver calls. A
                            // transient failure on the fourth call stops the loop with that result
                            // still held in resolved.
                            if (!isTransient || attempt == backoffsMs.size) {
                                break
                            }
                            // With no 429 responses the waits are 500, 1200 and 2200 ms. A 429
                            // always waits 1500 ms, whichever attempt it is.
                            val backoff = if (resObj.httpStatus == 429) 1500L else backoffsMs[attempt]
                            Log.i("RustBoxMetrics", "STREAM_AUTO_RECOVERY: attempt=$attempt status=${resObj.httpStatus} backing off ${backoff}ms")
                            delay(backoff)
                            attempt++
                        }
                    }
                    // Rechecks staleness because the retries can take several seconds, and returns
                    // quietly so the newer request owns the player.
                    if (resolved == null || RustBoxPlayerManager.playGenerationId.get() != requestGeneration || RustBoxPlayerManager.playbackSessionId.value != activeSession) return
                    val finalActive = resolved
                    
                    RustBoxPlayerManager.lastResolverHttpStatus = finalActive.httpStatus
                    
                    if (finalActive.httpStatus == 200 && finalActive.url.isNotBlank()) {
                        RustBoxPlayerManager.preconnectCdnHost(finalActive.url)
                    }
                    
                    // Placeholder notice videos are served instead of the real content
                    val hasNoticeMp4 = listOf(
                        "notice.mp4", "upgrade_notice.mp4", "app_notice.mp4",
                        "80da52722ee7de7a4303290af6783424", "b164fbfb4347792950bdfbfb563d39d9",
                        "1c7de0bd3393702d9191801f15f88f8d", "9a0461bc39da389663bf3dbb17091d3f"
                    ).any { finalActive.url.contains(it, ignoreCase = true) }
                    
                    // A failed resolution or a notice video stops and clears the player and
                    // cancels the startup watchdog. The notice case gets a fixed retry message,
                    // and other failures show the resolver's message or "Content Not Available".
                    if (finalActive.httpStatus != 200 || finalActive.url.isBlank() || finalActive.errorMessage != null || hasNoticeMp4) {
                        RustBoxPlayerManager.startupWatchdogJob?.cancel()
                        RustBoxPlayerManager.startupWatchdogJob = null
                        p.stop()
                        p.clearMediaItems()
                        RustBoxPlayerManager.isBuffering.value = false
                        RustBoxPlayerManager.isPlaying.value = false
                        RustBoxPlayerManager.startupError.value = if (hasNoticeMp4) "Playback source offline or requires VIP member account. Tap Retry." 
                                                                   else (finalActive.errorMessage ?: "Content Not Available")
                        return
                    }
                    
                    // For series, the resolver can return a different episode than requested. The
                    // UI then switches to it and shows a toast; for example, resolvedEpisode 7
                    // gives the title "Episode 07".
                    if (isTv && finalActive.resolvedEpisode > 0 && finalActive.resolvedEpisode != targetEpNum) {
                        // When no Episode was passed in, a placeholder is built from the media's
                        // duration (defaulting to "45m") and its poster.
                        val fallbackEpisode = episode ?: Episode(
                            finalActive.resolvedEpisode,
                            "Episode ${String.format("%02d", finalActive.resolvedEpisode)}",
                            media.duration.ifBlank { "45m" },
                            media.posterUrl,
                            "450 MB"
                        )
                        RustBoxPlayerManager.currentEpisode.value = fallbackEpisode.copy(
                            finalActive.resolvedEpisode,
                            "Episode ${String.format("%02d", finalActive.resolvedEpisode)}"
                        )
                        RustBoxPlayerManager.inPlayerToast.value = "Episode $targetEpNum unavailable \u2022 Playing Episode ${finalActive.resolvedEpisode}"
                    }
                    
                    RustBoxPlayerManager.availableQualities.value = finalActive.availableQualities
                    
                    val isPremium = RustBoxEntitlementManager.isPro.value
                    val currentConfig = AppConfigManager.currentConfig.value
                    val freeMaxQualitySetting = currentConfig.streaming.freeMaxQuality
                    // A missing or unparseable free-tier limit falls back to rank 480.
                    val freeMaxRank = RustBoxPlayerManager.parseQualityRank(freeMaxQualitySetting).let { if (it > 0) it else 480 }
                    
                    // Free users keep only renditions of rank 1 up to freeMaxRank, while premium
                    // users keep every rendition whose rank parses above 0.
                    val availableVariants = finalActive.availableQualities.entries.filter { entry ->
                        val rank = RustBoxPlayerManager.parseQualityRank(entry.key)
                        if (isPremium) rank > 0 else (rank <= freeMaxRank && rank > 0)
                    }
                    
                    val estimatedBps = RustBoxPlayerManager.getEstimatedBandwidthBps(context)
                    // Estimated bandwidth caps the automatic choice. For example, 3,000,000 bps
                    // gives a cap of 720, because it is at least 2.5 Mbps but below 5 Mbps.
                    val maxSafeRank = when {
                        estimatedBps >= 5_000_000 -> 1080
                        estimatedBps >= 2_500_000 -> 720
                        estimatedBps >= 1_100_000 -> 480
                        else -> 360
                    }
                    
                    // Picks the highest allowed rendition under the bandwidth cap. If every
                    // allowed rendition is above the cap, it takes the lowest one, so with a 360
                    // cap and only 720 and 1080 available it picks 720.
                    val safeMaxQuality = availableVariants
                        .filter { RustBoxPlayerManager.parseQualityRank(it.key) <= maxSafeRank }
                        .maxByOrNull { RustBoxPlayerManager.parseQualityRank(it.key) }
                        ?: availableVariants.minByOrNull { RustBoxPlayerManager.parseQualityRank(it.key) }
                    
                    val savedPreferredTier = RustBoxPlayerManager.applicationContext?.let { DeviceUserManager.getPreferredPlaybackQuality(it) }
                    val chosenVariant: Map.Entry<String, String>?
                    
                    if (!savedPreferredTier.isNullOrBlank() && availableVariants.any { it.key.equals(savedPreferredTier, ignoreCase = true) }) {
                        val targetSavedRank = availableVariants.find { it.key.equals(savedPreferredTier, ignoreCase = true) }
                        chosenVariant = if (targetSavedRank != null && RustBoxPlayerManager.parseQualityRank(targetSavedRank.key) <= (if (isPremium) 2160 else freeMaxRank)) {
                            targetSavedRank
                        } else {
                            safeMaxQuality
                        }
                    } else {
                        val explicitSelected = RustBoxPlayerManager.selectedQuality.value
                        // "Auto" or no explicit selection uses the bandwidth-based pick.
                        if (explicitSelected == "Auto" || explicitSelected.isBlank()) {
                            chosenVariant = safeMaxQuality
                        } else {
                            val targetExplicitRank = availableVariants.find { it.key.equals(explicitSelected, ignoreCase = true) }
                            if (targetExplicitRank != null && RustBoxPlayerManager.parseQualityRank(targetExplicitRank.key) <= maxSafeRank) {
                                chosenVariant = targetExplicitRank
                            } else {
                                // When the chosen tier is missing or above the bandwidth cap, the
                                // bandwidth pick is used. The toast appears only when that pick
                                // has a lower rank than a tier the user chose that exists in the
                                // list.
                                val safeRank = safeMaxQuality ?: targetExplicitRank
                                if (safeRank != null && targetExplicitRank != null &&
                                    RustBoxPlayerManager.parseQualityRank(safeRank.key) < RustBoxPlayerManager.parseQualityRank(targetExplicitRank.key)) {
                                    // The toast is shown on the main dispatcher because this code
                                    // may run on another thread.
                                    withContext(Dispatchers.Main) { RustBoxPlayerManager.showPreferredTierToast(context, safeRank.key) }
                                }
                                chosenVariant = safeRank
                            }
                        }
                    }
                    
                    val playUrl: String
                    if (chosenVariant != null && chosenVariant.value.isNotBlank()) {
                        RustBoxPlayerManager.activeRendition.value = chosenVariant.key
                        // selectedQuality is rewritten only when the user is in manual mode, so
                        // Auto mode keeps showing "Auto".
                        if (!RustBoxPlayerManager.isAutoQuality.value && RustBoxPlayerManager.selectedQuality.value != "Auto") {
                            RustBoxPlayerManager.selectedQuality.value = chosenVariant.key
                        }
                        playUrl = chosenVariant.value
                    } else {
                        RustBoxPlayerManager.activeRendition.value = finalActive.initialQuality
                        if (!RustBoxPlayerManager.isAutoQuality.value && RustBoxPlayerManager.selectedQuality.value != "Auto") {
                            RustBoxPlayerManager.selectedQuality.value = finalActive.initialQuality
                        }
                        playUrl = finalActive.url
                    }
                    
                    RustBoxPlayerManager.activeStreamUrl.value = playUrl
                    
                    if (effectiveForceFresh && playUrl.isNotBlank()) {
                        val evictStartMs = SystemClock.elapsedRealtime()
                        withContext(Dispatchers.IO) {
                            RustBoxPlayerManager.evictStartUrl(context, playUrl)
                        }
                        // Moves the click timestamp forward by the time eviction took, so
                        // intervals measured from it leave out that work.
                        RustBoxPlayerManager.playClickTimestampMs += (SystemClock.elapsedRealtime() - evictStartMs)
                    }
                    
                    if (playUrl.isNotBlank()) {
                        RustBoxPlayerManager.playerPrepareStartMs = SystemClock.elapsedRealtime()
                        // Copies the resolver headers and adds a default User-Agent only when none
                        // is given.
                        val rawHeaders = finalActive.headers.toMutableMap()
                        if (!rawHeaders.containsKey("User-Agent")) {
                            rawHeaders["User-Agent"] = "ExoPlayerLib/2.19.1"
                        }
                        RustBoxPlayerManager.setStreamHeaders(playUrl, rawHeaders)
                        // Registers the same headers for every rendition URL, not only the one
                        // that plays now, so any of them can be requested with them.
                        for (variant in finalActive.availableQualities.values) {
                            if (variant.isNotBlank()) {
                                RustBoxPlayerManager.setStreamHeaders(variant, rawHeaders)
                            }
                        }
                        
                        RustBoxPlayerManager.preconnectCdnHost(playUrl)
                        RustBoxCacheManager.validateAndSanitizeCache(context.applicationContext, playUrl)
                        
                        // TV media ids carry season and episode, for example "abc_s2e5". A missing
                        // current media falls back to "title".
                        val safeMediaId = if (isTv) "${RustBoxPlayerManager.currentMedia.value?.id ?: "title"}_s${targetSeason}e${targetEpNum}" else (RustBoxPlayerManager.currentMedia.value?.id ?: "title")
                        // Forces the HLS or DASH MIME type from the URL extension. A null leaves
                        // ExoPlayer to infer the type from the URI.
                        val manualMime = when {
                            playUrl.contains(".m3u8", ignoreCase = true) -> "application/x-mpegURL"
                            playUrl.contains(".mpd", ignoreCase = true) -> "application/dash+xml"
                            else -> null
                        }
                        val playMediaItem = androidx.media3.common.MediaItem.Builder()
                            .setMediaId(safeMediaId)
                            .setUri(playUrl)
                            .apply {
                                if (manualMime != null) setMimeType(manualMime)
                            }
                            .build()
                        
                        // The start position is passed with the media item, so playback starts at
                        // the resume point without a separate seek.
                        p.setMediaItem(playMediaItem, (initialResumePosSeconds * 1000).toLong())
                        p.prepare()
                        p.play()
                    }
            
        
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled start ends the coroutine instead of being
        // reported as a stream error.
        throw e
    } catch (e: Exception) {
        // Any other exception resets the buffering and playing flags, cancels the watchdog and
        // shows the exception message through startupError.
        RustBoxPlayerManager.startupWatchdogJob?.cancel()
        RustBoxPlayerManager.startupWatchdogJob = null
        RustBoxPlayerManager.isBuffering.value = false
        RustBoxPlayerManager.isPlaying.value = false
        RustBoxPlayerManager.startupError.value = "Stream resolution error: ${e.message ?: "Unknown error"}"
    }
}
