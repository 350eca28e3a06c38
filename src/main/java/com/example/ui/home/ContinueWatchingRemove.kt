/*
 * Click action that deletes one entry from stored watch history, reloads the full history into
 * Compose state sorted newest first, then shows a short toast.
 */
package com.example.ui.home

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.data.DeviceUserManager
import com.example.data.WatchHistoryEntry

internal class ContinueWatchingRemove(
    private val context: Context,
    private val entry: WatchHistoryEntry,
    private val watchHistoryEntries: MutableState<List<WatchHistoryEntry>>,
) : () -> Unit {
    override fun invoke() {
        DeviceUserManager.removeWatchHistoryEntry(context, entry.mediaId)
        // The list is re-read from storage rather than edited in place.
        watchHistoryEntries.value =
            DeviceUserManager.getWatchHistory(context).sortedByDescending { it.timestamp }
        Toast.makeText(context, "Removed from Continue Watching", Toast.LENGTH_SHORT).show()
    }
}
