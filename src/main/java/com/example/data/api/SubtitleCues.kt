/*
 * Loads the cues for a subtitle track from its URL. A body starting with a brace is read as JSON
 * with a cues array; any other text is parsed as SRT. Non-empty results are memoised per URL in a
 * shared cache.
 */
package com.example.data.api

import android.util.Log
import com.example.ui.player.SubtitleCue
import com.example.ui.player.SubtitleOption
import okhttp3.Request
import org.json.JSONObject

internal suspend fun subtitleCues(track: SubtitleOption): List<SubtitleCue> {
    if (track.url.isBlank()) return emptyList()
    RustBoxApiClient.subtitleCuesCache[track.url]?.let { cached ->
        if (cached.isNotEmpty()) return cached
    }
    return try {
        val request = Request.Builder()
            .url(track.url)
            .header("User-Agent", "Mozilla/5.0")
            .build()
        // A non-success status or a missing body becomes null and ends in an empty list; use
        // closes the response either way.
        val raw = RustBoxApiClient.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) null else response.body?.string()
        } ?: return emptyList()
        
        val trimmed = raw.trimStart()
        val cues = if (trimmed.startsWith("{")) {
            val json = JSONObject(raw)
            val cueArray = json.optJSONArray("cues")
            val parsed = mutableListOf<SubtitleCue>()
            if (cueArray != null) {
                for (i in 0 until cueArray.length()) {
                    val cue = cueArray.optJSONObject(i) ?: continue
                    val start = cue.optDouble("start", 0.0).toFloat()
                    val end = cue.optDouble("end", 0.0).toFloat()
                    val text = cue.optString("text", "").trim()
                    // Cues with blank text or no positive duration, such as start 5.0 and end 5.0,
                    // are skipped; missing times default to 0.0.
                    if (text.isNotEmpty() && end > start) {
                        parsed.add(SubtitleCue(start, end, text))
                    }
                }
            }
            parsed
        } else {
            RustBoxApiClient.parseSrtToCues(raw)
        }
        // Only non-empty results are cached, so an empty parse is fetched again on the next call.
        if (cues.isNotEmpty()) RustBoxApiClient.subtitleCuesCache[track.url] = cues
        cues
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "fetchSubtitleCues error for ${track.language}: ${e.message}")
        emptyList()
    }
}
