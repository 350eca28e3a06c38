package com.example.ui.home

import com.example.model.MediaItem

/**
 * Reads items[index] so a bad index throws, but the type is always null.
 */
private fun MovieCardContentType(items: List<MediaItem>): (Int) -> Any? =
    { index -> items[index]; null }
