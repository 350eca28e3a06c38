/*
 * Keeps a most-recent-first list of search queries in the local vault and mirrors it as a JSON
 * string array in SharedPreferences. Reads prefer the vault and fall back to the preferences copy
 * only when the vault returns nothing. addQuery and removeQuery update the vault first, then
 * rewrite the preferences copy from what getHistory returns; clearHistory clears both.
 */
package com.example.data

import android.content.Context
import com.example.data.vault.LocalVaultStore
import org.json.JSONArray

/**
 * SearchHistoryManager persists search history in the Local Vault, with a SharedPreferences copy.
 */
object SearchHistoryManager {

    fun getHistory(context: Context): List<String> {
        val vaultQueries = LocalVaultStore.getSearchQueries()
        if (vaultQueries.isNotEmpty()) return vaultQueries
        
        // Fall back to the SharedPreferences copy
        val prefs = context.getSharedPreferences("rustbox_search_history_prefs", Context.MODE_PRIVATE)
        // A missing key means no history; malformed JSON is caught below and also yields an empty
        // list, and blank entries are skipped.
        val jsonStr = prefs.getString("user_search_history", null) ?: return emptyList()
        
        return try {
            val array = JSONArray(jsonStr)
            val list = mutableListOf<String>()
            for (i in 0 until array.length()) {
                val q = array.optString(i, "").trim()
                if (q.isNotEmpty()) {
                    list.add(q)
                }
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun addQuery(context: Context, query: String) {
        val cleanQuery = query.trim()
        if (cleanQuery.isEmpty()) return
        
        LocalVaultStore.addSearchQuery(context, cleanQuery)
        
        // Because the vault was written first and getHistory prefers it, this list comes from the
        // vault whenever the vault is non-empty.
        val current = getHistory(context).toMutableList()
        // Remove any existing entry equal ignoring case
        current.removeAll { it.equals(cleanQuery, ignoreCase = true) }
        // Add to top of list
        current.add(0, cleanQuery)
        // Keep at most 15 items
        val trimmed = current.take(15)
        
        val prefs = context.getSharedPreferences("rustbox_search_history_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("user_search_history", JSONArray(trimmed).toString()).apply()
    }

    fun removeQuery(context: Context, query: String) {
        val cleanQuery = query.trim()
        LocalVaultStore.removeSearchQuery(context, cleanQuery)
        
        val current = getHistory(context).toMutableList()
        current.removeAll { it.equals(cleanQuery, ignoreCase = true) }
        
        val prefs = context.getSharedPreferences("rustbox_search_history_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("user_search_history", JSONArray(current).toString()).apply()
    }

    fun clearHistory(context: Context) {
        LocalVaultStore.clearSearchHistory(context)
        
        val prefs = context.getSharedPreferences("rustbox_search_history_prefs", Context.MODE_PRIVATE)
        prefs.edit().remove("user_search_history").apply()
    }
}
