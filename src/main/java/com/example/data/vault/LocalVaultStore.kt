/*
 * Keeps watch history, watchlist, playback preferences and search history in memory as StateFlows
 * and mirrors each to a JSON file in app-private storage, and also keeps a size-capped, expiring
 * cache of API responses. init must run first: it loads the files on a background coroutine, or
 * converts legacy DeviceUserManager data when a file is absent, so the flows hold defaults until
 * loading ends. Each mutator updates its flow at once on the calling thread, then launches a write
 * of that snapshot on scope. Vault file writes are serialized by vaultMutex, and cache writes and
 * pruning by cacheMutex. Every file write goes through a temp file that is then renamed over the
 * target.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log
import com.example.data.DeviceUserManager
import com.example.data.WatchHistoryEntry
import com.example.data.WatchlistEntry
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Persistence vault using app-private directories.
 *
 *  - Persistent state lives under [Context.getFilesDir]/.rustbox_vault/; the API
 *    response cache lives under [Context.getCacheDir]/.rustbox_net_cache/.
 *  - Writes go to "<file>.tmp" first and are then renamed over the main file.
 *  - Legacy data held by [DeviceUserManager] is migrated when the vault files
 *    don't exist yet.
 *
 * The store exposes:
 *   - Reactive [watchHistory] / [watchlist] / [preferences] / [searchHistory] flows.
 *   - Per-series audio language preference that takes precedence over the
 *     global default.
 */
object LocalVaultStore {

    /**
     * Also used as the SharedPreferences file name that stores the cache schema version in init.
     */
    private const val TAG = "LocalVaultStore"
    private const val VAULT_DIR_NAME = ".rustbox_vault"
    private const val NET_CACHE_DIR_NAME = ".rustbox_net_cache"

    private const val PREFS_CACHE_SCHEMA = "rustbox_cache_schema_version"
    /**
     * Raising this makes the next init delete the whole API cache directory once and record the
     * new value.
     */
    const val CACHE_SCHEMA_VERSION = 2

    // Hard ceiling for the API response cache. Older entries are pruned first.
    private const val MAX_NET_CACHE_BYTES = 25L * 1024 * 1024 // 25 MB

    /**
     * SupervisorJob keeps one failed save from cancelling the other background writes that share
     * this scope.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // ─────────────────────────────────────────────────────────────────────────
    // Public data types.
    // ─────────────────────────────────────────────────────────────────────────

    data class VaultWatchHistoryEntry(
        val mediaId: String,
        val title: String,
        val posterUrl: String,
        val mediaType: String = "MOVIE",
        val seasonNumber: Int = 0,
        val episodeNumber: Int = 0,
        val episodeTitle: String = "",
        val progressSeconds: Float = 0f,
        val totalSeconds: Float = 0f,
        val timestampMs: Long = System.currentTimeMillis(),
        val completed: Boolean = false
    ) {
        @Throws(JSONException::class)
        fun toJsonObject(): JSONObject = JSONObject().apply {
            put("mediaId", mediaId)
            put("title", title)
            put("posterUrl", posterUrl)
            put("mediaType", mediaType)
            put("seasonNumber", seasonNumber)
            put("episodeNumber", episodeNumber)
            put("episodeTitle", episodeTitle)
            // The floats are widened to Double before being put into the JSON.
            put("progressSeconds", progressSeconds.toDouble())
            put("totalSeconds", totalSeconds.toDouble())
            put("timestampMs", timestampMs)
            put("completed", completed)
        }

        companion object {
            /**
             * Each field tries its full key, then a short alternate key, then a default. For
             * example {"id":"m1","prog":30} gives mediaId "m1" and progressSeconds 30f. With
             * neither "timestampMs" nor "time" present, the timestamp becomes the moment of
             * parsing. completed is read as stored, not recomputed from progress.
             */
            fun fromJsonObject(obj: JSONObject): VaultWatchHistoryEntry =
                VaultWatchHistoryEntry(
                    mediaId = obj.optString("mediaId", obj.optString("id", "")),
                    title = obj.optString("title", ""),
                    posterUrl = obj.optString("posterUrl", obj.optString("poster", "")),
                    mediaType = obj.optString("mediaType", "MOVIE"),
                    seasonNumber = obj.optInt("seasonNumber", obj.optInt("season", 0)),
                    episodeNumber = obj.optInt("episodeNumber", obj.optInt("episode", 0)),
                    episodeTitle = obj.optString("episodeTitle", obj.optString("ep_title", "")),
                    progressSeconds = obj.optDouble(
                        "progressSeconds",
                        obj.optDouble("prog", 0.0)
                    ).toFloat(),
                    totalSeconds = obj.optDouble(
                        "totalSeconds",
                        obj.optDouble("total", 0.0)
                    ).toFloat(),
                    timestampMs = obj.optLong(
                        "timestampMs",
                        obj.optLong("time", System.currentTimeMillis())
                    ),
                    completed = obj.optBoolean("completed", false)
                )
        }
    }

    data class VaultWatchlistEntry(
        val mediaId: String,
        val title: String,
        val posterUrl: String,
        val mediaType: String = "MOVIE",
        val rating: Double = 8.0,
        val releaseYear: Int = 2024,
        val addedAtMs: Long = System.currentTimeMillis()
    ) {
        @Throws(JSONException::class)
        fun toJsonObject(): JSONObject = JSONObject().apply {
            put("mediaId", mediaId)
            put("title", title)
            put("posterUrl", posterUrl)
            put("mediaType", mediaType)
            put("rating", rating)
            put("releaseYear", releaseYear)
            put("addedAtMs", addedAtMs)
        }

        companion object {
            /**
             * Same fallback scheme as the history entry. addedAtMs has no alternate key, so a
             * missing value becomes the time of loading, and a missing rating or year becomes 8.0
             * or 2024.
             */
            fun fromJsonObject(obj: JSONObject): VaultWatchlistEntry =
                VaultWatchlistEntry(
                    mediaId = obj.optString("mediaId", obj.optString("id", "")),
                    title = obj.optString("title", ""),
                    posterUrl = obj.optString("posterUrl", obj.optString("poster", "")),
                    mediaType = obj.optString("mediaType", "MOVIE"),
                    rating = obj.optDouble("rating", 8.0),
                    releaseYear = obj.optInt("releaseYear", obj.optInt("year", 2024)),
                    addedAtMs = obj.optLong("addedAtMs", System.currentTimeMillis())
                )
        }
    }

    data class VaultPreferences(
        val preferredAudioLanguage: String = "Hindi",
        // Per-series override: seriesId -> audio language.
        val seriesAudioLanguages: Map<String, String> = emptyMap(),
        val preferredQuality: String = "Auto",
        val subtitlesEnabled: Boolean = false,
        val preferredSubtitleLanguage: String = "English",
        val familyMode: Boolean = false,
        val customMap: Map<String, String> = emptyMap()
    ) {
        /**
         * The two maps are written as nested JSON objects keyed by their map keys, beside the flat
         * scalar fields.
         */
        @Throws(JSONException::class)
        fun toJsonObject(): JSONObject = JSONObject().apply {
            put("preferredAudioLanguage", preferredAudioLanguage)
            put("preferredQuality", preferredQuality)
            put("subtitlesEnabled", subtitlesEnabled)
            put("preferredSubtitleLanguage", preferredSubtitleLanguage)
            put("familyMode", familyMode)

            val seriesObj = JSONObject()
            seriesAudioLanguages.forEach { (key, value) -> seriesObj.put(key, value) }
            put("seriesAudioLanguages", seriesObj)

            val custom = JSONObject()
            customMap.forEach { (key, value) -> custom.put(key, value) }
            put("customMap", custom)
        }

        companion object {
            /**
             * A missing or non-object nested field yields an empty map. Nested values are read
             * with optString, so a non-string value is stored as its string form.
             */
            fun fromJsonObject(obj: JSONObject): VaultPreferences {
                val seriesMap = mutableMapOf<String, String>()
                obj.optJSONObject("seriesAudioLanguages")?.let { inner ->
                    inner.keys().forEach { key ->
                        seriesMap[key] = inner.optString(key, "")
                    }
                }
                val customMap = mutableMapOf<String, String>()
                obj.optJSONObject("customMap")?.let { inner ->
                    inner.keys().forEach { key ->
                        customMap[key] = inner.optString(key, "")
                    }
                }
                return VaultPreferences(
                    preferredAudioLanguage = obj.optString("preferredAudioLanguage", "Hindi"),
                    seriesAudioLanguages = seriesMap,
                    preferredQuality = obj.optString("preferredQuality", "Auto"),
                    subtitlesEnabled = obj.optBoolean("subtitlesEnabled", false),
                    preferredSubtitleLanguage = obj.optString("preferredSubtitleLanguage", "English"),
                    familyMode = obj.optBoolean("familyMode", false),
                    customMap = customMap
                )
            }
        }
    }

    /**
     * vaultMutex orders writes and deletes of the four vault files. cacheMutex orders cache
     * writes, pruning and init's schema wipe. No code here holds both at once.
     */
    internal val vaultMutex = Mutex()
    internal val cacheMutex = Mutex()

    /**
     * Mutable flows stay internal. Callers outside the module observe the read-only views below.
     */
    internal val _watchHistory = MutableStateFlow<List<VaultWatchHistoryEntry>>(emptyList())
    val watchHistory: StateFlow<List<VaultWatchHistoryEntry>> = _watchHistory.asStateFlow()

    internal val _watchlist = MutableStateFlow<List<VaultWatchlistEntry>>(emptyList())
    val watchlist: StateFlow<List<VaultWatchlistEntry>> = _watchlist.asStateFlow()

    internal val _preferences = MutableStateFlow(VaultPreferences())
    val preferences: StateFlow<VaultPreferences> = _preferences.asStateFlow()

    // Recent search history — strict MRU list cap at 20.
    internal val _searchHistory = MutableStateFlow<List<String>>(emptyList())
    val searchHistory: StateFlow<List<String>> = _searchHistory.asStateFlow()

    /**
     * Set before the load coroutine starts, so a later init returns at once even while the first
     * load is still running.
     */
    @Volatile
    private var isInitialized = false
    internal var appContext: Context? = null

    /**
     * Loads the vault on a background coroutine; disk and migration I/O never
     * run on the calling thread.
     *
     * Safe to call multiple times — the second call is a no-op. Legacy data is
     * only migrated when the corresponding vault file doesn't exist yet.
     */
    fun init(context: Context) {
        if (isInitialized) return
        appContext = context.applicationContext
        isInitialized = true
        // Until this coroutine finishes, all four flows hold their initial defaults: empty lists
        // and VaultPreferences().
        scope.launch {
            cacheMutex.withLock {
                // Drop the API response cache when its schema version changed.
                val schemaPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                // A missing stored version reads as 0, which never equals CACHE_SCHEMA_VERSION, so
                // the first run also clears the cache once.
                if (schemaPrefs.getInt(PREFS_CACHE_SCHEMA, 0) != CACHE_SCHEMA_VERSION) {
                    getNetCacheDir(context).deleteRecursively()
                    schemaPrefs.edit().putInt(PREFS_CACHE_SCHEMA, CACHE_SCHEMA_VERSION).apply()
                }
            }
            // The cache lock is released before this lock is taken.
            vaultMutex.withLock {
                try {
                    val vaultDir = getVaultDir(context)
                    if (!vaultDir.exists()) vaultDir.mkdirs()

                    val historyFile = File(vaultDir, "watch_history.json")
                    // An existing but unreadable file parses as an empty array, which gives an
                    // empty history without running migration. mapNotNull drops array elements
                    // that are not objects.
                    if (historyFile.exists()) {
                        val arr = readJsonArray(historyFile)
                        _watchHistory.value = (0 until arr.length())
                            .mapNotNull { arr.optJSONObject(it) }
                            .map { VaultWatchHistoryEntry.fromJsonObject(it) }
                    } else {
                        // Runs only when the file is absent. The result is written even when
                        // empty, so migration does not repeat on the next launch.
                        val migrated = migrateLegacyWatchHistory(context)
                        _watchHistory.value = migrated
                        val arr = JSONArray()
                        migrated.forEach { arr.put(it.toJsonObject()) }
                        writeJsonArrayAtomic(historyFile, arr)
                    }

                    val watchlistFile = File(vaultDir, "watchlist.json")
                    if (watchlistFile.exists()) {
                        val arr = readJsonArray(watchlistFile)
                        _watchlist.value = (0 until arr.length())
                            .mapNotNull { arr.optJSONObject(it) }
                            .map { VaultWatchlistEntry.fromJsonObject(it) }
                    } else {
                        val migrated = migrateLegacyWatchlist(context)
                        _watchlist.value = migrated
                        val arr = JSONArray()
                        migrated.forEach { arr.put(it.toJsonObject()) }
                        writeJsonArrayAtomic(watchlistFile, arr)
                    }

                    val prefsFile = File(vaultDir, "preferences.json")
                    if (prefsFile.exists()) {
                        // A corrupt file reads as an empty object, so every preference takes its
                        // default value.
                        _preferences.value = VaultPreferences.fromJsonObject(readJsonObject(prefsFile))
                    } else {
                        val migrated = migrateLegacyPreferences(context)
                        _preferences.value = migrated
                        writeJsonObjectAtomic(prefsFile, migrated.toJsonObject())
                    }

                    val searchFile = File(vaultDir, "search_history.json")
                    // Search history has no legacy source, so an absent file leaves the flow
                    // empty.
                    if (searchFile.exists()) {
                        val arr = readJsonArray(searchFile)
                        _searchHistory.value = (0 until arr.length())
                            .map { arr.optString(it) }
                            .filter { it.isNotBlank() }
                    }
                } catch (e: Exception) {
                    // An exception here skips every section after the failing one, and those flows
                    // keep their defaults.
                    Log.w(TAG, "Vault load failed: ${e.message}")
                }
            }
        }
    }

    internal fun getVaultDir(context: Context): File {
        return File(context.filesDir, VAULT_DIR_NAME)
    }

    internal fun getNetCacheDir(context: Context): File {
        return File(context.cacheDir, NET_CACHE_DIR_NAME)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Watch history — capped at the 150 most recent entries.
    // ─────────────────────────────────────────────────────────────────────────

    fun getWatchHistoryList(): List<VaultWatchHistoryEntry> = _watchHistory.value

    fun addWatchHistory(
        context: Context,
        mediaId: String,
        title: String,
        posterUrl: String,
        progressSec: Float,
        totalSec: Float,
        mediaType: String = "MOVIE",
        seasonNumber: Int = 0,
        episodeNumber: Int = 0,
        episodeTitle: String = ""
    ) {
        // Blank ids are ignored: nothing changes in memory or on disk.
        if (mediaId.isBlank()) return
        val now = System.currentTimeMillis()
        // completed needs at least 90% progress. For example 4860 of 5400 seconds gives 0.9, so it
        // is completed. A total of 0 gives false and skips the division.
        val completed = totalSec > 0 && (progressSec / totalSec) >= 0.9f
        val entry = VaultWatchHistoryEntry(
            mediaId = mediaId,
            title = title,
            posterUrl = posterUrl,
            mediaType = mediaType,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            episodeTitle = episodeTitle,
            progressSeconds = progressSec,
            totalSeconds = totalSec,
            timestampMs = now,
            completed = completed
        )
        // The new entry goes to the front. Any earlier entry with the same mediaId is dropped,
        // whatever its season or episode. When 150 other entries already exist, take(150) discards
        // the oldest one.
        val current = _watchHistory.value.toMutableList()
        // Promote on duplicate.
        current.removeAll { it.mediaId == mediaId }
        current.add(0, entry)
        val truncated = current.take(150)
        _watchHistory.value = truncated
        // The file gets the captured snapshot, not whatever the flow holds when the write runs.
        scope.launch {
            vaultMutex.withLock {
                try {
                    val arr = JSONArray()
                    truncated.forEach { arr.put(it.toJsonObject()) }
                    writeJsonArrayAtomic(File(getVaultDir(context), "watch_history.json"), arr)
                } catch (e: Exception) {
                    Log.w(TAG, "Watch history save failed: ${e.message}")
                }
            }
        }
    }

    /**
     * Blank or unknown ids are not rejected; the file is rewritten with the unchanged list.
     */
    fun removeWatchHistory(context: Context, mediaId: String) {
        val current = _watchHistory.value.toMutableList()
        current.removeAll { it.mediaId == mediaId }
        _watchHistory.value = current
        scope.launch {
            vaultMutex.withLock {
                try {
                    val arr = JSONArray()
                    current.forEach { arr.put(it.toJsonObject()) }
                    writeJsonArrayAtomic(File(getVaultDir(context), "watch_history.json"), arr)
                } catch (e: Exception) {
                    Log.w(TAG, "Watch history save failed: ${e.message}")
                }
            }
        }
    }

    /**
     * The file is deleted rather than written as an empty array. The next init therefore finds it
     * absent and runs migrateLegacyWatchHistory again.
     */
    fun clearWatchHistory(context: Context) {
        _watchHistory.value = emptyList()
        scope.launch {
            vaultMutex.withLock {
                File(getVaultDir(context), "watch_history.json").delete()
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Watchlist — toggle semantics, +/- per mediaId.
    // ─────────────────────────────────────────────────────────────────────────

    fun getWatchlistList(): List<VaultWatchlistEntry> = _watchlist.value

    /**
     * Reads only the in-memory list, so it returns false for every id until init has loaded.
     */
    fun isInWatchlist(mediaId: String): Boolean =
        _watchlist.value.any { it.mediaId == mediaId }

    /**
     * Returns `true` if the item was added, `false` if it was removed or
     * [mediaId] is blank.
     */
    fun toggleWatchlist(
        context: Context,
        mediaId: String,
        title: String = "",
        posterUrl: String = "",
        mediaType: String = "MOVIE",
        rating: Double = 8.0,
        releaseYear: Int = 2024
    ): Boolean {
        if (mediaId.isBlank()) return false
        val current = _watchlist.value.toMutableList()
        // An existing id is removed and gives false. Otherwise a new entry goes to the front and
        // gives true. Calling twice with the same id leaves the list as it was, except that a
        // removed entry returns with a new addedAtMs.
        val added = if (current.any { it.mediaId == mediaId }) {
            current.removeAll { it.mediaId == mediaId }
            false
        } else {
            current.add(
                0,
                VaultWatchlistEntry(
                    mediaId = mediaId,
                    title = title,
                    posterUrl = posterUrl,
                    mediaType = mediaType,
                    rating = rating,
                    releaseYear = releaseYear,
                    addedAtMs = System.currentTimeMillis()
                )
            )
            true
        }
        _watchlist.value = current
        // The whole list snapshot is written under vaultMutex after the flow is updated.
        scope.launch {
            vaultMutex.withLock {
                try {
                    val arr = JSONArray()
                    current.forEach { arr.put(it.toJsonObject()) }
                    writeJsonArrayAtomic(File(getVaultDir(context), "watchlist.json"), arr)
                } catch (e: Exception) {
                    Log.w(TAG, "Watchlist save failed: ${e.message}")
                }
            }
        }
        return added
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Audio preferences — global default + per-series overrides.
    // ─────────────────────────────────────────────────────────────────────────

    fun getPreferredAudioLanguage(): String = _preferences.value.preferredAudioLanguage

    /**
     * Replaces only the global language. Per-series overrides in seriesAudioLanguages stay as they
     * are.
     */
    fun setPreferredAudioLanguage(context: Context, language: String) {
        val updated = _preferences.value.copy(preferredAudioLanguage = language)
        _preferences.value = updated
        persistPreferences(context, updated)
    }

    /**
     * null means no override is stored for seriesId. The global value comes from
     * getPreferredAudioLanguage.
     */
    fun getSeriesAudioLanguage(seriesId: String): String? =
        _preferences.value.seriesAudioLanguages[seriesId]

    /**
     * Per-series audio language lock, persisted alongside the global default.
     */
    fun setSeriesAudioLanguage(context: Context, seriesId: String, language: String) {
        // The map is copied, so the old VaultPreferences keeps its contents and the flow receives
        // a distinct value. Setting a language equal to the stored one produces an equal value, so
        // the flow does not emit, but the file is still rewritten.
        val current = _preferences.value
        val map = current.seriesAudioLanguages.toMutableMap()
        map[seriesId] = language
        val updated = current.copy(seriesAudioLanguages = map)
        _preferences.value = updated
        persistPreferences(context, updated)
    }

    fun getPreferredQuality(): String = _preferences.value.preferredQuality

    fun setPreferredQuality(context: Context, quality: String) {
        val updated = _preferences.value.copy(preferredQuality = quality)
        _preferences.value = updated
        persistPreferences(context, updated)
    }

    /**
     * Each call writes the complete preferences object passed in, not just the changed field.
     */
    private fun persistPreferences(context: Context, prefs: VaultPreferences) {
        scope.launch {
            vaultMutex.withLock {
                try {
                    writeJsonObjectAtomic(File(getVaultDir(context), "preferences.json"), prefs.toJsonObject())
                } catch (e: Exception) {
                    Log.w(TAG, "Preferences save failed: ${e.message}")
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Search history — strict MRU, max 20 entries, case-insensitive de-dup.
    // ─────────────────────────────────────────────────────────────────────────

    fun getSearchQueries(): List<String> = _searchHistory.value

    /**
     * Matching ignores case, and the newest spelling wins. For example, with ["Dune","batman"],
     * adding " Batman " trims to "Batman", removes "batman" and gives ["Batman","Dune"].
     */
    fun addSearchQuery(context: Context, query: String) {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) return
        val current = _searchHistory.value.toMutableList()
        current.removeAll { it.equals(trimmed, ignoreCase = true) }
        current.add(0, trimmed)
        // Caps the list at 20 by dropping the oldest queries at the end.
        val truncated = current.take(20)
        _searchHistory.value = truncated
        scope.launch {
            vaultMutex.withLock {
                try {
                    val arr = JSONArray()
                    truncated.forEach { arr.put(it) }
                    writeJsonArrayAtomic(File(getVaultDir(context), "search_history.json"), arr)
                } catch (e: Exception) {
                    Log.w(TAG, "Search history save failed: ${e.message}")
                }
            }
        }
    }

    /**
     * Trims the query and compares without case, so "  DUNE" removes "Dune". An empty query
     * removes nothing but still rewrites the file.
     */
    fun removeSearchQuery(context: Context, query: String) {
        val trimmed = query.trim()
        val current = _searchHistory.value.toMutableList()
        current.removeAll { it.equals(trimmed, ignoreCase = true) }
        _searchHistory.value = current
        scope.launch {
            vaultMutex.withLock {
                try {
                    val arr = JSONArray()
                    current.forEach { arr.put(it) }
                    writeJsonArrayAtomic(File(getVaultDir(context), "search_history.json"), arr)
                } catch (e: Exception) {
                    Log.w(TAG, "Search history save failed: ${e.message}")
                }
            }
        }
    }

    /**
     * Deleting the file leaves search history empty on the next init, since search history has no
     * legacy migration.
     */
    fun clearSearchHistory(context: Context) {
        _searchHistory.value = emptyList()
        scope.launch {
            vaultMutex.withLock {
                File(getVaultDir(context), "search_history.json").delete()
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // API response cache.
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Reads a cached API response. Returns null if missing, expired (ttl), or
     * unreadable; expired and unreadable entries are deleted.
     */
    fun getCachedApiResponse(context: Context, key: String): String? {
        // Runs synchronously on the caller's thread and does the file read there, without taking
        // cacheMutex.
        val cacheDir = getNetCacheDir(context)
        // Hashing the key makes any key string a valid, fixed-length file name.
        val safeKey = hashKey(key)
        val file = File(cacheDir, "$safeKey.cache")
        if (!file.exists()) return null
        return try {
            val raw = file.readText(Charsets.UTF_8)
            val obj = JSONObject(raw)
            val expiresAt = obj.optLong("expiresAt", 0L)
            // A stored expiresAt of 0, or a missing one, never counts as expired here.
            if (expiresAt > 0 && System.currentTimeMillis() > expiresAt) {
                file.delete()
                null
            } else {
                // A missing payload field falls back to the given null.
                obj.optString("payload", null)
            }
        } catch (_: Exception) {
            // Unreadable or unparsable files are deleted, so the next call finds no entry.
            file.delete()
            null
        }
    }

    /** Writes a TTL-bound API response into the cache directory. */
    fun putCachedApiResponse(context: Context, key: String, payload: String, ttlMs: Long = 5 * 60 * 1000L) {
        // Blank payloads are never cached, and no file is touched for them.
        if (payload.isBlank()) return
        scope.launch {
            cacheMutex.withLock {
                try {
                    val cacheDir = getNetCacheDir(context)
                    val obj = JSONObject()
                    obj.put("payload", payload)
                    // With the default TTL and a write at time T, the entry expires at T + 300000
                    // ms.
                    obj.put("expiresAt", System.currentTimeMillis() + ttlMs)
                    writeJsonObjectAtomic(File(cacheDir, hashKey(key) + ".cache"), obj)
                    // Pruning runs after every write and under the same lock, so the new file
                    // counts toward the total.
                    pruneNetCache(cacheDir)
                } catch (e: Exception) {
                    Log.w(TAG, "API cache write failed: ${e.message}")
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal storage helpers — atomic write, JSON read, legacy migration.
    // ─────────────────────────────────────────────────────────────────────────

    /** Deletes the oldest cache files once the cache exceeds its ceiling, down to 75% of it. */
    internal fun pruneNetCache(cacheDir: File) {
        // The ceiling is 26214400 bytes and the target is below 19660800. Once over the ceiling,
        // files are deleted oldest first by lastModified until the total drops under the target.
        // Files that fail to delete do not lower the total. Every exception is swallowed.
        try {
            // listFiles returns null when the directory is missing, and then nothing is pruned.
            val files = cacheDir.listFiles() ?: return
            var total = 0L
            for (file in files) {
                total += file.length()
            }
            if (total > MAX_NET_CACHE_BYTES) {
                for (file in files.sortedBy { it.lastModified() }) {
                    val size = file.length()
                    if (file.delete()) {
                        total -= size
                        if (total < MAX_NET_CACHE_BYTES * 3 / 4) return
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /** SHA-256 hex of [key]; falls back to its hash code if hashing fails. */
    internal fun hashKey(key: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = digest.digest(key.toByteArray(Charsets.UTF_8))
            // The 32 digest bytes each become two lowercase hex digits, giving a 64-character
            // name.
            bytes.joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            // The fallback is the decimal hashCode, which can start with '-'.
            key.hashCode().toString()
        }
    }

    @Throws(IOException::class)
    internal fun writeJsonArrayAtomic(file: File, arr: JSONArray) {
        // A file with no parent directory is silently not written.
        val parent = file.parentFile ?: return
        if (!parent.exists()) parent.mkdirs()
        val tmp = File(parent, file.name + ".tmp")
        // The whole text is written to "<name>.tmp" and flushed. sync then asks the OS to push it
        // to the device, and any sync error is ignored.
        FileOutputStream(tmp).use { stream ->
            stream.write(arr.toString().toByteArray(Charsets.UTF_8))
            stream.flush()
            try {
                stream.fd.sync()
            } catch (_: Throwable) {
            }
        }
        // Only after the temp file is complete is the old file deleted and the temp file renamed
        // into its place. The result of renameTo is not checked.
        if (file.exists()) file.delete()
        tmp.renameTo(file)
    }

    @Throws(IOException::class)
    internal fun writeJsonObjectAtomic(file: File, obj: JSONObject) {
        // Same sequence as writeJsonArrayAtomic, applied to a JSONObject.
        val parent = file.parentFile ?: return
        if (!parent.exists()) parent.mkdirs()
        val tmp = File(parent, file.name + ".tmp")
        FileOutputStream(tmp).use { stream ->
            stream.write(obj.toString().toByteArray(Charsets.UTF_8))
            stream.flush()
            try {
                stream.fd.sync()
            } catch (_: Throwable) {
            }
        }
        if (file.exists()) file.delete()
        tmp.renameTo(file)
    }

    internal fun readJsonArray(file: File): JSONArray {
        // A missing, unreadable or malformed file gives an empty array instead of an exception.
        return try {
            JSONArray(file.readText(Charsets.UTF_8))
        } catch (_: Exception) {
            JSONArray()
        }
    }

    internal fun readJsonObject(file: File): JSONObject {
        // A missing or malformed file gives an empty object, whose fields then fall back to the
        // defaults in fromJsonObject.
        return try {
            JSONObject(file.readText(Charsets.UTF_8))
        } catch (_: Exception) {
            JSONObject()
        }
    }

    internal fun migrateLegacyWatchHistory(context: Context): List<VaultWatchHistoryEntry> {
        val result = mutableListOf<VaultWatchHistoryEntry>()
        return try {
            for (legacy: WatchHistoryEntry in DeviceUserManager.getWatchHistory(context)) {
                // Uses the same 90% rule as addWatchHistory, so migrated and newly added entries
                // agree on completed.
                val completed = legacy.durationSeconds > 0f &&
                    legacy.progressSeconds / legacy.durationSeconds >= 0.9f
                result.add(
                    VaultWatchHistoryEntry(
                        mediaId = legacy.mediaId,
                        title = legacy.title,
                        posterUrl = legacy.posterUrl,
                        mediaType = legacy.mediaType,
                        seasonNumber = legacy.seasonNumber,
                        episodeNumber = legacy.episodeNumber,
                        episodeTitle = legacy.episodeTitle,
                        progressSeconds = legacy.progressSeconds,
                        totalSeconds = legacy.durationSeconds,
                        timestampMs = legacy.timestamp,
                        completed = completed
                    )
                )
            }
            result
        } catch (e: Exception) {
            Log.w(TAG, "Legacy watch history migration skipped: ${e.message}")
            // Entries converted before a failure are kept, so a partial legacy list still
            // migrates.
            result
        }
    }

    internal fun migrateLegacyWatchlist(context: Context): List<VaultWatchlistEntry> {
        val result = mutableListOf<VaultWatchlistEntry>()
        return try {
            // Legacy type maps to mediaType and year to releaseYear.
            for (legacy: WatchlistEntry in DeviceUserManager.getWatchlistEntries(context)) {
                result.add(
                    VaultWatchlistEntry(
                        mediaId = legacy.mediaId,
                        title = legacy.title,
                        posterUrl = legacy.posterUrl,
                        mediaType = legacy.type,
                        rating = legacy.rating,
                        releaseYear = legacy.year,
                        addedAtMs = System.currentTimeMillis()
                    )
                )
            }
            result
        } catch (e: Exception) {
            Log.w(TAG, "Legacy watchlist migration skipped: ${e.message}")
            result
        }
    }

    internal fun migrateLegacyPreferences(context: Context): VaultPreferences {
        return try {
            // Null legacy values fall back to the VaultPreferences defaults. Series overrides and
            // customMap start empty.
            val audioLanguage = DeviceUserManager.getPreferredAudioLanguage(context) ?: "Hindi"
            val quality = DeviceUserManager.getPreferredPlaybackQuality(context) ?: "Auto"
            val subtitlesEnabled = DeviceUserManager.isSubtitleEnabledPref(context)
            val subtitleLanguage = DeviceUserManager.getPreferredSubtitleLang(context)
            val familyMode = DeviceUserManager.isFamilyMode(context)
            VaultPreferences(
                preferredAudioLanguage = audioLanguage,
                preferredQuality = quality,
                subtitlesEnabled = subtitlesEnabled,
                preferredSubtitleLanguage = subtitleLanguage,
                familyMode = familyMode
            )
        } catch (_: Exception) {
            // Any failure from DeviceUserManager replaces every field, including ones already
            // read, with defaults.
            VaultPreferences()
        }
    }

}
