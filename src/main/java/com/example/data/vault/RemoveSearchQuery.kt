/*
 * Overwrites search_history.json with exactly the strings in current, in list order, while holding
 * the shared vault mutex. It removes nothing itself: the caller passes the list already trimmed,
 * and write errors are only logged.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log

import java.io.File

import kotlinx.coroutines.sync.withLock

import org.json.JSONArray

suspend fun removeSearchQuery(context: Context, current: List<String>) {
    LocalVaultStore.vaultMutex.withLock {
        try {
            val file = File(LocalVaultStore.getVaultDir(context), "search_history.json")
            val array = JSONArray()
            // An empty list still writes an empty array rather than deleting the file.
            current.forEach(array::put)
            LocalVaultStore.writeJsonArrayAtomic(file, array)
        } catch (e: Exception) {
            Log.w("LocalVaultStore", "Failed to persist search history: ${e.message}")
        }
    }
}
