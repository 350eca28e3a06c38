/*
 * Posts a JSON body to each candidate base in turn and returns the first successful response body,
 * or null. A token passed in takes precedence over the cached auth token for the bearer header. A
 * 4xx or breaker-blocked reply ends all retries, and a 401 also triggers token-expiry handling.
 * Other failures mark the base failed before the next attempt.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.circuitbreaker.isBreakerBlocked
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun executePostRequest(
    jsonBody: String,
    path: String,
    token: String?
): String? {
    // With an empty candidate list the loop is skipped and null is returned.
    val candidates = RustBoxApiClient.getCandidateBases()

    for (base in candidates) {
        try {
            val requestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())

            val reqBuilder = Request.Builder()
                .url("$base$path")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .post(requestBody)

            // A null or blank token leaves the request without an Authorization header.
            val activeToken = token ?: CloudSyncManager.getCachedAuthToken()
            if (!activeToken.isNullOrBlank()) {
                reqBuilder.header("Authorization", "Bearer $activeToken")
            }

            val request = reqBuilder.build()
            val client = if (base.contains("127.0.0.1") || base.contains("10.0.2.2")) RustBoxApiClient.fastLocalClient else RustBoxApiClient.client

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    RustBoxApiClient.markBaseUrlSuccess(base)
                    // Returning inside use closes the response before the function exits.
                    return response.body?.string()
                }

                // Client errors and breaker-blocked responses end the retry loop.
                if (response.code in 400..499 || response.isBreakerBlocked()) {
                    Log.w(
                        "RustBoxApiClient",
                        "executePost $path rejected with ${response.code}; stopping candidate retries"
                    )
                    // Only 401 triggers token-expiry handling; 403 and other client errors just
                    // return null.
                    if (response.code == 401) CloudSyncManager.handleTokenExpired()
                    return null
                }

                RustBoxApiClient.markBaseUrlFailure(base)
                // Non-success codes outside 4xx pause 200 ms before the next base; the delay is
                // cancellable, so a cancelled caller stops here.
                delay(200)
            }
        } catch (e: IOException) {
            RustBoxApiClient.markBaseUrlFailure(base)
            delay(200)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Other exceptions mark the base failed but skip the 200 ms pause.
            RustBoxApiClient.markBaseUrlFailure(base)
        }
    }
    return null
}
