/*
 * Fetches the /trending/all/day list on the IO dispatcher; parseList gets no fixed media type, and
 * a null response gives an empty list.
 */
package com.example.data.api

import com.example.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TmdbApiClient.trendingAllBody(): List<MediaItem> = withContext(Dispatchers.IO) {
        val response = tmdbGet("/trending/all/day") ?: return@withContext emptyList()
        val json = JSONObject(response)
        parseList(json.optJSONArray("results"))
    }
