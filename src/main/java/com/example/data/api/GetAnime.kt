/*
 * Fetches TMDB TV titles in genre id 16 with Japanese original language, most popular first, and
 * tags each parsed item as anime; a null response gives an empty list.
 */
package com.example.data.api

import com.example.model.MediaItem
import com.example.model.MediaType
import org.json.JSONObject

// ── Anime ─────────────────────────────────────────────────────────────────────

internal suspend fun animeBody(): List<MediaItem> {
    val url = "/discover/tv?with_genres=16&with_original_language=ja&sort_by=popularity.desc"
    val json = TmdbApiClient.tmdbGet(url) ?: return emptyList()
    val root = JSONObject(json)
    return TmdbApiClient.parseList(root.optJSONArray("results"), MediaType.ANIME)
}
