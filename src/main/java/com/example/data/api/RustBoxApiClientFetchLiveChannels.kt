/*
 * Builds an optional filtered query for the live channels endpoint and parses the response into
 * LiveChannel objects, filling absent fields with fixed defaults. It returns an empty list when
 * the body is missing, holds no channels, or any step throws.
 */
package com.example.data.api

import android.util.Log

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun RustBoxApiClient.fetchLiveChannels(category: String, country: String): List<LiveChannel> {
    return try {
        val params = mutableListOf<String>()
        // A blank value or "All" in any case adds no filter, and kept values are URL-encoded as
        // UTF-8.
        if (category.isNotBlank() && !category.equals("All", ignoreCase = true)) {
            params.add("category=${URLEncoder.encode(category, "UTF-8")}")
        }
        if (country.isNotBlank() && !country.equals("All", ignoreCase = true)) {
            params.add("country=${URLEncoder.encode(country, "UTF-8")}")
        }
        // For example, category "News" and country "all" give "?category=News"; with no filters
        // the path has no query string.
        val qs = if (params.isNotEmpty()) "?" + params.joinToString("&") else ""
        val body = executeGet("/api/live/channels$qs")

        if (body != null) {
            val bodyTrim = body.trim()
            // The endpoint may return either a bare array or an object wrapping "channels".
            val array = if (bodyTrim.startsWith("[")) {
                JSONArray(bodyTrim)
            } else {
                val obj = JSONObject(bodyTrim)
                obj.optJSONArray("channels")
            }

            // A missing "channels" key or an empty array falls through to the empty list.
            if (array != null && array.length() > 0) {
                return (0 until array.length()).mapNotNull { i ->
                    val c = array.optJSONObject(i) ?: return@mapNotNull null
                    LiveChannel(
                        id = c.optString("id", ""),
                        name = c.optString("name", "Channel"),
                        category = c.optString("category", "General"),
                        logoUrl = c.optString("logo", ""),
                        streamUrl = c.optString("stream_url", ""),
                        country = c.optString("country", ""),
                        countryCode = c.optString("country_code", ""),
                        quality = c.optString("quality", "HD"),
                        isLive = c.optBoolean("is_live", true),
                        playable = c.optBoolean("playable", true)
                    )
                }
            }
        }
        emptyList()
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchLiveChannels error: ${e.message}", e)
        emptyList()
    }
}
