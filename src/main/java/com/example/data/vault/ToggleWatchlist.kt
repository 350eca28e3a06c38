/*
 * Rewrites watchlist.json from the full current list under the shared vault mutex, regardless of
 * what was toggled. The caller decides the new contents, and any failure ends in a logged warning.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log

import java.io.File

import kotlinx.coroutines.sync.withLock

import org.json.JSONArray

suspend fun toggleWatchlist(
    context: Context,
    current: List<LocalVaultStore.VaultWatchlistEntry>,
) {
    // Holding the lock keeps this rewrite from overlapping the other vault writers.
    LocalVaultStore.vaultMutex.withLock {
        try {
            val file = File(LocalVaultStore.getVaultDir(context), "watchlist.json")
            val array = JSONArray()
            current.forEach { array.put(it.toJsonObject()) }
            LocalVaultStore.writeJsonArrayAtomic(file, array)
        } catch (e: Exception) {
            Log.w("LocalVaultStore", "Failed to persist watchlist: ${e.message}")
        }
    }
}
