package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Send a user event to the backend using the cached auth token.
 *
 * NOTE: Only referral_claim and pro_upgrade events are sent.
 * All other events are skipped and reported as handled.
 */
private suspend fun RustBoxApiClient.recordUserEvent(
    eventType: String,
    userId: String,
    contentId: String,
    watchDuration: Double,
    completionPercentage: Double,
    sourceScreen: String
): Boolean = withContext(Dispatchers.IO) {
    // PRIVACY: Only allow referral_claim and pro_upgrade to be sent
    val allowedEvents = setOf("referral_claim", "pro_upgrade")
    // Skipped events return true, so callers see them as handled.
    if (eventType !in allowedEvents) {
        // Silently skip non-allowed events — they are not sent
        return@withContext true
    }

    val localUserId = userId.trim()
    val idToken = CloudSyncManager.getCachedAuthToken()
    // A missing or blank cached token fails at once, before any request is built.
    if (idToken.isNullOrBlank()) {
        return@withContext false
    }

    return@withContext try {
        val json = JSONObject().apply {
            put("user_id", localUserId)
            put("content_id", contentId.trim())
            put("event_type", eventType.trim())
            // Each call gets a fresh session_id, so sending the same event twice produces two
            // different ids.
            put("session_id", UUID.randomUUID().toString())
            put("watch_duration", watchDuration)
            put("completion_percentage", completionPercentage)
            put("source_screen", sourceScreen)
        }

        // Success only means executePost returned non-null.
        executePost("/api/v1/events", json.toString(), idToken) != null
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "recordUserEvent error: ${e.message}")
        false
    }
}
