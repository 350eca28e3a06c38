/*
 * Returns just the main result list of a detailed search.
 */
package com.example.data.api

import com.example.model.MediaItem

internal suspend fun RustBoxApiClient.searchTitlesBlock(query: String): List<MediaItem> = searchTitlesDetailed(query).results
