package com.example.data.api

import android.util.Log
import com.example.BuildConfig
import com.example.data.RustBoxEntitlementManager
import com.example.ui.player.RustBoxPlayerManager
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object RustBoxApiClient {
    private val SUPABASE_URL = BuildConfig.SUPABASE_URL
    private val SUPABASE_KEY = BuildConfig.SUPABASE_KEY

    private val HARDCODED_LATEST_VERSION = "2.0.1.2"
    private val HARDCODED_DOWNLOAD_URL = "https://updates.example/releases/v2.0.1.2/app-arm64-v8a-release.apk"
    private val HARDCODED_CHANGELOG = "RustBox improves HLS and subtitle reliability, strengthens development protections, and improves overall playback stability."

    suspend fun getLatestVersionSuspend(): Result<Pair<String, String>> = Result.success(Pair(HARDCODED_LATEST_VERSION, HARDCODED_DOWNLOAD_URL))

    val DEFAULT_ENDPOINTS = listOf(
        "https://resolver-01.example",
        "https://resolver-02.example",
        "https://resolver-03.example:252",
        "https://resolver-04.example",
        "https://resolver-05.example:2",
        "https://resolver-06.example",
        "https://resolver-07.example",
        "https://resolver-08.example",
        "http://resolver-09.example/relay",
        "https://resolver-10.example",
        "https://resolver-11.example",
        "https://resolver-12.example",
        "https://resolver-13.example",
        "https://resolver-14.example",
        "https://resolver-15.example"
    )

    private val _resultsFlow = MutableSharedFlow<Pair<String, Pair<ResolvedPlaybackStream?, Pair<Int, String>>>>(replay = 0)
    val resultsFlow: SharedFlow<Pair<String, Pair<ResolvedPlaybackStream?, Pair<Int, String>>>> = _resultsFlow.asSharedFlow()

    internal val resolverClient = OkHttpClient.Builder()
        .dns(com.example.utils.CloudflareDns())
        .connectTimeout(1500, java.util.concurrent.TimeUnit.MILLISECONDS)
        .readTimeout(2500, java.util.concurrent.TimeUnit.MILLISECONDS)
        .writeTimeout(1500, java.util.concurrent.TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(false)
        .connectionPool(okhttp3.ConnectionPool(4, 5, java.util.concurrent.TimeUnit.MINUTES))
        .build()

    private class UserBlockException(message: String, val referenceId: String) : IOException(message)

    private fun getInvalidationId(): String? {
        return try {
            val request = Request.Builder()
                .url("${SUPABASE_URL.removeSuffix("/")}/rest/v1/app_config?key=eq.cache_invalidation_timestamp&select=value")
                .header("apikey", SUPABASE_KEY)
                .header("Authorization", "Bearer $SUPABASE_KEY")
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val jsonStr = response.body?.string()
                    val jsonArray = JSONArray(jsonStr ?: "[]")
                    if (jsonArray.length() > 0) {
                        jsonArray.getJSONObject(0).optString("value", null)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Log.e("RustBoxApiClient", "Error fetching server invalidation id", e)
            null
        }
    }

    private val client = OkHttpClient.Builder()
        .dns(com.example.utils.CloudflareDns())
        .connectTimeout(4, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .writeTimeout(4, TimeUnit.SECONDS)
        .callTimeout(8, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val response = chain.proceed(chain.request())
            if (response.code == 403) {
                val bodyStr = try {
                    val peekBody = response.peekBody(Long.MAX_VALUE)
                    peekBody.string()
                } catch (e: Exception) {
                    ""
                }
                if (bodyStr.contains("USER_BLOCKED") || bodyStr.contains("DEVICE_BLOCKED") || bodyStr.contains("ACCOUNT_BLOCKED")) {
                    try {
                        val json = JSONObject(bodyStr)
                        val reason = json.optString("error", "Access restricted by administrator")
                        val refId = json.optString("reference_id", "")
                        notifyAccessBlocked(reason, refId)
                        throw UserBlockException(reason, refId)
                    } catch (e: UserBlockException) {
                        throw e
                    } catch (e: Exception) {
                        notifyAccessBlocked("Access restricted", "")
                        throw UserBlockException("Access restricted", "")
                    }
                } else if (bodyStr.contains("restricted", ignoreCase = true)) {
                    notifyAccessBlocked("Access restricted", "")
                    throw UserBlockException("Access restricted", "")
                }
            }
            response
        }
        .build()

    private var activeEndpoints = mutableListOf<String>()
    private var lastBaseUrlSlow = false
    private var slowStartTimeMs: Long = 0L
    private var cachedBaseUrl: String? = null
    private val validBoxCineTokenPrefixes = listOf(
        "token.one@mail.example",
        "token.two@mail.example",
        "token.three@mail.example",
        "token.four@mail.example",
        "token.five@mail.example",
    )

    fun isValidBoxCineToken(token: String?): Boolean {
        if (token.isNullOrBlank()) return false

        val normalizedToken = token.trim()

        return validBoxCineTokenPrefixes.any { prefix ->
            normalizedToken.contains(prefix, ignoreCase = true)
        }
    }

    private fun isSlow(elapsedMs: Long, statusCode: Int): Boolean {
        val isStubStatus = listOf(205, 206, 207, 208).contains(statusCode) || statusCode in 400..402 || statusCode in 404..499
        val isSlowLatency = elapsedMs > 3500L
        val isVerySlow = elapsedMs > 5000L
        return isStubStatus || isSlowLatency || isVerySlow
    }

    fun isLastRequestSlow(): Boolean = lastBaseUrlSlow

    fun getLastRequestDurationMs(): Long {
        if (slowStartTimeMs == 0L) return 0L
        return System.currentTimeMillis() - slowStartTimeMs
    }

    fun getCachedBaseUrl(): String? = cachedBaseUrl

    fun setCachedBaseUrl(baseUrl: String) {
        cachedBaseUrl = baseUrl
        // Move selected endpoint to top of activeEndpoints fallback list if present
        activeEndpoints.remove(baseUrl)
        activeEndpoints.add(0, baseUrl)
        Log.i("RustBoxApiClient", "Set cached base URL: $baseUrl (moved to top of list)")
    }

    fun getEndpoints(): List<String> {
        if (activeEndpoints.isEmpty()) {
            activeEndpoints.addAll(DEFAULT_ENDPOINTS)
        }
        return activeEndpoints.toList()
    }

    internal data class SearchRelayResult(val tid: String, val title: String, val coverUrl: String)

    private fun querySearchRelayResult(query: String): SearchRelayResult? {
        return try {
            val encodedQ = URLEncoder.encode(query, "UTF-8")
            val baseUrl = cachedBaseUrl ?: DEFAULT_ENDPOINTS.first()
            val searchUrl = "${baseUrl.removeSuffix("/")}/api/moviebox/search/relay?keyword=$encodedQ&se=0&ep=0&nocache=1&refresh=1&turnstile_token=guest"

            val request = Request.Builder()
                .url(searchUrl)
                .header("Accept", "application/json")
                .build()

            var result: SearchRelayResult? = null
            try {
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val bodyText = response.body?.string() ?: "{}"
                        val searchJson = JSONObject(bodyText)
                        if (searchJson.optBoolean("success", false)) {
                            val recommendedTid = searchJson.optString("recommended_box_tid", "")
                            if (recommendedTid.isNotBlank()) {
                                var finalTitle = query
                                var finalCover = ""

                                val infoArray = searchJson.optJSONArray("search_info")
                                if (infoArray != null) {
                                    for (i in 0 until infoArray.length()) {
                                        val infoItem = infoArray.optJSONObject(i)
                                        if (infoItem != null && infoItem.optString("tid") == recommendedTid) {
                                            finalTitle = infoItem.optString("title", query)
                                            finalCover = infoItem.optString("cover_url", "")
                                            break
                                        }
                                    }
                                }
                                result = SearchRelayResult(tid = recommendedTid, title = finalTitle, coverUrl = finalCover)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("RustBoxApiClient", "Error in search relay inner client", e)
            }
            result
        } catch (e: Exception) {
            Log.e("RustBoxApiClient", "Error in search relay for '$query'", e)
            null
        }
    }

    internal fun executeSingleBaseAttempt(baseUrl: String, targetTid: String, seParam: Int, epParam: Int, quality: String, qParam: String, forceRefresh: Boolean, isDownload: Boolean, mediaTitle: String, rustboxId: String, cachedToken: String?, strictLang: Boolean): Pair<ResolvedPlaybackStream?, Pair<Int, String>> {
        val attemptStartTime = System.currentTimeMillis()
        try {
            val refreshParam = if (forceRefresh) "&refresh=1&nocache=1" else ""
            val downloadParam = if (isDownload) "&download=1" else ""
            val strictLangParam = if (strictLang) "&strict_lang=1" else ""
            val titleParam = if (mediaTitle.isNotBlank()) {
                try {
                    val encTitle = URLEncoder.encode(mediaTitle, "UTF-8")
                    "&title=$encTitle"
                } catch (e: Exception) { "" }
            } else ""
            val userIdParam = if (rustboxId.isNotBlank()) "&rustbox_id=$rustboxId&user_id=$rustboxId" else ""
            val streamUrl = "$baseUrl/api/moviebox/title/$targetTid/stream?se=$seParam&ep=$epParam$qParam$downloadParam$strictLangParam$refreshParam$userIdParam$titleParam"

            val request = Request.Builder()
                .url(streamUrl)
                .header("Accept", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .apply {
                    if (rustboxId.isNotBlank()) {
                        header("X-RustBox-Id", rustboxId)
                        header("X-User-Id", rustboxId)
                    }
                    if (!cachedToken.isNullOrBlank()) header("Authorization", "Bearer $cachedToken")
                    if (forceRefresh) header("X-Refresh", "1")
                }
                .build()

            Log.i("PLAYBACK_TTFF", "RESOLVE_API_CALL_START: base=$baseUrl tid=$targetTid se=$seParam ep=$epParam q=$quality")

            var attemptResult: Pair<ResolvedPlaybackStream?, Pair<Int, String>>? = null
            resolverClient.newCall(request).execute().use { response ->
                val elapsedMs = System.currentTimeMillis() - attemptStartTime
                val statusCode = response.code
                Log.i("PLAYBACK_TTFF", "RESOLVE_API_CALL_END: base=$baseUrl elapsed=${elapsedMs}ms status=$statusCode success=${response.isSuccessful}")
                
                // Append result to diagnostic list in RustBoxPlayerManager
                try {
                    val status = "HTTP $statusCode"
                    val timingLog = "$baseUrl (${elapsedMs}ms, $status)"
                    RustBoxPlayerManager.endpointTimingHistory.add(timingLog)
                } catch (e: Throwable) {}

                val bodyString = response.body?.string() ?: ""
                fun getHttpErrorFallback(): Pair<ResolvedPlaybackStream?, Pair<Int, String>> {
                    var message = "HTTP $statusCode"
                    try {
                        val json = JSONObject(bodyString)
                        message = json.optString("message", json.optString("detail", json.optString("error", message)))
                    } catch (e: Exception) {}

                    if (statusCode == 403 && (bodyString.contains("USER_BLOCKED") || bodyString.contains("DEVICE_BLOCKED") || bodyString.contains("ACCOUNT_BLOCKED"))) {
                        val json = try { JSONObject(bodyString) } catch (e: Exception) { null }
                        val mError = json?.optString("error") ?: "Access restricted by administrator"
                        val refId = json?.optString("reference_id", "") ?: ""
                        notifyAccessBlocked(mError, refId)
                    }

                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=http_$statusCode elapsed=${elapsedMs}ms detail=$message")
                    return Pair(null, Pair(statusCode, message))
                }

                if (!response.isSuccessful || bodyString.isBlank()) {
                    attemptResult = getHttpErrorFallback()
                    return@use
                }

                val resObj = JSONObject(bodyString)
                val type = resObj.optString("type", "direct").lowercase()
                val format = resObj.optString("format", "mp4").lowercase()
                val streamUrlResp = resObj.optString("streamUrl", resObj.optString("url", ""))
                if (type == "iframe" || format == "iframe") {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=iframe_only")
                    attemptResult = Pair(null, Pair(404, "No direct video stream available (iframe-only source)"))
                    return@use
                }
                val isPromo = (resObj.optInt("duration", 0) in 20..25 && (streamUrlResp.contains("notice", ignoreCase = true) || streamUrlResp.contains("upgrade", ignoreCase = true))) || listOf(
                        "80da52722ee7de7a4303290af6783424",
                        "b164fbfb4347792950bdfbfb563d39d9",
                        "1c7de0bd3393702d9191801f15f88f8d",
                        "9a0461bc39da389663bf3dbb17091d3f",
                        "please_update",
                        "update_app"
                    ).any { streamUrlResp.contains(it, ignoreCase = true) }
                if (isPromo) {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=notice_clip")
                    attemptResult = Pair(null, Pair(404, "No playable stream available for this title (VIP required or source offline)"))
                    return@use
                }
                if (streamUrlResp.contains("search-youtube", ignoreCase = true) || streamUrlResp.contains("Search-Youtube", ignoreCase = true)) {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=unverified_ugc_youtube")
                    attemptResult = Pair(null, Pair(404, "No verified stream available from upstream source"))
                    return@use
                }
                val durationResp = resObj.optInt("duration", 0)
                if (seParam <= 0 && epParam <= 0 && durationResp in 1..1799) {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=short_clip_duration_$durationResp")
                    attemptResult = Pair(null, Pair(404, "No full-length stream available from upstream source"))
                    return@use
                }
                val backendQuality = resObj.optString("quality", quality).uppercase()
                val normalizedQuality = if (backendQuality.matches(Regex("\\d+"))) "${backendQuality}P" else backendQuality
                val subsMap = mutableMapOf<String, String>()
                val isUserPro = RustBoxEntitlementManager.isPro.value

                // 1. Load qualities from all array
                val allArray = resObj.optJSONArray("all")
                if (allArray != null) {
                    for (i in 0 until allArray.length()) {
                        val item = allArray.optJSONObject(i) ?: continue
                        val isLocked = item.optBoolean("locked", false)
                        val qUrl = item.optString("url", "")
                        var qLabel = item.optString("quality", "").uppercase()
                        if (qLabel.matches(Regex("\\d+"))) qLabel = "${qLabel}P"
                        val priority = RustBoxEntitlementManager.QUALITY_RANKS[qLabel] ?: 2
                        if (isLocked) continue
                        // Pro users unlock every quality; free users are capped at rank 2
                        if (!isUserPro && priority > 2) continue
                        if (qUrl.isNotBlank() && qLabel.isNotBlank() && !qLabel.contains("SERVER", ignoreCase = true) && !qUrl.contains("search-youtube", ignoreCase = true)) {
                            subsMap[qLabel] = qUrl
                        }
                    }
                }

                // 2. Load qualities from available_qualities
                val availQualities = resObj.optJSONObject("available_qualities")
                if (availQualities != null) {
                    val keys = availQualities.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val qUrl = availQualities.optString(key, "")
                        var qLabel = key.trim().uppercase()
                        if (qLabel.matches(Regex("\\d+"))) qLabel = "${qLabel}P"
                        
                        if (qUrl.isNotBlank() && qLabel.isNotBlank() && !qUrl.contains("search-youtube", ignoreCase = true)) {
                            subsMap[qLabel] = qUrl
                        }
                    }
                }

                // 3. Ensure top-level stream URL exists
                if (streamUrlResp.isNotBlank() && !subsMap.containsKey(normalizedQuality)) {
                    subsMap[normalizedQuality] = streamUrlResp
                }

                // When any candidate is not a tran-audio playlist, the tran-audio candidates are dropped.
                var hasNonTranCandidate = false
                for (url in subsMap.values) {
                    if (!url.contains("tran-audio", ignoreCase = true)) {
                        hasNonTranCandidate = true
                    }
                }

                if (hasNonTranCandidate) {
                    subsMap.entries.removeAll { (_, url) ->
                        url.contains("tran-audio", ignoreCase = true)
                    }
                }

                // 4. Build headers map
                val headersMap = mutableMapOf<String, String>()
                val providerHeaders = resObj.optJSONObject("headers")
                if (providerHeaders != null) {
                    val hitr = providerHeaders.keys()
                    while (hitr.hasNext()) {
                        val key = hitr.next()
                        headersMap[key] = providerHeaders.optString(key)
                    }
                }

                if (!headersMap.containsKey("User-Agent")) headersMap["User-Agent"] = "ExoPlayerLib/2.19.1"

                if (streamUrlResp.isBlank()) {
                    attemptResult = getHttpErrorFallback()
                    return@use
                }

                Log.i("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=ok elapsed=${elapsedMs}ms")
                attemptResult = Pair(ResolvedPlaybackStream(streamUrl = streamUrlResp, isUrl = true, title = "RustBox Cinema CDN", quality = normalizedQuality, availableQualities = subsMap, statusCode = statusCode, elapsedMs = elapsedMs, headers = headersMap, season = seParam, episode = epParam), Pair(statusCode, "OK"))
            }
            return attemptResult ?: Pair(null, Pair(0, "Unknown error"))
        } catch (e: Exception) {
            val elapsedMs = System.currentTimeMillis() - attemptStartTime
            val errMsg = if (e is SocketTimeoutException || e.message?.contains("timeout", ignoreCase = true) == true) "timeout" else "error"
            Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=$errMsg elapsed=${elapsedMs}ms error=${e.message}")
            return Pair(null, Pair(0, e.message ?: "Network error"))
        }
    }
}
