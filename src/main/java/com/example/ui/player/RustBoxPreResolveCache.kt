package com.example.ui.player

import android.content.Context
import com.example.data.api.ResolvedPlaybackStream
import kotlinx.coroutines.Deferred
import java.util.concurrent.ConcurrentHashMap

/**
 * Stream resolutions started ahead of the play tap, one per title, season, episode and audio
 * language. Playback takes a finished one instead of resolving again; one still running is left to
 * finish and is not waited for.
 */
object RustBoxPreResolveCache {
    private val pending = ConcurrentHashMap<String, Deferred<ResolvedPlaybackStream>>()

    private fun key(mediaId: String, season: Int, episode: Int, audioLanguage: String) =
        "$mediaId|$season|$episode|${audioLanguage.lowercase()}"

    /** Takes the finished resolution for this title out of the cache; null when there is none. */
    fun consume(context: Context, mediaId: String, season: Int, episode: Int, audioLanguage: String): ResolvedPlaybackStream? {
        val deferred = pending[key(mediaId, season, episode, audioLanguage)] ?: return null
        if (!deferred.isCompleted || deferred.isCancelled) return null
        pending.remove(key(mediaId, season, episode, audioLanguage))
        return runCatching { deferred.getCompleted() }.getOrNull()
    }

    /** Drops every resolution of the title, cancelling those still running. */
    fun cancelPending(mediaId: String) {
        pending.keys.filter { it.startsWith("$mediaId|") }.forEach { pending.remove(it)?.cancel() }
    }
}
