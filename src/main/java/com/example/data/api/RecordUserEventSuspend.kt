/*
 * Sends one user-engagement event as a JSON POST. It first gets an auth token, registering the
 * device if none is stored, then tries each candidate base URL in order until one accepts the
 * event. A success or a 401/403 reply ends the loop. Other HTTP failures and IOExceptions mark
 * that base as failed and wait 200 ms before the next one. Exceptions that reach the outer block
 * are logged and not thrown, so the caller gets neither a result nor an error.
 */
package com.example.data.api

import android.content.Context
import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class RecordUserEventSuspend(
    private val context: Context,
    private val eventType: String,
    private val contentId: String,
    private val watchDurationSeconds: Float,
    private val completionPercentage: Float,
    private val sourceScreen: String,
    private val metadata: Map<String, Any>
) {
    suspend operator fun invoke() {
        try {
            var token = CloudSyncManager.getAuthToken(context)
            // A missing or blank stored token triggers registration; the second check covers
            // registration also returning nothing, in which case no request is made.
            if (token.isNullOrBlank()) {
                token = CloudSyncManager.ensureRegistered(context)
            }
            if (token.isNullOrBlank()) {
                Log.d("RustBoxApiClient", "Skipping event $eventType: No valid auth token available")
                return
            }
            val deviceId = DeviceUserManager.getDeviceId(context)
            val json = JSONObject().apply {
                put("user_id", deviceId)
                put("content_id", contentId)
                put("event_type", eventType)
                // org.json rejects NaN or infinite doubles with a JSONException, which the outer
                // catch turns into a log line.
                put("watch_duration", watchDurationSeconds.toDouble())
                put("completion_percentage", completionPercentage.toDouble())
                put("source_screen", sourceScreen)
                val metaJson = JSONObject()
                // Metadata values are copied into a nested object under their own keys, so an
                // empty map still sends "metadata": {}.
                metadata.forEach { (k, v) -> metaJson.put(k, v) }
                put("metadata", metaJson)
            }
            
            // Try each candidate base in turn, pausing briefly after a failed one
            val bases = RustBoxApiClient.getCandidateBases()
            val mediaType = "application/json; charset=utf-8".toMediaType()
            // The body is built once and reused for every base, since a string-backed request body
            // can be written more than once.
            val body = json.toString().toRequestBody(mediaType)
            // If every base fails, the loop simply ends and nothing further is logged.
            for (base in bases) {
                try {
                    val request = Request.Builder()
                        .url("$base/api/v1/events")
                        .post(body)
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer $token")
                        .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                        .build()
                    // execute() blocks the calling thread; use closes the response on every path,
                    // including the early returns inside it.
                    RustBoxApiClient.fastLocalClient.newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            RustBoxApiClient.markBaseUrlSuccess(base)
                            Log.d("RustBoxApiClient", "User event dispatched: $eventType for $contentId")
                            return
                        }
                        // An auth rejection stops the loop, because the same token would be sent
                        // to every other base; only a 401 also notifies CloudSyncManager.
                        if (response.code == 401 || response.code == 403) {
                            Log.w("RustBoxApiClient", "Event dispatch rejected (${response.code}): aborting retries for $eventType")
                            if (response.code == 401) {
                                CloudSyncManager.handleTokenExpired()
                            }
                            return
                        }
                        // Any other status, for example a 500, counts against this base and moves
                        // on to the next one.
                        RustBoxApiClient.markBaseUrlFailure(base)
                        delay(200L)
                    }
                } catch (_: IOException) {
                    RustBoxApiClient.markBaseUrlFailure(base)
                    delay(200L)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // Any other failure moves on to the next base
                }
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "Failed to record user event $eventType: ${e.message}")
        }
    }
}
