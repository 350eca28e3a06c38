/*
 * Turns a per-item key function into a key lookup by list index.
 */
package com.example.ui.home

import com.example.model.MediaItem

private fun MediaItemKey(
    items: List<MediaItem>,
    key: (MediaItem) -> Any
): (Int) -> Any = { index -> key(items[index]) }
