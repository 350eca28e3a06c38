/*
 * Thin suspend wrapper that passes the context and media item straight to
 * TmdbToRustBoxBridge.fetchMergedTitleDetail and returns its result.
 */
package com.example.ui.player

import android.content.Context
import com.example.data.TmdbToRustBoxBridge
import com.example.model.MediaItem

internal suspend fun loadMergedTitleDetail(
    context: Context,
    item: MediaItem
): TmdbToRustBoxBridge.MergedDetailResult =
    TmdbToRustBoxBridge.fetchMergedTitleDetail(context, item)
