/*
 * Click handler that toggles an entry's media id in both DeviceUserManager and RustBoxRepository,
 * then refreshes the shared list state.
 */
package com.example.ui.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.DeviceUserManager
import com.example.data.RustBoxRepository
import com.example.data.WatchlistEntry

internal class WatchlistToggleAction(private val context: Context, private val entry: WatchlistEntry, private val savedEntries: MutableState<List<WatchlistEntry>>) : () -> Unit {
    override fun invoke() {
        DeviceUserManager.toggleWatchlist(context, entry.mediaId)
        RustBoxRepository.toggleWatchlist(entry.mediaId)
        // Replaces the whole list with what DeviceUserManager returns after the toggle, rather
        // than editing it locally.
        savedEntries.value = DeviceUserManager.getWatchlistEntries(context)
    }

}
