package com.example.data

import android.content.SharedPreferences
import org.json.JSONArray

/**
 * The stored movie requests: a JSON array in the given preferences, under the key that
 * DeviceUserManager keeps them in.
 */
class RepositoryMovieRequests(private val prefs: SharedPreferences) {
    fun removeRequest(id: String) {
        val stored = prefs.getString(KEY_MOVIE_REQUESTS, null) ?: return
        val arr = try { JSONArray(stored) } catch (e: Exception) { return }
        val kept = JSONArray()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            if (obj.optString("id") != id) kept.put(obj)
        }
        prefs.edit().putString(KEY_MOVIE_REQUESTS, kept.toString()).apply()
    }

    private companion object {
        const val KEY_MOVIE_REQUESTS = "movie_requests_json"
    }
}
