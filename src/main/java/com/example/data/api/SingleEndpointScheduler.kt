/*
 * Starts one IO attempt per candidate base inside raceScope and staggers them, so the bases race
 * to resolve a playback stream. Each launched job is added to activeJobs, and each finished
 * attempt sends its base paired with its result to the channel. The first base's failure completes
 * primaryFailedSignal, which lets the remaining bases start at once.
 */
package com.example.data.api

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun scheduleSingleEndpointJobs(
    candidateBases: List<String>,
    raceScope: CoroutineScope,
    activeJobs: CopyOnWriteArrayList<Job>,
    primaryFailedSignal: CompletableDeferred<Unit>,
    targetTid: String,
    seParam: Int,
    epParam: Int,
    quality: String,
    qParam: String,
    forceRefresh: Boolean,
    isDownload: Boolean,
    mediaTitle: String,
    rustboxId: String,
    cachedToken: String?,
    strictLang: Boolean,
    channel: Channel<Pair<String, Pair<ResolvedPlaybackStream?, Pair<Int, String>>>>
) {
    candidateBases.forEachIndexed { index, base ->
        // Later bases start after a short delay, or earlier once the primary base has failed
        if (index > 0) {
            // A completed signal stays completed, so after a primary failure the later bases skip
            // the wait; with three bases and no failure they start about 350 ms and 700 ms in.
            withTimeoutOrNull(350L) {
                primaryFailedSignal.await()
            }
        }
        // Once raceScope is no longer active, no further attempts are launched.
        if (raceScope.isActive) {
            activeJobs += raceScope.launch(Dispatchers.IO) {
                val singleResult = RustBoxApiClient.executeSingleBaseAttempt(
                    base, targetTid, seParam, epParam,
                    quality, qParam, forceRefresh, isDownload,
                    mediaTitle, rustboxId, cachedToken, strictLang
                )

                // Only the first base can fire the signal; a null stream counts as a failure, as
                // does a blank URL.
                if (index == 0 && singleResult.first?.url.isNullOrBlank()) {
                    primaryFailedSignal.complete(Unit)
                }
                // The base tag lets the receiver tell the attempts apart.
                channel.send(base to singleResult)
            }
        }
    }
}
