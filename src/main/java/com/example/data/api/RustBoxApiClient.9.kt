package com.example.data.api

import android.content.Context
import com.example.data.WatchHistoryEntry
import com.example.data.WatchlistEntry
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class RustBoxApiClient(
    private val baseUrl: String = BuildConfig.RUSTBOX_API_BASE.ifBlank { "https://backend.example" }
) {

    // These defaults are repeated in CloudPreferencesCodec; change both together.
    data class CloudUserPreferences(
        val theme: String = "auto",
        val autoQuality: Boolean = true,
        val defaultQuality: String = "HDR",
        val subtitlesEnabled: Boolean = false,
        val subtitleLang: String = "off",
        val autoDownloadOnWifi: Boolean = false,
        val dataSaverEnabled: Boolean = false
    )

    data class AnnouncementItem(
        val id: String,
        val title: String,
        val content: String,
        val type: String = "INFO",
        val createdAt: Long = 0L,
        val imageUrl: String = "",
        val actionText: String = "",
        val actionTarget: String = ""
    )

    data class AppVersionInfo(
        val minimumSupportedVersionCode: Int,
        val latestVersionCode: Int,
        val forceUpdateEnabled: Boolean,
        val updateUrl: String,
        val releaseNotes: String = "",
        val updateAvailable: Boolean = false,
        val updateRequired: Boolean = false,
        val versionName: String = ""
    )

    data class CachedStreamRecord(
        val stream: ResolvedPlaybackStream,
        val timestampMs: Long
    )

    suspend fun fetchAnnouncements(deviceId: String): List<AnnouncementItem> = withContext(Dispatchers.IO) {
        get("/api/announcements", emptyMap(), deviceId, "", AnnouncementsCodec)
    }

    suspend fun registerPushToken(token: String, deviceId: String, userId: String = "", authToken: String? = null): Boolean = withContext(Dispatchers.IO) {
        val baseBody = JSONObject().apply {
            put("token", token)
            put("device_id", deviceId)
            put("platform", "android")
            put("app_version", BuildConfig.VERSION_NAME)
            // A blank user id leaves the key out of the body entirely rather than sending an empty
            // string.
            if (userId.isNotBlank()) {
                put("user_id", userId)
            }
        }
        
        // Any exception triggers the fallback, not only an auth rejection, so a network error with
        // a token set costs two requests. Both attempts send the same body, and a failed final
        // attempt returns false instead of throwing.
        try {
            post("/api/push/register-token", baseBody, deviceId, authToken, SimpleSuccessCodec())
        } catch (e: Exception) {
            // Retry without the auth token when the authenticated request fails.
            if (authToken != null) {
                try {
                    post("/api/push/register-token", baseBody, deviceId, null, SimpleSuccessCodec())
                } catch (ex: Exception) {
                    false
                }
            } else {
                false
            }
        }
    }

    suspend fun recordCloudEventsBatch(userId: String, token: String, events: List<JSONObject>): Boolean = withContext(Dispatchers.IO) {
        // An empty batch counts as success without a request. The history and watchlist syncs
        // still send an empty array.
        if (events.isEmpty()) return@withContext true
        val body = JSONObject().apply {
            put("events", org.json.JSONArray(events))
        }
        post("/api/cloud/events/batch", body, userId, token, SimpleSuccessCodec())
    }

    suspend fun syncCloudHistory(userId: String, token: String, entries: List<WatchHistoryEntry>): List<WatchHistoryEntry> = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("entries", JSONArray().apply {
                entries.forEach { put(CloudJsonCodec.historyEntryToJson(it)) }
            })
        }
        post("/api/cloud/history/sync", body, userId, token, CloudHistorySyncCodec())
    }

    suspend fun syncCloudWatchlist(userId: String, token: String, entries: List<WatchlistEntry>): List<WatchlistEntry> = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("entries", JSONArray().apply {
                entries.forEach { put(CloudJsonCodec.watchlistEntryToJson(it)) }
            })
        }
        post("/api/cloud/watchlist/sync", body, userId, token, CloudWatchlistSyncCodec())
    }

    suspend fun fetchCloudPreferences(token: String): CloudUserPreferences? = withContext(Dispatchers.IO) {
        get("/api/cloud/preferences", emptyMap(), token, CloudPreferencesCodec)
    }

    suspend fun updateCloudPreferences(token: String, preferences: CloudUserPreferences): Boolean = withContext(Dispatchers.IO) {
        // Key names must stay identical to those CloudPreferencesCodec reads, or values will not
        // survive a round trip.
        val body = JSONObject().apply {
            put("theme", preferences.theme)
            put("auto_quality", preferences.autoQuality)
            put("default_quality", preferences.defaultQuality)
            put("subtitles_enabled", preferences.subtitlesEnabled)
            put("subtitle_lang", preferences.subtitleLang)
            put("auto_download_on_wifi", preferences.autoDownloadOnWifi)
            put("data_saver_enabled", preferences.dataSaverEnabled)
        }
        post("/api/cloud/preferences", body, token, SimpleSuccessCodec())
    }

    suspend fun requestContent(
        context: Context,
        subjectId: String,
        title: String,
        posterUrl: String = "",
        category: String = ""
    ): Pair<Boolean, Int?> = withContext(Dispatchers.IO) {
        val deviceId = OpenProviderVault.getDeviceId(context)
        val json = JSONObject().apply {
            put("subject_id", subjectId)
            put("title", title)
            put("poster_url", posterUrl)
            put("category", category)
            // The device id is sent as "user_id", and it also keys the auth token lookup below.
            put("user_id", deviceId)
        }
        post("/api/requests/submit", json, getAuthToken(context, deviceId), RequestSubmitCodec)
    }

    suspend fun getContentRequestStatus(subjectId: String): Pair<Boolean, Int?>? = withContext(Dispatchers.IO) {
        get("/api/requests/status", mapOf("subject_id" to subjectId), RequestStatusCodec)
    }

    object AnnouncementsCodec : CannibalizedNetworkClient.ResponseCodec<List<AnnouncementItem>> {
        override fun decode(body: JSONObject): List<AnnouncementItem> {
            // optString without a default returns "" for a missing key, so id, title and content
            // are never null.
            return body.optJSONArray("announcements").orEmpty { obj ->
                AnnouncementItem(
                    id = obj.optString("id"),
                    title = obj.optString("title"),
                    content = obj.optString("content"),
                    type = obj.optString("type", "INFO"),
                    createdAt = obj.optLong("created_at", 0L),
                    imageUrl = obj.optString("image_url", ""),
                    actionText = obj.optString("action_text", ""),
                    actionTarget = obj.optString("action_target", "")
                )
            }
        }
    }

    object CloudPreferencesCodec : CannibalizedNetworkClient.ResponseCodec<CloudUserPreferences?> {
        override fun decode(body: JSONObject): CloudUserPreferences? {
            // A missing "preferences" object gives null rather than defaults. Only missing fields
            // inside it fall back, and those fallbacks must match the CloudUserPreferences
            // defaults.
            val raw = body.optJSONObject("preferences") ?: return null
            return CloudUserPreferences(
                theme = raw.optString("theme", "auto"),
                autoQuality = raw.optBoolean("auto_quality", true),
                defaultQuality = raw.optString("default_quality", "HDR"),
                subtitlesEnabled = raw.optBoolean("subtitles_enabled", false),
                subtitleLang = raw.optString("subtitle_lang", "off"),
                autoDownloadOnWifi = raw.optBoolean("auto_download_on_wifi", false),
                dataSaverEnabled = raw.optBoolean("data_saver_enabled", false)
            )
        }
    }

    object RequestSubmitCodec : CannibalizedNetworkClient.ResponseCodec<Pair<Boolean, Int>> {
        override fun decode(body: JSONObject): Pair<Boolean, Int> {
            // A body without "success" counts as success.
            return Pair(
                body.optBoolean("success", true),
                body.optInt("frequency", 1)
            )
        }
    }

    object RequestStatusCodec : CannibalizedNetworkClient.ResponseCodec<Pair<Boolean, Int>?> {
        override fun decode(body: JSONObject): Pair<Boolean, Int>? {
            // A response without a "data" object yields null, while "success" is read from the top
            // level, not from "data".
            val data = body.optJSONObject("data") ?: return null
            // An absent frequency reads as 0 here but as 1 in RequestSubmitCodec, so the two
            // defaults differ on purpose or by accident; check both before aligning them.
            return Pair(
                body.optBoolean("success", true),
                data.optInt("frequency", 0)
            )
        }
    }
}
