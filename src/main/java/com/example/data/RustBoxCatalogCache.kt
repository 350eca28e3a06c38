/*
 * Keeps catalog lists of MediaItem in a process-wide cache with two tiers: a concurrent in-memory
 * map in front of one JSON file per key on disk. Callers build a key with buildFilterKey and go
 * through getOrFetch, which returns cached items, starts a background refresh when they are older
 * than the TTL, and otherwise runs the fetcher once per key while concurrent callers await the
 * same Deferred. Fetched results are written to memory at once and to disk on the IO scope, then
 * announced on cacheUpdates. init must run first, because every disk operation does nothing while
 * diskCacheDir is null.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.model.MediaItem
import com.example.model.MediaType
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared process-wide cache for catalog results (memory + disk).
 */
object RustBoxCatalogCache {
    private const val TAG = "RustBoxCatalogCache"
    /**
     * 25 MiB, which is 26,214,400 bytes; pruneDiskCache trims the directory when files that are
     * not stale add up to more than this.
     */
    private const val MAX_DISK_CACHE_BYTES = 25L * 1024L * 1024L
    /**
     * Two days, which is 172,800,000 ms. Disk files older than this are deleted, not served.
     */
    private const val MAX_STALE_MS = 2L * 24 * 60 * 60 * 1000L
    private val memoryCache = ConcurrentHashMap<String, CacheEntry>()
    /**
     * Maps each key to the fetch that is running for it, so concurrent callers share one fetcher
     * call. Entries are removed in finally blocks once the await ends.
     */
    internal val inFlight = ConcurrentHashMap<String, Deferred<List<MediaItem>>>()
    /**
     * SupervisorJob keeps one failed fetch or disk task from cancelling the others. Work launched
     * here is not a child of the caller, so a fetch keeps running if the caller's coroutine is
     * cancelled.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Stays null until init, and while it is null getFileForKey returns null, so reads, writes,
     * pruning and disk clearing are skipped.
     */
    internal var diskCacheDir: File? = null
    private var isInitialized = false

    /**
     * The timestamp is in epoch milliseconds. For entries built from disk in get it is the file's
     * last-modified time, not the timestamp stored in the JSON.
     */
    data class CacheEntry(
        val key: String,
        val items: List<MediaItem>,
        val timestamp: Long
    ) {
        fun isExpired(ttlMs: Long = DEFAULT_TTL_MS): Boolean = System.currentTimeMillis() - timestamp > ttlMs
        fun isUsableStale(): Boolean = System.currentTimeMillis() - timestamp <= MAX_STALE_MS
    }

    /**
     * Because this is a getter, it reads mutableCacheUpdates only when called, so declaring that
     * field on the next line is fine.
     */
    val cacheUpdates: SharedFlow<Pair<String, List<MediaItem>>> get() = mutableCacheUpdates.asSharedFlow()
    /**
     * Replay is zero. When nothing is collecting, emit drops the pair at once. With slow
     * collectors, up to 64 pairs are buffered before emit suspends.
     */
    private val mutableCacheUpdates = MutableSharedFlow<Pair<String, List<MediaItem>>>(extraBufferCapacity = 64)

    /**
     * Only the first call does anything. It creates the directory, then either wipes everything or
     * prunes in the background.
     */
    fun init(context: Context) {
        if (isInitialized) return
        isInitialized = true
        val cacheDir = File(context.cacheDir, "catalog_cache")
        if (!cacheDir.exists()) cacheDir.mkdirs()
        diskCacheDir = cacheDir
        val cacheMetaPrefs = context.getSharedPreferences("rustbox_catalog_cache_meta", Context.MODE_PRIVATE)
        val currentVersion = cacheMetaPrefs.getInt("cache_version", 0)
        // A stored version below 5 (0 when the key is missing) wipes the memory map, the disk
        // files and the hero preferences. The method then returns without pruning, since the
        // directory is being emptied anyway.
        if (currentVersion < 5) {
            clear()
            cacheMetaPrefs.edit().putInt("cache_version", 5).apply()
            try {
                context.getSharedPreferences("rustbox_tmdb_hero_cache", Context.MODE_PRIVATE).edit().clear().apply()
            } catch (_: Exception) {}
            return
        }

        scope.launch {
            try {
                pruneDiskCache()
            } catch (_: Exception) {}
        }
    }

    fun buildFilterKey(
        category: String,
        genre: String,
        country: String,
        year: String,
        sort: String,
        minRating: Float = 0f,
        language: String = "All",
        page: Int = 1
    ): String {
        // Each part is trimmed, lowercased and has each run of whitespace collapsed to one
        // underscore. For example, "TV  Shows" becomes "tv_shows".
        val safeCategory = category.trim().lowercase().replace("\\s+".toRegex(), "_")
        val safeGenre = genre.trim().lowercase().replace("\\s+".toRegex(), "_")
        val safeCountry = country.trim().lowercase().replace("\\s+".toRegex(), "_")
        val safeYear = year.trim().lowercase().replace("\\s+".toRegex(), "_")
        val safeSort = sort.trim().lowercase().replace("\\s+".toRegex(), "_")
        val safeLang = language.trim().lowercase().replace("\\s+".toRegex(), "_")
        // minRating is stored as tenths and truncated. Example: "TV Shows", "Action", "All",
        // "2020", "Popular", 7.5f, "All", page 1 gives
        // v4_filter_tv_shows_gaction_call_y2020_spopular_r75_lall_p1.
        return "v4_filter_${safeCategory}_g${safeGenre}_c${safeCountry}_y${safeYear}_s${safeSort}_r${(minRating * 10).toInt()}_l${safeLang}_p${page}"
    }

    fun get(key: String): List<MediaItem>? {
        val mem = memoryCache[key]
        // Memory is checked first. Disk is read only on a miss, and a list found on disk is
        // promoted into memory so the next lookup does not read the file.
        if (mem != null && mem.items.isNotEmpty()) return mem.items
        val disk = readFromDisk(key)
        if (disk != null && disk.isNotEmpty()) {
            // The timestamp is the file's last write time, so isStale reports an old disk-loaded
            // entry as expired and triggers revalidation.
            memoryCache[key] = CacheEntry(key, disk, getFileForKey(key)?.lastModified() ?: System.currentTimeMillis())
            return disk
        }
        return null
    }

    fun isStale(key: String, ttlMs: Long = DEFAULT_TTL_MS): Boolean {
        // A key missing from memory counts as stale. After get has promoted a disk hit, the file's
        // age decides instead.
        val entry = memoryCache[key] ?: return true
        return entry.isExpired(ttlMs)
    }

    fun put(key: String, items: List<MediaItem>) {
        // Empty results are never stored, so a failed or empty fetch cannot overwrite good cached
        // data.
        if (items.isEmpty()) return
        val entry = CacheEntry(key = key, items = items, timestamp = System.currentTimeMillis())
        memoryCache[key] = entry
        scope.launch { writeToDisk(key, entry) }
    }

    /**
     * Returns cached items straight away when there are any. Otherwise it joins a fetch that is
     * already running, or starts a new one and awaits it.
     */
    suspend fun getOrFetch(
        key: String,
        ttlMs: Long = DEFAULT_TTL_MS,
        fetcher: suspend () -> List<MediaItem>
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        val cached = get(key)
        if (!cached.isNullOrEmpty()) {
            if (isStale(key, ttlMs)) {
                // The stale list is returned now. Fresh data arrives later through put and
                // cacheUpdates.
                scope.launch { revalidateInBackground(key, fetcher) }
            }
            return@withContext cached
        }

        val existingDeferred = inFlight[key]
        if (existingDeferred != null && existingDeferred.isActive) {
            return@withContext try {
                existingDeferred.await()
            } catch (e: Exception) {
                // Here cached is null or empty, so if the shared fetch fails the caller gets an
                // empty list.
                cached ?: emptyList()
            }
        }

        // Exceptions are caught inside the async block, so await normally yields a list, with an
        // empty list on failure.
        val newDeferred = scope.async {
            try {
                val result = fetcher()
                if (result.isNotEmpty()) {
                    put(key, result)
                    mutableCacheUpdates.emit(key to result)
                }
                result
            } catch (e: Exception) {
                Log.w(TAG, "Fetch failed for $key: ${e.message}")
                emptyList()
            }
        }
        inFlight[key] = newDeferred
        return@withContext try {
            val network = newDeferred.await()
            if (network.isNotEmpty()) network else cached ?: emptyList()
        } finally {
            inFlight.remove(key)
        }
    }

    /**
     * Skips the refresh if a fetch for this key is already active. Otherwise it registers its own
     * Deferred so getOrFetch callers can join it.
     */
    internal suspend fun revalidateInBackground(key: String, fetcher: suspend () -> List<MediaItem>) {
        val existing = inFlight[key]
        if (existing != null && existing.isActive) return
        val newDeferred = scope.async {
            try {
                val result = fetcher()
                if (result.isNotEmpty()) {
                    put(key, result)
                    mutableCacheUpdates.emit(key to result)
                }
                result
            } catch (e: Exception) {
                Log.w(TAG, "Background revalidation failed for $key: ${e.message}")
                emptyList()
            }
        }
        inFlight[key] = newDeferred
        try { newDeferred.await() } finally { inFlight.remove(key) }
    }

    private fun getFileForKey(key: String): File? {
        val dir = diskCacheDir ?: return null
        // The MD5 digest is formatted as 32 lowercase hex characters, which gives a name that is
        // safe for the file system whatever the key contains. If the digest fails, every character
        // except letters, digits and underscores becomes an underscore.
        val hashStr = hashKey(key)
        return File(dir, "$hashStr.json")
    }

    private fun hashKey(key: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(key.toByteArray())
            digest.joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            key.replace("[^a-zA-Z0-9_]".toRegex(), "_")
        }
    }

    private fun readFromDisk(key: String): List<MediaItem>? {
        val file = getFileForKey(key) ?: return null
        // A missing or zero-length file is treated as a miss, not a parse error.
        if (!file.exists() || file.length() == 0L) return null
        return try {
            val jsonStr = file.readText()
            val rootObj = JSONObject(jsonStr)
            val timestamp = rootObj.optLong("timestamp", 0L)
            val now = System.currentTimeMillis()
            // The age comes from the timestamp stored in the JSON. A missing timestamp reads as 0
            // and is always expired, and the file is deleted.
            if (now - timestamp > MAX_STALE_MS) {
                file.delete()
                return null
            }
            val itemsArray = rootObj.optJSONArray("items") ?: return null
            val items = mutableListOf<MediaItem>()
            for (i in 0 until itemsArray.length()) {
                // Elements that are not objects are skipped, so one bad entry does not drop the
                // whole list.
                val itemObj = itemsArray.optJSONObject(i) ?: continue
                items.add(deserializeMediaItem(itemObj))
            }
            items
        } catch (e: Exception) {
            Log.w(TAG, "Disk read failed for $key: ${e.message}")
            null
        }
    }

    internal fun writeToDisk(key: String, entry: CacheEntry) {
        val file = getFileForKey(key) ?: return
        try {
            val rootObj = JSONObject()
            rootObj.put("key", entry.key)
            rootObj.put("timestamp", entry.timestamp)
            val itemsArray = JSONArray()
            entry.items.forEach { item -> itemsArray.put(serializeMediaItem(item)) }
            rootObj.put("items", itemsArray)
            // The JSON is written in full to a .tmp file first. The target is then replaced by
            // delete and rename, so a reader never sees a half-written target.
            val tmpFile = File(file.parentFile, file.name + ".tmp")
            tmpFile.writeText(rootObj.toString())
            if (tmpFile.exists()) {
                if (file.exists()) file.delete()
                tmpFile.renameTo(file)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Disk write failed for $key: ${e.message}")
        }
    }

    internal fun pruneDiskCache() {
        val dir = diskCacheDir ?: return
        val files = dir.listFiles() ?: return
        val now = System.currentTimeMillis()
        // Files are sorted oldest first, so both the stale pass and the size pass remove the least
        // recently written files first.
        val sortedFiles = files.sortedBy { it.lastModified() }
        var currentTotalSize = 0L
        for (file in sortedFiles) {
            if (now - file.lastModified() > MAX_STALE_MS) {
                file.delete()
            } else {
                currentTotalSize += file.length()
            }
        }
        if (currentTotalSize > MAX_DISK_CACHE_BYTES) {
            // Trims down to 75% of the limit. With 30 MiB left (31,457,280 bytes), 31,457,280 -
            // 19,660,800 = 11,796,480 bytes are removed, oldest first. The exists check skips
            // files that the stale pass already deleted.
            var sizeToRemove = currentTotalSize - (MAX_DISK_CACHE_BYTES * 0.75).toLong()
            for (file in sortedFiles) {
                if (sizeToRemove <= 0) break
                if (file.exists()) {
                    sizeToRemove -= file.length()
                    file.delete()
                }
            }
        }
    }

    fun clear() {
        memoryCache.clear()
        // Memory is cleared at once. The disk files are deleted later on the IO scope, so get can
        // still read a file until that task runs.
        scope.launch { diskCacheDir?.listFiles()?.forEach { it.delete() } }
    }

    private fun serializeMediaItem(item: MediaItem): JSONObject {
        val obj = JSONObject()
        obj.put("id", item.id)
        obj.put("title", item.title)
        // A null originalTitle or tag is written as an empty string, and deserializeMediaItem
        // turns blank values back into null.
        obj.put("originalTitle", item.originalTitle ?: "")
        obj.put("posterUrl", item.posterUrl)
        obj.put("bannerUrl", item.bannerUrl)
        obj.put("type", item.type.name)
        obj.put("releaseYear", item.releaseYear)
        obj.put("rating", item.rating)
        obj.put("voteCount", item.voteCount)
        obj.put("duration", item.duration)
        obj.put("quality", item.quality)
        obj.put("audio", item.audio)
        val genresArray = JSONArray()
        item.genres.forEach { genresArray.put(it) }
        obj.put("genres", genresArray)
        obj.put("overview", item.overview)
        obj.put("director", item.director)
        obj.put("country", item.country)
        obj.put("releaseDate", item.releaseDate)
        obj.put("subjectId", item.subjectId)
        obj.put("tag", item.tag ?: "")
        obj.put("views", item.views)
        obj.put("isVipOnly", item.isVipOnly)
        obj.put("tmdbId", item.tmdbId)
        return obj
    }

    private fun deserializeMediaItem(obj: JSONObject): MediaItem {
        val genresArray = obj.optJSONArray("genres")
        val genresList = mutableListOf<String>()
        if (genresArray != null) {
            for (i in 0 until genresArray.length()) {
                genresList.add(genresArray.optString(i))
            }
        }
        // A missing type reads as MOVIE, and an unknown name also falls back to MOVIE because
        // valueOf throws for it. Other missing fields take the fixed defaults given below.
        val typeStr = obj.optString("type", "MOVIE")
        val mediaType = try { MediaType.valueOf(typeStr) } catch (_: Exception) { MediaType.MOVIE }
        return MediaItem(
            id = obj.optString("id", ""),
            title = obj.optString("title", ""),
            originalTitle = obj.optString("originalTitle", "").ifBlank { null },
            posterUrl = obj.optString("posterUrl", ""),
            bannerUrl = obj.optString("bannerUrl", ""),
            type = mediaType,
            releaseYear = obj.optInt("releaseYear", 2026),
            rating = obj.optDouble("rating", 8.0),
            voteCount = obj.optString("voteCount", "10K"),
            duration = obj.optString("duration", ""),
            quality = obj.optString("quality", "1080P"),
            audio = obj.optString("audio", "Dolby Atmos 5.1"),
            genres = genresList,
            overview = obj.optString("overview", ""),
            director = obj.optString("director", ""),
            country = obj.optString("country", ""),
            releaseDate = obj.optString("releaseDate", ""),
            subjectId = obj.optString("subjectId", ""),
            tag = obj.optString("tag", "").ifBlank { null },
            views = obj.optString("views", "1.2M"),
            isVipOnly = obj.optBoolean("isVipOnly", false),
            tmdbId = obj.optString("tmdbId", "")
        )
    }

    /**
     * 15 minutes, which is 900,000 ms. It is the default age limit for isExpired, isStale and
     * getOrFetch.
     */
    private const val DEFAULT_TTL_MS = 15L * 60 * 1000L
}
