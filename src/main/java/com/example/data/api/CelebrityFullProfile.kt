/*
 * Builds a celebrity profile for the name passed in, using TMDB person search, person details,
 * combined credits and the popular-people list, all fetched through tmdbGet. The whole body runs
 * on the IO dispatcher. A successful search returns early with the remote data. If the search
 * yields nothing, or any step throws, control falls through to a local-catalog fallback, so the
 * caller always gets a CelebrityProfileData. The fallback's filmography is matched from
 * RustBoxLocalDatabase and its related list is fixed.
 */
package com.example.data.api

import android.util.Log
import com.example.data.RustBoxLocalDatabase
import com.example.model.MediaType
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TmdbApiClient.celebrityFullProfileBody(actorName: String, actorAvatar: String): CelebrityProfileData = withContext(Dispatchers.IO) {
    // Strips role text and decorations before searching. For example, "John Smith as Hero (voice)"
    // loses " as Hero (voice)" and becomes "John Smith". Text after the first slash or hyphen is
    // also dropped.
    val cleanName = actorName.replace(Regex("(?i)\\s+as\\s+.*"), "").replace(Regex("\\[.*?\\]|\\(.*?\\)"), "").replace(Regex("/.*"), "").replace(Regex("-.*"), "").trim()
    // If cleaning removed everything, the raw trimmed name is searched instead, so the query is
    // never built from an empty string alone.
    val finalSearchName = if (cleanName.isBlank()) actorName.trim() else cleanName
    // Curated portraits are keyed by the lowercased search name; a miss yields an empty string,
    // which the avatar choice below treats as absent.
    val curatedPhotoUrl = curatedPortraits[finalSearchName.lowercase()] ?: ""

    try {
        var jsonStr = tmdbGet("/search/person?query=${URLEncoder.encode(finalSearchName, "UTF-8")}")

        // Retry with only the first two words when the full name finds nobody
        if (jsonStr == null || !jsonStr.contains("\"id\"")) {
            // Splits on runs of whitespace, so "Mary  Ann Jones" gives three words and a retry
            // query of "Mary Ann". Names of one or two words get no retry.
            val trimmedWords = finalSearchName.split(Regex("\\s+")).filter { it.isNotBlank() }
            if (trimmedWords.size > 2) {
                val trimmedQuery = trimmedWords.take(2).joinToString(" ")
                jsonStr = tmdbGet("/search/person?query=${URLEncoder.encode(trimmedQuery, "UTF-8")}")
            }
        }

        if (jsonStr != null) {
            val json = JSONObject(jsonStr)
            val results = json.optJSONArray("results")
            if (results != null && results.length() > 0) {
                // Only the top search hit is used; the later results are ignored.
                val first = results.getJSONObject(0)
                val actorId = first.optInt("id", 0)
                val displayName = first.optString("name", finalSearchName)
                var profilePath = first.optString("profile_path", "")

                // The extra details request is made only when the search hit has a valid id but no
                // usable image path; the literal "null" string counts as missing.
                if (actorId > 0 && (profilePath.isBlank() || profilePath == "null")) {
                    val detailJsonStr = tmdbGet("/person/$actorId")
                    if (detailJsonStr != null) {
                        val detailJson = JSONObject(detailJsonStr)
                        profilePath = detailJson.optString("profile_path", "")
                    }
                }

                // Avatar priority: TMDB profile image at w780, then the caller's avatar, then the
                // curated portrait, then the poster of the first known_for title, else empty.
                val avatarUrl = when {
                    profilePath.isNotBlank() && profilePath != "null" -> {
                        "https://image.tmdb.org/t/p/w780$profilePath"
                    }
                    actorAvatar.isNotBlank() -> {
                        actorAvatar
                    }
                    curatedPhotoUrl.isNotBlank() -> {
                        curatedPhotoUrl
                    }
                    else -> {
                        val knownFor = first.optJSONArray("known_for")
                        val firstFrom = knownFor?.optJSONObject(0)
                        val backupPath = firstFrom?.optString("poster_path", "")
                        if (!backupPath.isNullOrBlank() && backupPath != "null") {
                            "https://image.tmdb.org/t/p/w500$backupPath"
                        } else ""
                    }
                }

                val department = first.optString("known_for_department", "Acting")
                // Only directing and production get their own labels; every other department,
                // including the "Acting" default, maps to the generic label.
                val roleName = when (department.lowercase()) {
                    "directing" -> "Director / Writer"
                    "production" -> "Producer / Creator"
                    else -> "Actor / Director / Writer"
                }

                val mapped = mutableListOf<FilmographyItem>()
                // Credits are requested even when actorId is 0 from a missing id.
                val creditsJsonStr = tmdbGet("/person/$actorId/combined_credits")
                if (creditsJsonStr != null) {
                    val creditsJson = JSONObject(creditsJsonStr)
                    val castArray = creditsJson.optJSONArray("cast")
                    if (castArray != null) {
                        for (j in 0 until castArray.length()) {
                            val item = castArray.optJSONObject(j) ?: continue
                            val posterPath = item.optString("poster_path", "")
                            // Credits without a poster are skipped entirely, so they never reach
                            // the filmography.
                            if (posterPath.isNotBlank() && posterPath != "null") {
                                val title = item.optString("title", item.optString("name", "Untitled"))
                                val mediaTypeStr = item.optString("media_type")
                                val isTv = mediaTypeStr == "tv"
                                // Movies carry release_date and TV entries first_air_date; the
                                // nested fallback picks whichever exists, ending at "2026".
                                val rawDate = item.optString("release_date", item.optString("first_air_date", "2026"))
                                val year = rawDate.take(4).toIntOrNull() ?: 2026
                                val vote = item.optDouble("vote_average", 8.0)
                                // Truncates to one decimal rather than rounding: 7.46 becomes
                                // 74.6, then 74, then 7.4.
                                val voteClean = (vote * 10.0).toInt() / 10.0
                                // A missing id falls back to the array index, which can clash with
                                // a real id and be removed by the id dedupe.
                                val itemId = item.optInt("id", j).toString()

                                mapped.add(
                                    FilmographyItem(
                                        id = itemId,
                                        title = title,
                                        posterUrl = "https://image.tmdb.org/t/p/w500$posterPath",
                                        releaseYear = year,
                                        rating = voteClean,
                                        mediaType = if (isTv) MediaType.TV_SERIES else MediaType.MOVIE
                                    )
                                )
                            }
                        }
                    }
                }

                val related = mutableListOf<RelatedCelebrityItem>()
                val popularJsonStr = tmdbGet("/person/popular")
                if (popularJsonStr != null) {
                    val popularJson = JSONObject(popularJsonStr)
                    val popularArray = popularJson.optJSONArray("results")
                    if (popularArray != null) {
                        for (i in 0 until popularArray.length()) {
                            val item = popularArray.optJSONObject(i) ?: continue
                            val itemName = item.optString("name", "")
                            // Skips the profiled person by case-insensitive name match so they do
                            // not list themselves as related.
                            if (itemName.equals(displayName, ignoreCase = true)) continue
                            val itemPhoto = item.optString("profile_path", "")
                            if (itemPhoto.isNotBlank() && itemPhoto != "null") {
                                related.add(
                                    RelatedCelebrityItem(
                                        id = item.optInt("id", i).toString(),
                                        name = itemName,
                                        profileUrl = "https://image.tmdb.org/t/p/w500$itemPhoto",
                                        role = item.optString("known_for_department", "Actor")
                                    )
                                )
                            }
                            // The cap is checked after every entry, including skipped ones, so at
                            // most 8 related people are added.
                            if (related.size >= 8) break
                        }
                    }
                }

                return@withContext CelebrityProfileData(
                    name = displayName,
                    roles = roleName,
                    photoUrl = avatarUrl,
                    filmography = mapped
                        .distinctBy { it.id }
                        .distinctBy { it.title.trim().lowercase() }
                        .sortedByDescending { it.releaseYear },
                    relatedCelebrities = related
                )
            }
        }
    } catch (e: Exception) {
        // Parse or network failures are logged and swallowed; execution continues into the local
        // fallback below.
        Log.e("TmdbApiClient", "getCelebrityFullProfile failed: ${e.message}", e)
    }

    // The fallback scans 60 catalog items and matches the search name as a case-insensitive
    // substring of the title, the overview or any cast member's name.
    val rawMatches = RustBoxLocalDatabase.getCatalog(60).filter {
        it.title.contains(finalSearchName, ignoreCase = true) ||
                it.overview.contains(finalSearchName, ignoreCase = true) ||
                it.cast.any { c -> c.name.contains(finalSearchName, ignoreCase = true) }
    }

    // With no match, 12 unfiltered catalog items are shown instead, so the filmography is empty
    // only if the catalog is.
    val finalMatches = if (rawMatches.isEmpty()) {
        RustBoxLocalDatabase.getCatalog(12)
    } else {
        rawMatches
    }

    val fallbackFilm = finalMatches.map { item ->
        FilmographyItem(
            id = item.id,
            title = item.title,
            posterUrl = item.posterUrl,
            releaseYear = item.releaseYear,
            rating = item.rating,
            mediaType = item.type
        )
    }

    // The fallback profile uses the cleaned search name and the generic role label. Its photo is
    // the caller's avatar, or else the first fallback poster.
    CelebrityProfileData(
        name = finalSearchName,
        roles = "Actor / Director / Writer",
        photoUrl = actorAvatar.ifBlank { fallbackFilm.firstOrNull()?.posterUrl ?: "" },
        filmography = fallbackFilm,
        relatedCelebrities = listOf(
            RelatedCelebrityItem("1", "Leonardo DiCaprio", "https://image.tmdb.org/t/p/w500/wo2hxAzv4v290p4cO4nL6sW4c45.jpg", "Actor"),
            RelatedCelebrityItem("2", "Scarlett Johansson", "https://image.tmdb.org/t/p/w500/6NsMbJXRlDZuDzatQTsq493T3Z2.jpg", "Actor"),
            RelatedCelebrityItem("3", "Tom Cruise", "https://image.tmdb.org/t/p/w500/8qB9q5Nu5wXvUe8W9N8n6f5l5q2.jpg", "Actor"),
            RelatedCelebrityItem("4", "Shah Rukh Khan", "https://image.tmdb.org/t/p/w500/m5z0q3J7I0c1G6u9l7t2X7f5w6v.jpg", "Actor")
        )
    )
}
