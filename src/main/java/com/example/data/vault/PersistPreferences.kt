/*
 * Saves the given preferences as one JSON object in preferences.json inside the vault directory,
 * holding the vault mutex that the search history, watch history and watchlist writers also take.
 * Any exception is logged and swallowed, so callers never learn of a failure.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log

import java.io.File

import kotlinx.coroutines.sync.withLock

suspend fun persistPreferences(
    context: Context,
    preferences: LocalVaultStore.VaultPreferences,
) {
    LocalVaultStore.vaultMutex.withLock {
        try {
            val file = File(LocalVaultStore.getVaultDir(context), "preferences.json")
            LocalVaultStore.writeJsonObjectAtomic(file, preferences.toJsonObject())
        } catch (e: Exception) {
            Log.w("LocalVaultStore", "Failed to persist preferences: ${e.message}")
        }
    }
}
