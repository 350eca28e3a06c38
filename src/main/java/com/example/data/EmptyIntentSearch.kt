/*
 * Provides a suspending search that always returns an empty list of media items.
 */
package com.example.data

import com.example.model.MediaItem

suspend fun emptyIntentSearch(): List<MediaItem> = emptyList()
