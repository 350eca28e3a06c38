/*
 * Replaces watch_history.json with the given entries, each serialized by its own toJsonObject,
 * under the shared vault mutex. The whole file is rewritten from current, so the caller must pass
 * the complete remaining history.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log

import java.io.File

import kotlinx.coroutines.sync.withLock

import org.json.JSONArray

suspend fun removeWatchHistory(
    context: Context,
    current: List<LocalVaultStore.VaultWatchHistoryEntry>,
) {
    LocalVaultStore.vaultMutex.withLock {
        try {
            val file = File(LocalVaultStore.getVaultDir(context), "watch_history.json")
            val array = JSONArray()
            // An entry whose toJsonObject throws aborts the write, and the exception is only
            // logged.
            current.forEach { array.put(it.toJsonObject()) }
            LocalVaultStore.writeJsonArrayAtomic(file, array)
        } catch (e: Exception) {
            Log.w("LocalVaultStore", "Failed to persist watch history: ${e.message}")
        }
    }
}
