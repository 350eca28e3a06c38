/*
 * Turns a media item whose id looks like a TMDB or other non-canonical id into a RustBox catalog
 * id, then builds a merged detail record for it. fetchMergedTitleDetail calls resolveToCanonical,
 * which checks the in-memory map, then SharedPreferences, then joins any resolution already
 * running for the same key, and only then runs executeResolutionPipeline. That pipeline tries the
 * local database, then a catalog search by cleaned title and original title, then the scoring in
 * findBestScoredCandidate. Hits and misses are written to both caches with separate TTLs. For a
 * matched id, detail and dubs are fetched in parallel and overlaid field by field on the TMDB
 * item.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.example.data.api.DubOption
import com.example.data.api.RustBoxApiClient
import com.example.data.api.TmdbApiClient
import com.example.model.MediaItem
import com.example.model.MediaType

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs
import kotlin.math.max

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Bridge & ID resolver.
 *
 * Resolves TMDB/external IDs into native RustBox catalog IDs by cross-matching
 * title names, release years, and content types (movie/anime/tv). Caches results
 * in memory and SharedPreferences to avoid duplicate searches.
 */
object TmdbToRustBoxBridge {

    private const val TAG = "TmdbBridge"
    /**
     * Name of the SharedPreferences file that holds one JSON entry per cache key; clearCache wipes
     * the whole file.
     */
    private const val PREFS_NAME = "rustbox_tmdb_bridge_v1"

    // Cache expiration for bridge mappings (positive hits: 7 days, misses: 6 hours)
    const val POSITIVE_CACHE_TTL_MS = 7 * 24 * 60 * 60 * 1000L
    /**
     * In milliseconds: a hit lives 604,800,000 ms (7 days) and a miss 21,600,000 ms (6 hours),
     * measured from the stored timestamp.
     */
    const val NEGATIVE_CACHE_TTL_MS = 6 * 60 * 60 * 1000L

    // In-memory cache for re-access during the application session
    private val memoryCache = ConcurrentHashMap<String, CachedResolution>()
    // Shares in-flight resolutions so concurrent lookups for the same key wait on one search
    private val inFlightResolutions = ConcurrentHashMap<String, Deferred<BridgeResult>>()

    /**
     * Created lazily by getPrefs and then reused for every later call, whatever context is passed.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Takes the application context from the argument, or else from CloudSyncManager.appContext.
     * Returns null when neither exists, and every disk read or write then silently does nothing.
     * Creation is guarded by a lock so concurrent first callers share one instance.
     */
    private fun getPrefs(context: Context?): SharedPreferences? {
        val ctx = context?.applicationContext ?: CloudSyncManager.appContext ?: return null
        if (prefs != null) return prefs
        synchronized(this) {
            if (prefs == null) {
                prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            }
            return prefs
        }
    }

    /**
     * A hit has a non-null canonicalId and isNotFound false. A miss has a null id and isNotFound
     * true. The timestamp is epoch milliseconds compared against the TTLs.
     */
    data class CachedResolution(
        val canonicalId: String?,
        val timestamp: Long,
        val isNotFound: Boolean
    )

    sealed class BridgeResult {
        /**
         * canonicalItem is non-null only when the match came from catalog scoring. Cache and
         * local-database hits carry just the id.
         */
        data class Matched(val canonicalId: String, val canonicalItem: MediaItem?) : BridgeResult()
        data class NotInRustBoxCatalog(val tmdbItem: MediaItem) : BridgeResult()
        data class AlreadyCanonical(val mediaItem: MediaItem) : BridgeResult()
    }

    /**
     * isPlayableInRustBox is true for both canonical outcomes and false only when the title is not
     * in the catalog.
     */
    data class MergedDetailResult(
        val mediaItem: MediaItem,
        val dubOptions: List<DubOption>,
        val isPlayableInRustBox: Boolean
    )

    /**
     * Helper to check if an ID represents a TMDB movie/series ID
     * # PURPOSE: Detect Numeric TMDB Identifiers
     * # WHY: If an ID is numeric and short (<= 8 digits), it's likely TMDB.
     */
    fun isTmdbOrNonCanonicalId(id: String): Boolean {
        /**
         * Traced cases: "local_42" is canonical; "tmdb_550" and "550" are not; "123456789" (9
         * digits) is canonical; a blank id or any other non-numeric text, such as "abc", is not.
         */
        val trimmed = id.trim()
        if (trimmed.isBlank()) return true
        if (trimmed.startsWith("local_", ignoreCase = true)) return false
        if (trimmed.startsWith("tmdb_", ignoreCase = true)) return true
        val numericId = trimmed.toLongOrNull()
        if (numericId != null) {
            // Short numeric IDs (<= 8 digits) are treated as TMDB IDs.
            return trimmed.length <= 8
        }
        return true
    }

    /**
     * Resolves a TMDB-sourced MediaItem into its active RustBox counterpart.
     */
    suspend fun resolveToCanonical(context: Context?, item: MediaItem): BridgeResult = withContext(Dispatchers.IO) {
        val rawId = item.id.trim()
        
        // Canonical ids bypass both caches and all searching.
        if (!isTmdbOrNonCanonicalId(rawId)) {
            return@withContext BridgeResult.AlreadyCanonical(item)
        }

        // Including the type name means the same id resolves separately for a movie and for a
        // series.
        val cacheKey = "${item.type.name}_$rawId"

        // 1. Memory Cache Check
        val memCached = memoryCache[cacheKey]
        // An expired memory entry is dropped and lookup falls through to disk instead of
        // returning.
        if (memCached != null) {
            val now = System.currentTimeMillis()
            if (memCached.isNotFound) {
                if (now - memCached.timestamp < NEGATIVE_CACHE_TTL_MS) {
                    return@withContext BridgeResult.NotInRustBoxCatalog(item)
                } else {
                    memoryCache.remove(cacheKey)
                }
            } else if (memCached.canonicalId != null) {
                if (now - memCached.timestamp < POSITIVE_CACHE_TTL_MS) {
                    // A cached match carries no item, so the detail path must fetch or fall back
                    // to build one.
                    return@withContext BridgeResult.Matched(memCached.canonicalId, null)
                } else {
                    memoryCache.remove(cacheKey)
                }
            }
        }

        // 2. Disk Cache Check
        val diskCached = readFromDiskCache(context, cacheKey)
        if (diskCached != null) {
            // readFromDiskCache has already applied the TTL and deleted stale entries, so what it
            // returns is fresh. Copying it with its original timestamp makes the memory copy
            // expire at the same moment.
            memoryCache[cacheKey] = diskCached
            if (diskCached.isNotFound) {
                return@withContext BridgeResult.NotInRustBoxCatalog(item)
            } else if (diskCached.canonicalId != null) {
                return@withContext BridgeResult.Matched(diskCached.canonicalId, null)
            }
        }

        // 3. Avoid Duplicate Concurrent Resolutions in-flight
        val existingDeferred = inFlightResolutions[cacheKey]
        // Fast path: a caller that finds a running resolution awaits its result instead of
        // searching again.
        if (existingDeferred != null && existingDeferred.isActive) {
            return@withContext existingDeferred.await()
        }

        val newDeferred = CompletableDeferred<BridgeResult>()
        // putIfAbsent closes the gap between the lookup above and the insert: of two callers
        // racing here, only one registers. A caller that finds a finished, not yet removed entry
        // runs its own pipeline with an unregistered deferred.
        val previous = inFlightResolutions.putIfAbsent(cacheKey, newDeferred)
        if (previous != null && previous.isActive) {
            return@withContext previous.await()
        }

        try {
            // Waiters get the same result. If the pipeline throws, they receive the same
            // exception, and it is also rethrown to this caller.
            val result = executeResolutionPipeline(context, item, cacheKey)
            newDeferred.complete(result)
            return@withContext result
        } catch (e: Throwable) {
            newDeferred.completeExceptionally(e)
            throw e
        } finally {
            // Removed in every outcome, so later lookups go to the caches or start a new
            // resolution rather than awaiting a finished one.
            inFlightResolutions.remove(cacheKey)
        }
    }

    private suspend fun executeResolutionPipeline(context: Context?, item: MediaItem, cacheKey: String): BridgeResult {
        // Step 1: Check the local database for a title with the same name
        try {
            // Only ids above zero are considered; a failure anywhere in this step is logged and
            // the catalog search runs instead.
            val localTitleId = RustBoxLocalDatabase.findTitleIdByName(item.title)
            if (localTitleId != null && localTitleId > 0) {
                val localIdStr = localTitleId.toString()
                // A local id must also look canonical. For example, a local id of 12345 has only 5
                // digits, so it is skipped and the catalog is searched. So is a local title of the
                // other kind (movie or series) or more than two years apart, which the scoring
                // below penalises: the same name, but another title.
                val local = RustBoxLocalDatabase.getMediaById(localIdStr)
                val isTv = { m: MediaItem -> m.type == MediaType.TV_SERIES || m.type == MediaType.ANIME }
                // If the local record cannot be loaded, the name match alone is accepted. A year
                // of 1900 or less on either side counts as unknown, so it never rejects. Example:
                // a 2010 series against a local 2013 series differs by 3 and is rejected.
                val sameTitle = local == null || (isTv(local) == isTv(item) &&
                    (local.releaseYear <= 1900 || item.releaseYear <= 1900 || abs(local.releaseYear - item.releaseYear) <= 2))
                if (!isTmdbOrNonCanonicalId(localIdStr) && sameTitle) {
                    savePositiveToCache(context, cacheKey, localIdStr)
                    return BridgeResult.Matched(localIdStr, null)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Local DB check failed for '${item.title}': ${e.message}")
        }

        // Step 2: Search the RustBox catalog by the cleaned title
        val primaryTitle = TmdbApiClient.cleanTitleForSearch(item.title)
        // A title that cleans to nothing is cached as a miss without any network search.
        if (primaryTitle.isBlank()) {
            saveNegativeToCache(context, cacheKey)
            return BridgeResult.NotInRustBoxCatalog(item)
        }

        var searchFailed = false
        var searchResult = try {
            // A result flagged as failed is kept and used, but the flag, like a thrown exception,
            // stops a miss from being cached.
            RustBoxApiClient.searchTitlesDetailed(primaryTitle).also { if (it.failed) searchFailed = true }
        } catch (e: Exception) {
            Log.w(TAG, "searchTitlesDetailed failed for '$primaryTitle': ${e.message}")
            // A failed search is treated like an empty one, but its miss is not cached, so the
            // next lookup searches again.
            searchFailed = true
            null
        }

        // Step 3: Fallback to OriginalTitle if no results and originalTitle differs
        val originalTitleStr = item.originalTitle?.trim() ?: ""
        // The fallback runs only when the first search produced nothing. It is skipped when the
        // original title matches the title, or when it cleans to the same search text.
        if ((searchResult == null || searchResult.results.isEmpty()) && 
            originalTitleStr.isNotBlank() && 
            !originalTitleStr.equals(item.title, ignoreCase = true)) {
            val fallbackTitle = TmdbApiClient.cleanTitleForSearch(originalTitleStr)
            if (fallbackTitle.isNotBlank() && !fallbackTitle.equals(primaryTitle, ignoreCase = true)) {
                try {
                    // On success this replaces the first result; if it throws, the earlier null or
                    // empty result stays.
                    searchResult = RustBoxApiClient.searchTitlesDetailed(fallbackTitle).also { if (it.failed) searchFailed = true }
                } catch (e: Exception) {
                    Log.w(TAG, "searchTitlesDetailed failed for originalTitle '$fallbackTitle': ${e.message}")
                    searchFailed = true
                }
            }
        }

        val candidates = searchResult?.results ?: emptyList()
        // Results whose own ids look non-canonical are dropped, so a match from this path always
        // carries a canonical id.
        val validCandidates = candidates.filter { !isTmdbOrNonCanonicalId(it.id) }

        if (validCandidates.isEmpty()) {
            if (!searchFailed) saveNegativeToCache(context, cacheKey)
            return BridgeResult.NotInRustBoxCatalog(item)
        }

        // Step 4: Scoring to select the best matching candidate
        val bestMatch = findBestScoredCandidate(item, validCandidates)
        if (bestMatch != null) {
            Log.i(TAG, "Bridge matched TMDB '${item.title}' (${item.id}) -> Canonical '${bestMatch.title}' (${bestMatch.id})")
            savePositiveToCache(context, cacheKey, bestMatch.id)
            return BridgeResult.Matched(bestMatch.id, bestMatch)
        }

        // No confident match found
        Log.i(TAG, "Bridge found no confident candidate for TMDB '${item.title}' (${item.id})")
        if (!searchFailed) saveNegativeToCache(context, cacheKey)
        return BridgeResult.NotInRustBoxCatalog(item)
    }

    /**
     * Scores each candidate and returns the highest one only when its score reaches 85. Example:
     * similarity 0.9 gives 90; same kind adds 40 (130); one year apart adds 15, for 145, which is
     * accepted. The same candidate with the wrong kind gets 90 - 50 + 20 = 60 even in the same
     * year, which is rejected. An exact title of the wrong kind in the same year reaches 100 + 30
     * - 50 + 20 = 100, which is still accepted.
     */
    fun findBestScoredCandidate(tmdbItem: MediaItem, candidates: List<MediaItem>): MediaItem? {
        if (candidates.isEmpty()) return null

        val tmdbTitleClean = TmdbApiClient.cleanTitleForSearch(tmdbItem.title)
        val tmdbOriginalClean = tmdbItem.originalTitle?.let { TmdbApiClient.cleanTitleForSearch(it) } ?: ""
        val tmdbIsTv = tmdbItem.type == MediaType.TV_SERIES || tmdbItem.type == MediaType.ANIME

        var bestCandidate: MediaItem? = null
        // Any candidate that passes the 0.65 cut scores at least 65 - 50 - 15 = 0, so the first
        // survivor always replaces this start value.
        var maxScore = -100.0

        for (candidate in candidates) {
            val candidateTitleClean = TmdbApiClient.cleanTitleForSearch(candidate.title)
            val candidateOriginalClean = candidate.originalTitle?.let { TmdbApiClient.cleanTitleForSearch(it) } ?: ""
            
            // Title similarity score (0.0 - 1.0)
            val primaryScore = TmdbApiClient.calculateTitleSimilarity(tmdbTitleClean, candidateTitleClean)
            val originalScore = if (tmdbOriginalClean.isNotBlank()) {
                TmdbApiClient.calculateTitleSimilarity(tmdbOriginalClean, candidateTitleClean)
            } else 0.0

            val candidateOriginalScore = if (candidateOriginalClean.isNotBlank()) {
                TmdbApiClient.calculateTitleSimilarity(tmdbTitleClean, candidateOriginalClean)
            } else 0.0

            // Takes the best of three comparisons: title against title, TMDB original against
            // candidate title, and title against candidate original. The two original titles are
            // never compared with each other.
            val baseScore = max(primaryScore, max(originalScore, candidateOriginalScore))

            // Reject immediately if name match is completely off
            if (baseScore < 0.65) {
                continue
            }

            var currentScore = baseScore * 100.0

            // Exact match bonus
            if (tmdbTitleClean.equals(candidateTitleClean, ignoreCase = true) || 
                (tmdbOriginalClean.isNotBlank() && tmdbOriginalClean.equals(candidateTitleClean, ignoreCase = true))) {
                currentScore += 30.0
            }

            // Type matching (Movies vs Series/Anime)
            val candidateIsTv = candidate.type == MediaType.TV_SERIES || candidate.type == MediaType.ANIME || (candidate.seasons?.isNotEmpty() == true)
            if (tmdbIsTv == candidateIsTv) {
                currentScore += 40.0
            } else {
                currentScore -= 50.0
            }

            // Release Year similarity
            if (tmdbItem.releaseYear > 1900 && candidate.releaseYear > 1900) {
                val yearDiff = abs(tmdbItem.releaseYear - candidate.releaseYear)
                when {
                    yearDiff == 0 -> currentScore += 20.0
                    // Reached only when the difference is exactly 1, because 0 was matched above.
                    yearDiff <= 1 -> currentScore += 15.0
                    yearDiff <= 2 -> currentScore += 5.0
                    else -> currentScore -= 15.0
                }
            }

            // Bonus for having audio tracks specified (e.g. Hindi/Dual)
            if (candidate.audio.contains("Hindi", ignoreCase = true) || 
                candidate.audio.contains("Dual", ignoreCase = true) || 
                candidate.title.contains("Hindi", ignoreCase = true)) {
                currentScore += 5.0
            }

            // Season parameters presence
            if (tmdbIsTv && candidate.seasons?.isNotEmpty() == true) {
                currentScore += 10.0
            }

            // The comparison is strict, so on a tie the candidate earlier in the search order
            // wins.
            if (currentScore > maxScore) {
                maxScore = currentScore
                bestCandidate = candidate
            }
        }

        // Confidence threshold check
        return if (maxScore >= 85.0) bestCandidate else null
    }

    /**
     * Executes merging of TMDB title metadata with the discovered RustBox streaming configurations.
     */
    suspend fun fetchMergedTitleDetail(context: Context?, clickedItem: MediaItem): MergedDetailResult = withContext(Dispatchers.IO) {
        // Exceptions from resolution propagate to the caller; only the detail and dub fetches are
        // protected.
        val resolution = resolveToCanonical(context, clickedItem)

        when (resolution) {
            is BridgeResult.AlreadyCanonical -> {
                val canId = resolution.mediaItem.id
                val (rustBoxDetail, dubList) = fetchRustBoxDetailAndDubs(canId)
                // If detail fails for an already canonical item, the clicked item is merged with
                // itself, and only the TMDB-id rule in the merge has any effect.
                val fetchedDetail = rustBoxDetail ?: resolution.mediaItem
                val merged = mergeRustBoxWithTmdb(fetchedDetail, clickedItem)
                MergedDetailResult(merged, dubList, true)
            }
            is BridgeResult.Matched -> {
                val canId = resolution.canonicalId
                val (rustBoxDetail, dubList) = fetchRustBoxDetailAndDubs(canId)
                // Fallback order is fetched detail, then the scored catalog item, then the clicked
                // item given the canonical id.
                val fetchedDetail = rustBoxDetail ?: resolution.canonicalItem ?: clickedItem.copy(id = canId)
                // The id is forced to the canonical one, even if the fetched detail reports a
                // different id.
                val merged = mergeRustBoxWithTmdb(fetchedDetail.copy(id = canId), clickedItem)
                MergedDetailResult(merged, dubList, true)
            }
            is BridgeResult.NotInRustBoxCatalog -> {
                // The item is returned unmerged with no dubs.
                MergedDetailResult(clickedItem, emptyList(), false)
            }
        }
    }

    /**
     * The two requests run concurrently inside one scope. Each catches its own exception and
     * returns null or an empty list, so one failure neither cancels the other nor fails the pair.
     */
    private suspend fun fetchRustBoxDetailAndDubs(canonicalId: String): Pair<MediaItem?, List<DubOption>> = coroutineScope {
        val detailDeferred = async {
            try {
                RustBoxApiClient.fetchTitleDetail(canonicalId)
            } catch (e: Exception) {
                Log.w(TAG, "fetchTitleDetail failed for canonical '$canonicalId': ${e.message}")
                null
            }
        }

        val dubsDeferred = async {
            try {
                RustBoxApiClient.fetchDubs(canonicalId)
            } catch (e: Exception) {
                Log.w(TAG, "fetchDubs failed for canonical '$canonicalId': ${e.message}")
                emptyList<DubOption>()
            }
        }

        Pair(detailDeferred.await(), dubsDeferred.await())
    }

    /**
     * Builds on the RustBox record and overlays TMDB values where RustBox is blank, zero,
     * "Unknown" or a placeholder. Artwork and original title go the other way, with TMDB
     * preferred. For the TMDB id, an id such as "tmdb_1399" becomes "1399". An id that looks
     * canonical keeps tmdbItem.tmdbId instead.
     */
    fun mergeRustBoxWithTmdb(rustboxItem: MediaItem, tmdbItem: MediaItem): MediaItem {
        // Evaluate type correctness: anime overrides series, series or anime state represents list, otherwise movie
        val resolvedType = when {
            // If either side is a series or anime, the result is a series kind, and anime wins
            // over a series. Example: RustBox TV_SERIES with TMDB ANIME gives ANIME.
            rustboxItem.type == MediaType.TV_SERIES || rustboxItem.type == MediaType.ANIME || 
            tmdbItem.type == MediaType.TV_SERIES || tmdbItem.type == MediaType.ANIME -> {
                if (rustboxItem.type == MediaType.ANIME || tmdbItem.type == MediaType.ANIME) MediaType.ANIME else MediaType.TV_SERIES
            }
            // A RustBox movie that has seasons is reclassified as a series, or as anime when TMDB
            // says anime.
            !rustboxItem.seasons.isNullOrEmpty() -> {
                if (rustboxItem.type == MediaType.ANIME || tmdbItem.type == MediaType.ANIME) MediaType.ANIME else MediaType.TV_SERIES
            }
            else -> rustboxItem.type
        }

        // Build merged MediaItem preserving active streaming parameters
        return rustboxItem.copy(
            id = rustboxItem.id,
            subjectId = rustboxItem.subjectId.ifBlank { tmdbItem.subjectId },
            // Keep the RustBox title unless it is blank or "Unknown"
            title = if (rustboxItem.title.isBlank() || rustboxItem.title.equals("Unknown", ignoreCase = true)) tmdbItem.title else rustboxItem.title,
            originalTitle = tmdbItem.originalTitle ?: rustboxItem.originalTitle,
            
            // Prefer TMDB artwork when it is present
            posterUrl = if (tmdbItem.posterUrl.isNotBlank()) tmdbItem.posterUrl else rustboxItem.posterUrl,
            bannerUrl = if (tmdbItem.bannerUrl.isNotBlank()) tmdbItem.bannerUrl else rustboxItem.bannerUrl,
            
            // Preserve type, duration, year, genres
            type = resolvedType,
            releaseYear = if (rustboxItem.releaseYear > 1900) rustboxItem.releaseYear else tmdbItem.releaseYear,
            duration = rustboxItem.duration.ifBlank { tmdbItem.duration },
            rating = if (rustboxItem.rating > 0.0) rustboxItem.rating else tmdbItem.rating,
            voteCount = rustboxItem.voteCount.ifBlank { tmdbItem.voteCount },
            quality = rustboxItem.quality.ifBlank { tmdbItem.quality },
            audio = rustboxItem.audio.ifBlank { tmdbItem.audio },
            
            // Fall back to the TMDB synopsis when RustBox has none
            overview = if (rustboxItem.overview.isBlank() || rustboxItem.overview.contains("No synopsis available", ignoreCase = true)) tmdbItem.overview else rustboxItem.overview,
            
            // Keep RustBox genres unless they are only placeholders ("Action"/"Unknown")
            genres = if (rustboxItem.genres.any { it != "Action" && it != "Unknown" }) rustboxItem.genres else tmdbItem.genres.ifEmpty { rustboxItem.genres },
            
            // Prefer RustBox cast when present
            cast = if (rustboxItem.cast.isNotEmpty()) rustboxItem.cast else tmdbItem.cast,
            director = rustboxItem.director.ifBlank { tmdbItem.director },
            country = rustboxItem.country.ifBlank { tmdbItem.country },
            
            // Prefer RustBox seasons when present
            seasons = rustboxItem.seasons ?: tmdbItem.seasons,
            
            // Carry over TMDB ID
            tmdbId = if (isTmdbOrNonCanonicalId(tmdbItem.id)) tmdbItem.id.removePrefix("tmdb_") else tmdbItem.tmdbId
        )
    }

    /**
     * Entries are JSON with "cid", "ts" and "not_found". Expired or unparseable entries are
     * deleted on read. An entry with neither the miss flag nor an id returns null but stays
     * stored.
     */
    private fun readFromDiskCache(context: Context?, key: String): CachedResolution? {
        val sp = getPrefs(context) ?: return null
        val encoded = sp.getString(key, null) ?: return null
        return try {
            val json = JSONObject(encoded)
            // A missing timestamp reads as 0, which is always older than both TTLs, so such an
            // entry is deleted.
            val ts = json.optLong("ts", 0L)
            val notFound = json.optBoolean("not_found", false)
            // A blank id becomes null, which is how the empty "cid" written for misses is told
            // apart from a hit.
            val cid = json.optString("cid", "").takeIf { it.isNotBlank() }

            val now = System.currentTimeMillis()
            if (notFound) {
                if (now - ts < NEGATIVE_CACHE_TTL_MS) {
                    CachedResolution(null, ts, true)
                } else {
                    sp.edit().remove(key).apply()
                    null
                }
            } else if (cid != null) {
                if (now - ts < POSITIVE_CACHE_TTL_MS) {
                    CachedResolution(cid, ts, false)
                } else {
                    sp.edit().remove(key).apply()
                    null
                }
            } else null
        } catch (e: Exception) {
            sp.edit().remove(key).apply()
            null
        }
    }

    /**
     * Memory is written first, so the session cache holds the hit even when no SharedPreferences
     * is available or the disk write fails.
     */
    private fun savePositiveToCache(context: Context?, key: String, canonicalId: String) {
        val now = System.currentTimeMillis()
        memoryCache[key] = CachedResolution(canonicalId, now, false)
        try {
            val sp = getPrefs(context) ?: return
            val obj = JSONObject()
            obj.put("cid", canonicalId)
            obj.put("ts", now)
            obj.put("not_found", false)
            sp.edit().putString(key, obj.toString()).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to write positive cache for '$key': ${e.message}")
        }
    }

    /**
     * Mirrors savePositiveToCache, but stores an empty id with the miss flag set; the reader maps
     * the empty id back to null.
     */
    private fun saveNegativeToCache(context: Context?, key: String) {
        val now = System.currentTimeMillis()
        memoryCache[key] = CachedResolution(null, now, true)
        try {
            val sp = getPrefs(context) ?: return
            val obj = JSONObject()
            obj.put("cid", "")
            obj.put("ts", now)
            obj.put("not_found", true)
            sp.edit().putString(key, obj.toString()).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to write negative cache for '$key': ${e.message}")
        }
    }

    /**
     * Running resolutions are not cancelled; a resolution still in progress completes and writes
     * its result into the caches after this clear. The disk entries stay when no context can be
     * found.
     */
    fun clearCache(context: Context? = null) {
        memoryCache.clear()
        inFlightResolutions.clear()
        getPrefs(context)?.edit()?.clear()?.apply()
    }
}
