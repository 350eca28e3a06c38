/*
 * Callback that deletes the entry's media id from stored watch history, then reloads the full list
 * into historyListState so observers see the result.
 */
package com.example.ui.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.DeviceUserManager
import com.example.data.WatchHistoryEntry

internal class WatchHistoryRemoveAction(
    private val context: Context,
    private val entry: WatchHistoryEntry,
    private val historyListState: MutableState<List<WatchHistoryEntry>>
) : () -> Unit {
    override fun invoke() {
        DeviceUserManager.removeWatchHistoryEntry(context, entry.mediaId)
        historyListState.value = DeviceUserManager.getWatchHistory(context)
    }
}
