package com.example.data.api

import java.net.URLEncoder

import com.example.model.MediaItem
import com.example.model.CastMember

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

import org.json.JSONObject

object TmdbApiClient {
    // Builds media items from the actor's TMDB filmography; empty on any failure
    suspend fun searchActorMovies(actorName: String): List<MediaItem> = withContext(Dispatchers.IO) {
        return@withContext try {
            val profile = getCelebrityFullProfile(actorName)
            // Each filmography entry becomes one item; cover and poster share one URL, and the
            // cast lists only the searched actor.
            profile.filmography.map { item ->
                MediaItem(
                    tmdbId = item.id,
                    title = item.title,
                    originalTitle = item.title,
                    coverUrl = item.posterUrl,
                    posterUrl = item.posterUrl,
                    mediaType = item.mediaType,
                    releaseYear = item.releaseYear,
                    rating = item.rating,
                    duration = "1K",
                    sizeFormat = if (item.mediaType == com.example.model.MediaType.TV_SERIES) "Series" else "Full Movie",
                    quality = "1080p FHD",
                    audio = "Multi-Audio",
                    genres = listOf("Cinema"),
                    storyline = "Starring " + actorName + " in " + item.title,
                    director = "",
                    null,
                    cast = listOf(CastMember(actorName, "Lead", profile.photoUrl))
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    // Search TMDB for multi-type (movies & TV series) matching query
    suspend fun searchTitles(query: String): List<MediaItem> = withContext(Dispatchers.IO) {
        // Encoding keeps spaces, '&' and '?' in the query from splitting the URL; spaces become
        // '+'.
        val encoding = URLEncoder.encode(query, "UTF-8")
        // A null from a failed call ends the search with an empty list.
        val result = tmdbGet("/search/multi?query=" + encoding) ?: return@withContext emptyList()
        val json = JSONObject(result)
        parseList(json.optJSONArray("results"))
    }

    // General helper to call TMDB api v3 with the English language param
    suspend fun tmdbGet(endpoint: String): String? = withContext(Dispatchers.IO) {
        val apiKey = "YOUR_TMDB_API_KEY"
        // Endpoints that already carry a query, like "/search/multi?query=x", get the key appended
        // with '&'.
        val separator = if (endpoint.contains("?")) "&" else "?"
        val url = "https://api.themoviedb.org/3" + endpoint + separator + "api_key=" + apiKey + "&language=en-US"
        try {
            val request = Request.Builder().url(url).build()
            // use closes the response even if reading the body throws; a non-2xx status gives
            // null.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            // Network and URL errors are logged with the endpoint and reported as null.
            android.util.Log.w("TmdbApiClient", "TMDB call failed (" + endpoint + "): " + e.message)
            null
        }
    }
    
    // Call TMDB endpoints without language param
    suspend fun tmdbGetRaw(endpoint: String): String? = withContext(Dispatchers.IO) {
        val apiKey = "YOUR_TMDB_API_KEY"
        val separator = if (endpoint.contains("?")) "&" else "?"
        // Same URL as tmdbGet minus the language parameter.
        val url = "https://api.themoviedb.org/3" + endpoint + separator + "api_key=" + apiKey
        try {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            android.util.Log.w("TmdbApiClient", "TMDB raw call failed (" + endpoint + "): " + e.message)
            null
        }
    }
}
