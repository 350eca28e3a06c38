/*
 * Supplies download progress clamped to 0..1, or 0 without an item.
 */
package com.example.ui.detail

import com.example.model.DownloadItem

class EpisodeDownloadProgress(private val epDownloadSheet: DownloadItem?) : () -> Float {
    override fun invoke(): Float = epDownloadSheet?.progress?.coerceIn(0f, 1f) ?: 0f
}
