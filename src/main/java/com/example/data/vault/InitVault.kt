/*
 * Loads the local vault into memory: it ensures the vault directory exists, purges the network
 * cache once when the stored schema version is below 2, then fills the watch history, watchlist,
 * preferences and search history flows in that order. Each data set is read from its JSON file
 * when present; otherwise it is migrated from legacy storage and the result is written out, so
 * later starts take the file path. All work runs under vaultMutex, which the clear and persist
 * functions also hold, so their writes cannot interleave with loading.
 */
package com.example.data.vault

import android.content.Context
import android.util.Log
import com.example.data.SearchHistoryManager
import com.example.data.vault.LocalVaultStore.VaultPreferences
import com.example.data.vault.LocalVaultStore.VaultWatchHistoryEntry
import com.example.data.vault.LocalVaultStore.VaultWatchlistEntry
import com.example.data.vault.LocalVaultStore._preferences
import com.example.data.vault.LocalVaultStore._searchHistory
import com.example.data.vault.LocalVaultStore._watchHistory
import com.example.data.vault.LocalVaultStore._watchlist
import com.example.data.vault.LocalVaultStore.getNetCacheDir
import com.example.data.vault.LocalVaultStore.getVaultDir
import com.example.data.vault.LocalVaultStore.migrateLegacyPreferences
import com.example.data.vault.LocalVaultStore.migrateLegacyWatchHistory
import com.example.data.vault.LocalVaultStore.migrateLegacyWatchlist
import com.example.data.vault.LocalVaultStore.readJsonArray
import com.example.data.vault.LocalVaultStore.readJsonObject
import com.example.data.vault.LocalVaultStore.vaultMutex
import com.example.data.vault.LocalVaultStore.writeJsonArrayAtomic
import com.example.data.vault.LocalVaultStore.writeJsonObjectAtomic
import java.io.File
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

internal suspend fun initVault(context: Context) {
    // The kotlinx Mutex is not reentrant, so this must not be called from code already holding
    // vaultMutex.
    vaultMutex.withLock {
        try {
            val vaultDir = getVaultDir(context)
            if (!vaultDir.exists()) {
                vaultDir.mkdirs()
            }

            // Schema versioning for cache invalidation
            val prefs = context.getSharedPreferences("rustbox_vault_meta", Context.MODE_PRIVATE)
            // A missing key reads as 1, so a device with no stored version takes the purge branch
            // once.
            val preferredSchema = prefs.getInt("rustbox_cache_schema_version", 1)
            if (preferredSchema < 2) {
                try {
                    // listFiles returns null when the directory is missing or unreadable, which
                    // skips deletion; non-empty subdirectories are not removed by delete.
                    getNetCacheDir(context).listFiles()?.forEach { it.delete() }
                    Log.i("LocalVaultStore", "Purged net cache due to schema upgrade from $preferredSchema to 2")
                } catch (_: Exception) {}
                // The version is bumped even if the purge threw, so the purge is attempted at most
                // once.
                prefs.edit().putInt("rustbox_cache_schema_version", 2).apply()
            }

            // 1. Watch History
            val historyFile = File(vaultDir, "watch_history.json")
            if (historyFile.exists()) {
                val arr = readJsonArray(historyFile)
                val items = mutableListOf<VaultWatchHistoryEntry>()
                for (i in 0 until arr.length()) {
                    // Elements that are not JSON objects are skipped instead of failing the load.
                    arr.optJSONObject(i)?.let { items.add(VaultWatchHistoryEntry.fromJsonObject(it)) }
                }
                _watchHistory.value = items
            } else {
                val migrated = migrateLegacyWatchHistory(context)
                _watchHistory.value = migrated
                val arr = JSONArray()
                migrated.forEach { arr.put(it.toJsonObject()) }
                // Writing the migrated list, even an empty one, creates the file so migration does
                // not run again on the next start.
                writeJsonArrayAtomic(historyFile, arr)
            }

            // 2. Watchlist
            val watchlistFile = File(vaultDir, "watchlist.json")
            if (watchlistFile.exists()) {
                val arr = readJsonArray(watchlistFile)
                val items = mutableListOf<VaultWatchlistEntry>()
                for (i in 0 until arr.length()) {
                    arr.optJSONObject(i)?.let { items.add(VaultWatchlistEntry.fromJsonObject(it)) }
                }
                _watchlist.value = items
            } else {
                val migrated = migrateLegacyWatchlist(context)
                _watchlist.value = migrated
                val arr = JSONArray()
                migrated.forEach { arr.put(it.toJsonObject()) }
                writeJsonArrayAtomic(watchlistFile, arr)
            }

            // 3. Preferences
            val prefsFile = File(vaultDir, "preferences.json")
            if (prefsFile.exists()) {
                val obj = readJsonObject(prefsFile)
                _preferences.value = VaultPreferences.fromJsonObject(obj)
            } else {
                val migrated = migrateLegacyPreferences(context)
                _preferences.value = migrated
                writeJsonObjectAtomic(prefsFile, migrated.toJsonObject())
            }

            // 4. Search History
            val searchFile = File(vaultDir, "search_history.json")
            if (searchFile.exists()) {
                val arr = readJsonArray(searchFile)
                val items = mutableListOf<String>()
                for (i in 0 until arr.length()) {
                    // Non-string elements are converted by optString and whitespace is trimmed;
                    // blanks are dropped, so ["  news ", "   "] loads as ["news"].
                    val q = arr.optString(i, "").trim()
                    if (q.isNotEmpty()) items.add(q)
                }
                _searchHistory.value = items
            } else {
                // Migrate from legacy SearchHistoryManager
                val migrated = SearchHistoryManager.getHistory(context)
                _searchHistory.value = migrated
                val arr = JSONArray()
                migrated.forEach { arr.put(it) }
                writeJsonArrayAtomic(searchFile, arr)
            }

            Log.i("LocalVaultStore", "Vault initialized: history=${_watchHistory.value.size}, watchlist=${_watchlist.value.size}, searches=${_searchHistory.value.size}")
        } catch (e: Exception) {
            // Any exception stops the remaining steps; flows already assigned keep their new
            // values and later ones keep whatever they held before.
            Log.e("LocalVaultStore", "Vault initialization error: ${e.message}", e)
        }
    }
}
