package com.example.data.api

import android.util.Log
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.Season
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object RustBoxApiClient {

    /**
     * Runs on the IO dispatcher. Returns null for a blank or "local_" id, a failed request, a
     * parsed item with a blank id, or any exception during parsing.
     */
    suspend fun fetchTitleDetail(titleId: String): MediaItem? = withContext(Dispatchers.IO) {
        // Ids prefixed "local_" never reach the network.
        if (titleId.isBlank() || titleId.startsWith("local_")) return@withContext null
        try {
            val detailPath = "/api/title/${titleId}?family_mode=on"
            val detailRes = executeGet(detailPath) ?: return@withContext null
            
            val jsonRoot = JSONObject(detailRes)
            // The payload may be wrapped in "data". If "data" is JSON null or not an object, the
            // root itself is parsed.
            val jsonObj = if (jsonRoot.has("data") && !jsonRoot.isNull("data")) {
                jsonRoot.optJSONObject("data") ?: jsonRoot
            } else jsonRoot
            
            val baseMovie = parseMediaItem(jsonObj)
            // A parsed item with a blank id counts as not found.
            if (baseMovie.id.isBlank() || (baseMovie.id != titleId && baseMovie.subjectId != titleId && titleId.isBlank())) {
                return@withContext null
            }

            // Parse seasons from the detail response
            val rustboxSeasonsArray = jsonObj.optJSONArray("seasons")
            val seasons = mutableListOf<Season>()
            
            if (rustboxSeasonsArray != null && rustboxSeasonsArray.length() > 0) {
                for (i in 0 until rustboxSeasonsArray.length()) {
                    val sObj = rustboxSeasonsArray.optJSONObject(i) ?: continue
                    
                    // The season number comes from "se", then "seasonNumber", then "season", then
                    // the 1-based position. For example, a third element with none of these keys
                    // becomes season 3.
                    val sNum = sObj.optInt("se", sObj.optInt("seasonNumber", sObj.optInt("season", i + 1)))
                    // A season numbered 3 with no "title" key becomes "Season 03".
                    val sTitle = sObj.optString("title", "Season ${String.format("%02d", sNum)}")
                    
                    val epsArray = sObj.optJSONArray("episodes")
                    // "max_ep" defaults to the episode array length, or 1 when there is no array.
                    // It is clamped to at least 1, so a season with neither still gets one
                    // placeholder episode.
                    val maxEp = sObj.optInt("max_ep", epsArray?.length() ?: 1).coerceAtLeast(1)
                    
                    // Episode cover falls back to the banner, then the poster
                    val coverFallback = baseMovie.bannerUrl.ifBlank { baseMovie.posterUrl }
                    
                    val episodesList = mutableListOf<Episode>()
                    if (epsArray != null && epsArray.length() > 0) {
                        for (j in 0 until epsArray.length()) {
                            // A non-object element still yields an episode here. It is numbered by
                            // position and uses all defaults.
                            val eObj = epsArray.optJSONObject(j)
                            // Key precedence is "episodeNumber", then "episode_number", then j +
                            // 1.
                            val epNum = eObj?.optInt("episodeNumber", eObj?.optInt("episode_number", j + 1) ?: (j + 1)) ?: (j + 1)
                            var epTitle = eObj?.optString("title", "Episode ${String.format("%02d", epNum)}") ?: "Episode ${String.format("%02d", epNum)}"
                            val epDuration = eObj?.optString("duration", "45m") ?: "45m"
                            // A present but empty "thumbnail" is kept as empty. Only a missing key
                            // falls back to the banner or poster.
                            val epCover = eObj?.optString("thumbnail", coverFallback) ?: coverFallback
                            // A title key that is present but blank is replaced by the generated
                            // label.
                            if (epTitle.isBlank()) {
                                epTitle = "Episode ${String.format("%02d", epNum)}"
                            }
                            
                            episodesList.add(
                                Episode(
                                    episodeNumber = epNum,
                                    title = epTitle,
                                    duration = epDuration,
                                    cinemaPoster = epCover,
                                    size = "350 MB",
                                    isDownloaded = false,
                                    quality = "1080P",
                                    description = eObj?.optString("description", "Episode $epNum of ${baseMovie.title}") ?: "Episode $epNum of ${baseMovie.title}"
                                )
                            )
                        }
                    } else {
                        // Add mock episodes based on maxEp if array lacks episodes
                        for (j in 1..maxEp) {
                            episodesList.add(
                                Episode(
                                    episodeNumber = j,
                                    title = "Episode ${String.format("%02d", j)}",
                                    duration = "45m",
                                    cinemaPoster = coverFallback,
                                    size = "350 MB",
                                    isDownloaded = false,
                                    quality = "1080P",
                                    description = "Episode $j of ${baseMovie.title}"
                                )
                            )
                        }
                    }
                    
                    seasons.add(
                        Season(
                            seasonNumber = sNum,
                            title = sTitle,
                            episodes = episodesList
                        )
                    )
                }
            }
            
            // If the remote seasons were empty and this IS a TV Series, try the /episodes/ API fallback
            if (baseMovie.type == MediaType.TV_SERIES && seasons.isEmpty()) {
                // This runs only for series whose detail response gave no seasons. The inner try
                // means a failure here is logged without discarding the title, and seasons added
                // before the failure are kept.
                try {
                    val epsRes = executeGet("/episodes/${titleId}")
                    if (epsRes != null) {
                        val epsRoot = JSONObject(epsRes)
                        // optJSONObject gives null for JSON null, so a null "data" falls back to
                        // the root as well.
                        val epsObj = if (epsRoot.has("data")) epsRoot.optJSONObject("data") ?: epsRoot else epsRoot
                        val sArr = epsObj.optJSONArray("seasons")
                        if (sArr != null && sArr.length() > 0) {
                            for (i in 0 until sArr.length()) {
                                val sObj = sArr.optJSONObject(i) ?: continue
                                val sNum = sObj.optInt("se", sObj.optInt("seasonNumber", sObj.optInt("season", i + 1)))
                                val sTitle = sObj.optString("title", "Season ${String.format("%02d", sNum)}")
                                val eArr = sObj.optJSONArray("episodes")
                                val maxEp = sObj.optInt("max_ep", eArr?.length() ?: 1).coerceAtLeast(1)
                                
                                val coverFallback = baseMovie.bannerUrl.ifBlank { baseMovie.posterUrl }
                                
                                val epsList = mutableListOf<Episode>()
                                if (eArr != null && eArr.length() > 0) {
                                    for (j in 0 until eArr.length()) {
                                        // Unlike the primary path, non-object elements are skipped
                                        // here. Position-derived numbers can therefore have gaps.
                                        val eObj = eArr.optJSONObject(j) ?: continue
                                        // Only the number and title are read from this payload.
                                        // Duration, cover and description are fixed values.
                                        val eNum = eObj.optInt("episodeNumber", eObj.optInt("episode_number", j + 1))
                                        val eTitle = eObj.optString("title", "Episode ${String.format("%02d", eNum)}")
                                        epsList.add(
                                            Episode(
                                                episodeNumber = eNum,
                                                title = eTitle,
                                                duration = "45m",
                                                cinemaPoster = coverFallback,
                                                size = "350 MB",
                                                isDownloaded = false,
                                                quality = "1080P",
                                                description = "Episode $eNum of ${baseMovie.title}"
                                            )
                                        )
                                    }
                                } else {
                                    for (j in 1..maxEp) {
                                        val eTitle = "Episode ${String.format("%02d", j)}"
                                        epsList.add(
                                            Episode(
                                                episodeNumber = j,
                                                title = eTitle,
                                                duration = "45m",
                                                cinemaPoster = coverFallback,
                                                size = "350 MB",
                                                isDownloaded = false,
                                                quality = "1080P",
                                                description = "Episode $j of ${baseMovie.title}"
                                            )
                                        )
                                    }
                                }
                                seasons.add(Season(sNum, sTitle, epsList))
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.w("RustBoxApiClient", "Fallback /episodes/${titleId} failed: ${e.message}")
                }
            }

            // Extra patch for Mirzapur Season 2 if missing
            if ((baseMovie.title.contains("Mirzapur", ignoreCase = true) || titleId == "3729187177100706864") && 
                seasons.none { it.seasonNumber == 2 }) {
                
                // Season 2 is added only when no season 2 exists yet. Errors from this lookup are
                // swallowed and leave seasons unchanged.
                try {
                    // Season 2 is taken from a separate title entry
                    val altId = "2240264007196312464"
                    val s2Res = executeGet("/api/title/${altId}")
                    if (s2Res != null) {
                        val s2Seasons = JSONObject(s2Res).optJSONArray("seasons")
                        if (s2Seasons != null) {
                            for (i in 0 until s2Seasons.length()) {
                                val sObj = s2Seasons.optJSONObject(i) ?: continue
                                // A season with none of the number keys is assumed to be season 2.
                                val sNum = sObj.optInt("se", sObj.optInt("seasonNumber", sObj.optInt("season", 2)))
                                // Rechecked on each element, so only the first matching entry is
                                // added.
                                if (sNum == 2 && !seasons.any { it.seasonNumber == 2 }) {
                                    val sTitle = sObj.optString("title", "Season 02")
                                    val epsArray = sObj.optJSONArray("episodes")
                                    // This count is not clamped, so a "max_ep" of 0 or below
                                    // leaves season 2 with no episodes.
                                    val maxEp = sObj.optInt("max_ep", sObj.optInt("maxEp", 10))
                                    
                                    val coverFallback = baseMovie.bannerUrl.ifBlank { baseMovie.posterUrl }
                                    val epsList = mutableListOf<Episode>()
                                    if (epsArray != null && epsArray.length() > 0) {
                                        for (j in 0 until epsArray.length()) {
                                            val eObj = epsArray.optJSONObject(j) ?: continue
                                            val eNum = eObj.optInt("episodeNumber", eObj.optInt("episode_number", j + 1))
                                            // Episode titles here are always generated from the
                                            // number. Titles in the payload are not read.
                                            val eTitle = "Episode ${String.format("%02d", eNum)}"
                                            epsList.add(
                                                Episode(
                                                    episodeNumber = eNum,
                                                    title = eTitle,
                                                    duration = "45m",
                                                    cinemaPoster = coverFallback,
                                                    size = "350 MB",
                                                    isDownloaded = false,
                                                    quality = "1080P",
                                                    description = "Episode $eNum of ${baseMovie.title}"
                                                )
                                            )
                                        }
                                    } else {
                                        for (j in 1..maxEp) {
                                            epsList.add(
                                                Episode(
                                                    episodeNumber = j,
                                                    title = "Episode ${String.format("%02d", j)}",
                                                    duration = "45m",
                                                    cinemaPoster = coverFallback,
                                                    size = "350 MB",
                                                    isDownloaded = false,
                                                    quality = "1080P",
                                                    description = "Episode $j of ${baseMovie.title}"
                                                )
                                            )
                                        }
                                    }
                                    seasons.add(Season(2, sTitle, epsList))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Ignore
                }
            }
            
            // Sort season by number
            if (seasons.size > 1) {
                // sortBy is stable, so duplicate season numbers keep the order in which they were
                // added.
                seasons.sortBy { it.seasonNumber }
            }

            // Show the season count as duration for series
            val customDuration = if (baseMovie.type == MediaType.TV_SERIES && seasons.isNotEmpty()) {
                "${seasons.size} ${if (seasons.size == 1) "Season" else "Seasons"}"
            } else {
                // Non-series items, and series with no seasons, keep the duration parsed from the
                // detail response.
                baseMovie.duration
            }

            // Only seasons and duration differ from the parsed item. For example, three seasons
            // give a duration of "3 Seasons", and one gives "1 Season".
            baseMovie.copy(
                seasons = seasons,
                duration = customDuration
            )
        } catch (e: Exception) {
            // Any failure outside the two inner fallbacks drops the whole title and returns null.
            Log.e("RustBoxApiClient", "fetchTitleDetail error: ${e.message}", e)
            null
        }
    }
}
