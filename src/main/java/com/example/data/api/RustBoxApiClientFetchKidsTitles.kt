/*
 * Fetches a page of kids titles by delegating to fetchTitles with the Animation genre.
 */
package com.example.data.api

import com.example.model.MediaItem

internal suspend fun RustBoxApiClient.fetchKidsTitles(page: Int, limit: Int): List<MediaItem> {
    return fetchTitles(category = "kids", genre = "Animation", page = page, limit = limit)
}
