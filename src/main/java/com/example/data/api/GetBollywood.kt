/*
 * Takes no rate-limiter permit and catches nothing, so malformed JSON throws to the caller, while
 * a null response returns an empty list.
 */
package com.example.data.api

import com.example.model.MediaItem
import com.example.model.MediaType
import org.json.JSONObject

/** Bollywood (Hindi language) movies sorted by popularity */
internal suspend fun bollywoodBody(): List<MediaItem> {
    val url = "/discover/movie?with_original_language=hi&sort_by=popularity.desc"
    val json = TmdbApiClient.tmdbGet(url) ?: return emptyList()
    val root = JSONObject(json)
    return TmdbApiClient.parseList(root.optJSONArray("results"), MediaType.MOVIE)
}
