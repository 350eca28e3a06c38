/*
 * Empties the stored watch history by writing an empty JSON array to watch_history.json under the
 * vault mutex; the in-memory watch history flow is not touched here.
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

internal suspend fun clearWatchHistory(context: Context) {
    vaultMutex.withLock {
        try {
            val dir = getVaultDir(context)
            val f = File(dir, "watch_history.json")
            writeJsonArrayAtomic(f, JSONArray())
        } catch (e: Exception) {
            // Failures are logged and swallowed.
            Log.w("LocalVaultStore", "Failed to clear watch history: ${e.message}")
        }
    }
}
