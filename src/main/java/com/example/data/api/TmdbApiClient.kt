/*
 * Fetches movie and TV data from the TMDB v3 REST API and turns the JSON into app media items,
 * hero images and title match scores. Public suspend functions switch to Dispatchers.IO and hand
 * off to body functions. Requests go through tmdbGet or tmdbGetRaw, which return the response text
 * or null on any failure. Result arrays pass through parseList and parseTmdbItem, which fill gaps
 * with fixed placeholder metadata. Hero image resolution looks up a TMDB id when none is given,
 * ranks the title's images, and caches each success in a concurrent map. Those lookups share a
 * four-permit semaphore and one OkHttp client.
 */
package com.example.data.api

import android.content.Context
import com.example.model.CastMember
import com.example.model.MediaItem
import com.example.model.MediaType
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object TmdbApiClient {
    private const val TAG = "TmdbApiClient"
    private const val BASE_URL = "https://api.themoviedb.org/3"
    const val API_KEY = "YOUR_TMDB_API_KEY"
    
    /**
     * Each prefix is joined to a TMDB file path by plain concatenation, so the path must carry its
     * own leading slash.
     */
    const val IMAGE_BASE_W342 = "https://image.tmdb.org/t/p/w342"
    const val IMAGE_BASE_W500 = "https://image.tmdb.org/t/p/w500"
    const val IMAGE_BASE_W780 = "https://image.tmdb.org/t/p/w780"
    const val IMAGE_BASE_W1280 = "https://image.tmdb.org/t/p/w1280"
    const val IMAGE_BASE_ORIGINAL = "https://image.tmdb.org/t/p/w780"

    /**
     * One shared client serves both request helpers. It allows 12 s to connect and 15 s per read,
     * so a stalled call fails within those bounds and the helper returns null.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    // In-memory cache for resolved hero images
    private val heroImageCache = ConcurrentHashMap<String, TmdbHeroImages>()

    // Curated TMDB portrait URLs keyed by lowercase actor name
    internal val curatedPortraits = mapOf(
        // Top Indian Actresses
        "deepika padukone" to "https://image.tmdb.org/t/p/w500/m5z0q3J7I0c1G6u9l7t2X7f5w6v.jpg",
        "alia bhatt" to "https://image.tmdb.org/t/p/w500/98N5G3q8XbI0W2iO6k0hG6kY6sN.jpg",
        "katrina kaif" to "https://image.tmdb.org/t/p/w500/m6Z2nKjQz9Uu7R0b5vL7E8T9vX8.jpg",
        // Top Hollywood Actresses
        "sydney sweeney" to "https://image.tmdb.org/t/p/w500/5E1x2O8eE8Xz5XpG6z0Y6sN8d8J.jpg",
        "zendaya" to "https://image.tmdb.org/t/p/w500/r2obB8i1fN1d2r2rN1d2r2rN1d2.jpg",
        "scarlett johansson" to "https://image.tmdb.org/t/p/w500/6NsMbJXRlDZuDzatQTsq493T3Z2.jpg",
        "ana de armas" to "https://image.tmdb.org/t/p/w500/146Z1z4G1w4Y5s0q3J7I0c1G6u9.jpg",
        "margot robbie" to "https://image.tmdb.org/t/p/w500/euDPyqLnuUMBGJuYavflajGvkiV.jpg",
        "florence pugh" to "https://image.tmdb.org/t/p/w500/5OLL3Z8X5XpG6z0Y6sN8d8Jb2x3.jpg",
        "emma stone" to "https://image.tmdb.org/t/p/w500/cZ8a3QffqqP2479VG46iR78m5vF.jpg",
        // Top Male Actors
        "leonardo dicaprio" to "https://image.tmdb.org/t/p/w500/wo2hxAzv4v290p4cO4nL6sW4c45.jpg",
        "tom cruise" to "https://image.tmdb.org/t/p/w500/8qB9q5Nu5wXvUe8W9N8n6f5l5q2.jpg",
        "cillian murphy" to "https://image.tmdb.org/t/p/w500/360RzNa428SD4w78t2rN1d2r2rN.jpg",
        "robert downey jr." to "https://image.tmdb.org/t/p/w500/5qHNjhtjMD4YWH3fq1TCm6oo2K3.jpg",
        "shah rukh khan" to "https://image.tmdb.org/t/p/w500/7X8qB9q5Nu5wXvUe8W9N8n6f5l5.jpg"
    )

    // Rate limiter: max 4 parallel TMDB calls at a time
    internal val tmdbRateLimiter = Semaphore(4)

    // TMDB genre id to display name
    internal val genreMap = mapOf(
        28 to "Action", 12 to "Adventure", 16 to "Animation", 35 to "Comedy",
        80 to "Crime", 99 to "Documentary", 18 to "Drama", 10751 to "Family",
        14 to "Fantasy", 36 to "History", 27 to "Horror", 10402 to "Music",
        9648 to "Mystery", 10749 to "Romance", 878 to "Sci-Fi", 10770 to "TV Movie",
        53 to "Thriller", 10752 to "War", 37 to "Western",
        10759 to "Action & Adventure", 10762 to "Kids", 10763 to "News", 10764 to "Reality",
        10765 to "Sci-Fi & Fantasy", 10766 to "Soap", 10767 to "Talk", 10768 to "War & Politics"
    )


    // Picks the hero backdrop, poster and logo of a title from its TMDB images; the given images
    // stand in for any that TMDB lacks, and results are kept per title.
    private suspend fun resolveHeroImagesBody(
        title: String,
        contentId: String,
        knownTmdbId: Int?,
        year: Int,
        isTv: Boolean,
        context: Context,
        fallbackBackdrop: String,
        fallbackPoster: String
    ): TmdbHeroImages {
        // The key is the content id when one is given, otherwise "title:year", such as
        // "Dune:2021". Two uncached calls with the same key can both reach the network, and the
        // later one's result replaces the earlier entry.
        val cacheKey = contentId.ifBlank { "$title:$year" }
        heroImageCache[cacheKey]?.let { return it }
        // Every early return hands back this value without caching it, so a later call for the
        // same key tries the network again.
        val fallback = TmdbHeroImages(knownTmdbId ?: 0, fallbackBackdrop, fallbackPoster)
        val kind = if (isTv) "tv" else "movie"
        // With no known id, the cleaned title is searched and the first hit's id is used. A year
        // of 0 or less sends no year filter, and TV titles filter by first_air_date_year instead
        // of year. A missing or zero id ends in the fallback.
        val tmdbId = knownTmdbId ?: run {
            val query = java.net.URLEncoder.encode(cleanTitleForSearch(title), "UTF-8")
            val yearParam = if (year <= 0) "" else if (isTv) "&first_air_date_year=$year" else "&year=$year"
            // The permit caps this file's hero-image requests at four running at once; any further
            // callers suspend until a permit frees.
            val found = tmdbRateLimiter.withPermit { tmdbGet("/search/$kind?query=$query$yearParam") } ?: return fallback
            JSONObject(found).optJSONArray("results")?.optJSONObject(0)?.optInt("id", 0)?.takeIf { it > 0 }
        } ?: return fallback
        // The raw helper adds no language parameter, so include_image_language alone decides which
        // images come back: English ones and ones with no language.
        val body = tmdbRateLimiter.withPermit { tmdbGetRaw("/$kind/$tmdbId/images?include_image_language=en,null") } ?: return fallback
        // A body that is not a JSON object throws here, and nothing in this function catches it,
        // so the exception reaches the caller.
        val json = JSONObject(body)
        // Gives an empty list when the key is absent and silently skips array entries that are not
        // objects.
        fun items(key: String) = json.optJSONArray(key)?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it) } } ?: emptyList()
        val backdrops = items("backdrops").map {
            // Missing numbers default to 0, so such a backdrop loses every ratio and vote
            // tie-break. A JSON null language comes back from Android's optString as the text
            // "null", which the backdrop ranking treats as no language.
            BackdropCandidate(it.optString("file_path"), it.optString("iso_639_1", ""), it.optInt("width"), it.optInt("height"), it.optDouble("aspect_ratio", 0.0), it.optDouble("vote_average", 0.0))
        }.filter { it.path.isNotBlank() }
        val posters = items("posters").map { PosterCandidate(it.optString("file_path"), it.optString("iso_639_1", ""), it.optDouble("vote_average", 0.0)) }
            .filter { it.path.isNotBlank() }
        val logos = items("logos").map { LogoCandidate(it.optString("file_path"), it.optString("iso_639_1", ""), it.optDouble("vote_average", 0.0)) }
            .filter { it.path.isNotBlank() }
        // Text-free wide backdrops first, then the best voted and the widest.
        val backdrop = backdrops.sortedWith(
            compareByDescending<BackdropCandidate> { it.lang.isBlank() || it.lang == "null" }
                .thenByDescending { it.aspectRatio >= 1.7 }
                .thenByDescending { it.vote }
                .thenByDescending { it.width }
        ).firstOrNull()
        // Posters rank English above every other tag, untagged included, and then by vote.
        // Backdrops work the other way round: an untagged 16:9 backdrop voted 5.0 beats an English
        // one voted 6.0, and among untagged backdrops a 1.78 ratio beats 1.5 before votes count.
        val poster = posters.sortedWith(compareByDescending<PosterCandidate> { it.lang == "en" }.thenByDescending { it.vote }).firstOrNull()
        // Logos use the same English-first, then vote order. When there is no logo at all, logoUrl
        // ends up as an empty string rather than a fallback.
        val logo = logos.sortedWith(compareByDescending<LogoCandidate> { it.lang == "en" }.thenByDescending { it.vote }).firstOrNull()
        // Backdrops are sized at w1280 and posters and logos at w500. The backdrop and poster fall
        // back to the caller's images when TMDB has none.
        val result = TmdbHeroImages(
            tmdbId = tmdbId,
            backdropUrl = backdrop?.let { IMAGE_BASE_W1280 + it.path } ?: fallbackBackdrop,
            posterUrl = poster?.let { IMAGE_BASE_W500 + it.path } ?: fallbackPoster,
            logoUrl = logo?.let { IMAGE_BASE_W500 + it.path } ?: ""
        )
        // Only results reached after a successful images call are stored. Nothing here removes
        // entries, so repeat calls for a key return the stored value without network use.
        heroImageCache[cacheKey] = result
        return result
    }
    // Cleans titles by removing extra tags, brackets, or labels to optimize search accuracy
    fun cleanTitleForSearch(raw: String): String {
        // A blank input returns an empty string at once, skipping all regex work.
        if (raw.isBlank()) return ""
        // Example: "Dune (2021) [Hindi Dubbed] HD". The brackets go, then the parentheses, then
        // the noise word HD; spaces then collapse, leaving "Dune".
        var cleaned = raw
        // Remove any text inside [], () parentheses
        cleaned = cleaned.replace(Regex("""\[.*?\]"""), " ")
        // Lazy matching stops at the first closing parenthesis. "(a (b) c)" drops "(a (b)" and
        // leaves " c)", and the later symbol pass strips the ")" so "c" survives.
        cleaned = cleaned.replace(Regex("""\(.*?\)"""), " ")
        // Remove common extra/noise filler tags
        cleaned = cleaned.replace(Regex("""(?i)\b(hindi|english|tamil|telugu|urdu|punjabi|korean|japanese|chinese|spanish|latam|portuguese|french|dubbed|dub|sub|subbed|cam|hd|rip|fhd|uhd|4k|season\s*\d+|s\d+\s*e\d+|episode\s*\d+|ep\s*\d+)\b"""), " ")
        // Remove non-alphanumeric characters except spaces
        cleaned = cleaned.replace(Regex("""[^a-zA-Z0-9\s]"""), " ")
        // Normalize spaces
        cleaned = cleaned.replace(Regex("""\s+"""), " ").trim()
        // The symbol pass keeps only ASCII letters and digits, so "Amélie" becomes "Am lie". A
        // fully non-Latin title cleans to "", which the search then sends as an empty query.
        return cleaned
    }

    /**
     * Scores two titles from 0.0 to 1.0 as 1 minus the edit distance over the longer cleaned,
     * lowercased length. For "dune" against "dunes" the distance is 1 and the longer length is 5,
     * so the score is 0.8.
     */
    fun calculateTitleSimilarity(s1: String, s2: String): Double {
        // Lowercasing happens after cleaning, so case differences never count as edits.
        val str1 = cleanTitleForSearch(s1).lowercase().trim()
        val str2 = cleanTitleForSearch(s2).lowercase().trim()
        // The emptiness check runs before the equality check, so inputs that clean to "" score 1.0
        // only when the raw titles match.
        if (str1.isEmpty() || str2.isEmpty()) return if (s1.isNotBlank() && s1.trim().equals(s2.trim(), ignoreCase = true)) 1.0 else 0.0
        // Titles that differ only in tags or case score 1.0 here: "Dune (2021)" and "dune" both
        // clean to "dune".
        if (str1 == str2) return 1.0

        // Levenshtein distance
        val len1 = str1.length
        val len2 = str2.length
        // The full table costs time and memory in proportion to the product of the two lengths.
        val dist = Array(len1 + 1) { IntArray(len2 + 1) }
        // Row 0 and column 0 hold the cost of building each prefix from an empty string.
        for (i in 0..len1) dist[i][0] = i
        for (j in 0..len2) dist[0][j] = j
        for (i in 1..len1) {
            for (j in 1..len2) {
                // Matching characters carry over the diagonal cost unchanged.
                val cost = if (str1[i - 1] == str2[j - 1]) 0 else 1
                // Each cell takes the cheapest of a deletion, an insertion or a substitution.
                dist[i][j] = min(
                    dist[i - 1][j] + 1,
                    min(
                        dist[i][j - 1] + 1,
                        dist[i - 1][j - 1] + cost
                    )
                )
            }
        }
        // Both strings are non-empty at this point, so maxLen is at least 1 and the division is
        // defined.
        val maxLen = maxOf(len1, len2)
        // "kitten" against "sitting" has distance 3 and a longer length of 7, giving 1 − 3/7 ≈
        // 0.571.
        return (1.0 - (dist[len1][len2].toDouble() / maxLen.toDouble())).coerceIn(0.0, 1.0)
    }

    /**
     * Moves onto the IO dispatcher because the body makes blocking HTTP calls. The named defaults
     * let callers pass only a title.
     */
    suspend fun resolveHeroImages(
        context: Context,
        contentId: String = "",
        title: String,
        year: Int = 0,
        isTv: Boolean = false,
        knownTmdbId: Int? = null,
        fallbackBackdrop: String = "",
        fallbackPoster: String = ""
    ): TmdbHeroImages = withContext(Dispatchers.IO) {
        resolveHeroImagesBody(title, contentId, knownTmdbId, year, isTv, context, fallbackBackdrop, fallbackPoster)
    }

    /**
     * The item counts as TV when the JSON has first_air_date or name. A non-null defaultType
     * overrides that choice, and a missing id becomes "0".
     */
    internal fun parseTmdbItem(obj: JSONObject, defaultType: MediaType? = null, fallbackCountry: String = ""): MediaItem {
        val id = obj.optInt("id", 0).toString()
        val isTv = obj.has("first_air_date") || obj.has("name")
        
        // The title tries title, then name, then "Untitled". The original title falls back to the
        // chosen title.
        val title = obj.optString("title", obj.optString("name", "Untitled"))
        val originalTitle = obj.optString("original_title", obj.optString("original_name", title))
        val rawPoster = obj.optString("poster_path", "")
        val rawBackdrop = obj.optString("backdrop_path", "")
        
        // The literal text "null" counts as absent. The banner falls back to the poster URL, so it
        // is empty only when the poster is empty too.
        val posterFull = if (rawPoster.isNotBlank() && rawPoster != "null") "$IMAGE_BASE_W500$rawPoster" else ""
        val backdropFull = if (rawBackdrop.isNotBlank() && rawBackdrop != "null") "$IMAGE_BASE_W780$rawBackdrop" else posterFull
        
        // The year is the first four characters: "2019-05-01" gives 2019. A missing date or one
        // with no numeric start gives 2026.
        val releaseDate = obj.optString("release_date", obj.optString("first_air_date", "2026"))
        val year = releaseDate.take(4).toIntOrNull() ?: 2026
        
        // Missing values default to an 8.0 vote average and 1500 votes.
        val voteAvg = obj.optDouble("vote_average", 8.0)
        val voteCount = obj.optInt("vote_count", 1500)
        // Truncates to one decimal: 7.86 becomes 78.6, then 78, then 7.8.
        val rating = (voteAvg * 10).toInt() / 10.0
        
        // Translate genre IDs to readable format
        val genreIdsArr = obj.optJSONArray("genre_ids")
        // Genre ids not in genreMap are dropped. When none match, the list becomes ["Cinema"].
        val genresList = mutableListOf<String>()
        if (genreIdsArr != null) {
            for (i in 0 until genreIdsArr.length()) {
                val gid = genreIdsArr.optInt(i)
                genreMap[gid]?.let { genresList.add(it) }
            }
        }
        if (genresList.isEmpty()) genresList.add("Cinema")
        
        val overview = obj.optString("overview", "Stream full high-definition release in RustBox.")
        // A present but blank overview also gets the default text.
        val cleanOverview = if (overview.isNotBlank()) overview else "Stream full high-definition release in RustBox."
        
        val type = defaultType ?: if (isTv) MediaType.TV_SERIES else MediaType.MOVIE

        var countryStr: String = ""
        val originCountries = obj.optJSONArray("origin_country")
        // Only the first origin country is used.
        if (originCountries != null && originCountries.length() > 0) {
            countryStr = originCountries.optString(0, "")
        }
        val origLangRaw = obj.optString("original_language", "")
        val origLang = origLangRaw.lowercase().trim()
        
        // Known ISO codes become full names. Unmapped codes pass through as given, so "BR" stays
        // "BR".
        countryStr = if (countryStr.isNotBlank()) {
            when (countryStr.uppercase().trim()) {
                "US" -> "United States"
                "GB", "UK" -> "United Kingdom"
                "IN" -> "India"
                "KR" -> "South Korea"
                "KP" -> "North Korea"
                "JP" -> "Japan"
                "CN" -> "China"
                "FR" -> "France"
                "DE" -> "Germany"
                "ES" -> "Spain"
                "IT" -> "Italy"
                "CA" -> "Canada"
                "AU" -> "Australia"
                "PK" -> "Pakistan"
                "TR" -> "Turkey"
                else -> countryStr
            }
        } else {
            // A caller's fallback country applies only when origin_country is missing or empty.
            // After that, the original language picks a country, and any unlisted language gives
            // "United States".
            if (fallbackCountry.isNotBlank()) {
                fallbackCountry.trim()
            } else {
                when {
                    origLang == "hi" || origLang == "pa" || origLang == "te" || origLang == "ta" -> "India"
                    origLang == "ko" -> "South Korea"
                    origLang == "ja" -> "Japan"
                    origLang == "zh" -> "China"
                    origLang == "fr" -> "France"
                    origLang == "es" -> "Spain"
                    origLang == "ur" -> "Pakistan"
                    origLang == "tr" -> "Turkey"
                    origLang == "en" -> "United States"
                    else -> "United States"
                }
            }
        }

        // Synthesized display metadata
        val views = (voteCount / 1000).coerceAtLeast(1).toString() + "K"
        // The views value above is thousands of votes with a floor of 1: 1500 gives "1K", 25400
        // gives "25K", and 300 still gives "1K". This value fills the duration field.
        val watchType = if (type == MediaType.TV_SERIES) "Series" else "Full Movie"
        // Audio is "Hindi" only when original_language is exactly "hi"; every other language gets
        // "Multi-Audio".
        val language = if (obj.optString("original_language") == "hi") "Hindi" else "Multi-Audio"
        // Cast is always empty for list items.
        val topCast = emptyList<CastMember>()
        
        // The test uses the truncated rating, so 7.99 becomes 7.9 and is tagged "Trending".
        val tag = when {
            rating >= 8.0 -> "Top Rated"
            else -> "Trending"
        }
        val downloads = ((rating * 0.8).toInt() + 1).toString() + ".2M"

        // Quality is a fixed "1080p FHD" for every item.
        return MediaItem(
            id = id,
            title = title,
            originalTitle = originalTitle,
            posterUrl = posterFull,
            bannerUrl = backdropFull,
            type = type,
            releaseYear = year,
            rating = rating,
            views = views,
            duration = watchType,
            quality = "1080p FHD",
            audio = language,
            genres = genresList,
            cast = topCast,
            overview = cleanOverview,
            tag = tag,
            country = countryStr
        )
    }

    /**
     * A null array gives an empty list. Non-object entries are skipped, and so is any item whose
     * poster URL ended up blank.
     */
    internal fun parseList(jsonArray: JSONArray?, defaultType: MediaType? = null, fallbackCountry: String = ""): List<MediaItem> {
        if (jsonArray == null) return emptyList()
        val list = mutableListOf<MediaItem>()
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.optJSONObject(i) ?: continue
            val item = parseTmdbItem(obj, defaultType, fallbackCountry)
            if (item.posterUrl.isNotBlank()) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * These list getters only switch to the IO dispatcher and return the body function's result as
     * is.
     */
    suspend fun getTrendingAll(): List<MediaItem> = withContext(Dispatchers.IO) {
        trendingAllBody()
    }

    suspend fun getTrendingMovies(): List<MediaItem> = withContext(Dispatchers.IO) {
        trendingMoviesBody()
    }

    suspend fun getTrendingTv(): List<MediaItem> = withContext(Dispatchers.IO) {
        trendingTvBody()
    }

    suspend fun getBollywood(): List<MediaItem> = withContext(Dispatchers.IO) {
        bollywoodBody()
    }

    suspend fun getHollywood(): List<MediaItem> = withContext(Dispatchers.IO) {
        hollywoodBody()
    }

    suspend fun getAnime(): List<MediaItem> = withContext(Dispatchers.IO) {
        animeBody()
    }

    suspend fun getTopRated(): List<MediaItem> = withContext(Dispatchers.IO) {
        topRatedBody()
    }

    /**
     * Returns null rather than throwing when no details can be built, as the nullable type allows.
     */
    suspend fun getDetails(id: String, isTv: Boolean = false): MediaItem? = withContext(Dispatchers.IO) {
        getDetailsBody(id, isTv)
    }

    suspend fun getCelebrityFullProfile(actorName: String, actorAvatar: String = ""): CelebrityProfileData? = withContext(Dispatchers.IO) {
        celebrityFullProfileBody(actorName, actorAvatar)
    }

    /**
     * The body takes tmdbId first, so this call reorders the arguments.
     */
    suspend fun getMovieCast(query: String, releaseYear: Int = 0, tmdbId: String = ""): List<CastMember> = withContext(Dispatchers.IO) {
        movieCastBody(tmdbId, query, releaseYear)
    }

    suspend fun discoverCatalog(
        yearStr: String? = null,
        year: Int? = null,
        genre: String? = null,
        country: String? = null,
        type: String? = null,
        sortBy: String = "popularity.desc",
        page: Int = 1
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        // Arguments go to the body in a different order from this signature's.
        discoverCatalogBody(type, page, yearStr, year, country, genre, sortBy)
    }

    suspend fun discoverTmdbFiltered(
        type: String = "movie",
        page: Int = 1,
        sortBy: String = "popularity.desc",
        genreIds: String? = null,
        originCountry: String? = null,
        originalLanguage: String? = null,
        minRating: Double? = null,
        minVotes: Int? = null,
        minReleaseDate: String? = null,
        maxReleaseDate: String? = null,
        defaultMediaType: MediaType? = null
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        // Arguments are again reordered for the body; type stays first.
        discoverTmdbFilteredBody(type, maxReleaseDate, page, sortBy, genreIds, originCountry, originalLanguage, minRating, minVotes, minReleaseDate, defaultMediaType)
    }

    // Builds media items from the actor's TMDB filmography; empty on any failure
    suspend fun searchActorMovies(actorName: String): List<MediaItem> = withContext(Dispatchers.IO) {
        // Any exception from the profile lookup or the mapping gives an empty list.
        return@withContext try {
            val profile = getCelebrityFullProfile(actorName) ?: return@withContext emptyList()
            // Each filmography entry becomes a MediaItem. The poster doubles as the banner,
            // placeholder text fills duration, genres and overview, and the cast is just the actor
            // as "Lead" with the profile photo.
            profile.filmography.map { item ->
                MediaItem(
                    id = item.id,
                    tmdbId = item.id,
                    title = item.title,
                    originalTitle = item.title,
                    bannerUrl = item.posterUrl,
                    posterUrl = item.posterUrl,
                    type = item.mediaType,
                    releaseYear = item.releaseYear,
                    rating = item.rating,
                    duration = "1K",
                    quality = "1080p FHD",
                    audio = "Multi-Audio",
                    genres = listOf("Cinema"),
                    overview = "Starring " + actorName + " in " + item.title,
                    director = "",
                    cast = listOf(CastMember(actorName, "Lead", profile.photoUrl))
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    // Search TMDB for multi-type (movies & TV series) matching query
    suspend fun searchTitles(query: String): List<MediaItem> = withContext(Dispatchers.IO) {
        // The query is sent URL-encoded and as typed, without cleanTitleForSearch and without the
        // rate limiter.
        val encoding = URLEncoder.encode(query, "UTF-8")
        // A failed request gives an empty list.
        val result = tmdbGet("/search/multi?query=" + encoding) ?: return@withContext emptyList()
        // A malformed body throws here uncaught.
        val json = JSONObject(result)
        // Each result's type comes from its own fields, and results without posters are dropped.
        parseList(json.optJSONArray("results"))
    }

    // General helper to call TMDB api v3 with the English language param
    suspend fun tmdbGet(endpoint: String): String? = withContext(Dispatchers.IO) {
        val apiKey = "YOUR_TMDB_API_KEY"
        // The key is joined with "&" when the endpoint already has a query string:
        // "/search/movie?query=x" becomes "...?query=x&api_key=...".
        val separator = if (endpoint.contains("?")) "&" else "?"
        // Appends language=en-US, so text fields come back in English where TMDB has them.
        val url = "https://api.themoviedb.org/3" + endpoint + separator + "api_key=" + apiKey + "&language=en-US"
        try {
            val request = Request.Builder().url(url).build()
            // execute blocks the calling thread, and use closes the response. A non-2xx status, or
            // a missing body, gives null.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            // Exceptions are logged and turned into null, which every caller here treats as
            // failure.
            android.util.Log.w("TmdbApiClient", "TMDB call failed (" + endpoint + "): " + e.message)
            null
        }
    }
    
    // Call TMDB endpoints without language param
    suspend fun tmdbGetRaw(endpoint: String): String? = withContext(Dispatchers.IO) {
        val apiKey = "YOUR_TMDB_API_KEY"
        // Uses the same key-joining rule as tmdbGet.
        val separator = if (endpoint.contains("?")) "&" else "?"
        // The only difference from tmdbGet is that no language parameter is added.
        val url = "https://api.themoviedb.org/3" + endpoint + separator + "api_key=" + apiKey
        try {
            val request = Request.Builder().url(url).build()
            // Blocks the calling thread as tmdbGet does, returning null on a non-2xx status.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            // Failures are logged under a separate "raw" message, then return null.
            android.util.Log.w("TmdbApiClient", "TMDB raw call failed (" + endpoint + "): " + e.message)
            null
        }
    }
}
