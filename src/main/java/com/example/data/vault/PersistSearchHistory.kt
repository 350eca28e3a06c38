/*
 * Saves a list of search queries, in the given order, as a JSON array in search_history.json while
 * holding the vault mutex.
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

internal suspend fun persistSearchHistory(context: Context, capped: List<String>) {
    vaultMutex.withLock {
        try {
            val dir = getVaultDir(context)
            val f = File(dir, "search_history.json")
            val arr = JSONArray()
            // Strings are written as given; trimming and blank removal only happen when initVault
            // reads the file back.
            capped.forEach { arr.put(it) }
            writeJsonArrayAtomic(f, arr)
        } catch (e: Exception) {
            Log.w("LocalVaultStore", "Failed to persist search history: ${e.message}")
        }
    }
}
