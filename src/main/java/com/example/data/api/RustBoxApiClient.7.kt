package com.example.data.api

import android.content.Context
import com.example.data.DeviceUserManager
import com.example.model.MediaItem
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every public call here turns network, HTTP and JSON failures into an empty list, null, false or
 * an empty result instead of throwing. Callers cannot tell "nothing found" from "request failed".
 */
object RustBoxApiClient {
    // Raw base URL
    private val currentBaseUrl: String = "https://media-api.example/"

    // Directory holding the cached home feed
    @Volatile
    private var appCacheDir: File? = null

    private fun ensureHttps(url: String?): String? {
        if (url.isNullOrBlank()) return url
        return if (url.startsWith("http://")) {
            url.replace("http://", "https://")
        } else {
            url
        }
    }

    /**
     * A null array gives an empty list. Entries that are not JSON objects are skipped, and parsed
     * items with a blank id are dropped. The result can therefore be shorter than the array.
     */
    private fun parseMediaList(jsonArray: JSONArray?, allowCooking: Boolean = false): List<MediaItem> {
        if (jsonArray == null) return emptyList()
        val list = ArrayList<MediaItem>()
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.optJSONObject(i) ?: continue
            val item = parseMediaItem(obj, allowCooking)
            // Items without an id are skipped
            if (item.id.isNotBlank()) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * True only for a non-blank body that starts with "{" or "[" after trimming. For search paths
     * it also needs at least one non-empty "top10", "results" or "items" array, or a "total" above
     * zero. For example, {"top10":[],"total":0} gives false and {"total":3} gives true.
     */
    private fun isCachableResponse(path: String, body: String?): Boolean {
        if (body.isNullOrBlank()) return false
        val trimmed = body.trim()
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) return false
        // Search responses are only cached when they actually contain results
        if (path.startsWith("/api/search")) {
            try {
                // A search body that is a top-level array throws here and is treated as not
                // cachable.
                val obj = JSONObject(trimmed)
                val top10 = obj.optJSONArray("top10")
                val results = obj.optJSONArray("results")
                val items = obj.optJSONArray("items")
                val total = obj.optInt("total", -1)
                if ((top10 == null || top10.length() <= 0) &&
                    (results == null || results.length() <= 0) &&
                    (items == null || items.length() <= 0) &&
                    total <= 0
                ) {
                    return false
                }
            } catch (e: Exception) {
                return false
            }
        }
        return true
    }

    /**
     * Returns the body only for 2xx statuses. Any other status, or any exception from URL
     * building, connecting or reading, gives null.
     */
    private suspend fun executeGet(path: String): String? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(currentBaseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                if (connection.responseCode in 200..299) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    null
                }
            } finally {
                // Disconnect runs after the body has been fully read, or after a non-2xx status or
                // a failure while reading.
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The body is always sent as UTF-8 JSON. The Authorization header is added only when the token
     * is non-blank.
     */
    private suspend fun executePost(path: String, jsonBody: String, token: String? = null): String? =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(currentBaseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    // doOutput must be set before outputStream is opened, and the body must be
                    // written before responseCode is read. Reading responseCode sends the request.
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    if (!token.isNullOrBlank()) {
                        connection.setRequestProperty("Authorization", "Bearer $token")
                    }
                    connection.outputStream.use { it.write(jsonBody.toByteArray(Charsets.UTF_8)) }
                    if (connection.responseCode in 200..299) {
                        connection.inputStream.bufferedReader().use { it.readText() }
                    } else {
                        null
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Only userId is URL-encoded here. "results" is preferred, and "items" is used only when
     * "results" is missing or not an array.
     */
    suspend fun fetchForYouFeed(userId: String, limit: Int = 24): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = java.net.URLEncoder.encode(userId, "UTF-8")
            val bodyStr = executeGet("/api/feed/for-you?userId=$encodedUser&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("items")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * True only when the server answers 2xx with "ok": true. A missing "ok", a non-2xx status or
     * unparseable JSON all give false.
     */
    suspend fun recordUserEvent(
        userId: String,
        contentId: String,
        eventType: String,
        watchDuration: Double = 0.0,
        completionPercentage: Double = 0.0,
        sourceScreen: String = "home"
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val jsonBody = JSONObject().apply {
                put("userId", userId)
                put("contentId", contentId)
                put("eventType", eventType)
                put("watchDuration", watchDuration)
                put("completionPercentage", completionPercentage)
                put("sourceScreen", sourceScreen)
            }.toString()

            val bodyStr = executePost("/api/user/events", jsonBody)
            if (bodyStr != null) {
                val obj = JSONObject(bodyStr)
                obj.optBoolean("ok", false)
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The limit is fixed at 25. A "titles" array is used when "results" is absent.
     */
    suspend fun fetchActorFilmography(actorName: String): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val encodedName = java.net.URLEncoder.encode(actorName, "UTF-8")
            val bodyStr = executeGet("/api/titles/semantic?actor=$encodedName&limit=25")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val list = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                parseMediaList(list, allowCooking = false)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Until this is called, saveHomeDataToCache does nothing and getCachedHomeData returns null.
     */
    fun initCacheDir(dir: File) {
        appCacheDir = dir
    }

    suspend fun fetchHome(forceRefresh: Boolean = false, sessionSeed: Int = 0, excludeIds: List<String> = emptyList()): HomeData? =
        withContext(Dispatchers.IO) {
            try {
                // A failed request returns null and leaves the cached file untouched.
                val bodyStr = executeGet("/api/live/home") ?: return@withContext null
                val fresh = parseHomeDataJson(bodyStr)
                // The raw body is cached only after it parses, so the file always holds the last
                // home response that parseHomeDataJson accepted.
                if (fresh != null) {
                    saveHomeDataToCache(bodyStr)
                }
                fresh
            } catch (e: Exception) {
                null
            }
        }

    /**
     * A missing or zero-length file gives null. The text goes through the same parser as the
     * network response, so a cached body yields the same HomeData it did when it was fetched.
     */
    fun getCachedHomeData(): HomeData? {
        return try {
            val dir = appCacheDir ?: return null
            val file = File(dir, "home_cache_v2.json")
            if (!file.exists() || file.length() == 0L) return null
            val text = file.readText()
            parseHomeDataJson(text)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Overwrites the whole file each time. Write failures are swallowed, so the previous cache may
     * be left in place.
     */
    private fun saveHomeDataToCache(jsonStr: String) {
        try {
            val dir = appCacheDir ?: return
            File(dir, "home_cache_v2.json").writeText(jsonStr)
        } catch (e: Exception) {
            // Ignore cache errors
        }
    }

    /**
     * Malformed JSON gives null. Missing sections become empty lists rather than failing the whole
     * feed.
     */
    fun parseHomeDataJson(bodyStr: String): HomeData? {
        return try {
            val obj = JSONObject(bodyStr)
            // The first key holding a non-empty array wins, so an empty array counts as absent.
            // For example, {"topSeries":[],"top_series":[{...}]} takes top_series.
            fun getArr(vararg keys: String): JSONArray? {
                for (k in keys) { val a = obj.optJSONArray(k); if (a != null && a.length()>0) return a }
                return null
            }
            HomeData(
                spotlight = parseMediaList(getArr("spotlight")),
                trending = parseMediaList(getArr("trending")),
                bollywood = parseMediaList(getArr("bollywood")),
                punjabi = parseMediaList(getArr("punjabi")),
                hollywood = parseMediaList(getArr("hollywood")),
                southIndian = parseMediaList(getArr("southIndian", "south_indian")),
                topSeries = parseMediaList(getArr("topSeries", "top_series")),
                newReleases = parseMediaList(getArr("newReleases", "new_releases")),
                cinema = parseMediaList(getArr("cinema")),
                topRated = parseMediaList(getArr("topRated", "top_rated")),
                westernTv = parseMediaList(getArr("westernTv", "western_tv")),
                indianDrama = parseMediaList(getArr("indianDrama", "indian_drama")),
                asianDrama = parseMediaList(getArr("asianDrama", "asian_drama")),
                anime = parseMediaList(getArr("anime")),
                turkishDrama = parseMediaList(getArr("turkishDrama", "turkish_drama")),
                recommended = parseMediaList(getArr("recommended"))
            )
        } catch (e: Exception) { null }
    }

    suspend fun fetchTitles(
        kind: String? = null,
        category: String? = null,
        genre: String? = null,
        sort: String = "newest",
        page: Int = 1,
        limit: Int = 30
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            // Null or blank kind, category and genre are left out of the query entirely.
            var path = "/api/titles?page=$page&sort=$sort&limit=$limit"
            if (!kind.isNullOrBlank()) path += "&kind=$kind"
            if (!category.isNullOrBlank()) path += "&category=$category"
            if (!genre.isNullOrBlank()) path += "&genre=$genre"
            val bodyStr = executeGet(path)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results")
                    ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchHindiTitles(page: Int = 1, limit: Int = 30): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/titles/view/hindi?page=$page&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results")
                    ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchAnimeTitles(page: Int = 1, limit: Int = 30): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/titles/view/anime?page=$page&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results")
                    ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchCategoryFeed(
        category: String,
        page: Int = 1,
        limit: Int = 36,
        sort: String = "newest",
        genre: String? = null,
        country: String? = null,
        year: String? = null
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            // The category is placed in the path, while blank genre, country and year filters are
            // omitted.
            var path = "/api/categories/feed/$category?page=$page&limit=$limit&sort=$sort"
            if (!genre.isNullOrBlank()) path += "&genre=$genre"
            if (!country.isNullOrBlank()) path += "&country=$country"
            if (!year.isNullOrBlank()) path += "&year=$year"
            val bodyStr = executeGet(path)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("data")
                    ?: rootObj.optJSONArray("results")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Only a parse failure of the category response reaches this branch, because
            // executeGet returns null rather than throwing. The retry drops category, genre,
            // country and year and lists titles with the same page, sort and limit.
            try {
                val bodyStr = executeGet("/api/titles?page=$page&sort=$sort&limit=$limit")
                if (bodyStr != null) {
                    val rootObj = JSONObject(bodyStr)
                    val arr = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                    parseMediaList(arr)
                } else {
                    emptyList()
                }
            } catch (ex: Exception) {
                emptyList()
            }
        }
    }

    /**
     * The device is marked blocked only when an app context is available, but playback is stopped
     * either way. Errors are logged, never rethrown.
     */
    fun notifyAccessBlocked(reason: String, refId: String = "") {
        try {
            val ctx = com.example.data.CloudSyncManager.appContext
            if (ctx != null) {
                DeviceUserManager.setDeviceBlocked(ctx, true, reason, refId)
            }
            com.example.ui.player.RustBoxPlayerManager.stopAndClear()
        } catch (e: Exception) {
            android.util.Log.e("RustBoxApiClient", "Error in notifyAccessBlocked: " + e.message)
        }
    }

    suspend fun checkAppVersion(): AppVersionInfo? = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/system/version")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                // A missing minVersionCode becomes 0, and missing message or URL fields become
                // empty strings.
                AppVersionInfo(
                    minVersionCode = rootObj.optInt("minVersionCode", 0),
                    updateMessage = rootObj.optString("updateMessage", ""),
                    updateUrl = rootObj.optString("updateUrl", "")
                )
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun fetchKidsTitles(page: Int = 1, limit: Int = 30): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/titles?isKids=true&page=$page&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val results = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                parseMediaList(results)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchTitleDetail(titleId: String): MediaItem? = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/titles/$titleId")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                // The title is taken from "title", then "data", and otherwise the root object
                // itself. This is the only caller here that passes allowCooking = true.
                val titleObj = rootObj.optJSONObject("title") ?: rootObj.optJSONObject("data") ?: rootObj
                parseMediaItem(titleObj, allowCooking = true)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun fetchPlayStream(titleId: String, season: Int = 1, episode: Int = 1): StreamResult? = withContext(Dispatchers.IO) {
        try {
            // Season 1 episode 1 uses the bare path. Any later season or episode adds both query
            // parameters.
            val urlPath = if (season > 1 || episode > 1) "/api/play/$titleId?season=$season&episode=$episode" else "/api/play/$titleId"
            val bodyStr = executeGet(urlPath)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                // Missing string fields become "". A server-side failure reported in "error" still
                // produces a StreamResult, not null.
                StreamResult(
                    stream = rootObj.optString("stream", ""),
                    audioTrack = rootObj.optString("audioTrack", ""),
                    subtitles = rootObj.optString("subtitles", ""),
                    subtitleTracks = parseSubtitleTracks(rootObj.optJSONArray("subtitleTracks")),
                    headers = parseHeaders(rootObj.opt("headers")),
                    proxyFallback = rootObj.optString("proxyFallback", ""),
                    provider = rootObj.optString("provider", ""),
                    error = rootObj.optString("error", ""),
                    watchParty = rootObj.opt("watchParty"),
                    adBlock = rootObj.optBoolean("adBlock", false)
                )
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun fetchDubs(titleId: String): List<DubOption> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/play/dubs/$titleId")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                // A missing or non-array "dubs" gives an empty list. Missing dub fields become "".
                val dubsArray = rootObj.optJSONArray("dubs") ?: JSONArray()
                val list = mutableListOf<DubOption>()
                for (i in 0 until dubsArray.length()) {
                    val dubObj = dubsArray.optJSONObject(i) ?: continue
                    list.add(
                        DubOption(
                            id = dubObj.optString("id", ""),
                            label = dubObj.optString("label", ""),
                            note = dubObj.optString("note", "")
                        )
                    )
                }
                list
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchSimilar(titleId: String, limit: Int = 20, page: Int = 1): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/similar/$titleId?limit=$limit&page=$page")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                // When "results" exists but is not an array, the result is an empty list and
                // "titles" is not tried.
                if (rootObj.has("results")) {
                    val arr = rootObj.optJSONArray("results")
                    parseMediaList(arr)
                } else if (rootObj.has("titles")) {
                    val arr = rootObj.optJSONArray("titles")
                    parseMediaList(arr)
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchCricketChannels(): List<LiveChannel> = withContext(Dispatchers.IO) {
        emptyList()
    }

    suspend fun fetchLiveChannels(category: String = "", country: String = ""): List<LiveChannel> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/live/tv?category=$category&country=$country")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val list = mutableListOf<LiveChannel>()
                
                // Cricket entries get orders 1, 2, 3 and so on by array position. For example, the
                // third entry gets 3.0.
                val cricketArr = rootObj.optJSONArray("cricket") ?: JSONArray()
                for (i in 0 until cricketArr.length()) {
                    val c = cricketArr.optJSONObject(i) ?: continue
                    val matchTitle = c.optString("title", "")
                    // Untitled entries are skipped but still use up their index, so orders and
                    // fallback ids can have gaps.
                    if (matchTitle.isBlank()) continue
                    val matchOrder = (i + 1).toDouble()
                    list.add(LiveChannel(
                        id = c.optString("id", "cricket_$i"),
                        name = matchTitle,
                        category = "Cricket Live",
                        country = "Live Match",
                        logoUrl = c.optString("posterUrl", ""),
                        streamUrl = c.optString("streamUrl", ""),
                        order = matchOrder,
                        isLive = true
                    ))
                }
                
                val liveEventsArr = rootObj.optJSONArray("liveEvents") ?: JSONArray()
                for (i in 0 until liveEventsArr.length()) {
                    val e = liveEventsArr.optJSONObject(i) ?: continue
                    val matchTitle = e.optString("title", "")
                    if (matchTitle.isBlank()) continue
                    // Live events start at 10001, so they order after cricket entries as long as
                    // there are fewer than 10000 of those. The first live event gets 10001.0.
                    val matchOrder = (i + 1 + 10_000).toDouble()
                    list.add(LiveChannel(
                        id = e.optString("id", "liveevent_$i"),
                        name = matchTitle,
                        category = "Live Events",
                        country = "Live",
                        logoUrl = e.optString("posterUrl", ""),
                        streamUrl = e.optString("streamUrl", ""),
                        order = matchOrder,
                        isLive = true
                    ))
                }
                
                list
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchSearchAutocomplete(query: String): List<String> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/search/autocomplete?q=$query")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                // The first of "titlePairs", "suggestions" or "items" that is an array is used.
                val titlePairsArr = rootObj.optJSONArray("titlePairs")
                    ?: rootObj.optJSONArray("suggestions")
                    ?: rootObj.optJSONArray("items")
                val list = mutableListOf<String>()
                if (titlePairsArr != null) {
                    for (i in 0 until titlePairsArr.length()) {
                        val item = titlePairsArr.opt(i)
                        if (item is String) {
                            list.add(item)
                        } else if (item is JSONObject) {
                            // optString falls back only when a key is missing or null. So "text":
                            // "" yields "", which is then dropped, even if "title" is set.
                            val text = item.optString("text", item.optString("suggestion", item.optString("title", item.optString("name", ""))))
                            if (text.isNotBlank()) list.add(text)
                        }
                    }
                }
                // The "titles" array is read only when the suggestion arrays yielded no text at
                // all.
                if (list.isEmpty()) {
                    val titlesArr = rootObj.optJSONArray("titles")
                    if (titlesArr != null) {
                        for (i in 0 until titlesArr.length()) {
                            val t = titlesArr.optJSONObject(i) ?: continue
                            val title = t.optString("title", "")
                            if (title.isNotBlank()) list.add(title)
                        }
                    }
                }
                list
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun searchTitlesV1(
        query: String,
        type: String? = null,
        genre: String? = null,
        sort: String = "relevance",
        page: Int = 1,
        limit: Int = 24,
        userId: String? = null
    ): SearchDetailedResult = withContext(Dispatchers.IO) {
        try {
            var path = "/api/search?q=$query&page=$page&limit=$limit&sort=$sort"
            if (!type.isNullOrBlank()) path += "&type=$type"
            if (!genre.isNullOrBlank()) path += "&genre=$genre"
            if (!userId.isNullOrBlank()) path += "&userId=$userId"
            val bodyStr = executeGet(path)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                // When "top10" is absent, top10 is filled from "results", so the same items can
                // appear in both lists.
                val top10Arr = rootObj.optJSONArray("top10") ?: rootObj.optJSONArray("results")
                SearchDetailedResult(
                    query = rootObj.optString("query", query),
                    top10 = parseMediaList(top10Arr),
                    results = parseMediaList(rootObj.optJSONArray("results")),
                    warning = rootObj.optString("warning", ""),
                    suggestion = rootObj.optString("suggestion", ""),
                    items = parseMediaList(rootObj.optJSONArray("items"))
                )
            } else {
                SearchDetailedResult()
            }
        } catch (e: Exception) {
            SearchDetailedResult()
        }
    }

    suspend fun fetchCategoryPageV1(
        slug: String,
        page: Int = 1,
        sort: String = "trending",
        genre: String? = null,
        country: String? = null,
        year: String? = null,
        userId: String? = null
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            var path = "/api/categories/feed/$slug?page=$page&limit=36&sort=$sort"
            if (!genre.isNullOrBlank()) path += "&genre=$genre"
            if (!country.isNullOrBlank()) path += "&country=$country"
            if (!year.isNullOrBlank()) path += "&year=$year"
            if (!userId.isNullOrBlank()) path += "&userId=$userId"
            val bodyStr = executeGet(path)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("data") ?: rootObj.optJSONArray("results")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Non-suspending variant that returns immediately. It sends no userId and no token, and
     * ignores the response.
     */
    fun recordUserEvent(
        context: Context,
        contentId: String,
        eventType: String,
        watchDurationSeconds: Float = 0f,
        completionPercentage: Float = 0f,
        sourceScreen: String = "player",
        metadata: Map<String, Any?> = emptyMap()
    ) {
        // Only referral claims and Pro upgrades are reported from here
        if (eventType != "referral_claim" && eventType != "pro_upgrade") return
        if (contentId.isBlank()) return
        // A new scope is created for each call and is not tied to any lifecycle. The request can
        // outlive the caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val jsonBody = JSONObject().apply {
                    put("contentId", contentId)
                    put("eventType", eventType)
                    put("watchDuration", watchDurationSeconds.toDouble())
                    put("completionPercentage", completionPercentage.toDouble())
                    put("sourceScreen", sourceScreen)
                    // The metadata map is sent as a nested JSON object. An empty map sends {}.
                    put("metadata", JSONObject(metadata))
                }.toString()
                executePost("/api/user/events", jsonBody)
            } catch (e: Exception) {
                // Event reporting is best effort
            }
        }
    }

    suspend fun fetchSimilarTitlesV1(
        contentId: String,
        limit: Int = 15
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            // Unlike fetchSimilar, no page is sent. A "titles" array is used when "results" is
            // missing or not an array.
            val bodyStr = executeGet("/api/similar/$contentId?limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun searchTitlesDetailed(query: String): SearchDetailedResult = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/search?q=$query")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val top10Arr = rootObj.optJSONArray("top10") ?: rootObj.optJSONArray("results")
                val reSuggs = mutableListOf<ReSuggestion>()
                val reSuggsArr = rootObj.optJSONArray("reSuggestions")
                if (reSuggsArr != null) {
                    for (i in 0 until reSuggsArr.length()) {
                        val rs = reSuggsArr.optJSONObject(i) ?: continue
                        reSuggs.add(
                            ReSuggestion(
                                id = rs.optString("id", ""),
                                title = rs.optString("title", ""),
                                year = rs.optString("year", ""),
                                posterUrl = ensureHttps(rs.optString("posterUrl", "")) ?: ""
                            )
                        )
                    }
                }
                SearchDetailedResult(
                    query = rootObj.optString("query", query),
                    top10 = parseMediaList(top10Arr),
                    results = parseMediaList(rootObj.optJSONArray("results")),
                    warning = rootObj.optString("warning", ""),
                    suggestion = rootObj.optString("suggestion", ""),
                    reSuggestions = reSuggs
                )
            } else {
                SearchDetailedResult()
            }
        } catch (e: Exception) {
            SearchDetailedResult()
        }
    }
}
