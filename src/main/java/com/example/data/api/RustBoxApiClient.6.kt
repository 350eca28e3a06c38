package com.example.data.api

import com.example.model.CastMember
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.isNonCinematicFoodContent
import org.json.JSONObject

object RustBoxApiClient {

    /**
     * Builds a MediaItem from a raw JSON object (or its "data" child). Junk, placeholder and
     * filtered entries yield an empty MediaItem.
     */
    private fun parseMediaItem(obj: JSONObject, allowCooking: Boolean): MediaItem {
        // The "data" child is used only when it is a JSON object. A string or null "data" keeps
        // the outer object.
        val safeObj = if (obj.has("data") && !obj.isNull("data") && obj.optJSONObject("data") != null) {
            obj.getJSONObject("data")
        } else {
            obj
        }

        val title = safeObj.optString("title", safeObj.optString("name", "Untitled")).trim()
        // Keeps only the text before the first "|", so "Name | Hindi Dubbed" becomes "Name". A
        // title starting with "|" becomes blank and is rejected below.
        val cleanedTitle = if (title.contains("|")) title.split("|").firstOrNull()?.trim() ?: title else title
        val lowerTitle = cleanedTitle.lowercase()
        val isTest = lowerTitle.contains("cad pattern") || lowerTitle.contains("whatsapp status")

        // Rejected entries come back with a blank id and title rather than null.
        if (safeObj.optString("id", safeObj.optString("subjectId", safeObj.optString("post_id", ""))).isBlank() ||
            cleanedTitle.isBlank() ||
            cleanedTitle.equals("Untitled", true) ||
            cleanedTitle.equals("Unknown", true) ||
            cleanedTitle.equals("Unknown Movie", true) ||
            cleanedTitle.equals("Community Post", true) ||
            cleanedTitle.equals("Community Video", true) ||
            cleanedTitle.startsWith("#") ||
            cleanedTitle.startsWith("@") ||
            isTest) {
            return MediaItem(
                id = "",
                title = "",
                cleanTitle = "",
                posterUrl = "",
                backdropUrl = "",
                type = MediaType.MOVIE,
                year = 0,
                rating = 0.0,
                views = "",
                duration = "",
                genres = emptyList(),
                description = ""
            )
        }

        // clean_title only replaces cleanTitle. The title field keeps the pipe-trimmed raw title.
        val finalTitle = safeObj.optString("clean_title", cleanedTitle).trim().ifBlank { cleanedTitle }
        val tmdbPoster = safeObj.optString("tmdb_poster_path", "").trim().takeIf { 
            it.isNotBlank() && it != "null" && !it.contains("8cdWjvZQUExUUTzyp4t6EDMubfO") 
        }
        
        val block1 = safeObj.optJSONObject("cover")
        val coverVal = if (block1 != null) block1.optString("url", "") else safeObj.optString("cover", safeObj.optString("cover_url", ""))
        
        val poster = safeObj.optString("poster", 
            safeObj.optString("poster_url", 
            safeObj.optString("thumbnail", 
            safeObj.optString("image_url", 
            safeObj.optString("image", coverVal))))).trim().takeIf { 
                it.isNotBlank() && it != "null" && !it.contains("8cdWjvZQUExUUTzyp4t6EDMubfO") 
            }

        val normalizedPoster = normalizePosterUrl(poster)
        val normalizedTmdbPoster = normalizePosterUrl(tmdbPoster)
        val normalizedCover = normalizePosterUrl(coverVal)
        // Priority is the direct poster fields, then tmdb_poster_path, then the cover.
        var finalPoster = normalizedPoster?.takeIf { it.isNotBlank() } 
            ?: normalizedTmdbPoster?.takeIf { it.isNotBlank() } 
            ?: normalizedCover?.takeIf { it.isNotBlank() } 
            ?: ""

        val block2 = safeObj.optJSONObject("banner")
        val bannerVal = if (block2 != null) block2.optString("url", "") else safeObj.optString("backdrop", safeObj.optString("banner_url", safeObj.optString("cover", "")))
        
        val backdrop = safeObj.optString("tmdb_backdrop_path", bannerVal).trim().takeIf { it.isNotBlank() && it != "null" }
        val normalizedBackdrop = normalizePosterUrl(backdrop)
        val normalizedBannerVal = normalizePosterUrl(bannerVal)
        // Backdrop priority is tmdb_backdrop_path, then the banner fields, then the poster.
        val finalBackdrop = normalizedBackdrop?.takeIf { it.isNotBlank() } 
            ?: normalizedBannerVal?.takeIf { it.isNotBlank() } 
            ?: finalPoster
        // The backdrop can fill a missing poster. When both are missing, both stay "".
        if (finalPoster.isBlank()) {
            finalPoster = finalBackdrop
        }

        val subjectType = safeObj.optInt("subjectType", safeObj.optInt("subject_type", 1))
        val seasonsArr = if (safeObj.has("seasons")) safeObj.optJSONArray("seasons") else null
        val hasSeasons = (seasonsArr?.length() ?: 0) > 0 || safeObj.optInt("seasonCount", 0) > 0 || safeObj.optInt("episodeCount", 0) > 0
        val kindVal = safeObj.optString("kind", "").lowercase().trim()

        // The anime flag wins over every series signal. Any season or episode count makes an item
        // TV even with subjectType 1.
        val type = when {
            safeObj.optInt("is_anime", 0) == 1 -> MediaType.ANIME
            subjectType == 2 || kindVal == "tv" || kindVal == "series" || hasSeasons -> MediaType.TV_SERIES
            else -> MediaType.MOVIE
        }

        // Strictly parse year from structured year/release_date attributes only (zero scraping of titles)
        val releaseDateStr = safeObj.optString(
            "release_date", 
            safeObj.optString("releaseDate", safeObj.optString("releaseTime", safeObj.optString("release_time", "")))
        ).trim()
        
        val yearFromField1 = if (safeObj.optInt("year", 0) in 1901..2030) safeObj.optInt("year", 0) else 0
        val yearFromField2 = if (safeObj.optInt("release_year", 0) in 1901..2030) safeObj.optInt("release_year", 0) else 0
        val parsedYearFromNum = if (yearFromField1 != 0) yearFromField1 else yearFromField2
        
        // Covers years stored as text with a suffix, such as "2021-03". optInt returns 0 for that,
        // but its first four characters still parse.
        val yearStr = safeObj.optString("year", "").take(4).toIntOrNull()?.takeIf { it in 1901..2030 }
            ?: safeObj.optString("release_year", "").take(4).toIntOrNull()?.takeIf { it in 1901..2030 }
            ?: 0
        
        val parsedYearFromDate = releaseDateStr.take(4).toIntOrNull() ?: 0
        
        // Accepts only 1901..2030, in this order: numeric year, numeric release_year, their string
        // forms, then the release date prefix. For example, "2019-05-01" gives 2019.
        val actualYear = when {
            parsedYearFromNum in 1901..2030 -> parsedYearFromNum
            yearStr in 1901..2030 -> yearStr
            parsedYearFromDate in 1901..2030 -> parsedYearFromDate
            else -> 0
        }

        // A numeric "score" or "rating" string ends the chain even when it is "0", so imdb_rating
        // and tmdb_vote_average are read only when that string is missing or not a number. Both
        // are used only if positive.
        val rElem = safeObj.optString("score", safeObj.optString("rating", "")).toDoubleOrNull() 
            ?: safeObj.optDouble("imdb_rating", 0.0).takeIf { it > 0.0 }
            ?: safeObj.optDouble("tmdb_vote_average", 0.0).takeIf { it > 0.0 }
            ?: 0.0

        // Truncates to one decimal rather than rounding, so 7.86 becomes 7.8. Anything outside
        // 0.1..10.0, such as 0 or 85, becomes 0.0.
        val roundedRating = if (rElem in 0.1..10.0) {
            val rawRating = rElem
            (rawRating * 10).toInt() / 10.0
        } else {
            0.0
        }

        val genresList = mutableListOf<String>()
        val genresArr = safeObj.optJSONArray("genres")
        if (genresArr != null) {
            for (i in 0 until genresArr.length()) {
                val g = genresArr.optString(i, "").trim()
                if (g.isNotBlank() && g != "null") {
                    genresList.add(g)
                }
            }
        }
        val genreVal = safeObj.optString("genre", "").trim()
        if (genreVal.isNotBlank() && genreVal != "null") {
            // Splits on comma, slash and pipe, so "Action/Drama" gives two genres. Names already
            // taken from the genres array are skipped.
            val extracted = genreVal.split(",", "/", "|").map { it.trim() }.filter { it.isNotBlank() }
            extracted.forEach { g ->
                if (!genresList.contains(g)) {
                    genresList.add(g)
                }
            }
        }
        // Tags are used only when no genre was found.
        if (genresList.isEmpty()) {
            val tagsArr = safeObj.optJSONArray("tags")
            if (tagsArr != null) {
                for (i in 0 until tagsArr.length()) {
                    val t = tagsArr.optString(i, "").trim()
                    if (t.isNotBlank() && t != "null") {
                        genresList.add(t)
                    }
                }
            }
        }

        val desc = safeObj.optString("description", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("overview", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("plot", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("synopsis", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: "No synopsis available for $finalTitle."

        val country = safeObj.optString("country", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("country_name", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("region", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optJSONArray("countries")?.optString(0, "")?.trim()?.takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optJSONArray("origin_country")?.optString(0, "")?.trim()?.takeIf { it.isNotBlank() && it != "null" }
            ?: ""

        val director = safeObj.optString("director", "").trim().takeIf { it != "null" }
            ?: ""

        // Reads subject_id or subjectId, never id, so it can be "" while id is set.
        val subjectIdStr = safeObj.optString("subject_id", safeObj.optString("subjectId", "")).trim().takeIf { it != "null" }
            ?: ""

        val durationStr = safeObj.optString("runtime", safeObj.optString("duration", "")).trim().takeIf { it.isNotBlank() && it != "null" }
            ?: ""

        // Runs after genres and duration are built because the food check needs them. It is
        // skipped entirely when allowCooking is true.
        if (!allowCooking) {
            val categoryStr = safeObj.optString("category", "")
            if (isNonCinematicFoodContent(cleanedTitle, genresList, durationStr, categoryStr)) {
                return MediaItem(
                    id = "",
                    title = "",
                    cleanTitle = "",
                    posterUrl = "",
                    backdropUrl = "",
                    type = MediaType.MOVIE,
                    year = 0,
                    rating = 0.0,
                    views = "",
                    duration = "",
                    genres = emptyList(),
                    description = ""
                )
            }
        }

        val castList = mutableListOf<CastMember>()
        val castArr = safeObj.optJSONArray("cast") 
            ?: safeObj.optJSONArray("actors") 
            ?: safeObj.optJSONArray("staffList")
        if (castArr != null) {
            for (i in 0 until castArr.length()) {
                val cObj = castArr.optJSONObject(i)
                if (cObj != null) {
                    val name = cObj.optString("name", "").trim()
                    if (name.isNotBlank() && name != "null") {
                        val avatarRaw = cObj.optString("avatar", cObj.optString("avatar_url", cObj.optString("profile_path", ""))).trim().takeIf { it.isNotBlank() && it != "null" && !it.contains("8cdWjvZQUExUUTzyp4t6EDMubfO") }
                        val avatarUrl = if (avatarRaw != null) {
                            // Relative paths get the TMDB w500 image base.
                            if (avatarRaw.startsWith("http")) {
                                avatarRaw
                            } else {
                                "https://image.tmdb.org/t/p/w500$avatarRaw"
                            }
                        } else {
                            ""
                        }
                        castList.add(
                            CastMember(
                                name = name,
                                character = cObj.optString("role", cObj.optString("character", "")).trim().takeIf { it != "null" } ?: "",
                                avatarUrl = avatarUrl
                            )
                        )
                    }
                } else {
                    // Plain string entries become cast members with only a name.
                    val name = castArr.optString(i, "").trim()
                    if (name.isNotBlank() && name != "null") {
                        castList.add(CastMember(name = name, character = "", avatarUrl = ""))
                    }
                }
            }
        }

        return MediaItem(
            id = safeObj.optString("id", safeObj.optString("subjectId", safeObj.optString("post_id", ""))).trim(),
            title = cleanedTitle,
            cleanTitle = finalTitle,
            posterUrl = finalPoster,
            backdropUrl = finalBackdrop,
            type = type,
            year = actualYear,
            rating = roundedRating,
            views = if (roundedRating > 0) "${(roundedRating * 1.5).toInt().coerceAtLeast(1)}K" else "",
            duration = durationStr,
            quality = "1080P",
            language = if (cleanedTitle.contains("Hindi", true)) "Hindi" else "Original Audio",
            genres = if (genresList.isNotEmpty()) genresList else listOf(if (type == MediaType.TV_SERIES) "Series" else "Movie"),
            description = desc,
            director = director,
            country = country,
            releaseDate = releaseDateStr,
            subjectIdLong = safeObj.optString("id", safeObj.optString("subjectId", safeObj.optString("post_id", ""))).trim().toLongOrNull() ?: 0L,
            subjectId = subjectIdStr,
            cast = castList,
            null,
            tag = if (roundedRating >= 8.0) "Top Rated" else null,
            "",
            false
        )
    }

}
