/*
 * Keeps one on-disk media cache that both player data sources and background prefetches use, so
 * bytes fetched ahead of time are read back later by the player. Every public operation turns a
 * URL into a cache key with buildNormalizedCacheKey, so signed or expiring variants of the same
 * stream share one entry. A prefetch passes from prefetchMetadata (gating checks, launched on an
 * IO scope) into preloadInitialBytesSync, which runs a CacheWriter over the first bytes of the
 * stream. The running job, writer and key are shared state guarded by preloadLock, so
 * cancelOngoingPrefetches can stop a prefetch and purge its partial data. validateAndSanitizeCache
 * inspects the first cached span and evicts entries whose header does not look like media.
 */
package com.example.ui.player

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.OptIn
import androidx.core.net.toUri
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileInputStream
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object RustBoxCacheManager {
    private const val TAG = "RustBoxCacheManager"
    /**
     * Upper bound for the least-recently-used evictor, 300 MiB; once the cache grows past it, the
     * least recently used spans are dropped.
     */
    private const val MAX_CACHE_SIZE_BYTES = 300L * 1024 * 1024
    /**
     * Cache sink fragment size, 16 MiB, so a long stream is written as several span files rather
     * than one.
     */
    private const val CACHE_FRAGMENT_SIZE_BYTES = 16L * 1024 * 1024
    /**
     * Prefetch length used when callers give none, 4 MiB from offset 0.
     */
    const val DEFAULT_PRELOAD_BYTES: Long = 4L * 1024 * 1024

    /**
     * Written only inside the synchronized getCache. It is volatile so cancelOngoingPrefetches can
     * read it without that monitor and skip the purge while it is still null.
     */
    @Volatile
    private var simpleCache: SimpleCache? = null

    /**
     * This uses a supervisor job. An uncaught exception in one launched block does not cancel
     * the scope, so later launches on this scope still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Guards activePreloadKey, activeCacheWriter and activePreloadJob, which are read and written
     * together from caller threads and from the prefetch coroutine.
     */
    private val preloadLock = Any()
    /**
     * Normalized keys whose opening bytes are treated as prefetched. It is added to on success or
     * on a native cache hit, and removed on eviction or cancellation.
     */
    private val preloadedKeys = Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * Receives a cache size or request length, together with a byte count, from cache reads and
     * from CacheWriter progress.
     */
    var onCacheHitBytesCallback: ((Long, Long) -> Unit)? = null

    /**
     * Receives each chunk size read from the network by upstream sources that record metrics.
     */
    var onNetworkBytesCallback: ((Int) -> Unit)? = null

    /**
     * Invoked with the request URI when a network transfer starts on a player data source that
     * records metrics.
     */
    var onNetworkTtfbCallback: ((Uri) -> Unit)? = null

    @OptIn(UnstableApi::class)
    @Synchronized
    fun getCache(context: Context): SimpleCache {
        if (simpleCache == null) {
            val cacheDir = File(context.applicationContext.cacheDir, "rustbox_media_cache")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val evictor = LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE_BYTES)
            val databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
            simpleCache = SimpleCache(cacheDir, evictor, databaseProvider)
        }
        return simpleCache!!
    }

    /**
     * Coroutine launched by the most recent prefetchMetadata call; cleared by
     * cancelOngoingPrefetches.
     */
    private var activePreloadJob: Job? = null

    /**
     * Key of the prefetch whose writer is running. It is set beside activeCacheWriter and
     * identifies what to purge on cancel.
     */
    private var activePreloadKey: String? = null

    /**
     * Writer that is currently filling the cache. Cancelling it makes its blocking cache() call
     * end early.
     */
    private var activeCacheWriter: CacheWriter? = null

    /**
     * True while a writer is registered or the last launched prefetch job has not finished, even
     * if that job is still only in its gating checks.
     */
    fun isPreloadActive(): Boolean {
        synchronized(preloadLock) {
            return activeCacheWriter != null || (activePreloadJob?.isActive == true)
        }
    }

    /**
     * Compares normalized keys, so a URL differing only in stripped signature parameters still
     * matches the running prefetch.
     */
    fun isKeyPreloadActive(url: String): Boolean {
        synchronized(preloadLock) {
            val uri = url.toUri()
            val key = buildNormalizedCacheKey(uri)
            return activePreloadKey == key && (activeCacheWriter != null || activePreloadJob?.isActive == true)
        }
    }

    /**
     * Cancels under the lock, then waits at most 200 ms for the job to finish outside it. The job
     * is not awaited if the wait times out, so callers must not assume the writer has stopped when
     * this returns.
     */
    suspend fun cancelAndAwaitOngoingPrefetches(reason: String = "PLAYBACK_PRIORITY") {
        val job = cancelOngoingPrefetches(reason)
        if (job != null) {
            withTimeoutOrNull(200L) {
                job.join()
            }
        }
    }

    @OptIn(UnstableApi::class)
    fun buildNormalizedCacheKey(uri: Uri, season: Int = 0, episode: Int = 0): String {
        val rawUrl = uri.toString()
        // Blank URIs map to an empty key.
        if (rawUrl.isBlank()) return ""

        // MovieBox title and stream API URLs are used as keys unchanged
        if (rawUrl.contains("/api/moviebox/title/") || rawUrl.contains("/api/stream/")) {
            return rawUrl
        }

        // Without a host or path the URI cannot be rebuilt, so the raw string is used as the key.
        val scheme = uri.scheme ?: "https"
        val authority = uri.host ?: return rawUrl
        val path = uri.path ?: return rawUrl

        // Resolve dynamic season/episode query parameters
        val se = if (season > 0) season
                 else uri.getQueryParameter("se")?.toIntOrNull()
                    ?: uri.getQueryParameter("season")?.toIntOrNull()
                    ?: 0
        // Query values that are missing, non-numeric or zero all become 0, and no ep part is added
        // for them.
        val ep = if (episode > 0) episode
                 else uri.getQueryParameter("ep")?.toIntOrNull()
                    ?: uri.getQueryParameter("episode")?.toIntOrNull()
                    ?: 0

        // Signature and expiry query parameters that are stripped from the key
        val stripParams = setOf(
            "sign", "t", "expires", "signature", "key-pair-id", "token", "sig", "auth",
            "policy", "cloudfront-policy", "cloudfront-signature", "cloudfront-key-pair-id"
        )

        // Season and episode are added first under their short names; their original parameters
        // are skipped in the loop below so they never appear twice.
        val queryParts = mutableListOf<String>()
        if (se > 0) {
            queryParts.add("se=$se")
        }
        if (ep > 0) {
            queryParts.add("ep=$ep")
        }

        // Falls back to no parameters if the URI's query cannot be enumerated, such as for a
        // non-hierarchical URI.
        val paramNames = try {
            uri.queryParameterNames
        } catch (e: Exception) {
            emptySet<String>()
        }

        for (name in paramNames) {
            val lName = name.lowercase()
            // Names are compared case-insensitively, but kept parts use the name as written in the
            // URL.
            if (lName in stripParams) continue
            if (lName == "se" || lName == "season" || lName == "ep" || lName == "episode") continue

            // Only the first value of a repeated parameter is kept.
            val value = uri.getQueryParameter(name)
            if (value != null) {
                queryParts.add("$name=$value")
            }
        }

        // Sorting makes the key independent of parameter order in the original URL.
        return if (queryParts.isNotEmpty()) {
            val sortedQuery = queryParts.sorted().joinToString("&")
            "$scheme://$authority$path?$sortedQuery"
        } else {
            "$scheme://$authority$path"
        }
    }

    /**
     * An explicit DataSpec key wins; otherwise the URI is normalized, so the player and prefetch
     * paths land on the same cache entry.
     */
    private val cacheKeyFactory = CacheKeyFactory { dataSpec ->
        dataSpec.key ?: buildNormalizedCacheKey(dataSpec.uri)
    }

    /**
     * Builds the player's data source factory: cache reads go through FileDataSource, misses go to
     * OkHttp and are written into the cache in 16 MiB fragments. With recordPlaybackMetrics false,
     * all three metric callbacks and the cache-ignored log stay silent for this factory.
     */
    @OptIn(UnstableApi::class)
    fun createCacheDataSourceFactory(
        context: Context,
        okHttpClient: OkHttpClient,
        defaultHeaders: Map<String, String> = emptyMap(),
        recordPlaybackMetrics: Boolean = true
    ): CacheDataSource.Factory {
        // Forces the shared cache to exist before the factory captures it.
        val cache = getCache(context)
        
        val upstreamTransferListener = object : TransferListener {
            override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

            // Only transfers that the listener marks as network count toward time-to-first-byte
            // and network bytes.
            override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
                if (recordPlaybackMetrics && isNetwork) {
                    onNetworkTtfbCallback?.invoke(dataSpec.uri)
                }
            }

            override fun onBytesTransferred(
                source: DataSource,
                dataSpec: DataSpec,
                isNetwork: Boolean,
                bytesTransferred: Int
            ) {
                if (recordPlaybackMetrics && isNetwork) {
                    onNetworkBytesCallback?.invoke(bytesTransferred)
                }
            }

            override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        }
        
        // The User-Agent entry in defaultHeaders, when present, also becomes the data source's
        // user agent.
        val upstreamFactory = OkHttpDataSource.Factory(okHttpClient)
            .setUserAgent(defaultHeaders["User-Agent"] ?: "ExoPlayerLib/2.19.1")
            .setDefaultRequestProperties(defaultHeaders)
            .setTransferListener(upstreamTransferListener)

        val cacheDataSinkFactory = CacheDataSink.Factory()
            .setCache(cache)
            .setFragmentSize(CACHE_FRAGMENT_SIZE_BYTES)

        // Reports bytes read back from the cache
        val cacheReadTransferListener = object : TransferListener {
            override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

            override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

            override fun onBytesTransferred(
                source: DataSource,
                dataSpec: DataSpec,
                isNetwork: Boolean,
                bytesTransferred: Int
            ) {
                // Each chunk read from a cache file is reported along with the cache's current
                // total space.
                if (recordPlaybackMetrics) {
                    onCacheHitBytesCallback?.invoke(cache.cacheSpace, bytesTransferred.toLong())
                }
            }

            override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        }
        val cacheReadFactory = FileDataSource.Factory()
            .setListener(cacheReadTransferListener)

        // onCachedBytesRead is left empty because cache reads are already counted by
        // cacheReadTransferListener.
        val cacheEventListener = object : CacheDataSource.EventListener {
            override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {}

            override fun onCacheIgnored(reason: Int) {
                if (recordPlaybackMetrics) {
                    Log.w(TAG, "CACHE_IGNORED: reason=$reason")
                }
            }
        }

        // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes the rest of the request bypass
        // the cache instead of failing playback.
        return CacheDataSource.Factory()
            .setCache(cache)
            .setCacheKeyFactory(cacheKeyFactory)
            .setCacheReadDataSourceFactory(cacheReadFactory)
            .setCacheWriteDataSinkFactory(cacheDataSinkFactory)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setEventListener(cacheEventListener)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    /**
     * The upstream HTTP source: the TV user agent on TV devices, the player's default elsewhere;
     * network bytes are reported only when playback metrics are recorded.
     */
    private fun newOkHttpDataSourceFactory(
        okHttpClient: OkHttpClient,
        userAgent: String,
        useTvHeaders: Boolean,
        recordPlaybackMetrics: Boolean
    ): OkHttpDataSource.Factory {
        // On TV devices the given user agent is sent; elsewhere the fixed library-style agent
        // string is sent.
        val factory = OkHttpDataSource.Factory(okHttpClient)
            .setUserAgent(if (useTvHeaders) userAgent else "ExoPlayerLib/2.19.1")
        if (recordPlaybackMetrics) {
            factory.setTransferListener(object : TransferListener {
                override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
                override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
                override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
                    if (isNetwork) onNetworkBytesCallback?.invoke(bytesTransferred)
                }
                override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
            })
        }
        return factory
    }

    /**
     * Returns true if the first [checkBytes] of the stream are cached.
     */
    @OptIn(UnstableApi::class)
    fun isMetadataCached(
        context: Context,
        url: String,
        checkBytes: Long = DEFAULT_PRELOAD_BYTES
    ): Boolean {
        if (url.isBlank()) return false
        val cache = getCache(context)
        val uri = url.toUri()
        val key = buildNormalizedCacheKey(uri)
        // The whole range [0, checkBytes) must be present; a partly cached opening counts as not
        // cached.
        return cache.isCached(key, 0L, checkBytes)
    }

    /**
     * Returns how many bytes are cached contiguously from offset 0, looking no further than
     * maxRangeBytes. Any failure, including creating the cache, yields 0.
     */
    @OptIn(UnstableApi::class)
    fun getCachedLength(
        context: Context,
        url: String,
        maxRangeBytes: Long = 32L * 1024 * 1024
    ): Long {
        if (url.isBlank()) return 0L
        return try {
            val cache = getCache(context)
            val uri = url.toUri()
            val key = buildNormalizedCacheKey(uri)
            cache.getCachedBytes(key, 0L, maxRangeBytes)
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Checks only the in-memory key set, so it reflects this process's prefetches and native hits,
     * not what is on disk.
     */
    fun wasKeyPreloaded(url: String): Boolean {
        if (url.isBlank()) return false
        val uri = url.toUri()
        val key = buildNormalizedCacheKey(uri)
        return preloadedKeys.contains(key)
    }

    /**
     * Removes the key from the prefetched set before deleting the data, so wasKeyPreloaded no
     * longer reports it. Errors are logged and not rethrown.
     */
    @OptIn(UnstableApi::class)
    fun evictUrl(context: Context, url: String) {
        if (url.isBlank()) return
        try {
            val cache = getCache(context)
            val uri = url.toUri()
            val key = buildNormalizedCacheKey(uri)
            preloadedKeys.remove(key)
            cache.removeResource(key)
            Log.i(TAG, "CACHE_EVICTED: key=$key")
        } catch (e: Exception) {
            Log.w(TAG, "CACHE_EVICT_WARN: ${e.message}")
        }
    }

    @OptIn(UnstableApi::class)
    fun validateAndSanitizeCache(context: Context, url: String): Boolean {
        if (url.isBlank() || url.startsWith("file://") || url.startsWith("/")) return true
        val cache = getCache(context)
        val uri = url.toUri()
        val key = buildNormalizedCacheKey(uri)
        val spans = try {
            cache.getCachedSpans(key)
        } catch (e: Exception) {
            Log.w(TAG, "CACHE_SPANS_LOOKUP_FAILED: key=$key ${e.message}")
            return true
        }
        
        if (spans.isEmpty()) return true
        
        // Only the span at offset 0 is inspected. A key with later spans but nothing at 0 is
        // evicted as a gap.
        val firstSpan = spans.find { it.position == 0L }
        if (firstSpan == null) {
            Log.w(TAG, "CACHE_PARTIAL_GAP: key=$key missing offset 0, evicting")
            evictUrl(context, url)
            return false
        }
        
        val file = firstSpan.file
        // Fewer than 16 bytes cannot hold the box headers checked below.
        if (file == null || !file.exists() || file.length() < 16L) {
            Log.w(TAG, "CACHE_CORRUPT_ZERO_OR_TINY: key=$key len=${file?.length() ?: 0}, evicting")
            evictUrl(context, url)
            return false
        }
        
        try {
            FileInputStream(file).use { fis ->
                val header = ByteArray(minOf(4096, file.length().toInt()))
                val bytesRead = fis.read(header)
                // read may return fewer bytes than the buffer, so the actual count is checked
                // rather than the file length.
                if (bytesRead < 16) {
                    Log.w(TAG, "CACHE_CORRUPT_HEADER_SHORT: key=$key bytesRead=$bytesRead, evicting")
                    evictUrl(context, url)
                    return false
                }
                
                val firstByte = header[0]
                // Text responses such as an HTML error page or a JSON body start with these
                // characters and are never valid media.
                val firstCharCode = firstByte.toInt().toChar()
                
                // Check if it's text/HTML, e.g. starts with <html, [json, or {json
                if (firstCharCode == '<' || firstCharCode == '[' || firstCharCode == '{') {
                    Log.w(TAG, "CACHE_CORRUPT_NON_MEDIA_TEXT: key=$key firstByte='$firstCharCode', evicting")
                    evictUrl(context, url)
                    return false
                }
                
                // An EBML header 0x1A45DFA3 (Matroska/WebM) is valid
                if (header[0].toInt() == 0x1A && header[1].toInt() == 0x45 && header[2].toInt() == 0xDF.toByte().toInt() && header[3].toInt() == 0xA3.toByte().toInt()) {
                    // Matroska files have no box structure, so they skip the box checks.
                    return true
                }
                
                // Check standard boxes if it's not Matroska
                val box1Size = ((header[0].toInt() and 0xff) shl 24) or
                               ((header[1].toInt() and 0xff) shl 16) or
                               ((header[2].toInt() and 0xff) shl 8) or
                               (header[3].toInt() and 0xff)
                
                // For box-based files the first four bytes are a big-endian size and the next four
                // the box type, e.g. size 32 with type ftyp.
                val box1Type = String(header, 4, 4, Charsets.US_ASCII)
                // Any other leading type is treated as corruption and evicted.
                val isKnownFirstBox = box1Type == "ftyp" || box1Type == "moov" || box1Type == "mdat" || box1Type == "free" || box1Type == "wide"
                
                if (!isKnownFirstBox) {
                    Log.w(TAG, "CACHE_CORRUPT_UNKNOWN_BOX: key=$key box1Type='$box1Type', evicting")
                    evictUrl(context, url)
                    return false
                }
                
                // Only ftyp gets size checks; files starting with moov, mdat, free or wide pass
                // once their type is known.
                if (box1Type == "ftyp") {
                    // The ftyp box must fit in the 4096-byte header buffer, since the next box is
                    // read at offset box1Size.
                    if (box1Size < 8 || box1Size > 4096) {
                        Log.w(TAG, "CACHE_CORRUPT_FTYP_SIZE: key=$key box1Size=$box1Size, evicting")
                        evictUrl(context, url)
                        return false
                    }
                    
                    // Validate next box if we have it in bounds
                    if (bytesRead >= box1Size + 8) {
                        val box2Size = ((header[box1Size].toInt() and 0xff) shl 24) or
                                       ((header[box1Size + 1].toInt() and 0xff) shl 16) or
                                       ((header[box1Size + 2].toInt() and 0xff) shl 8) or
                                       (header[box1Size + 3].toInt() and 0xff)
                        val box2Type = String(header, box1Size + 4, 4, Charsets.US_ASCII)
                        
                        if (box2Type == "moov") {
                            // A moov size outside 8 bytes to 64 MiB is treated as corrupt.
                            if (box2Size < 8 || box2Size > 64 * 1024 * 1024) {
                                Log.w(TAG, "CACHE_CORRUPT_MOOV_SIZE: key=$key box2Size=$box2Size, evicting")
                                evictUrl(context, url)
                                return false
                            }
                            
                            // If the cached region from 0 is shorter than (box1Size + box2Size),
                            // the moov box is only partially cached
                            val requiredLength = box1Size.toLong() + box2Size.toLong()
                            // For ftyp size 32 and moov size 1000, the first 1032 bytes must be
                            // contiguously cached; fewer means moov is cut off and the entry is
                            // evicted.
                            val cachedLength = cache.getCachedBytes(key, 0, requiredLength)
                            if (cachedLength < requiredLength) {
                                Log.w(TAG, "CACHE_PARTIAL_MOOV_DETECTED: key=$key cached=$cachedLength required=$requiredLength (moovSize=$box2Size), evicting incomplete span")
                                evictUrl(context, url)
                                return false
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any read or parse failure also evicts, so a later play starts from the network.
            Log.w(TAG, "CACHE_VALIDATE_EXCEPTION: key=$key ${e.message}, evicting as precaution")
            evictUrl(context, url)
            return false
        }

        return true
    }

    /**
     * Stops the writer and job, purges the cancelled key's cached data, clears the active state,
     * and returns the job so callers can await it. Everything runs under preloadLock, so a new
     * prefetch cannot register midway.
     */
    @OptIn(UnstableApi::class)
    fun cancelOngoingPrefetches(reason: String = "PLAYBACK_PRIORITY"): Job? {
        synchronized(preloadLock) {
            val prevKey = activePreloadKey
            val activeWriter = activeCacheWriter
            val activeJob = activePreloadJob
            val wasRunning = activeWriter != null || (activeJob?.isActive == true)

            if (wasRunning) {
                Log.i("RustBoxMetrics", "PREFETCH_CANCELLED: key=${prevKey ?: "none"} reason=$reason")
            }

            // Cancelling the writer ends its blocking cache() call in preloadInitialBytesSync;
            // cancelling the job alone would not interrupt that call.
            if (activeWriter != null) {
                activeWriter.cancel()
            }
            if (activeJob != null) {
                activeJob.cancel()
            }
            // The key is dropped from the prefetched set so a later prefetch of the same URL is
            // not skipped.
            if (prevKey != null) {
                preloadedKeys.remove(prevKey)

                // Remove the partially cached resource of the cancelled prefetch
                try {
                    val cache = simpleCache
                    if (cache != null) {
                        cache.removeResource(prevKey)
                    }
                    Log.i(TAG, "PREFETCH_PARTIAL_PURGED: key=$prevKey reason=$reason")
                } catch (e: Exception) {
                    // Purge failures are ignored
                }
            }
            // Cleared even when nothing was running, so later checks see an idle state.
            activePreloadKey = null
            activeCacheWriter = null
            activePreloadJob = null
            return activeJob
        }
    }

    /**
     * Fills the first lengthBytes of the stream into the cache on the IO dispatcher, blocking
     * until done, and returns whether new bytes were fetched. A range already fully cached returns
     * true at once. Exceptions are logged and return false instead of propagating.
     */
    @OptIn(UnstableApi::class)
    suspend fun preloadInitialBytesSync(
        context: Context,
        url: String,
        okHttpClient: OkHttpClient,
        lengthBytes: Long = DEFAULT_PRELOAD_BYTES
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val perfStartTs = android.os.SystemClock.elapsedRealtime()
            val uri = url.toUri()
            // Signature-like query values are redacted before the URL is logged.
            val macUrl = maskUrl(url)
            
            // Used only in log lines; unparsable URLs log as unknown.
            val host = try { java.net.URI(url).host ?: "unknown" } catch (e: Exception) { "unknown" }
            val networkType = "type_mobile"

            try {
                val cache = getCache(context)
                val key = buildNormalizedCacheKey(uri)

                val reqStartTs = android.os.SystemClock.elapsedRealtime()
                Log.i("RustBoxMetrics", "URL_MAC_PREFLIGHT_REQUEST_STARTED: url=$macUrl cacheKey=$key expectedSize=$lengthBytes")

                // Bytes already cached in the requested range
                val alreadyCachedSize = cache.getCachedBytes(key, 0, lengthBytes)
                // A full hit skips building any network source.
                if (alreadyCachedSize >= lengthBytes) {
                    Log.i(TAG, "PREFETCH_CACHE_HIT: bytesReused=$alreadyCachedSize for $key")
                    return@withContext true
                }

                // Metrics are off here, so prefetch traffic is not reported as playback network
                // bytes.
                val okHttpDataSourceFactory = newOkHttpDataSourceFactory(
                    okHttpClient = okHttpClient,
                    userAgent = RustBoxPlayerManager.getTvUserAgent(),
                    useTvHeaders = MobilePlayerConfig.isTvOptimized,
                    recordPlaybackMetrics = false
                )

                val upstreamDataSource = okHttpDataSourceFactory.createDataSource()

                // Uses the same key factory and fragment size as the player factory, so the
                // written spans are the ones playback will read.
                val dataSource = CacheDataSource(
                    cache,
                    upstreamDataSource,
                    FileDataSource(),
                    CacheDataSink(cache, CACHE_FRAGMENT_SIZE_BYTES),
                    CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                    object : CacheDataSource.EventListener {
                        override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                            onCacheHitBytesCallback?.invoke(cacheSizeBytes, cachedBytesRead)
                        }
                        override fun onCacheIgnored(reason: Int) {}
                    },
                    cacheKeyFactory
                )

                // CacheWriter downloads the requested range into the cache
                val dataSpec = DataSpec(uri, 0, lengthBytes)
                // CacheWriter asks for [0, lengthBytes); the progress callback reports request
                // length and bytes cached so far.
                val cacheWriter = CacheWriter(dataSource, dataSpec, null) { requestLength, bytesCached, _ ->
                    if (bytesCached > 0) {
                        onCacheHitBytesCallback?.invoke(requestLength, bytesCached)
                    }
                }

                val reqEndTs = android.os.SystemClock.elapsedRealtime()
                // Reads any redirect location from the data source's response headers, for the
                // success log.
                val cdnUrl = dataSource.responseHeaders["Location"]?.firstOrNull()
                    ?: dataSource.responseHeaders["location"]?.firstOrNull()

                // Registering the writer under the lock lets cancelOngoingPrefetches find and
                // cancel it while cache() runs.
                synchronized(preloadLock) {
                    activePreloadKey = key
                    activeCacheWriter = cacheWriter
                }
                // The finally block runs on both normal completion and cancellation; it clears the
                // state only if it still holds this writer, so a newer prefetch's registration is
                // left alone.
                try {
                    cacheWriter.cache()
                } finally {
                    synchronized(preloadLock) {
                        if (activeCacheWriter === cacheWriter) {
                            activeCacheWriter = null
                            activePreloadKey = null
                        }
                    }
                }
                // Re-reads the cache after writing, capped at the requested length.
                val bytesFetched = minOf(lengthBytes, cache.getCachedBytes(key, 0, lengthBytes))
                
                val isSuccess = bytesFetched > 0 && alreadyCachedSize == 0L
                val totalMs = reqEndTs - perfStartTs
                val requestMs = reqEndTs - reqStartTs

                Log.i("RustBoxMetrics", "URL_MAC_PREFLIGHT_SUCCESS: url=$macUrl cacheKey=$key expectedSize=$bytesFetched finalCdnUrl=$cdnUrl host=$host networkType=$networkType requestTimeMs=$requestMs totalStartupWaitTimeMs=$totalMs")

                // The key is recorded as prefetched once the writer returns without throwing.
                preloadedKeys.add(key)
                isSuccess
            } catch (e: Exception) {
                Log.e(TAG, "PREFETCH_ERROR: failed prefetching task: ${e.message}")
                val errClassName = e.javaClass.simpleName
                val errMsg = e.message ?: ""
                val statusCode = 0
                // The key is recomputed here because the one from the try block is out of scope.
                Log.i("RustBoxMetrics", "URL_MAC_PREFLIGHT_FAILURE: url=$macUrl cacheKey=${buildNormalizedCacheKey(uri)} statusCode=$statusCode errorClass=$errClassName errorMessage=$errMsg finalCdnUrl=null host=$host networkType=$networkType")
                false
            }
        }
    }

    /**
     * Launches the prefetch and returns at once; onComplete runs on the IO scope. Checks run in
     * order: blank URL, full cache hit, already-prefetched key, auto-cache setting, then trailer
     * and device policy gates, and finally the full prefetch. The launched job replaces
     * activePreloadJob.
     */
    fun prefetchMetadata(
        context: Context,
        url: String,
        okHttpClient: OkHttpClient,
        lengthBytes: Long = DEFAULT_PRELOAD_BYTES,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        val job = scope.launch {
            if (url.isBlank()) {
                onComplete?.invoke(false)
                return@launch
            }

            // Already cached in Media3: skip the network fetch
            val isNativelyCached = isMetadataCached(context, url, lengthBytes)
            if (isNativelyCached) {
                val key = buildNormalizedCacheKey(url.toUri())
                preloadedKeys.add(key)
                Log.i(TAG, "PREFETCH_NATIVE_CACHE_HIT: skipping network fetch for $key")
                onComplete?.invoke(true)
                return@launch
            }

            // Second, check if already prefetched in the manager's key set
            val key = buildNormalizedCacheKey(url.toUri())
            if (preloadedKeys.contains(key)) {
                Log.i(TAG, "PREFETCH_ALREADY_LOADED: skipping network fetch for $key")
                onComplete?.invoke(true)
                return@launch
            }

            // Reads the user's auto-cache setting; when it is off no network prefetch runs.
            if (!com.example.settings.SettingsManager.init(context).getAutoCacheEnabled()) {
                Log.i(TAG, "AUTO_CACHE_OFF")
                onComplete?.invoke(false)
                return@launch
            }

            // On constrained devices nothing is fetched while a trailer plays.
            if (MobilePlayerConfig.isConstrainedDevice && com.example.ui.player.experience.TrailerPlaybackManager.isCurrentlyPlaying) {
                Log.i(TAG, "CACHE_SKIPPED_TRAILER_PLAYING")
                onComplete?.invoke(false)
                return@launch
            }

            // On other devices a trailer-time prefetch is capped, e.g. a 4 MiB request becomes 512
            // KiB.
            if (com.example.ui.player.experience.TrailerPlaybackManager.isCurrentlyPlaying) {
                Log.i(TAG, "TRAILER_AMBIENT_PRELOAD_ENABLED: performing safe lightweight chunk-only prefetch for $key")
                val safeLimit = 512L * 1024 // Prefetch at most the first 512 KB
                val safeLength = minOf(lengthBytes, safeLimit)
                
                val success = preloadInitialBytesSync(
                    context = context,
                    url = url,
                    okHttpClient = okHttpClient,
                    lengthBytes = safeLength
                )
                // The key is removed after a capped prefetch, so a later full prefetch is not
                // skipped by the set check.
                preloadedKeys.remove(key)
                if (success) {
                    onComplete?.invoke(true)
                } else {
                    onComplete?.invoke(false)
                }
                return@launch
            }

            // On constrained devices in poster-browsing mode the fetch is skipped but still
            // reported as success.
            if (MobilePlayerConfig.isConstrainedDevice && com.example.ui.player.experience.PrefetchPolicy.posterBrowsingMode) {
                Log.i(TAG, "POSTER_FIRST_PREFETCH_SKIP_EXPENSIVE_HEADER: key=$key")
                onComplete?.invoke(true)
                return@launch
            }

            // On constrained devices only URIs accepted by the publisher feed check are
            // prefetched.
            if (MobilePlayerConfig.isConstrainedDevice && !com.example.ui.player.experience.PublisherFeedManager.shouldPrefetchUri(url.toUri())) {
                Log.i(TAG, "PREFETCH_SKIPPED_NON_ALLOWLISTED_SOURCE: key=$key")
                onComplete?.invoke(false)
                return@launch
            }

            val success = preloadInitialBytesSync(
                context = context,
                url = url,
                okHttpClient = okHttpClient,
                lengthBytes = lengthBytes
            )
            // preloadInitialBytesSync already adds the key after its writer finishes; adding it
            // again here has no further effect on the set.
            if (success) {
                preloadedKeys.add(buildNormalizedCacheKey(url.toUri()))
                onComplete?.invoke(true)
            } else {
                onComplete?.invoke(false)
            }
        }
        // The job reference is stored after launch, so the coroutine may already be running when
        // this assignment happens.
        synchronized(preloadLock) {
            activePreloadJob = job
        }
    }

    /**
     * Same as prefetchMetadata but uses the player's shared OkHttp client.
     */
    fun prefetchStreamHeader(
        context: Context,
        url: String,
        bytesToFetch: Long = DEFAULT_PRELOAD_BYTES,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        prefetchMetadata(
            context = context,
            url = url,
            okHttpClient = RustBoxPlayerManager.sharedOkHttpClient,
            lengthBytes = bytesToFetch,
            onComplete = onComplete
        )
    }

    /**
     * Replaces the value of sign, token, sig, signature, key, auth or expires parameters with
     * [REDACTED], matching names case-insensitively. The separator and name are kept, e.g.
     * ?token=abc becomes ?token=[REDACTED].
     */
    private fun maskUrl(url: String): String {
        return url.replace(
            Regex("([?&](?:sign|token|sig|signature|key|auth|expires)=)[^&]+", RegexOption.IGNORE_CASE)
        ) { matchResult ->
            "${matchResult.groupValues[1]}[REDACTED]"
        }
    }
}
