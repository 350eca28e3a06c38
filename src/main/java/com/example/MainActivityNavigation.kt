/*
 * Fetches merged title details for a media item, then navigates to the player when the result is
 * playable, or to the movie detail screen otherwise.
 */
package com.example

import android.content.Context
import com.example.data.TmdbToRustBoxBridge
import com.example.model.MediaItem

suspend fun navigateToMergedDetail(context: Context, media: MediaItem, backStack: androidx.compose.runtime.snapshots.SnapshotStateList<Screen>, currentScreen: androidx.compose.runtime.MutableState<Screen>) {
    val res = TmdbToRustBoxBridge.fetchMergedTitleDetail(context, media)
    if (res.isPlayableInRustBox) {
        val m = res.mediaItem
        // First episode of the first season, or null when seasons or episodes are absent.
        val ep = m.seasons?.firstOrNull()?.episodes?.firstOrNull()
        navigateTo(backStack, currentScreen, Screen.Player(m, ep))
    } else {
        navigateTo(backStack, currentScreen, Screen.MovieDetail(media))
    }
}
