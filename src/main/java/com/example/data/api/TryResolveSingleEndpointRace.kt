/*
 * Resolves a playback stream by racing several candidate base URLs and returning the first usable
 * result. A scheduler coroutine launches one worker per base; each worker sends a (baseUrl,
 * result) pair into a shared channel, and the caller reads those results in arrival order. Each
 * result marks its base as a success or failure in RustBoxApiClient. Once a winner arrives or
 * every base has reported, the scheduler and all registered worker jobs are cancelled.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal suspend fun tryResolveSingleEndpointRace(
    scope: CoroutineScope,
    startTimeMs: Long,
    targetTid: String,
    seParam: Int,
    epParam: Int,
    quality: String,
    qParam: String,
    forceRefresh: Boolean,
    isDownload: Boolean,
    mediaTitle: String,
    strictLang: Boolean
): Pair<ResolvedPlaybackStream?, Pair<Int, String>> {
    val bases = RustBoxApiClient.resilientCandidateBases
    // With no bases, return at once without launching any coroutines, using error code 0.
    if (bases.isEmpty()) {
        return Pair(null, Pair(0, "No candidate bases available"))
    }

    val context = CloudSyncManager.appContext
    // Without an app context the id falls back to an empty string rather than failing.
    val rustBoxId = context?.let { DeviceUserManager.getRustBoxId(it) } ?: ""
    val authToken = CloudSyncManager.getCachedAuthToken()
    var finalFallbackError = Pair(0, "Failed")

    // ── Race coordinator ──
    val raceDeferred = CompletableDeferred<Unit>()
    val workerJobs = CopyOnWriteArrayList<Job>()
    // Capacity equals the base count, so every worker can send its result without suspending, even
    // after the loop below stops receiving.
    val resultChannel = Channel<Pair<String, Pair<ResolvedPlaybackStream?, Pair<Int, String>>>>(bases.size)

    // Scheduler launches the per-base workers, which report their results into the channel
    val schedulerJob = scope.launch(Dispatchers.IO) {
        scheduleSingleEndpointJobs(bases, scope, workerJobs, raceDeferred, targetTid, seParam, epParam, quality, qParam, forceRefresh, isDownload, mediaTitle, rustBoxId, authToken, strictLang, resultChannel)
    }

    // Await one result per base; the first one with a usable URL wins
    var winner: Pair<ResolvedPlaybackStream?, Pair<Int, String>>? = null
    for (i in 1..bases.size) {
        val (baseUrl, result) = resultChannel.receive()
        val (stream, errorInfo) = result
        
        // A stream with a null or blank URL counts as a failure, and its error overwrites the
        // fallback. Example: with 3 bases where the first two fail and the third succeeds, the
        // third result is returned; if all three fail, the third's error is returned.
        if (stream != null && !stream.url.isNullOrBlank()) {
            RustBoxApiClient.markBaseUrlSuccess(baseUrl)
            val ttff = System.currentTimeMillis() - startTimeMs
            Log.i("PLAYBACK_TTFF", "RACE_WINNER: base=$baseUrl elapsed=${ttff}ms")
            winner = result
            break
        } else {
            RustBoxApiClient.markBaseUrlFailure(baseUrl)
            finalFallbackError = errorInfo
        }
    }
    
    // Cancel all background jobs once we have a winner or exhausted all bases
    schedulerJob.cancel()
    // Workers still running after a winner is chosen are cancelled, so their results are never
    // read.
    workerJobs.forEach { it.cancel() }

    return winner ?: Pair(null, finalFallbackError)
}
