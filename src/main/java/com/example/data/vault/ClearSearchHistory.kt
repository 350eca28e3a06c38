/*
 * Empties the stored search history by writing an empty JSON array to search_history.json while
 * holding the shared vault mutex.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log
import com.example.data.vault.LocalVaultStore.getVaultDir
import com.example.data.vault.LocalVaultStore.vaultMutex
import com.example.data.vault.LocalVaultStore.writeJsonArrayAtomic
import java.io.File
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

internal suspend fun clearSearchHistory(context: Context) {
    vaultMutex.withLock {
        try {
            val dir = getVaultDir(context)
            val f = File(dir, "search_history.json")
            writeJsonArrayAtomic(f, JSONArray())
        } catch (e: Exception) {
            // Errors are only logged, so callers cannot tell whether the clear reached disk.
            Log.w("LocalVaultStore", "Failed to clear search history: ${e.message}")
        }
    }
}
