/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.example.ui.home

import com.example.model.MediaItem

private fun MediaItemContentType(
    items: List<MediaItem>,
    contentType: (MediaItem) -> Any?
): (Int) -> Any? = { index -> contentType(items[index]) }
