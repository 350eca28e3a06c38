/*
 * Fetches the popular movie list on the IO dispatcher and hands its results to parseList as
 * MediaType.MOVIE; a null response from tmdbGet gives an empty list.
 */
package com.example.data.api

import com.example.model.MediaItem
import com.example.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TmdbApiClient.hollywoodBody(): List<MediaItem> = withContext(Dispatchers.IO) {
        val response = tmdbGet("/movie/popular") ?: return@withContext emptyList()
        val json = JSONObject(response)
        parseList(json.optJSONArray("results"), MediaType.MOVIE)
    }
