/*
 * Fetches the daily trending TV list on the IO dispatcher and hands the results to parseList as
 * MediaType.TV_SERIES; a null response from tmdbGet yields an empty list.
 */
package com.example.data.api

import com.example.model.MediaItem
import com.example.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TmdbApiClient.trendingTvBody(): List<MediaItem> = withContext(Dispatchers.IO) {
        val response = tmdbGet("/trending/tv/day") ?: return@withContext emptyList()
        val json = JSONObject(response)
        parseList(json.optJSONArray("results"), MediaType.TV_SERIES)
    }
