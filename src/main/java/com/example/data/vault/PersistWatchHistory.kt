/*
 * Saves the given watch history entries to watch_history.json as a JSON array of objects, under
 * the same vault mutex used by initVault and the clear functions.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log
import com.example.data.vault.LocalVaultStore.VaultWatchHistoryEntry
import com.example.data.vault.LocalVaultStore.getVaultDir
import com.example.data.vault.LocalVaultStore.vaultMutex
import com.example.data.vault.LocalVaultStore.writeJsonArrayAtomic
import java.io.File
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

internal suspend fun persistWatchHistory(context: Context, trimmed: List<VaultWatchHistoryEntry>) {
    vaultMutex.withLock {
        try {
            val dir = getVaultDir(context)
            val f = File(dir, "watch_history.json")
            val arr = JSONArray()
            // toJsonObject output must stay readable by VaultWatchHistoryEntry.fromJsonObject,
            // which initVault uses to load this file.
            trimmed.forEach { arr.put(it.toJsonObject()) }
            writeJsonArrayAtomic(f, arr)
        } catch (e: Exception) {
            Log.w("LocalVaultStore", "Failed to persist watch history: ${e.message}")
        }
    }
}
