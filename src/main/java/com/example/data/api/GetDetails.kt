/*
 * Loads one TMDB movie or show with credits appended and enriches the parsed item with cast and
 * seasons. Episodes are not fetched: each season gets placeholder episodes counted from its
 * episode_count, reusing the item's banner and title. A null response or any exception returns
 * null.
 */
package com.example.data.api

import android.util.Log
import com.example.model.CastMember
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.Season
import org.json.JSONObject

// ── Details (TV seasons + movie) ──────────────────────────────────────────────

internal suspend fun getDetailsBody(id: String, isTv: Boolean): MediaItem? {
    return try {
        // Accepts ids with or without the "tmdb_" prefix, e.g. "tmdb_1399" and "1399" both request
        // 1399.
        val tmdbId = id.removePrefix("tmdb_")
        val path = if (isTv) {
            "/tv/$tmdbId?append_to_response=credits"
        } else {
            "/movie/$tmdbId?append_to_response=credits"
        }
        val json = TmdbApiClient.tmdbGet(path) ?: return null

        val j = JSONObject(json)
        var item = TmdbApiClient.parseTmdbItem(j, if (isTv) MediaType.TV_SERIES else MediaType.MOVIE)

        // Cast parsing
        val castList = mutableListOf<CastMember>()
        // At most the first 24 cast entries are read; entries that are not objects or lack a
        // non-blank name are skipped.
        j.optJSONObject("credits")?.optJSONArray("cast")?.let { arr ->
            for (i in 0 until arr.length().coerceAtMost(24)) {
                val c = arr.optJSONObject(i) ?: continue
                val castName = c.optString("name", "").takeIf { it.isNotBlank() } ?: continue
                val profilePath = c.optString("profile_path", "")

                // org.json's optString returns the text "null" for a JSON null, so that value also
                // counts as no image.
                val castPhotoUrl = if (profilePath.isBlank() || profilePath == "null") "" // Blank string when there is no profile image
                                   else "https://image.tmdb.org/t/p/w500$profilePath"

                castList.add(CastMember(castName, c.optString("character", "Cast"), castPhotoUrl))
            }
        }

        // Seasons parsing
        val seasonsList = mutableListOf<Season>()
        // An empty list later becomes null seasons through takeIf, e.g. for a movie with no
        // seasons array.
        val seasArr = j.optJSONArray("seasons")
        if (seasArr != null && seasArr.length() > 0) {
            for (i in 0 until seasArr.length()) {
                val sObj = seasArr.optJSONObject(i) ?: continue
                // A missing season_number falls back to the 1-based array position; zero or
                // negative numbers are skipped.
                val snum = sObj.optInt("season_number", i + 1)
                if (snum <= 0) continue // Skip season 0

                val epsList = mutableListOf<Episode>()
                // A missing episode_count becomes 8 and anything below 1 becomes 1, so a count of
                // 0 yields one placeholder episode.
                val epCount = sObj.optInt("episode_count", 8).coerceAtLeast(1)
                for (k in 1..epCount) {
                    epsList.add(
                        Episode(
                            episodeNumber = k,
                            title = "Episode $k",
                            duration = "45m",
                            thumbnail = item.bannerUrl,
                            downloadSize = "750 MB",
                            isDownloaded = false,
                            resolution = "1080p",
                            description = "Watch Episode $k of ${item.title}"
                        )
                    )
                }
                seasonsList.add(
                    Season(
                        seasonNumber = snum,
                        title = sObj.optString("name", "Season $snum"),
                        episodes = epsList
                    )
                )
            }
        }

        // Return detailed details item
        item.copy(
            cast = castList,
            seasons = seasonsList.takeIf { it.isNotEmpty() }
        )
    } catch (e: Exception) {
        Log.e("TmdbApiClient", "getDetails error: ${e.message}", e)
        null
    }
}
