/*
 * Resolves a title's cast on the IO dispatcher: first a credits lookup by tmdbId, then a title
 * search whose best match supplies the cast through getDetails. The direct lookup returns only a
 * non-empty list, and every failure path, thrown exceptions included, yields an empty list.
 */
package com.example.data.api

import com.example.model.CastMember
import com.example.model.MediaType
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TmdbApiClient.movieCastBody(
        tmdbId: String,
        searchQuery: String,
        releaseYear: Int
    ): List<CastMember> = withContext(Dispatchers.IO) {
        try {
            // A blank id or "0" skips the direct lookup and goes straight to the title search.
            if (tmdbId.isNotBlank() && tmdbId != "0") {
                val movieResponse = tmdbGet("/movie/$tmdbId/credits")
                if (movieResponse != null) {
                    val json = JSONObject(movieResponse)
                    val castArray = json.optJSONArray("cast")
                    if (castArray != null && castArray.length() > 0) {
                        val castList = mutableListOf<CastMember>()
                        for (i in 0 until castArray.length()) {
                            val castObj = castArray.getJSONObject(i)
                            val name = castObj.optString("name", "")
                            val character = castObj.optString("character", "")
                            val profilePath = castObj.optString("profile_path", "")
                            // Entries with blank names are dropped; a profile path that is blank
                            // or the text "null" gives an empty image URL, any other is appended
                            // to the w500 image base.
                            if (name.isNotBlank()) {
                                castList.add(
                                    CastMember(
                                        name,
                                        character,
                                        if (profilePath.isNotBlank() && profilePath != "null") "https://image.tmdb.org/t/p/w500$profilePath" else ""
                                    )
                                )
                            }
                        }
                        // Only a non-empty list returns here; an empty cast array, or one whose
                        // names are all blank, falls through to the title search.
                        if (castList.isNotEmpty()) return@withContext castList
                    }
                } else {
                    // TV credits are tried only when the movie credits request returned null, not
                    // when it returned no usable cast.
                    val tvResp = tmdbGet("/tv/$tmdbId/credits")
                    if (tvResp != null) {
                        val json = JSONObject(tvResp)
                        val castArray = json.optJSONArray("cast")
                        if (castArray != null && castArray.length() > 0) {
                            val castList = mutableListOf<CastMember>()
                            for (i in 0 until castArray.length()) {
                                val castObj = castArray.getJSONObject(i)
                                val name = castObj.optString("name", "")
                                val character = castObj.optString("character", "")
                                val profilePath = castObj.optString("profile_path", "")
                                if (name.isNotBlank()) {
                                    castList.add(
                                        CastMember(
                                            name,
                                            character,
                                            if (profilePath.isNotBlank() && profilePath != "null") "https://image.tmdb.org/t/p/w500$profilePath" else ""
                                        )
                                    )
                                }
                            }
                            if (castList.isNotEmpty()) return@withContext castList
                        }
                    }
                }
            }

            // Strips bracketed and parenthesized segments non-greedily, so "Dune (2021) [4K]"
            // becomes "Dune"; a query made only of such segments ends up blank and returns empty.
            val cleanQuery = searchQuery.replace(Regex("\\[.*?\\]|\\(.*?\\)"), "").trim()
            if (cleanQuery.isBlank()) return@withContext emptyList()

            // Prefers the first result whose title or original title equals the cleaned query
            // ignoring case and whose year fits, and otherwise takes the first title match
            // whatever its year.
            val results = searchTitles(cleanQuery)
            
            // Find matching item by title and release year (if available)
            val bestMatch = results.firstOrNull { item ->
                val titleMatch = item.title.equals(cleanQuery, ignoreCase = true) || (item.originalTitle?.equals(cleanQuery, ignoreCase = true) == true)
                // Years at or below 1900 count as unknown; otherwise a one-year tolerance applies,
                // so 2021 accepts items from 2020 through 2022.
                val yearMatch = if (releaseYear > 1900) {
                    abs(item.releaseYear - releaseYear) <= 1
                } else {
                    true
                }
                titleMatch && yearMatch
            } ?: results.firstOrNull { item ->
                item.title.equals(cleanQuery, ignoreCase = true) || (item.originalTitle?.equals(cleanQuery, ignoreCase = true) == true)
            }

            if (bestMatch != null) {
                val isTv = bestMatch.type == MediaType.TV_SERIES
                // The match's own type picks the movie or TV details request, and missing details
                // or cast give an empty list.
                val details = getDetails(bestMatch.id, isTv)
                details?.cast ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Parse errors and failures from the nested calls end here, so callers get an empty
            // list instead of the exception.
            emptyList()
        }
    }
