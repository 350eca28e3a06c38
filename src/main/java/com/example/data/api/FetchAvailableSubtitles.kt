/*
 * Finds subtitle tracks for a title and loads the cues of one chosen track, trying three sources
 * in a fixed order: the backend's per-title endpoint, then an IMDb suggestion lookup feeding the
 * OpenSubtitles v3 addon, then the backend's title search. Each source sits in its own try/catch,
 * so a network or JSON failure is logged and control falls through to the next source. The first
 * source that yields a non-empty option list returns at once. The whole function runs on
 * Dispatchers.IO and uses the client's executeGet, client, fetchSubtitleCues, langCodeToDisplay
 * and subtitleCuesCache.
 */
package com.example.data.api

import android.util.Log
import com.example.ui.player.SubtitleCue
import com.example.ui.player.SubtitleOption
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Returns the available options paired with the cues of one of them, or two empty lists when every
 * source fails. Leaving titleId at its default skips the first source.
 */
internal suspend fun RustBoxApiClient.fetchAvailableSubtitlesRequest(
    title: String,
    titleId: String = "",
    isTv: Boolean = false,
    season: Int = 0,
    episode: Int = 0,
    releaseYear: Int = 0
): Pair<List<SubtitleOption>, List<SubtitleCue>> = withContext(Dispatchers.IO) {
        // Clean title for subtitle lookup: drop bracketed/parenthesized parts and a trailing season range.
        val cleanTitle = title.replace(Regex("\\[[^\\]]*\\]|\\([^\\)]*\\)"), "")
            .replace(Regex("\\s+S\\d+(?:-S\\d+)?$", RegexOption.IGNORE_CASE), "")
            .trim()
        // Both inputs must carry something. For example, "[HD] (2020)" cleans to blank, so with no
        // titleId the function returns empty pairs without any request.
        if (cleanTitle.isBlank() && titleId.isBlank()) return@withContext Pair(emptyList(), emptyList())

        // For TV a season or episode of 0 or below becomes 1, so season=0, episode=3 gives se=1,
        // ep=3. Movies always send 0 for both.
        val se = if (isTv) season.coerceAtLeast(1) else 0
        val ep = if (isTv) episode.coerceAtLeast(1) else 0
        // Step 1: Ask the backend for the subtitles of this title id
        try {
            // Ids starting with "local_" never reach the per-title endpoint and go straight to the
            // later sources.
            if (titleId.isNotBlank() && !titleId.startsWith("local_")) {
                val tierPath = "/api/title/${titleId}/subtitles?se=$se&ep=$ep"
                // A null body from executeGet skips this block and falls through to the next
                // source.
                executeGet(tierPath)?.let { src ->
                    val root = JSONObject(src)
                    val arr = root.optJSONArray("subtitles")
                    if (arr != null && arr.length() > 0) {
                        val options = mutableListOf<SubtitleOption>()
                        for (i in 0 until arr.length()) {
                            // Non-object entries and entries with a blank url are dropped, so
                            // options can be fewer than the array length.
                            val obj = arr.optJSONObject(i) ?: continue
                            val url = obj.optString("url", "").trim()
                            if (url.isNotBlank()) {
                                // A missing is_default flag counts as true only for index 0.
                                // langCode is the first two letters of the language name, so
                                // "English" gives "en" and "Spanish" gives "sp". A language
                                // containing "CC" in any case marks the entry as closed captions.
                                options.add(
                                    SubtitleOption(
                                        language = obj.optString("language", "English"),
                                        isDefault = obj.optBoolean("is_default", i == 0),
                                        id = obj.optString("id", "mb_sub_$i"),
                                        langCode = obj.optString("language", "English").take(2).lowercase(Locale.ROOT),
                                        url = url,
                                        format = obj.optString("format", "vtt"),
                                        isEmbedded = false,
                                        isClosedCaption = obj.optString("language", "").contains("CC", ignoreCase = true)
                                    )
                                )
                            }
                        }
                        if (options.isNotEmpty()) {
                            // Cues are fetched only for the flagged default, or for the first
                            // option when none is flagged. The other options carry just their
                            // urls.
                            val defaultOpt = options.firstOrNull { it.isDefault } ?: options.first()
                            val cues = fetchSubtitleCues(defaultOpt)
                            return@withContext Pair(options, cues)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception here, including malformed JSON, drops to the IMDb lookup instead of
            // ending the call.
            Log.w("RustBoxApiClient", "RustBox direct subtitle lookup failed: ${e.message}")
        }

        // Step 2: Resolve an IMDb id from the suggestion service and query OpenSubtitles directly
        try {
            // Runs of non-alphanumerics become single underscores and the ends are trimmed, so
            // "The Matrix: Reloaded" becomes "the_matrix_reloaded".
            val normalizedQuery = cleanTitle.lowercase(Locale.ROOT)
                .replace(Regex("[^a-z0-9]+"), "_")
                .trim('_')
            if (normalizedQuery.isNotBlank()) {
                val suggestRequest = Request.Builder()
                    .url("https://v3.sg.media-imdb.com/suggestion/x/$normalizedQuery.json")
                    .header("User-Agent", "Mozilla/5.0")
                    .build()
                // use closes the response even when the status is unsuccessful, and in that case
                // the body is null.
                val suggestBody = client.newCall(suggestRequest).execute().use { response ->
                    if (response.isSuccessful) response.body?.string() else null
                }
                suggestBody?.let { body ->
                    val root = JSONObject(body)
                    val items = root.optJSONArray("d")
                    // Matching ignores every non-alphanumeric, so "The Matrix: Reloaded" and an
                    // item named "The Matrix Reloaded" both reduce to "thematrixreloaded".
                    // Anything short of an exact match is rejected.
                    val cleanLower = cleanTitle.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]"), "")
                    var matchedImdb: String? = null
                    var isSearchTv = isTv

                    if (items != null) {
                        for (j in 0 until items.length()) {
                            val item = items.optJSONObject(j) ?: continue
                            val id = item.optString("id", "")
                            if (id.startsWith("tt")) {
                                val itemName = item.optString("l", "").lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]"), "")
                                val itemYear = item.optInt("y", 0)
                                val nameMatches = itemName == cleanLower
                                // The year only counts when both years are above 1900, and it
                                // allows a gap of two. A release year of 2003 accepts 2005 and
                                // rejects 2006, while a missing year on either side always passes.
                                val yearMatches = if (releaseYear > 1900 && itemYear > 1900) {
                                    Math.abs(itemYear - releaseYear) <= 2
                                } else true

                                if (nameMatches && yearMatches) {
                                    // qid falls back to q. If it mentions "series" or "tv", the
                                    // series endpoint is used even when the caller passed
                                    // isTv=false. Only the first item that matches is used.
                                    val qid = item.optString("qid", item.optString("q", "")).lowercase(Locale.ROOT)
                                    if (qid.contains("series") || qid.contains("tv")) {
                                        isSearchTv = true
                                    }
                                    matchedImdb = id
                                    break
                                }
                            }
                        }
                    }

                    if (!matchedImdb.isNullOrBlank()) {
                        // Coercing again matters when a movie call matched a series, because se
                        // and ep are 0 then. That case asks for episode 1:1.
                        val subtitleUrl = if (isSearchTv) {
                            "https://opensubtitles-v3.strem.io/subtitles/series/$matchedImdb:${se.coerceAtLeast(1)}:${ep.coerceAtLeast(1)}.json"
                        } else {
                            "https://opensubtitles-v3.strem.io/subtitles/movie/$matchedImdb.json"
                        }

                        val subsRequest = Request.Builder()
                            .url(subtitleUrl)
                            .header("User-Agent", "Mozilla/5.0")
                            .build()
                        val subsJson = client.newCall(subsRequest).execute().use { subsResponse ->
                            if (subsResponse.isSuccessful) subsResponse.body?.string() else null
                        }
                        subsJson?.let { subsBody ->
                            val subsRoot = JSONObject(subsBody)
                            val subsArr = subsRoot.optJSONArray("subtitles")
                            if (subsArr != null && subsArr.length() > 0) {
                                val rawOptions = ArrayList<SubtitleOption>()
                                val seenLangs = mutableSetOf<String>()

                                for (k in 0 until subsArr.length()) {
                                    val subObj = subsArr.optJSONObject(k) ?: continue
                                    val subUrl = subObj.optString("url", "").trim()
                                    if (subUrl.isBlank()) continue
                                    // A missing lang counts as "eng". Codes absent from
                                    // langCodeToDisplay fall back to the upper-cased code for both
                                    // names and its first two letters, so "xyz" gives ("XYZ",
                                    // "XYZ", "xy").
                                    val langCode = subObj.optString("lang", "eng").lowercase(Locale.ROOT)
                                    val meta = langCodeToDisplay[langCode] ?: Triple(
                                        langCode.uppercase(Locale.ROOT),
                                        langCode.uppercase(Locale.ROOT),
                                        langCode.take(2)
                                    )
                                    val displayName = meta.first
                                    val englishName = meta.second
                                    val cleanLang = meta.third
                                    val subId = subObj.optString("id", "sub_$k")
                                    // An entry counts as closed captions if SubHearingImpaired is
                                    // true, or its id contains "sdh" or "cc" in any case, or its
                                    // "m" field equals "hi".
                                    val isCc = subObj.optBoolean("SubHearingImpaired", false).let { 
                                        if (it) true else subId.contains("sdh", ignoreCase = true) || subId.contains("cc", ignoreCase = true) || subObj.optString("m", "").equals("hi", ignoreCase = true) 
                                    }

                                    // One option per language and CC/standard kind
                                    val langKey = "${cleanLang}_${if (isCc) "cc" else "std"}"
                                    // The add returns false for a repeated language and kind, so
                                    // the first url for each pair wins. Only the first English
                                    // option of either kind becomes the default.
                                    if (seenLangs.add(langKey)) {
                                        rawOptions.add(
                                            SubtitleOption(
                                                language = englishName,
                                                isDefault = cleanLang == "en" && rawOptions.none { it.langCode == "en" },
                                                id = subId,
                                                langCode = cleanLang,
                                                url = subUrl,
                                                format = "srt",
                                                isEmbedded = false,
                                                isClosedCaption = isCc
                                            )
                                        )
                                    }
                                    // The cap of ten applies to options kept after de-duplication,
                                    // not to entries scanned.
                                    if (rawOptions.size >= 10) break
                                }

                                if (rawOptions.isNotEmpty()) {
                                    // Because false sorts before true, the English default comes
                                    // first. Ties then go to the closed-caption ordering and then
                                    // the language ordering helpers.
                                    val orderedBase = rawOptions.sortedWith(
                                        compareBy<SubtitleOption> { !it.isDefault }
                                            .thenByClosedCaption()
                                            .thenByLanguage()
                                    )
                                    // When no English option exists, the first entry is whatever
                                    // the helper orderings put first, and only its cues are
                                    // downloaded.
                                    val defaultOpt = orderedBase.first()
                                    val defaultCues = fetchSubtitleCues(defaultOpt)
                                    return@withContext Pair(orderedBase, defaultCues)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures here are logged with the cleaned title and control continues to the backend
            // search.
            Log.w("RustBoxApiClient", "Direct subtitle discovery error for '$cleanTitle': ${e.message}")
        }

        // Step 3: Fall back to the backend subtitle search
        try {
            // The title is URL-encoded. A blank cleaned title still reaches this step when a
            // titleId was given, and it is sent as an empty parameter.
            val encodedTitle = URLEncoder.encode(cleanTitle, "UTF-8")
            val getUrl = "/api/subtitles?title=$encodedTitle&se=$se&ep=$ep&year=$releaseYear&format=json"
            
            executeGet(getUrl)?.let { json ->
                val root = JSONObject(json)
                val cuesArr = root.optJSONArray("cues")
                val cuesList = mutableListOf<SubtitleCue>()
                if (cuesArr != null) {
                    for (i in 0 until cuesArr.length()) {
                        val obj = cuesArr.optJSONObject(i) ?: continue
                        // Missing times default to 0.0, so a cue lacking "end" fails the end >
                        // start check and is dropped, as are zero-length or reversed cues.
                        val start = obj.optDouble("start", 0.0).toFloat()
                        val end = obj.optDouble("end", 0.0).toFloat()
                        val text = obj.optString("text", "").trim()
                        if (text.isNotEmpty() && end > start) {
                            cuesList.add(SubtitleCue(start, end, text))
                        }
                    }
                }

                val tracksArr = root.optJSONArray("tracks")
                val availableOptions = mutableListOf<SubtitleOption>()
                // Each track object becomes an option, and it is the default only by position, at
                // index 0.
                if (tracksArr != null && tracksArr.length() > 0) {
                    for (i in 0 until tracksArr.length()) {
                        val obj = tracksArr.optJSONObject(i) ?: continue
                        availableOptions.add(
                            SubtitleOption(
                                language = obj.optString("language", "English"),
                                isDefault = i == 0,
                                id = obj.optString("id", "sub_$i"),
                                langCode = obj.optString("lang_code", "en"),
                                url = obj.optString("url", ""),
                                format = obj.optString("format", "srt"),
                                isEmbedded = false,
                                isClosedCaption = obj.optBoolean("is_cc", false)
                            )
                        )
                    }
                } else if (cuesList.isNotEmpty()) {
                    // Cues fully wrapped in brackets or parentheses mark a CC track
                    val hasCCMarkers = cuesList.take(40).any { cue ->
                        Regex("^\\[.*\\]$|^\\(.*\\)$").containsMatchIn(cue.text)
                    }
                    // A single English option is built only when there are no tracks and cues
                    // exist. Its url repeats the query as VTT. The CC guess scans at most the
                    // first 40 cues.
                    val subUrl = BASE_URL + "/api/subtitles?title=$encodedTitle&se=$se&ep=$ep&year=$releaseYear&format=vtt"
                    availableOptions.add(
                        SubtitleOption(
                            language = "English",
                            isDefault = true,
                            id = "backend_en",
                            langCode = "en",
                            url = subUrl,
                            format = "vtt",
                            isEmbedded = false,
                            isClosedCaption = hasCCMarkers
                        )
                    )
                }

                if (availableOptions.isNotEmpty()) {
                    // The cues of this response are stored under the first option's url, even when
                    // the list is empty because only tracks came back.
                    subtitleCuesCache[availableOptions.first().url] = cuesList
                    return@withContext Pair(availableOptions, cuesList)
                }
            }
        } catch (e: Exception) {
            // A failure in this last source leaves only the empty result below.
            Log.w("RustBoxApiClient", "Backend subtitle fallback error: ${e.message}")
        }
        
        // Reached only when none of the three sources produced an option.
        Pair(emptyList(), emptyList())
    }
