/*
 * Fetches a GET endpoint as a string. It first tries the on-device response cache, then joins a
 * matching request that is still running, and otherwise starts a new one. The new request tries
 * each resilient base in order and records success or failure per base. It caches cachable bodies
 * with a lifetime that depends on the endpoint. It stays published in the shared in-flight map
 * until the starting caller's await ends.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.circuitbreaker.isBreakerBlocked
import com.example.data.vault.LocalVaultStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.Request

internal suspend fun CoroutineScope.executeGetRequest(path: String): String? {
    // The cache and in-flight key always use this fixed host, whichever base actually serves the
    // request, so responses from every base share one entry.
    val canonicalKey = "https://api.media-backend.example$path"
    val appContext = CloudSyncManager.appContext

    // Fast-path cache check — return instantly if we have a valid cached entry.
    if (appContext != null) {
        val cached = LocalVaultStore.getCachedApiResponse(appContext, canonicalKey)
        // A null or blank cached value is treated as a miss and falls through to the network.
        if (!cached.isNullOrBlank()) return cached
    }

    // Join an already-in-flight request so no two coroutines hit the backend with
    // the same canonical URL simultaneously.
    val existing = RustBoxApiClient.inFlightGetRequests[canonicalKey]
    // Only an active deferred is joined; a completed one still in the map is ignored, and a new
    // request replaces it.
    if (existing != null && existing.isActive) return existing.await()

    // Runs on the IO dispatcher outside the caller's scope, so a caller that leaves does not
    // cancel others that joined it, trying each base in order until one succeeds.
    val deferred: Deferred<String?> = CoroutineScope(Dispatchers.IO).async {
        for (base in RustBoxApiClient.resilientCandidateBases) {
            try {
                val request = Request.Builder()
                    .url("$base$path")
                    .header("Accept", "application/json")
                    .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                    .build()
                // Loopback and emulator-host bases use the separate local client.
                val client = if (base.contains("127.0.0.1") || base.contains("10.0.2.2")) RustBoxApiClient.fastLocalClient else RustBoxApiClient.client
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        RustBoxApiClient.markBaseUrlSuccess(base)
                        val body = response.body?.string()
                        if (appContext != null && !body.isNullOrBlank() && RustBoxApiClient.isCachableResponse(path, body)) {
                            // Cache lifetime depends on the endpoint.
                            val ttl = when {
                                // Checks run top to bottom, so a path such as /api/home/x/dubs
                                // gets 7,200,000 ms (two hours) rather than home's 600,000 ms;
                                // search gets 180,000 ms and anything else 300,000 ms.
                                path.contains("/dubs") -> 2 * 60 * 60 * 1000L
                                path.startsWith("/api/home") -> 10 * 60 * 1000L
                                path.startsWith("/api/search") -> 3 * 60 * 1000L
                                else -> 5 * 60 * 1000L
                            }
                            LocalVaultStore.putCachedApiResponse(
                                appContext,
                                canonicalKey,
                                body,
                                ttl
                            )
                        }
                        return@async body
                    }

                    // 403, 429 and breaker-blocked replies mark this base failed and move on; any
                    // other 4xx ends all retries with null; remaining non-success codes go to the
                    // next base without marking.
                    if (response.code == 403 || response.code == 429 || response.isBreakerBlocked()) {
                        Log.w(
                            "RustBoxApiClient",
                            "executeGet $path rejected with ${response.code} on $base; trying next candidate"
                        )
                        RustBoxApiClient.markBaseUrlFailure(base)
                    } else if (response.code in 400..499) {
                        Log.w(
                            "RustBoxApiClient",
                            "executeGet $path rejected with ${response.code}; stopping candidate retries"
                        )
                        return@async null
                    }
                }
            } catch (e: Exception) {
                // Any exception for this base marks it failed, and the loop tries the next one.
                RustBoxApiClient.markBaseUrlFailure(base)
            }
        }
        // Reached only when every base has been tried without a usable answer.
        null
    }

    // The finally removes the key once this caller's await ends, even on cancellation; callers
    // that joined never remove it.
    RustBoxApiClient.inFlightGetRequests[canonicalKey] = deferred
    return try {
        deferred.await()
    } finally {
        RustBoxApiClient.inFlightGetRequests.remove(canonicalKey)
    }
}
