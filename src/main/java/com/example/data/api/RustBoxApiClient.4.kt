package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object RustBoxApiClient {
    private const val TAG = "RustBoxApiClient"

    // Matches entries whose value contains "tran-audio"
    private fun isTranAudioEntry(entry: Map.Entry<String, String>): Boolean {
        return entry.value.contains("tran-audio", ignoreCase = true)
    }

    /**
     * Runs one resolution attempt, giving up after timeoutMs with a 408 diagnostic.
     */
    private suspend fun tryResolveSingleEndpoint(
        targetTid: String,
        season: Int,
        episode: Int,
        quality: String,
        qualityParam: String,
        startTimeMs: Long,
        forceRefresh: Boolean = false,
        isDownload: Boolean = false,
        mediaTitle: String = "",
        timeoutMs: Long = 18000L,
        strictLang: Boolean = false
    ): Pair<ResolvedPlaybackStream?, Pair<Int, String>> {
        val result = withTimeoutOrNull(timeoutMs) {
            doSingleEndpointAttempt(startTimeMs, targetTid, season, episode, quality, qualityParam, forceRefresh, isDownload, mediaTitle, strictLang)
        }
        // withTimeoutOrNull yields null only on timeout, so a null here always means the attempt
        // ran out of time. The seconds figure uses integer division, so 18000 ms shows "18s" and
        // 2500 ms shows "2s".
        return result ?: (null to Pair(408, "Resolution timed out after ${timeoutMs / 1000}s. Tap Retry to reconnect."))
    }

    /**
     * Resolves a playable stream for the given title id on the IO dispatcher.
     */
    suspend fun resolveStream(
        titleId: String,
        mediaTitle: String = "",
        season: Int = 1,
        episode: Int = 1,
        quality: String = "360P",
        isTv: Boolean = false,
        forceRefresh: Boolean = false,
        isDownload: Boolean = false,
        allowTitleSearchFallback: Boolean = true,
        timeoutMs: Long = 18000L,
        strictLang: Boolean = false
    ): ResolvedPlaybackStream = withContext(Dispatchers.IO) {
        // The start time is taken once here, so resolutionTimeMs also covers any title-search
        // fallback.
        doResolveStreamInternal(titleId, mediaTitle, season, episode, quality, quality, isTv, forceRefresh, isDownload, System.currentTimeMillis(), allowTitleSearchFallback, timeoutMs, strictLang)
    }

    private suspend fun doResolveStreamInternal(
        resolvedTid: String,
        mediaTitle: String,
        season: Int,
        episode: Int,
        quality: String,
        qualityParam: String,
        isTv: Boolean,
        forceRefresh: Boolean,
        isDownload: Boolean,
        startTimeMs: Long,
        allowTitleSearchFallback: Boolean = true,
        timeoutMs: Long = 18000L,
        strictLang: Boolean = false
    ): ResolvedPlaybackStream {
        // 1) Primary resolution with the given title id
        val (primaryResult, primaryDiag) = tryResolveSingleEndpoint(
            resolvedTid, season, episode, quality, qualityParam, startTimeMs, forceRefresh, isDownload, mediaTitle, timeoutMs, strictLang
        )
        if (primaryResult != null) return primaryResult

        // 2) Fallback search by title name if direct resolution fails
        if (allowTitleSearchFallback && mediaTitle.isNotBlank()) {
            try {
                Log.i(TAG, "Primary resolution failed (${primaryDiag.first}) for tid=$resolvedTid. Searching upstream catalog for title '$mediaTitle'...")
                val searchResults = searchTitlesDetailed(mediaTitle)
                val cleanedSearchTarget = TmdbApiClient.cleanTitleForSearch(mediaTitle)
                
                // Search upstream results for exact title matches or high similarity
                val bestMatch = searchResults.results.find { 
                    val cleanedResultTitle = TmdbApiClient.cleanTitleForSearch(it.title)
                    cleanedResultTitle.equals(cleanedSearchTarget, ignoreCase = true) || 
                    TmdbApiClient.calculateTitleSimilarity(cleanedResultTitle, cleanedSearchTarget) >= 0.75
                } ?: searchResults.results.firstOrNull { it.id.isNotBlank() && it.id != resolvedTid && it.id.toLongOrNull() != null }

                // The similarity match from find is not filtered by id, so this check rejects
                // blank, non-numeric or same-as-primary ids before retrying.
                if (bestMatch != null && bestMatch.id.isNotBlank() && bestMatch.id != resolvedTid && bestMatch.id.toLongOrNull() != null) {
                    Log.i(TAG, "Upstream title match found: '${bestMatch.title}' -> id=${bestMatch.id}. Resolving stream...")
                    // This call leaves timeoutMs and strictLang at their defaults, not the
                    // caller's values. Its diagnostic is dropped, so any failure is reported with
                    // the primary attempt's status.
                    val (fallbackResult, _) = tryResolveSingleEndpoint(
                        bestMatch.id, season, episode, quality, qualityParam, startTimeMs, forceRefresh, isDownload, bestMatch.title
                    )
                    if (fallbackResult != null) return fallbackResult
                }
            } catch (e: Exception) {
                Log.w(TAG, "Upstream title fallback search failed: ${e.message}")
            }
        }

        // 3) Failure diagnostics with user-friendly descriptions
        val httpStatus = primaryDiag.first
        val rawErrorDetail = primaryDiag.second
        val resolutionTime = System.currentTimeMillis() - startTimeMs
        
        val userError = when (httpStatus) {
            404 -> {
                // Upstream detail is shown as-is only when it is meaningful and does not already
                // mention 404, which avoids messages like "HTTP 404: ...404...".
                if (rawErrorDetail.isNotBlank() && !rawErrorDetail.equals("null", ignoreCase = true) && !rawErrorDetail.contains("404")) {
                    rawErrorDetail
                } else {
                    if (isTv) "Episode $episode is unavailable from upstream source (HTTP 404: $rawErrorDetail)" 
                    else "Movie stream is unavailable from upstream source (HTTP 404: $rawErrorDetail)"
                }
            }
            0 -> "Network timeout or connection error while resolving stream ($rawErrorDetail)"
            else -> "Stream resolution failed (HTTP $httpStatus: $rawErrorDetail)"
        }

        Log.e(TAG, "RESOLVER_METRICS: SOURCE=failed HTTP_STATUS=$httpStatus RESOLVER_TIME_MS=$resolutionTime ERROR=$userError")

        // Failure is returned, not thrown. The empty url and resolverError mark the stream as
        // unplayable.
        return ResolvedPlaybackStream(
            url = "",
            isCrypt14 = false,
            cipherMode = "Unavailable",
            cipherModeDesc = "None",
            headersMap = emptyMap(),
            rawStatusCode = if (httpStatus == 0) 504 else httpStatus,
            resolutionTimeMs = resolutionTime,
            season = season,
            episode = episode,
            resolverError = userError
        )
    }

}
