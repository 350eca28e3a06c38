/*
 * Resolves playable streams for one episode by trying three backend sources in order and returning
 * from the first that gives a usable URL: stored streams in the title details, then the
 * single-stream endpoint, then the play endpoint's list. Each step calls
 * RustBoxApiClient.executeGet, and a null body moves on to the next source. Exceptions at any
 * step, such as malformed JSON, are logged and turn into a null result.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetch playable streams for a title
 */
suspend fun fetchPlayStream(titleId: String, season: Int, episode: Int): StreamResult? = withContext(Dispatchers.IO) {
    try {
        // Some seasons are looked up under a different title ID
        val effectiveTitleId = when {
            titleId == "3729187177100706864" && season == 2 -> "2240264007196312464"
            titleId == "2240264007196312464" && (season == 1 || season == 3) -> "3729187177100706864"
            else -> titleId
        }

        // 1. First try stored streams via title details
        val titleBody = RustBoxApiClient.executeGet("/api/title/$effectiveTitleId")
        if (titleBody != null) {
            val wrapper = JSONObject(titleBody)
            // Fields are read from a "data" object when one is present and non-null, otherwise
            // from the top level of the reply.
            val data = if (wrapper.has("data") && !wrapper.isNull("data") && wrapper.optJSONObject("data") != null) {
                wrapper.getJSONObject("data")
            } else {
                wrapper
            }
            // Key order is stored_streams then streams inside data, then the same two keys at top
            // level.
            val storedStreams = data.optJSONArray("stored_streams") ?: data.optJSONArray("streams") ?: wrapper.optJSONArray("stored_streams") ?: wrapper.optJSONArray("streams")
            if (storedStreams != null && storedStreams.length() > 0) {
                val options = mutableListOf<StreamOption>()
                for (i in 0 until storedStreams.length()) {
                    val obj = storedStreams.optJSONObject(i) ?: continue
                    // Entries that are not objects or have a blank url are skipped, so a list of
                    // only such entries falls through to the next source.
                    val url = obj.optString("url", "").takeIf { it.isNotBlank() } ?: continue
                    options.add(
                        StreamOption(
                            url = url,
                            quality = "${obj.optString("quality", "720")}P",
                            format = "mp4"
                        )
                    )
                }
                if (options.isNotEmpty()) {
                    // The last parsed option is taken as best; options is non-empty here, so
                    // lastOrNull never yields null.
                    val best = options.lastOrNull() ?: options.first()
                    return@withContext StreamResult(
                        titleId = titleId,
                        title = data.optString("title", ""),
                        season = season,
                        episode = episode,
                        streams = options,
                        bestStream = best
                    )
                }
            }
        }

        // 2. Try the stream endpoint
        val streamBody = RustBoxApiClient.executeGet("/api/moviebox/title/$titleId/stream?se=$season&ep=$episode&family_mode=on")
        if (streamBody != null) {
            val obj = JSONObject(streamBody)
            val url = obj.optString("url", "").takeIf { it.isNotBlank() }
            if (url != null) {
                // Quality from this endpoint is used as given, defaulting to "1080p" with no
                // suffix added.
                val best = StreamOption(url = url, quality = obj.optString("quality", "1080p"), format = "mp4")
                return@withContext StreamResult(
                    titleId = titleId,
                    title = obj.optString("title", ""),
                    season = season,
                    episode = episode,
                    streams = listOf(best),
                    bestStream = best
                )
            }
        }

        // 3. Fall back to the list of streams from the play endpoint
        val playBody = RustBoxApiClient.executeGet("/api/moviebox/title/$titleId/play?se=$season&ep=$episode&family_mode=on")
        if (playBody != null) {
            val obj = JSONObject(playBody)
            val streams = obj.optJSONArray("streams")
            val options = mutableListOf<StreamOption>()
            if (streams != null) {
                for (i in 0 until streams.length()) {
                    val item = streams.optJSONObject(i) ?: continue
                    val url = item.optString("url", "").takeIf { it.isNotBlank() } ?: continue
                    options.add(StreamOption(
                        url = url,
                        quality = item.optString("quality", "1080p"),
                        format = item.optString("format", "mp4"),
                        size = item.optString("size", "").takeIf { it.isNotBlank() }
                    ))
                }
            }
            val bestObj = obj.optJSONObject("best")
            // Best is the "best" object when it has a non-blank url, else the first list entry,
            // else null when the list is empty; a non-null play reply still yields a StreamResult
            // with no streams.
            val bestStream = if (bestObj != null) {
                val url = bestObj.optString("url", "").takeIf { it.isNotBlank() }
                val parsedResult = if (url != null) {
                    StreamOption(url, bestObj.optString("quality", "1080p"), bestObj.optString("format", "mp4"))
                } else {
                    null
                }
                parsedResult ?: options.firstOrNull()
            } else {
                options.firstOrNull()
            }
            StreamResult(
                titleId = titleId,
                title = obj.optString("title", ""),
                season = obj.optInt("se", season),
                episode = obj.optInt("ep", episode),
                streams = options,
                bestStream = bestStream
            )
        } else null
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchPlayStream error: ${e.message}", e)
        null
    }
}
