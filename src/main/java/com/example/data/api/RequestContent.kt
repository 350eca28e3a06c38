/*
 * Sends content requests, download-authorization checks and stream resolutions, switching to the
 * IO dispatcher for the two HTTP calls and turning each outcome into a plain result value instead
 * of throwing. Content requests post one JSON body to each candidate base in turn and report
 * successes and exceptions back to the client's base tracking. Download authorization goes to a
 * single fixed endpoint with a bearer token and maps 403 and 2xx replies onto a
 * DownloadAuthResult. Stream resolution delegates to the client and shares its memory cache and
 * in-flight map, both keyed by flightKey.
 */
package com.example.data.api

import android.content.Context
import android.util.Log
import com.example.data.DeviceUserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Log tag for the warnings written by both network functions below.
 */
private const val TAG = "RustBoxApiClient"
private const val USER_AGENT = "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2"

/**
 * Returns true with the body's request_count from the first 2xx reply; if every base throws or
 * answers non-2xx, it returns false with the same fallback count used when the field is absent.
 */
suspend fun requestContent(
    context: Context,
    subjectId: String,
    title: String,
    posterUrl: String,
    category: String
): Pair<Boolean, Int> = withContext(Dispatchers.IO) {
    val deviceId = DeviceUserManager.getDeviceId(context)
    val rustBoxId = DeviceUserManager.getRustBoxId(context)
    val candidateBases = RustBoxApiClient.getCandidateBases()
    val json = JSONObject().apply {
        put("subject_id", subjectId)
        put("title", title)
        put("poster_url", posterUrl)
        put("category", category)
        put("device_id", deviceId)
        put("user_id", rustBoxId)
    }.toString()
    // Built once and reused for every attempt in the loop, so each base receives an identical
    // payload.
    val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())

    // Try each candidate base URL in turn; unsuccessful responses move on to the next one
    for (baseUrl in candidateBases) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/v1/content/request")
                .post(requestBody)
                .header("Accept", "application/json")
                .header("User-Agent", USER_AGENT)
                .build()

            // use closes the response on every path, including the non-local return from inside
            // the block.
            RustBoxApiClient.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    RustBoxApiClient.markBaseUrlSuccess(baseUrl)
                    val body = response.body?.string() ?: ""
                    // A 2xx body that is not a JSON object throws here, inside the try, so that
                    // base is marked failed after its success and the loop moves on.
                    val requestCount = JSONObject(body).optInt("request_count", 48289)
                    return@withContext Pair(true, requestCount)
                }
            }
        } catch (e: Exception) {
            // Only exceptions mark a base failed; a non-2xx reply falls through to the next base
            // without any mark.
            RustBoxApiClient.markBaseUrlFailure(baseUrl)
            Log.w(TAG, "requestContent failed on $baseUrl: ${e.message}")
        }
    }
    // All bases failed
    Pair(false, 48289)
}

/**
 * A blank or null token returns UNAUTHORIZED without any network call; 403 yields a refusal with
 * quota fields, 2xx an approval, and any other status or exception NETWORK_ERROR.
 */
suspend fun requestDownloadAuthorization(
    token: String?,
    mediaId: String,
    title: String,
    quality: String,
    action: String?
): RustBoxApiClient.DownloadAuthResult = withContext(Dispatchers.IO) {
    if (token.isNullOrBlank()) {
        return@withContext RustBoxApiClient.DownloadAuthResult(
            allowed = false,
            message = "Authentication required for downloads",
            errorCode = "UNAUTHORIZED"
        )
    }

    try {
        val json = JSONObject().apply {
            put("media_id", mediaId)
            put("title", title)
            put("quality", quality)
            // The action key is omitted entirely when action is null or blank.
            if (!action.isNullOrBlank()) {
                put("action", action)
            }
        }.toString()

        val request = Request.Builder()
            .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/downloads/request")
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", USER_AGENT)
            .build()

        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: ""
            // A blank body becomes an empty object so every opt fallback below applies; a non-JSON
            // body throws and ends as NETWORK_ERROR.
            val obj = if (body.isNotBlank()) JSONObject(body) else JSONObject()

            // 403 carries the quota details explaining why the download was refused
            if (response.code == 403) {
                // Example: a 403 body of {"download_allowance":5} gives daily_limit 5,
                // downloads_used 3, downloads_remaining 0 and error code FORBIDDEN.
                return@withContext RustBoxApiClient.DownloadAuthResult(
                    false,
                    obj.optString("tier", "FREE"),
                    obj.optInt("daily_limit", obj.optInt("download_allowance", 3)),
                    obj.optInt("downloads_used", 3),
                    obj.optInt("downloads_remaining", 0),
                    obj.optLong("reset_at", 0L),
                    obj.optString("message", obj.optString("error", "Download not allowed")),
                    obj.optString("error_code", obj.optString("code", "FORBIDDEN"))
                )
            }
            if (response.isSuccessful) {
                // downloads_remaining falls back to "remaining", then to 3; daily_limit likewise
                // tries download_allowance before 3.
                return@withContext RustBoxApiClient.DownloadAuthResult(
                    true,
                    obj.optString("tier", "FREE"),
                    obj.optInt("daily_limit", obj.optInt("download_allowance", 3)),
                    obj.optInt("downloads_used", 0),
                    obj.optInt("downloads_remaining", obj.optInt("remaining", 3)),
                    obj.optLong("reset_at", 0L),
                    obj.optString("message", "")
                )
            }
        }
    } catch (e: Exception) {
        Log.w(TAG, "requestDownloadAuthorization error: ${e.message}")
    }
    // Reached after an exception or any status that is neither 403 nor 2xx, for example 500.
    RustBoxApiClient.DownloadAuthResult(
        allowed = false,
        message = "Network error authorizing download",
        errorCode = "NETWORK_ERROR"
    )
}

// Resolves a stream, caches good results in memory and always clears the in-flight entry
internal suspend fun resolveStreamDeferred(
    resolvedTid: String?,
    mediaTitle: String,
    seParam: Int,
    epParam: Int,
    quality: String,
    qParam: String,
    isTv: Boolean,
    forceRefresh: Boolean,
    isDownload: Boolean,
    startTimeMs: Long,
    allowTitleSearchFallback: Boolean,
    timeoutMs: Long,
    strictLang: Boolean,
    flightKey: String
): ResolvedPlaybackStream {
    try {
        // A null resolvedTid is passed on as an empty string.
        val stream = RustBoxApiClient.doResolveStreamInternal(
            resolvedTid.orEmpty(), mediaTitle, seParam, epParam, quality, qParam, isTv, forceRefresh,
            isDownload, startTimeMs, allowTitleSearchFallback, timeoutMs, strictLang
        )
        // Only a 200 with a non-blank URL and no error message is cached; other results are still
        // returned, so the next call with this key resolves again.
        if (stream.httpStatus == 200 && stream.url.isNotBlank() && stream.errorMessage == null) {
            RustBoxApiClient.streamMemoryCache[flightKey] =
                RustBoxApiClient.CachedStreamRecord(stream, System.currentTimeMillis())
        }
        return stream
    } finally {
        // Running in finally frees the key even when the resolution throws or the coroutine is
        // cancelled.
        RustBoxApiClient.inFlightResolutions.remove(flightKey)
    }
}
