/*
 * Looks up an actor's titles through executeGet and parseMediaList. It returns an empty list for a
 * blank name, a null response, a body without an "items" array, or any exception.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import org.json.JSONObject
import java.net.URLEncoder

internal suspend fun RustBoxApiClient.fetchActorFilmography(actorName: String): List<MediaItem> {
    if (actorName.isBlank()) return emptyList()
    return try {
        // The name is trimmed before form encoding, so " a b " becomes "a+b" in the path.
        val encodedName = URLEncoder.encode(actorName.trim(), "UTF-8")
        val json = executeGet("/api/actor/$encodedName") ?: return emptyList()
        val root = JSONObject(json)
        val items = root.optJSONArray("items") ?: return emptyList()
        parseMediaList(items)
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchActorFilmography error for $actorName: ${e.message}")
        emptyList()
    }
}
