package com.example.ui.home

import com.example.model.MediaItem

/**
 * Passes the position and the item to key, so the key can use either.
 */
private fun MovieCardKey(
    items: List<MediaItem>,
    key: (index: Int, item: MediaItem) -> Any
): (Int) -> Any = { index -> key(index, items[index]) }
