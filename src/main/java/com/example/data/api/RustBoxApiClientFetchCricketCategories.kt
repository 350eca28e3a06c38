/*
 * Loads the cricket video category names from the backend. It falls back to a fixed list of six
 * names when the body is null, the categories array is missing, or parsing throws.
 */
package com.example.data.api

import android.util.Log
import org.json.JSONObject

internal suspend fun fetchCricketCategories(): List<String> {
    return try {
        val json = RustBoxApiClient.executeGet("/api/cricket/youtube/categories")
        if (json != null) {
            val root = JSONObject(json)
            val arr = root.optJSONArray("categories")
            // An empty categories array comes back as an empty list, not as the fallback.
            if (arr != null) {
                val list = mutableListOf<String>()
                for (i in 0 until arr.length()) {
                    list.add(arr.getString(i))
                }
                list
            } else {
                listOf("All", "Official Highlights", "Match Highlights", "Expert Analysis", "Interviews", "Journalist Reports")
            }
        } else {
            listOf("All", "Official Highlights", "Match Highlights", "Expert Analysis", "Interviews", "Journalist Reports")
        }
    } catch (e: Exception) {
        // Only the exception message is logged here, not the stack trace.
        Log.e("RustBoxApiClient", "fetchCricketCategories error: ${e.message}")
        listOf("All", "Official Highlights", "Match Highlights", "Expert Analysis", "Interviews", "Journalist Reports")
    }
}
