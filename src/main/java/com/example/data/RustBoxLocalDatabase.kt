/*
 * Serves the app's media catalog from a local SQLite file. init opens it once, or seeds it from a
 * bundled asset, and most methods then query the titles table, plus its episode, stream and video
 * tables, turning each row into a MediaItem through cursorToMediaItem. The catalog queries share
 * three things: DEDUP_SUBQUERY, which keeps one row per clean title and type; a sort clause from
 * buildOrderByClause or a local one; and bound-parameter lists whose order must match their
 * placeholders. Until init succeeds, dbInstance is null and the query methods return a fallback
 * instead: an empty list, null, or a built-in channel list. Rows whose resolved poster URL is
 * empty are dropped after mapping, so a page can hold fewer items than its limit.
 */
package com.example.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.example.data.api.DubOption
import com.example.data.api.LiveChannel
import com.example.data.api.YoutubeCricketVideo
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.Season

object RustBoxLocalDatabase {
    private const val TAG = "RustBoxLocalDB"
    private const val ASSET_NAME = "rustbox_seed.db"
    /**
     * openCatalog compares the file's stored version with this number, and any difference makes it
     * copy ASSET_NAME over the DB_NAME file. Changing the number therefore replaces the installed
     * catalog with the bundled seed on the next launch that calls init.
     */
    private const val CURRENT_DB_VERSION = 9
    private const val DB_NAME = "rustbox_catalog.db"

    // Keeps one row per clean title and subject type, skipping placeholder posters and non-catalog categories
    private const val DEDUP_SUBQUERY = "\n        id IN (\n            SELECT MAX(id) FROM titles\n            WHERE poster IS NOT NULL AND poster != ''\n              AND poster NOT LIKE '%8cdWjvZQUExUUTzyp4t6EDMubfO%'\n              AND title NOT LIKE '%|%'\n              AND title NOT LIKE '#%'\n              AND (category IS NULL OR category NOT IN ('Cricket', 'Sports', 'Music', 'Live TV', 'Cooking', 'Combat', 'Courses', 'Education', 'Social', 'Clips'))\n            GROUP BY CASE\n                WHEN clean_title IS NOT NULL AND trim(clean_title) != ''\n                THEN lower(trim(clean_title)) || '_' || COALESCE(subject_type, 1)\n                ELSE CAST(id AS TEXT)\n            END\n        )\n    "
    /**
     * Null until init opens the catalog, and it stays null if openCatalog fails. Every query
     * method reads it first and returns its fallback when it is null.
     */
    private var dbInstance: SQLiteDatabase? = null
    /**
     * Set by init. Until then the preference helpers below return 0 or an empty list, or store
     * nothing.
     */
    private var appContext: Context? = null
    private var isInitialized = false

    // Rotation index for Home screen curation, cycling through 0..5
    fun nextHomeRotationIndex(): Int {
        // Before init there is no context, so 0 is returned and nothing is written.
        val ctx = appContext ?: return 0
        val prefs = ctx.getSharedPreferences("rustbox_db_meta", Context.MODE_PRIVATE)
        // An absent key reads as -1, so the first call yields 0. After 5 the modulo wraps: (5 + 1)
        // % 6 = 0.
        val next = (prefs.getInt("home_rotation_index", -1) + 1) % 6
        // apply() updates the in-memory preferences at once and writes to disk later, so a call
        // made right after still sees the new value and advances from it.
        prefs.edit().putInt("home_rotation_index", next).apply()
        return next
    }

    // Load & save the ids excluded from the Home rotation
    fun getLastExcludedHomeIds(): List<String> {
        val ctx = appContext ?: return emptyList()
        val prefs = ctx.getSharedPreferences("rustbox_db_meta", Context.MODE_PRIVATE)
        // The ids are stored as one comma-joined string. Pieces are trimmed and blanks dropped, so
        // "a, b,," reads back as [a, b], and an id that itself holds a comma would come back
        // split.
        val raw = prefs.getString("home_excluded_ids", "") ?: ""
        return raw.split(",").map { it.trim() }.filter { it.isNotBlank() }
    }

    fun saveExcludedHomeIds(ids: List<String>) {
        val ctx = appContext ?: return
        val prefs = ctx.getSharedPreferences("rustbox_db_meta", Context.MODE_PRIVATE)
        // distinct keeps the first occurrence of each id in order, and take keeps only the first
        // 16: [x, y, x, z] is stored as "x,y,z".
        prefs.edit().putString("home_excluded_ids", ids.distinct().take(16).joinToString(",")).apply()
    }

    // Fixed title-to-id mapping checked before querying the database
    private val KNOWN_CANONICAL_MAP = mapOf(
        "john wick" to 3771446769075324488L,
        "john wick: chapter 2" to 4096968663704682744L,
        "john wick chapter 2" to 4096968663704682744L,
        "john wick: chapter 3 - parabellum" to 7368674956508809904L,
        "john wick chapter 3" to 7368674956508809904L,
        "john wick: chapter 4" to 3682873341083275888L,
        "john wick chapter 4" to 3682873341083275888L
    )

    /**
     * Because this list is empty, every path that falls back to it yields an empty list, or null
     * from getMediaById, rather than placeholder items.
     */
    val fallbackCatalog = emptyList<MediaItem>()

    /**
     * Can be called more than once. The context is refreshed on each call, but the database is
     * opened only while dbInstance is null, so a failed open is tried again on the next init.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        if (dbInstance == null) dbInstance = openCatalog(context.applicationContext)
        isInitialized = true
        // isInitialized is set to true even when no handle could be opened; the log line shows
        // which case occurred.
        Log.i(TAG, "RustBox local database ready: ${dbInstance != null}")
    }

    // The seed database from the assets replaces an older copy; without a seed the tables the
    // queries read are created empty.
    private fun openCatalog(context: Context): SQLiteDatabase? = try {
        // getDatabasePath only builds the path, so the parent directory is created before SQLite
        // opens or creates the file there.
        val file = context.getDatabasePath(DB_NAME)
        file.parentFile?.mkdirs()
        var db = SQLiteDatabase.openOrCreateDatabase(file, null)
        // A newly created file reports version 0, so a first launch always takes this branch. So
        // does any install whose stored version differs, lower or higher.
        if (db.version != CURRENT_DB_VERSION) {
            val seeded = runCatching {
                // The open connection is closed only after the asset has opened, and then the seed
                // bytes overwrite the file. A missing asset throws before the close, leaving the
                // current connection and file as they were, and runCatching turns that into seeded
                // = false.
                context.assets.open(ASSET_NAME).use { input -> db.close(); file.outputStream().use { input.copyTo(it) } }
            }.isSuccess
            // A new connection is needed because the old one was closed before the copy.
            if (seeded) db = SQLiteDatabase.openOrCreateDatabase(file, null)
            // Runs whether or not seeding worked. CREATE TABLE IF NOT EXISTS adds any table the
            // seed lacks and leaves existing tables, and their columns, unchanged.
            CATALOG_SCHEMA.forEach { db.execSQL(it) }
            // The version is written only after the schema statements succeed. An exception before
            // this point skips it, so the next init takes this branch again.
            db.version = CURRENT_DB_VERSION
        }
        db
    } catch (e: Exception) {
        // Any failure returns null, which leaves dbInstance null and switches every query to its
        // fallback.
        Log.w(TAG, "Local catalog unavailable: ${e.message}")
        null
    }

    /**
     * These statements run only when the version differs, and they never alter a table that
     * already exists. That is why row readers look columns up by name through the opt*Col helpers,
     * which return a fallback when a column is absent.
     */
    private val CATALOG_SCHEMA = listOf(
        "CREATE TABLE IF NOT EXISTS titles (id INTEGER PRIMARY KEY, title TEXT, clean_title TEXT, subject_id TEXT, " +
            "subject_type INTEGER DEFAULT 1, year TEXT, release_date TEXT, poster TEXT, tmdb_poster_path TEXT, " +
            "tmdb_backdrop_path TEXT, category TEXT, genre TEXT DEFAULT '', country TEXT DEFAULT '', audio TEXT DEFAULT '', " +
            "overview TEXT, plot TEXT, runtime TEXT, duration TEXT, imdb_rating TEXT, tmdb_vote_average REAL, " +
            "tmdb_vote_count INTEGER, tmdb_id TEXT, is_anime INTEGER DEFAULT 0, is_hindi INTEGER DEFAULT 0, " +
            "is_korean INTEGER DEFAULT 0, is_punjabi INTEGER DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS title_streams (id INTEGER PRIMARY KEY, title_id INTEGER, season INTEGER DEFAULT 0, " +
            "episode INTEGER DEFAULT 0, url TEXT DEFAULT '', quality TEXT)",
        "CREATE TABLE IF NOT EXISTS title_episodes (title_id INTEGER, season INTEGER, episode INTEGER, title TEXT, duration TEXT, thumbnail TEXT)",
        "CREATE TABLE IF NOT EXISTS moviebox_seasons (title_id INTEGER, se INTEGER, max_ep INTEGER)",
        "CREATE TABLE IF NOT EXISTS youtube_cricket_videos (id INTEGER PRIMARY KEY, youtube_video_id TEXT, title TEXT, " +
            "description TEXT, thumbnail_url TEXT, channel_name TEXT, published_at TEXT, duration_seconds INTEGER, " +
            "primary_category TEXT, secondary_category TEXT, teams TEXT, tournament TEXT, country_code TEXT)"
    )

    /**
     * Returns the trimmed text. It returns fallback when the column is absent, SQL NULL, or holds
     * the word null in any case: " NULL " gives fallback, while a blank value gives an empty
     * string, not fallback.
     */
    private fun optStringCol(cursor: Cursor, colName: String, fallback: String = ""): String {
        val idx = cursor.getColumnIndex(colName)
        if (idx < 0 || cursor.isNull(idx)) return fallback
        val s = cursor.getString(idx)?.trim() ?: return fallback
        if (s.equals("null", ignoreCase = true)) return fallback
        return s
    }

    /**
     * Same absent-or-NULL rule as optStringCol. getInt is tried first; if it throws, the trimmed
     * text is parsed, and text that does not parse gives fallback.
     */
    private fun optIntCol(cursor: Cursor, colName: String, fallback: Int = 0): Int {
        val idx = cursor.getColumnIndex(colName)
        if (idx < 0 || cursor.isNull(idx)) return fallback
        return try { cursor.getInt(idx) } catch (_: Exception) { cursor.getString(idx)?.trim()?.toIntOrNull() ?: fallback }
    }

    /**
     * Long version of the same lookup, used for row ids, whose values exceed the Int range.
     */
    private fun optLongCol(cursor: Cursor, colName: String, fallback: Long = 0L): Long {
        val idx = cursor.getColumnIndex(colName)
        if (idx < 0 || cursor.isNull(idx)) return fallback
        return try { cursor.getLong(idx) } catch (_: Exception) { cursor.getString(idx)?.trim()?.toLongOrNull() ?: fallback }
    }

    /**
     * Double version of the same lookup. It is also applied to imdb_rating, which the schema
     * declares as TEXT.
     */
    private fun optDoubleCol(cursor: Cursor, colName: String, fallback: Double = 0.0): Double {
        val idx = cursor.getColumnIndex(colName)
        if (idx < 0 || cursor.isNull(idx)) return fallback
        return try { cursor.getDouble(idx) } catch (_: Exception) { cursor.getString(idx)?.trim()?.toDoubleOrNull() ?: fallback }
    }

    /**
     * Maps a sort name, lowercased and trimmed, to one of a fixed set of ORDER BY strings, so the
     * caller's text never becomes part of the SQL. "newest", the default sort elsewhere, is not a
     * key here and gets the else clause.
     */
    fun buildOrderByClause(sort: String): String {
        // In every year-based clause, NULL years and years that cast to 1900 or less go last;
        // non-numeric text casts to 0 and so also goes last. A-Z ranks names that start with an
        // ASCII letter, then a digit, then anything else: "Alien", then "300", then "¡Vamos". Each
        // clause ends on id, so ties have a fixed order. In the else clause a missing release_date
        // sorts as '0000-01-01', after dated rows of the same year, and "oldest" uses
        // '9999-12-31', so undated rows go last there too.
        return when (sort.lowercase().trim()) {
            "a-z", "title", "title_asc", "a_z", "az" -> "CASE WHEN lower(COALESCE(NULLIF(clean_title, ''), title)) GLOB '[a-z]*' THEN 0 WHEN lower(COALESCE(NULLIF(clean_title, ''), title)) GLOB '[0-9]*' THEN 1 ELSE 2 END ASC, CASE WHEN clean_title IS NOT NULL AND clean_title != '' THEN lower(clean_title) ELSE lower(title) END ASC, id ASC"
            "z-a", "title_desc", "z_a", "za" -> "CASE WHEN lower(COALESCE(NULLIF(clean_title, ''), title)) GLOB '[a-z]*' THEN 0 WHEN lower(COALESCE(NULLIF(clean_title, ''), title)) GLOB '[0-9]*' THEN 1 ELSE 2 END ASC, CASE WHEN clean_title IS NOT NULL AND clean_title != '' THEN lower(clean_title) ELSE lower(title) END DESC, id DESC"
            "popularity", "popular", "most_popular", "trending" -> "CASE WHEN tmdb_vote_count IS NULL THEN 1 ELSE 0 END ASC, tmdb_vote_count DESC, CASE WHEN year IS NULL OR CAST(year AS INTEGER) <= 1900 THEN 1 ELSE 0 END ASC, CAST(year AS INTEGER) DESC, id DESC"
            "rating", "highest rated", "top_rated", "highest_rated" -> "CASE WHEN CAST(COALESCE(NULLIF(tmdb_vote_average, 0), NULLIF(imdb_rating, ''), 0) AS REAL) <= 0 THEN 1 ELSE 0 END ASC, CAST(COALESCE(NULLIF(tmdb_vote_average, 0), NULLIF(imdb_rating, ''), 0) AS REAL) DESC, CASE WHEN year IS NULL OR CAST(year AS INTEGER) <= 1900 THEN 1 ELSE 0 END ASC, CAST(year AS INTEGER) DESC, id DESC"
            "year_desc", "release year: descending", "release_year_desc" -> "CASE WHEN year IS NULL OR CAST(year AS INTEGER) <= 1900 THEN 1 ELSE 0 END ASC, CAST(year AS INTEGER) DESC, id DESC"
            "year_asc", "release year: ascending", "release_year_asc" -> "CASE WHEN year IS NULL OR CAST(year AS INTEGER) <= 1900 THEN 1 ELSE 0 END ASC, CAST(year AS INTEGER) ASC, id ASC"
            "added", "recently added", "recently_added" -> "id DESC"
            "oldest first", "oldest", "oldest_first" -> "CASE WHEN year IS NULL OR CAST(year AS INTEGER) <= 1900 THEN 1 ELSE 0 END ASC, CAST(year AS INTEGER) ASC, CASE WHEN release_date IS NULL OR release_date = '' THEN '9999-12-31' ELSE release_date END ASC, id ASC"
            else -> "CASE WHEN year IS NULL OR CAST(year AS INTEGER) <= 1900 THEN 1 ELSE 0 END ASC, CAST(year AS INTEGER) DESC, CASE WHEN release_date IS NULL OR release_date = '' THEN '0000-01-01' ELSE release_date END DESC, id DESC"
        }
    }

    /**
     * Turns the current row of a SELECT * on titles into a MediaItem, reading every column by
     * name. Series rows also trigger season queries, so mapping a page of series costs more
     * queries than a page of movies.
     */
    private fun cursorToMediaItem(cursor: Cursor): MediaItem {
        val id = optLongCol(cursor, "id", 0L)
        val title = optStringCol(cursor, "title", "Unknown Title")
        // A missing or blank clean_title falls back to the title.
        val cleanTitle = optStringCol(cursor, "clean_title", title).ifBlank { title }
        val releaseDate = optStringCol(cursor, "release_date", "")
        val parsedYearCol = optIntCol(cursor, "year", 0)
        val yearFromRelease = releaseDate.take(4).toIntOrNull() ?: 0
        // The year column is used only when it lies in 1901..2030; otherwise the first four
        // characters of release_date are tried. A year of "0" with release "2019-05-01" gives
        // 2019, and when neither is in range the result is 0.
        val rawYear = when {
            parsedYearCol in 1901..2030 -> parsedYearCol
            yearFromRelease in 1901..2030 -> yearFromRelease
            else -> 0
        }
        val subjectType = optIntCol(cursor, "subject_type", 1)
        val subjectIdVal = optStringCol(cursor, "subject_id", "")
        val country = optStringCol(cursor, "country", "")
        val runtime = optStringCol(cursor, "runtime", optStringCol(cursor, "duration", ""))
        val posterPathRaw = optStringCol(cursor, "poster", "")
        val tmdbPosterPath = optStringCol(cursor, "tmdb_poster_path", "")
        val tmdbBackdropPath = optStringCol(cursor, "tmdb_backdrop_path", "")
        val plot = optStringCol(cursor, "plot", "")
        val overviewRaw = optStringCol(cursor, "overview", "")
        val genreRaw = optStringCol(cursor, "genre", "")
        
        // Rating from tmdb_vote_average, else imdb_rating, truncated to one decimal
        val tmdbVoteCalc = optDoubleCol(cursor, "tmdb_vote_average", 0.0)
        val imdbRatingCalc = optDoubleCol(cursor, "imdb_rating", 0.0)
        // Values outside 0.1..10.0 are skipped, and floor cuts rather than rounds. A vote average
        // of 7.86 becomes 7.8; an average of 0 with an imdb rating of 7.25 gives 7.2.
        val rating = when {
            tmdbVoteCalc in 0.1..10.0 -> Math.floor(tmdbVoteCalc * 10) / 10
            imdbRatingCalc in 0.1..10.0 -> Math.floor(imdbRatingCalc * 10) / 10
            else -> 0.0
        }
        
        val isAnimeFlag = optIntCol(cursor, "is_anime", 0) == 1

        // Clean image and resolve absolute URLs with TMDB fallback
        val posterFallbackId = "8cdWjvZQUExUUTzyp4t6EDMubfO"
        // Order of preference: the TMDB poster path, kept as is when it starts with http and
        // otherwise prefixed with the w500 base; then the raw poster handled the same way, but
        // only if it does not contain posterFallbackId. An empty result makes every list method
        // drop the row.
        val posterUrl = when {
            tmdbPosterPath.isNotBlank() && tmdbPosterPath.startsWith("http") -> tmdbPosterPath
            tmdbPosterPath.isNotBlank() -> "https://image.tmdb.org/t/p/w500$tmdbPosterPath"
            posterPathRaw.isNotBlank() && posterPathRaw.startsWith("http") && !posterPathRaw.contains(posterFallbackId) -> posterPathRaw
            posterPathRaw.isNotBlank() && !posterPathRaw.contains(posterFallbackId) -> "https://image.tmdb.org/t/p/w500$posterPathRaw"
            else -> ""
        }
        // Backdrops use the wider w1280 base. With no backdrop path the poster URL is reused, and
        // that URL can be empty as well.
        val backdropUrl = when {
            tmdbBackdropPath.isNotBlank() && tmdbBackdropPath.startsWith("http") -> tmdbBackdropPath
            tmdbBackdropPath.isNotBlank() -> "https://image.tmdb.org/t/p/w1280$tmdbBackdropPath"
            else -> posterUrl
        }

        val catValue = optStringCol(cursor, "category", "")
        // Case-insensitive tests on category, title keywords and genre. A match turns a row that
        // is neither anime nor subject_type 2 into TV_SERIES below, which also makes it load
        // seasons.
        val isSportCheck = catValue.equals("Cricket", true) || catValue.equals("Sports", true) || catValue.equals("Music", true) || catValue.equals("Live TV", true) || catValue.equals("Cooking", true) || catValue.equals("Combat", true) || catValue.equals("Courses", true) || catValue.equals("Education", true) ||
                title.contains("cricket", true) || title.contains("wicket", true) || title.contains("all out", true) || title.contains("highlights", true) || title.contains("vs australia", true) || title.contains("vs pakistan", true) || title.contains("vs india", true) ||
                cleanTitle.contains("cricket", true) || genreRaw.contains("Sport", true) || genreRaw.contains("Cricket", true)

        // Precedence: the anime flag beats subject_type 2, which beats the sport check; every
        // other row becomes a movie.
        val mappedType = when {
            isAnimeFlag -> MediaType.ANIME
            subjectType == 2 -> MediaType.TV_SERIES
            isSportCheck -> MediaType.TV_SERIES
            else -> MediaType.MOVIE
        }

        // Splits on commas, slashes and pipes: "Action / Drama|null" gives [Action, Drama]. When
        // nothing remains, TV_SERIES gets [Series] and every other type, ANIME included, gets
        // [Movie].
        val genresList = genreRaw.split(",", "/", "|")
            .map { it.trim() }
            .filter { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
            .ifEmpty { if (mappedType == MediaType.TV_SERIES) listOf("Series") else listOf("Movie") }

        val descriptionText = if (overviewRaw.isNotBlank()) overviewRaw else if (plot.isNotBlank()) plot else "No synopsis available for $cleanTitle."

        // Seasons are loaded only for subject_type 2 or TV_SERIES rows; movies and anime get null.
        // getSeasonsForTitleId never returns an empty list, so the label below always counts at
        // least one season.
        val seasons = if (subjectType == 2 || mappedType == MediaType.TV_SERIES) {
            getSeasonsForTitleId(id, subjectIdVal, posterUrl)
        } else null

        val durationLabel = if (subjectType == 2 || mappedType == MediaType.TV_SERIES) {
            // A series with three seasons reads "3 Seasons"; a single season reads "1 Season".
            val sCount = seasons?.size ?: 1
            "$sCount ${if (sCount == 1) "Season" else "Seasons"}"
        } else {
            if (runtime.isNotBlank()) runtime else "Full Movie"
        }
        
        // The arguments are positional and must follow the order of the MediaItem constructor. The
        // count-style label comes from the rating, not from a stored count: 7.8 × 1.2 = 9.36 gives
        // "9K", and coerceAtLeast makes any rating under about 0.84 still give "1K". A rating of
        // 8.0 or more adds the "Top Rated" badge.
        return MediaItem(
            id.toString(),
            title,
            cleanTitle,
            posterUrl,
            backdropUrl,
            mappedType,
            rawYear,
            rating,
            if (rating > 0.0) "${(rating * 1.2).toInt().coerceAtLeast(1)}K" else "",
            durationLabel,
            "1080P",
            if (title.contains("Hindi", true)) "Hindi" else "Original Audio",
            genresList,
            descriptionText,
            "",
            country,
            releaseDate,
            id,
            subjectIdVal,
            emptyList(),
            seasons,
            if (rating >= 8.0) "Top Rated" else null,
            "",
            false,
            tmdbId = optStringCol(cursor, "tmdb_id", "")
        )
    }

    private fun defaultEpisodes(defaultThumb: String): List<Episode> {
        return (1..8).map { Episode(it, "Episode ${"%02d".format(it)}", "45m", defaultThumb, "450 MB") }
    }

    /**
     * Tries the numeric title id first, then subject_id when it is set and not "0". For each
     * target, title_episodes rows win and moviebox_seasons is read only when there are none; the
     * first target that yields any row ends the search. With no database, no rows, or an error
     * before the first row, one default season of eight episodes is returned.
     */
    private fun getSeasonsForTitleId(titleIdParam: Long, subjectIdParam: String = "", defaultThumb: String): List<Season> {
        val db = dbInstance ?: return listOf(Season(1, "Season 01", defaultEpisodes(defaultThumb)))
        // A sorted map, so seasons come out in ascending number whatever order the rows arrive in.
        val sMap = sortedMapOf<Int, MutableList<Episode>>()
        
        // distinct drops the subject id when it equals the numeric id, so the same pair of queries
        // is not run twice.
        val targets = listOfNotNull(titleIdParam.toString(), subjectIdParam.takeIf { it.isNotBlank() && it != "0" }).distinct()
        
        try {
            for (tid in targets) {
                // Try title_episodes first
                val cursor = db.rawQuery("SELECT season, episode, title, duration, thumbnail FROM title_episodes WHERE title_id = ? ORDER BY season ASC, episode ASC", arrayOf(tid))
                cursor.use {
                    while (it.moveToNext()) {
                        // Season and episode numbers of 0 become 1, so rows numbered from 0 merge
                        // into season 1 and episode 1.
                        val s = it.getInt(0).coerceAtLeast(1)
                        val e = it.getInt(1).coerceAtLeast(1)
                        val et = it.getString(2) ?: "Episode ${"%02d".format(e)}"
                        val dur = it.getString(3) ?: "45m"
                        val thumb = it.getString(4)?.takeIf { str -> str.isNotBlank() } ?: defaultThumb
                        sMap.getOrPut(s) { mutableListOf() }.add(Episode(e, et, dur, thumb, "450 MB"))
                    }
                }
                // Stopping here keeps the stored episode list from being mixed with episodes
                // generated from moviebox_seasons.
                if (sMap.isNotEmpty()) break
                
                // Try moviebox_seasons
                val c2 = db.rawQuery("SELECT se, max_ep FROM moviebox_seasons WHERE title_id = ? ORDER BY se ASC", arrayOf(tid))
                c2.use {
                    while (it.moveToNext()) {
                        val s = it.getInt(0)
                        val maxEp = it.getInt(1).coerceAtLeast(1)
                        // Generates numbered episodes up to the stored maximum: se 2 with max_ep 3
                        // becomes "Season 02" holding Episodes 01 to 03. Unlike the loop above, se
                        // is not raised to 1, so a season 0 row stays season 0.
                        val eps = (1..maxEp).map { i -> Episode(i, "Episode ${"%02d".format(i)}", "45m", defaultThumb, "450 MB") }
                        sMap.getOrPut(s) { mutableListOf() }.addAll(eps)
                    }
                }
                if (sMap.isNotEmpty()) break
            }
        } catch (e: Exception) {
            // An error partway through keeps whatever seasons were already collected, and those
            // are returned below.
            Log.e(TAG, "Error fetching seasons for $titleIdParam ($subjectIdParam): ${e.message}")
        }
        
        return if (sMap.isNotEmpty()) {
            // Numbers are padded to two digits, so season 3 becomes "Season 03", while season 100
            // prints in full.
            sMap.map { (s, eps) -> Season(s, "Season ${"%02d".format(s)}", eps) }
        } else listOf(Season(1, "Season 01", defaultEpisodes(defaultThumb)))
    }


    /**
     * Returns a url and quality pair, with quality "720p" when the column is NULL. When season or
     * episode is above 0, the newest stream of that exact episode is tried first. If there is
     * none, the newest stream of the title for any episode is returned, so a caller can receive a
     * stream for a different episode.
     */
    fun getStreamForTitle(titleId: Long, season: Int = 0, episode: Int = 0): Pair<String, String>? {
        val db = dbInstance ?: return null
        try {
            if (season > 0 || episode > 0) {
                // "Newest" means the highest row id, through ORDER BY id DESC LIMIT 1.
                val cursor = db.rawQuery("SELECT url, quality FROM title_streams WHERE title_id = ? AND season = ? AND episode = ? AND url != '' ORDER BY id DESC LIMIT 1", arrayOf(titleId.toString(), season.toString(), episode.toString()))
                cursor.use { if (it.moveToFirst()) { val url = it.getString(0) ?: ""; val quality = it.getString(1) ?: "720p"; if (url.isNotBlank()) return Pair(url, quality) } }
            }
            val cursor = db.rawQuery("SELECT url, quality FROM title_streams WHERE title_id = ? AND url != '' ORDER BY id DESC LIMIT 1", arrayOf(titleId.toString()))
            // A NULL or blank url gives null rather than a pair with an empty url.
            cursor.use { return if (it.moveToFirst()) { val url = it.getString(0) ?: ""; val quality = it.getString(1) ?: "720p"; if (url.isNotBlank()) Pair(url, quality) else null } else null }
        } catch (e: Exception) { Log.e(TAG, "getStreamForTitle error for titleId=$titleId: ${e.message}"); return null }
    }

    /**
     * Matching is exact after trimming and ignores case. The fixed map answers before any query,
     * so its titles resolve even without a database. When several rows share a name, the query
     * returns whichever row SQLite reads first, since it has no ORDER BY.
     */
    fun findTitleIdByName(title: String): Long? {
        val clean = title.trim()
        if (clean.isBlank()) return null
        
        // 1. In-memory canonical known map check
        KNOWN_CANONICAL_MAP[clean.lowercase()]?.let { return it }
        
        // 2. SQLite fallback query
        val db = dbInstance ?: return null
        return try {
            val cursor = db.rawQuery(
                "SELECT id FROM titles WHERE lower(clean_title) = lower(?) OR lower(title) = lower(?) LIMIT 1",
                arrayOf(clean, clean)
            )
            cursor.use {
                if (it.moveToFirst()) it.getLong(0) else null
            }
        } catch (e: Exception) {
            // Query errors are treated as not found.
            null
        }
    }

    /**
     * The defaults of season 1 and episode 1 mean this always tries the first-episode stream
     * before the title-wide fallback in getStreamForTitle.
     */
    fun getDirectStream(titleId: Long, season: Int = 1, episode: Int = 1): String? { return getStreamForTitle(titleId, season, episode)?.first }

    /**
     * The default sort "newest" is not a key in buildOrderByClause, so this gets that method's
     * year-then-release-date order.
     */
    fun getCatalog(limit: Int = 120, offset: Int = 0, sort: String = "newest"): List<MediaItem> {
        val db = dbInstance ?: return fallbackCatalog
        val listList = mutableListOf<MediaItem>()
        val orderClause = buildOrderByClause(sort)
        // DEDUP_SUBQUERY keeps only the highest id in each group. A group is the lowercased,
        // trimmed clean_title plus subject_type, with NULL counting as 1: rows 5 and 9 both
        // cleaned to "dune" with type 1 leave only row 9. Each row with a blank clean_title forms
        // its own group. Rows that fail the subquery's own poster, title or category tests never
        // appear. genre NOT LIKE gives NULL for a NULL genre, so those rows are excluded too.
        val sql = "SELECT * FROM titles WHERE (category IS NULL OR category NOT IN ('Cricket', 'Sports', 'Music', 'Live TV', 'Cooking', 'Combat', 'Courses', 'Education')) AND genre NOT LIKE '%Sport%' AND $DEDUP_SUBQUERY ORDER BY $orderClause LIMIT ? OFFSET ?"
        try {
            // Items with a blank poster are removed after LIMIT has applied, so fewer than limit
            // items can come back even when more rows exist.
            db.rawQuery(sql, arrayOf(limit.toString(), offset.toString())).use { it ->
                while (it.moveToNext()) { val item = cursorToMediaItem(it); if (item.posterUrl.isNotBlank()) listList.add(item) }
            }
        } catch (e: Exception) { Log.e(TAG, "Error querying catalog: ${e.message}") }
        return if (listList.isEmpty()) fallbackCatalog else listList
    }

    fun getMoviesPaged(page: Int = 1, pageSize: Int = 24, genre: String = "", category: String = "", sort: String = "newest"): List<MediaItem> {
        val db = dbInstance ?: return fallbackCatalog.filter { it.type == MediaType.MOVIE }
        val listList = mutableListOf<MediaItem>()
        // Pages start at 1. Page 0 or below reads as page 1, and page 3 with pageSize 24 starts at
        // offset 48.
        val offset = (page - 1).coerceAtLeast(0) * pageSize
        val conditions = mutableListOf<String>(
            "subject_type = 1",
            DEDUP_SUBQUERY
        )
        val queryParams = mutableListOf<String>()
        // Only the genre text is bound as a parameter, wrapped in % for a substring match. A blank
        // genre, or "All" in any case, adds no genre filter.
        if (genre.isNotBlank() && !genre.equals("All", true)) { conditions.add("genre LIKE ?"); queryParams.add("%$genre%") }
        
        val filter = category.lowercase().trim()
        // An unknown category adds no condition, so it lists every deduplicated movie. SQLite LIKE
        // treats brackets as plain characters, so '%[Hindi]%' matches a literal "[Hindi]" tag in
        // the title.
        when (filter) {
            "new releases", "new_releases", "cinema" -> conditions.add("CAST(year AS INTEGER) >= 2024")
            "bollywood", "hindi" -> { conditions.add("(country = 'India' OR is_hindi = 1 OR title LIKE '%[Hindi]%')"); conditions.add("is_punjabi = 0 AND title NOT LIKE '%[Tamil]%' AND title NOT LIKE '%[Telugu]%' AND title NOT LIKE '%[Malayalam]%'") }
            "new punjabi", "punjabi" -> conditions.add("(is_punjabi = 1 OR title LIKE '%[Punjabi]%' OR genre LIKE '%Punjabi%')")
            "south indian", "south" -> conditions.add("(title LIKE '%[Tamil]%' OR title LIKE '%[Telugu]%' OR title LIKE '%[Malayalam]%' OR title LIKE '%[Kannada]%' OR (country = 'India' AND genre LIKE '%South%'))")
            "hollywood", "hollywood / us", "western" -> { conditions.add("country IN ('United States', 'United Kingdom', 'Canada', 'Australia')"); conditions.add("is_hindi = 0 AND is_punjabi = 0 AND title NOT LIKE '%[Hindi]%' AND title NOT LIKE '%[Punjabi]%'") }
            "k-drama", "korean" -> conditions.add("country IN ('South Korea', 'Korea')")
            "turkish" -> conditions.add("(country = 'Turkey' OR title LIKE '%[Turkish]%')")
            "arabic" -> conditions.add("(country IN ('Egypt', 'Saudi Arabia', 'Lebanon', 'United Arab Emirates', 'Syria', 'Morocco') OR title LIKE '%[Arabic]%')")
        }

        val orderClause = buildOrderByClause(sort)
        val sql = "SELECT * FROM titles WHERE ${conditions.joinToString(" AND ")} ORDER BY $orderClause LIMIT ? OFFSET ?"
        // queryParams must follow the placeholder order in the SQL: the optional genre value
        // first, then limit and offset appended last.
        queryParams.add(pageSize.toString())
        queryParams.add(offset.toString())

        try {
            db.rawQuery(sql, queryParams.toTypedArray()).use { it ->
                while (it.moveToNext()) { val item = cursorToMediaItem(it); if (item.posterUrl.isNotBlank()) listList.add(item) }
            }
        } catch (e: Exception) { Log.e(TAG, "Error querying movies paged: ${e.message}") }
        // Unlike getCatalog, an empty page is returned as an empty list, with no catalog fallback.
        return listList
    }

    /**
     * Same paging and parameter rules as getMoviesPaged. A row counts as TV when subject_type is 2
     * or its category names a series type, Anime included.
     */
    fun getTvPaged(page: Int = 1, pageSize: Int = 24, category: String = "", genre: String = "", sort: String = "newest"): List<MediaItem> {
        val db = dbInstance ?: return fallbackCatalog.filter { it.type == MediaType.TV_SERIES }
        val listList = mutableListOf<MediaItem>()
        val offset = (page - 1).coerceAtLeast(0) * pageSize
        val conditions = mutableListOf(
            "(subject_type = 2 OR category IN ('TV Series', 'Series', 'Western TV', 'Asian Drama', 'pakistani_drama', 'turkish_drama', 'Anime'))",
            DEDUP_SUBQUERY
        )
        val queryParams = mutableListOf<String>()
        if (genre.isNotBlank() && !genre.equals("All", true)) { conditions.add("genre LIKE ?"); queryParams.add("%$genre%") }
        
        val filter = category.lowercase().trim()
        when (filter) {
            "indian drama", "bollywood", "hindi" -> conditions.add("(country = 'India' OR is_hindi = 1 OR title LIKE '%[Hindi]%')")
            "k-drama", "asian drama", "korean" -> conditions.add("country IN ('South Korea', 'Korea', 'China', 'Japan', 'Thailand')")
            "turkish", "turkish drama" -> conditions.add("(country = 'Turkey' OR title LIKE '%[Turkish]%')")
            "western", "hollywood", "western tv" -> { conditions.add("country IN ('United States', 'United Kingdom', 'Canada', 'Australia')"); conditions.add("is_hindi = 0 AND title NOT LIKE '%[Hindi]%'") }
            "arabic" -> conditions.add("(country IN ('Egypt', 'Saudi Arabia', 'Lebanon', 'United Arab Emirates', 'Syria') OR title LIKE '%[Arabic]%')")
        }

        val orderClause = buildOrderByClause(sort)
        val sql = "SELECT * FROM titles WHERE ${conditions.joinToString(" AND ")} ORDER BY $orderClause LIMIT ? OFFSET ?"
        queryParams.add(pageSize.toString())
        queryParams.add(offset.toString())

        try {
            db.rawQuery(sql, queryParams.toTypedArray()).use { it ->
                while (it.moveToNext()) { val item = cursorToMediaItem(it); if (item.posterUrl.isNotBlank()) listList.add(item) }
            }
        } catch (e: Exception) { Log.e(TAG, "Error querying TV paged: ${e.message}") }
        return listList
    }

    /**
     * A row qualifies through the Hindi flag, "Hindi" anywhere in the title, or country India;
     * deduplication and the requested sort then apply.
     */
    fun getHindiTitles(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        val db = dbInstance ?: return fallbackCatalog.filter { it.title.contains("Hindi", ignoreCase = true) }
        val listList = mutableListOf<MediaItem>()
        val offset = (page - 1).coerceAtLeast(0) * pageSize
        val sql = "SELECT * FROM titles WHERE (is_hindi = 1 OR title LIKE '%[Hindi]%' OR title LIKE '%Hindi%' OR country = 'India') AND $DEDUP_SUBQUERY ORDER BY ${buildOrderByClause(sort)} LIMIT ? OFFSET ?"
        try {
            db.rawQuery(sql, arrayOf(pageSize.toString(), offset.toString())).use { it ->
                while (it.moveToNext()) { val item = cursorToMediaItem(it); if (item.posterUrl.isNotBlank()) listList.add(item) }
            }
        } catch (e: Exception) { Log.e(TAG, "Error querying Hindi titles: ${e.message}") }
        return listList
    }

    fun getAnimeTitles(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        val db = dbInstance ?: return fallbackCatalog.filter { it.type == MediaType.ANIME }
        val listList = mutableListOf<MediaItem>()
        val offset = (page - 1).coerceAtLeast(0) * pageSize
        // Any genre containing Animation qualifies, so animated titles that are not flagged anime
        // are included along with flagged ones.
        val sql = "SELECT * FROM titles WHERE (is_anime = 1 OR genre LIKE '%Animation%' OR genre LIKE '%Anime%' OR (country = 'Japan' AND genre LIKE '%Animation%')) AND $DEDUP_SUBQUERY ORDER BY ${buildOrderByClause(sort)} LIMIT ? OFFSET ?"
        try {
            db.rawQuery(sql, arrayOf(pageSize.toString(), offset.toString())).use { it ->
                while (it.moveToNext()) { val item = cursorToMediaItem(it); if (item.posterUrl.isNotBlank()) listList.add(item) }
            }
        } catch (e: Exception) { Log.e(TAG, "Error querying anime titles: ${e.message}") }
        return listList
    }

    fun getAsianPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        // The category helpers below differ only in the fixed WHERE text they pass to
        // queryCategoryInternal. Each pairs inclusion tests with a NOT IN list of other
        // categories. NOT IN gives NULL for a NULL category, so a helper without an explicit
        // category IS NULL branch drops rows that have no category.
        return queryCategoryInternal("(category IN ('Asian', 'asian', 'Asian Drama', 'k_drama') OR country IN ('South Korea', 'Korea', 'China', 'Japan', 'Taiwan', 'Hong Kong', 'Thailand') OR is_korean = 1) AND (category IS NULL OR category NOT IN ('Anime', 'Cooking', 'Combat', 'Courses', 'Music'))", page, pageSize, sort)
    }

    fun getCoursesPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        return queryCategoryInternal("(category IN ('Courses', 'courses') OR lower(category) = 'courses') AND category NOT IN ('Movies', 'Anime', 'Western TV')", page, pageSize, sort)
    }

    fun getCookingPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        return emptyList()
    }

    fun getCombatPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        // Besides the category itself, two fixed title substrings also qualify a row.
        return queryCategoryInternal("(category IN ('Combat', 'combat') OR lower(category) = 'combat' OR title LIKE '%WWE%' OR title LIKE '%UFC%') AND (category IS NULL OR category NOT IN ('Movies', 'Music', 'Anime', 'Western TV'))", page, pageSize, sort)
    }

    fun getNollywoodPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        return queryCategoryInternal("(category IN ('Nollywood', 'nollywood') OR country = 'Nigeria') AND (category IS NULL OR category NOT IN ('Cooking', 'Combat', 'Courses', 'Music'))", page, pageSize, sort)
    }

    fun getPunjabiPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        return queryCategoryInternal("(category IN ('Punjabi', 'punjabi') OR is_punjabi = 1 OR title LIKE '%Punjabi%') AND (category IS NULL OR category NOT IN ('Cooking', 'Combat', 'Courses', 'Music', 'Anime'))", page, pageSize, sort)
    }

    fun getBollywoodPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        // Country India counts only when the Punjabi flag is 0, but the Hindi flag or a [Hindi]
        // title tag qualifies a row on its own.
        return queryCategoryInternal("(category IN ('Bollywood', 'bollywood') OR (country = 'India' AND is_punjabi = 0) OR is_hindi = 1 OR title LIKE '%[Hindi]%') AND (category IS NULL OR category NOT IN ('Cooking', 'Combat', 'Courses', 'Music', 'Anime'))", page, pageSize, sort)
    }

    fun getKidsMoviesPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        // A Family genre counts only together with Animation or Kids, and rows flagged anime are
        // always excluded.
        return queryCategoryInternal("(category IN ('Kids', 'kids') OR (genre LIKE '%Family%' AND (genre LIKE '%Animation%' OR genre LIKE '%Kids%'))) AND is_anime = 0 AND (category IS NULL OR category NOT IN ('Western TV', 'TV Series', 'Cooking', 'Combat', 'Music'))", page, pageSize, sort)
    }

    fun getWesternTvPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        // A row with a western country qualifies only when it is a series by subject_type 2 or
        // category 'tv'; the named categories qualify directly.
        return queryCategoryInternal("(category IN ('Western TV', 'Western', 'western') OR ((subject_type = 2 OR category = 'tv') AND country IN ('United States', 'United Kingdom', 'Canada', 'Australia'))) AND (category IS NULL OR category NOT IN ('Cooking', 'Combat', 'Courses', 'Music', 'Anime', 'Kids'))", page, pageSize, sort)
    }

    fun getMusicPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        return queryCategoryInternal("(category IN ('Music', 'music') OR lower(category) = 'music') AND category NOT IN ('Movies', 'TV Series', 'Anime', 'Combat')", page, pageSize, sort)
    }

    fun getEducationPaged(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<MediaItem> {
        return queryCategoryInternal("(category IN ('Education', 'education') OR lower(category) = 'education') AND category NOT IN ('Movies', 'Bollywood', 'Music', 'Combat')", page, pageSize, sort)
    }

    /**
     * Only limit and offset are bound; whereClause becomes part of the SQL text exactly as given.
     * With no database this returns an empty list rather than fallbackCatalog. Paging follows the
     * same 1-based offset rule as getMoviesPaged.
     */
    private fun queryCategoryInternal(whereClause: String, page: Int, pageSize: Int, sort: String): List<MediaItem> {
        val db = dbInstance ?: return emptyList()
        val listList = mutableListOf<MediaItem>()
        val offset = (page - 1).coerceAtLeast(0) * pageSize
        val orderClause = buildOrderByClause(sort)
        val sql = "SELECT * FROM titles WHERE $whereClause AND $DEDUP_SUBQUERY ORDER BY $orderClause LIMIT ? OFFSET ?"
        try {
            db.rawQuery(sql, arrayOf(pageSize.toString(), offset.toString())).use { it ->
                while (it.moveToNext()) {
                    val item = cursorToMediaItem(it)
                    if (item.posterUrl.isNotBlank()) listList.add(item)
                }
            }
        } catch (e: Exception) { Log.e(TAG, "Error in queryCategoryInternal: ${e.message}") }
        return listList
    }

    /**
     * Ranks matches in three tiers, and the ORDER BY uses the same tiers. Tier 0 is an exact title
     * match ignoring case, tier 1 a title prefix, and tier 2 a substring of a title or of the
     * genre. Ties go to later years, then to higher ids.
     */
    fun search(query: String, limit: Int = 30): List<MediaItem> {
        val db = dbInstance ?: return fallbackCatalog.filter { it.title.contains(query, ignoreCase = true) }
        val listList = mutableListOf<MediaItem>()
        try {
            val qTrimmed = query.trim()
            // Every character other than letters, digits, hyphens and whitespace becomes a space,
            // so "Spider-Man: No" becomes "Spider-Man  No". A query that sanitizes to empty gives
            // the prefix pattern "%", which matches every row.
            val qSanitized = qTrimmed.replace(Regex("[^\\p{L}\\p{N}\\s-]"), " ").trim()
            val qExact = qSanitized
            val qPrefix = "$qSanitized%"
            // Both LIKE and lower() in SQLite fold case only for ASCII letters, so accented
            // letters must match in case.
            val qContains = "%$qSanitized%"
            
            val sql = """
                SELECT * FROM titles 
                WHERE (lower(clean_title) = lower(?) OR lower(title) = lower(?) OR clean_title LIKE ? OR title LIKE ? OR clean_title LIKE ? OR title LIKE ? OR genre LIKE ?) 
                  AND $DEDUP_SUBQUERY
                ORDER BY 
                  CASE 
                    WHEN lower(clean_title) = lower(?) OR lower(title) = lower(?) THEN 0 
                    WHEN clean_title LIKE ? OR title LIKE ? THEN 1 
                    ELSE 2 
                  END, 
                  CAST(year AS INTEGER) DESC, 
                  id DESC 
                LIMIT ?
            """.trimIndent()
            // Twelve values in placeholder order. For WHERE: two exact, two prefix, then three
            // substring. For the ORDER BY tiers: two exact and two prefix. Then the limit. A new
            // placeholder needs its value inserted at the matching position.
            db.rawQuery(sql, arrayOf(qExact, qExact, qPrefix, qPrefix, qContains, qContains, qContains, qExact, qExact, qPrefix, qPrefix, limit.toString())).use { it ->
                while (it.moveToNext()) {
                    val item = cursorToMediaItem(it)
                    if (item.posterUrl.isNotBlank()) listList.add(item)
                }
            }
        } catch (e: Exception) { Log.e(TAG, "Error searching: ${e.message}") }
        return listList
    }

    /**
     * Looks up the current item first; an unknown id returns the head of the plain catalog
     * instead. Candidates must contain the item's first genre as a substring, and they are ranked
     * by a score: 2 for the same subject_type, 2 for the same country, 1 for a year within 3. A
     * same-type title from another country released two years apart scores 3.
     */
    fun getRecommendationsForTitle(titleId: String, limit: Int = 15): List<MediaItem> {
        val current = getMediaById(titleId) ?: return getCatalog(limit, 0)
        val db = dbInstance ?: return fallbackCatalog.filter { it.id != titleId }
        val listList = mutableListOf<MediaItem>()
        val matchGenre = current.genres.firstOrNull() ?: ""
        // Only TV_SERIES maps to 2, so ANIME items are matched against subject_type 1.
        val targetType = if (current.type == MediaType.TV_SERIES) 2 else 1
        // A non-numeric id becomes -1 for the id != ? test.
        val targetIdInt = titleId.toLongOrNull() ?: -1
        // A blank country is compared as "United States" in the score.
        val targetCountry = current.country.takeIf { it.isNotBlank() } ?: "United States"
        try {
            val cursor = if (matchGenre.isNotBlank()) {
                val sql = """
                    SELECT * FROM titles 
                    WHERE id != ? 
                      AND $DEDUP_SUBQUERY
                      AND genre LIKE ?
                    ORDER BY 
                      (CASE WHEN subject_type = ? THEN 2 ELSE 0 END) +
                      (CASE WHEN country = ? THEN 2 ELSE 0 END) +
                      (CASE WHEN abs(year - ?) <= 3 THEN 1 ELSE 0 END) DESC,
                      CAST(year AS INTEGER) DESC,
                      id DESC
                    LIMIT ?
                """.trimIndent()
                db.rawQuery(sql, arrayOf(targetIdInt.toString(), "%$matchGenre%", targetType.toString(), targetCountry, current.releaseYear.toString(), limit.toString()))
            } else {
                // With no genre to match, only the same subject_type is required, and results are
                // ordered newest first by year and then id.
                db.rawQuery("SELECT * FROM titles WHERE id != ? AND subject_type = ? AND $DEDUP_SUBQUERY ORDER BY CAST(year AS INTEGER) DESC, id DESC LIMIT ?", arrayOf(targetIdInt.toString(), targetType.toString(), limit.toString()))
            }
            cursor.use {
                while (it.moveToNext()) {
                    val item = cursorToMediaItem(it)
                    if (item.posterUrl.isNotBlank()) listList.add(item)
                }
            }
        } catch (e: Exception) { Log.e(TAG, "Error getting recommendations: ${e.message}") }
        // An empty result falls back to the catalog head minus the current id, so this list is
        // empty only when getCatalog has nothing else to offer.
        if (listList.isEmpty()) return getCatalog(limit, 0).filter { it.id != titleId }
        return listList
    }

    /**
     * Builds one WHERE clause joined with AND from the dedup test, a category bucket, and optional
     * genre, country, year, rating and language tests. Each bound value is appended to queryParams
     * at the same point its placeholder is added to conditions, and limit and offset come last. A
     * new condition must keep that pairing.
     */
    fun queryFilteredCatalog(
        category: String = "Movie",
        genre: String = "All",
        country: String = "All",
        year: String = "All",
        minRating: Float = 0f,
        language: String = "All",
        sortBy: String = "ForYou",
        limit: Int = 150,
        offset: Int = 0
    ): List<MediaItem> {
        val db = dbInstance ?: return fallbackCatalog
        val listList = mutableListOf<MediaItem>()

        val conditions = mutableListOf(
            DEDUP_SUBQUERY
        )
        val queryParams = mutableListOf<String>()

        // 1. Category filters; anything unmatched is treated as movies
        when (category.lowercase().trim()) {
            "series", "tv series", "tv" -> {
                // Series exclude anime even when subject_type is 2; the movie default below does
                // the same.
                conditions.add("subject_type = 2")
                conditions.add("is_anime = 0")
            }
            "kids", "children" -> {
                conditions.add("(genre LIKE '%Family%' OR genre LIKE '%Kids%' OR genre LIKE '%Children%')")
            }
            "education", "documentary" -> {
                conditions.add("(genre LIKE '%Documentary%' OR genre LIKE '%Education%' OR genre LIKE '%History%')")
            }
            "punjabi movie", "punjabi movies", "punjabi" -> {
                conditions.add("(title LIKE '%Punjabi%' OR audio LIKE '%Punjabi%' OR genre LIKE '%Punjabi%')")
            }
            "south indian", "south", "south-indian" -> {
                conditions.add("(audio LIKE '%Tamil%' OR audio LIKE '%Telugu%' OR audio LIKE '%Malayalam%' OR audio LIKE '%Kannada%' OR title LIKE '%Tamil%' OR title LIKE '%Telugu%' OR title LIKE '%South%')")
            }
            "hollywood" -> {
                conditions.add("(subject_type = 1 AND country IN ('United States', 'United Kingdom', 'Canada', 'Australia') AND is_hindi = 0 AND is_punjabi = 0 AND genre NOT LIKE '%Sport%' AND (category IS NULL OR category NOT IN ('Cricket', 'Sports')))")
            }
            "bollywood", "indian", "hindi" -> {
                conditions.add("((country LIKE '%India%' OR (is_hindi = 1 AND is_anime = 0)) AND is_anime = 0 AND genre NOT LIKE '%Anime%' AND title NOT LIKE '%Song%' AND genre NOT LIKE '%Music%')")
            }
            "kdrama", "asian", "asian drama" -> {
                conditions.add("(country IN ('South Korea', 'China', 'Japan', 'Taiwan', 'Thailand') OR is_korean = 1)")
            }
            "turkish", "turkish drama", "turkish-drama" -> {
                conditions.add("(country LIKE '%Turkey%' OR audio LIKE '%Turkish%' OR title LIKE '%Turkish%' OR genre LIKE '%Turkish%' OR title LIKE '%Ertugrul%' OR title LIKE '%Kurulus%')")
            }
            "pakistani", "pakistan", "pakistani drama" -> {
                conditions.add("((country LIKE '%Pakistan%' OR title LIKE '%Pakistani%' OR title LIKE '%Hum TV%' OR title LIKE '%ARY%') AND (country NOT LIKE '%India%' AND country != 'IN') AND title NOT LIKE '%Akka%' AND title NOT LIKE '%Ramayana%' AND title NOT LIKE '%Hanuman%' AND title NOT LIKE '%Udta Teer%')")
            }
            "combat", "fight" -> {
                conditions.add("(genre LIKE '%Combat%' OR genre LIKE '%Wrestling%' OR genre LIKE '%Martial Arts%' OR title LIKE '%WWE%' OR title LIKE '%UFC%')")
            }
            "music", "songs", "musical" -> {
                conditions.add("(genre LIKE '%Music%' OR genre LIKE '%Pop%' OR genre LIKE '%Rock%' OR genre LIKE '%Song%' OR genre LIKE '%Musical%')")
            }
            "anime" -> {
                conditions.add("(is_anime = 1 OR genre LIKE '%Animation%' OR genre LIKE '%Anime%')")
            }
            else -> {
                // Any other value, including the default "Movie", lands here.
                conditions.add("subject_type = 1")
                conditions.add("is_anime = 0")
            }
        }

        // 2. Genre, country, year and rating filters
        if (genre.isNotBlank() && !genre.equals("All", true)) {
            // A genre also matches when the word appears in the overview, so "Crime" finds a row
            // whose overview mentions crime.
            conditions.add("(genre LIKE ? OR overview LIKE ?)")
            queryParams.add("%$genre%")
            queryParams.add("%$genre%")
        }

        if (country.isNotBlank() && !country.equals("All", true)) {
            // India is widened to rows flagged Hindi or with Hindi in the title. Any other country
            // matches as a substring, so the equality test only repeats part of what LIKE already
            // covers.
            if (country.equals("India", true)) {
                conditions.add("(country = 'India' OR is_hindi = 1 OR title LIKE '%[Hindi]%' OR title LIKE '%Hindi%')")
            } else {
                conditions.add("(country LIKE ? OR country = ?)")
                queryParams.add("%$country%")
                queryParams.add(country)
            }
        }

        if (year.isNotBlank() && !year.equals("All", true)) {
            // Decade labels become inclusive ranges, and a plain year above 1900 is an exact
            // match. Any other text, such as "1980s", adds no year filter.
            when (year.lowercase().trim()) {
                "2010s" -> conditions.add("CAST(year AS INTEGER) BETWEEN 2010 AND 2019")
                "2000s" -> conditions.add("CAST(year AS INTEGER) BETWEEN 2000 AND 2009")
                "1990s" -> conditions.add("CAST(year AS INTEGER) BETWEEN 1990 AND 1999")
                else -> {
                    val pYear = year.toIntOrNull()
                    if (pYear != null && pYear > 1900) {
                        conditions.add("CAST(year AS INTEGER) = ?")
                        queryParams.add(pYear.toString())
                    }
                }
            }
        }

        if (minRating > 0f) {
            // Uses the same combined rating as the sort clauses: the TMDB average unless it is 0
            // or NULL, then a non-empty imdb_rating, else 0. Unrated rows therefore fail any
            // minRating above 0.
            conditions.add("CAST(COALESCE(NULLIF(tmdb_vote_average, 0), NULLIF(imdb_rating, ''), 0) AS REAL) >= ?")
            queryParams.add(minRating.toString())
        }

        // 3. Language filter, ignoring "dub"/"sub" suffixes
        if (language.isNotBlank() && !language.equals("All", true)) {
            // Removes "dub" and "sub" anywhere, in any case: "Tamil Dub" becomes "Tamil". The else
            // branch then matches that text as a substring of the title, overview or country.
            val cleanLang = language.replace("dub", "", ignoreCase = true).replace("sub", "", ignoreCase = true).trim()
            when (cleanLang.lowercase()) {
                "hindi" -> conditions.add("(is_hindi = 1 OR title LIKE '%[Hindi]%' OR title LIKE '%Hindi%' OR country = 'India')")
                "punjabi" -> conditions.add("(is_punjabi = 1 OR title LIKE '%[Punjabi]%' OR title LIKE '%Punjabi%' OR genre LIKE '%Punjabi%')")
                else -> {
                    conditions.add("(title LIKE ? OR overview LIKE ? OR country LIKE ?)")
                    queryParams.add("%$cleanLang%")
                    queryParams.add("%$cleanLang%")
                    queryParams.add("%$cleanLang%")
                }
            }
        }

        // 4. Sort order
        val sortNormalized = sortBy.lowercase().trim()
        // Unlike buildOrderByClause, "newest" is a listed key here. "popularity" orders by the
        // rating, descending, with the id breaking ties.
        // Any unlisted key falls to the default: tier 0 is year >= 2024 with rating >= 7.0, tier 1
        // is any other year >= 2022, tier 2 is everything else, then rating, year and id.
        val sortOrder = when (sortNormalized) {
            "latest", "newest" -> "CASE WHEN year IS NULL OR CAST(year AS INTEGER) <= 1900 THEN 1 ELSE 0 END ASC, CAST(year AS INTEGER) DESC, CASE WHEN release_date IS NULL OR release_date = '' THEN '0000-01-01' ELSE release_date END DESC, id DESC"
            "popularity", "views", "popular" -> "CAST(COALESCE(NULLIF(tmdb_vote_average, 0), NULLIF(imdb_rating, ''), 0) AS REAL) DESC, id DESC"
            "rating", "hottest", "top_rated" -> "CAST(COALESCE(NULLIF(tmdb_vote_average, 0), NULLIF(imdb_rating, ''), 0) AS REAL) DESC, CAST(year AS INTEGER) DESC, id DESC"
            "az", "title", "a-z" -> "CASE WHEN lower(COALESCE(NULLIF(clean_title, ''), title)) GLOB '[a-z]*' THEN 0 WHEN lower(COALESCE(NULLIF(clean_title, ''), title)) GLOB '[0-9]*' THEN 1 ELSE 2 END ASC, CASE WHEN clean_title IS NOT NULL AND clean_title != '' THEN lower(clean_title) ELSE lower(title) END ASC"
            
            // Default: recent, well-rated titles first
            else -> """
                CASE 
                    WHEN CAST(year AS INTEGER) >= 2024 AND CAST(COALESCE(NULLIF(tmdb_vote_average, 0), NULLIF(imdb_rating, ''), 0) AS REAL) >= 7.0 THEN 0 
                    WHEN CAST(year AS INTEGER) >= 2022 THEN 1 
                    ELSE 2 
                END ASC, 
                CAST(COALESCE(NULLIF(tmdb_vote_average, 0), NULLIF(imdb_rating, ''), 0) AS REAL) DESC, 
                CAST(year AS INTEGER) DESC, 
                id DESC
            """.trimIndent()
        }

        // DEDUP_SUBQUERY is always the first condition, so the list is never empty and the WHERE
        // clause is always complete.
        val sql = "SELECT * FROM titles WHERE ${conditions.joinToString(" AND ")} ORDER BY $sortOrder LIMIT ? OFFSET ?"
        // limit and offset are appended after every filter value because their placeholders end
        // the statement.
        queryParams.add(limit.toString())
        queryParams.add(offset.toString())

        try {
            db.rawQuery(sql, queryParams.toTypedArray()).use { cursor ->
                while (cursor.moveToNext()) {
                    val item = cursorToMediaItem(cursor)
                    if (item.posterUrl.isNotBlank()) {
                        listList.add(item)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying filtered catalog: ${e.message}", e)
        }
        // An empty filtered page is replaced by the unfiltered catalog at the same limit and
        // offset, so a filter that matches nothing still shows titles, which need not fit the
        // filter.
        return if (listList.isEmpty()) getCatalog(limit, offset, "newest") else listList
    }

    /**
     * A numeric id matches either subject_id or the row id. Any other text matches subject_id or,
     * ignoring case, clean_title or title, so a display name also works as an id. The first row
     * found wins; with no match or no database, fallbackCatalog is searched.
     */
    fun getMediaById(id: String): MediaItem? {
        if (id.isBlank()) return null
        val db = dbInstance
        val localId = id.toLongOrNull()
        
        if (db != null) {
            try {
                val query = if (localId != null) "SELECT * FROM titles WHERE subject_id = ? OR id = ? LIMIT 1" else "SELECT * FROM titles WHERE subject_id = ? OR lower(clean_title) = lower(?) OR lower(title) = lower(?) LIMIT 1"
                val cursor = db.rawQuery(query, if (localId != null) arrayOf(id, localId.toString()) else arrayOf(id, id, id))
                cursor.use {
                    if (it.moveToFirst()) return cursorToMediaItem(it)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error getMediaById($id): ${e.message}")
            }
        }
        
        return fallbackCatalog.firstOrNull { it.id == id }
    }

    /**
     * Reads live channels from titles joined to their streams. When there is no database, the
     * query fails, or no row has a url, the built-in list below is returned whole. Database
     * channels are ordered by five fixed name keywords, ranked 1 to 5, then all others, then by
     * id.
     */
    fun getCricketChannels(): List<LiveChannel> {
        // Built-in channels, used when the database has no cricket streams
        val defaultChannels = listOf(
            LiveChannel(id = "ch_a_sports_hd", name = "A Sports HD", category = "Cricket", logoUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/8/87/A_Sports_logo.svg/320px-A_Sports_logo.svg.png", streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", country = "Pakistan", countryCode = "PK", quality = "1080p HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_ten_sports_hd", name = "Ten Sports HD", category = "Cricket", logoUrl = "https://i.imgur.com/7qS6TcE.png", streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", country = "Pakistan", countryCode = "PK", quality = "1080p HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_star_sports_2", name = "Star Sports HD 2", category = "Cricket", logoUrl = "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_STAR_SPORTS_2/images/LOGO_HD/image.png", streamUrl = "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8", country = "India", countryCode = "IN", quality = "1080p HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_dd_sports", name = "DD Sports HD", category = "Cricket", logoUrl = "https://dtil.tmsimg.com/assets/s158255_ld_h15_aa.png?lock=720x540", streamUrl = "https://mumbai-edge.smartplaytv.in/DDSportsHD/index.m3u8", country = "India", countryCode = "IN", quality = "HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_willow_sports", name = "Willow Sports HD", category = "Cricket", logoUrl = "https://cricket.willow.tv/_nuxt/img/willow_blue_logo.362ed8e.png", streamUrl = "https://d36r8jifhgsk5j.cloudfront.net/Willow_TV.m3u8", country = "USA", countryCode = "US", quality = "HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_cricket_gold", name = "Cricket Gold (1080p)", category = "Cricket", logoUrl = "https://resources.cricket-australia.pulselive.com/cricket-australia/photo/2025/07/25/836eddae-4329-4542-ad17-dcd37e9d951a/Cricket-Gold-1920x1080_noBG.png", streamUrl = "https://streams2.sofast.tv/ptnr-yupptv/title-cricketgold/v1/master/611d79b11b77e2f571934fd80ca1413453772ac7/b2048bb8-1686-4432-aa50-647245383e0c/manifest.m3u8", country = "Australia", countryCode = "AU", quality = "1080p", isApiContent = true, offlineSupported = true)
        )
        val db = dbInstance ?: return defaultChannels
        val channels = mutableListOf<LiveChannel>()
        try {
            // GROUP BY t.title collapses a title with several streams into one row. SQLite then
            // takes the other selected columns from one of that title's rows, which need not be
            // the newest stream.
            val query = """
                SELECT t.id, t.title, t.poster, t.country, s.url, s.quality
                FROM titles t
                JOIN title_streams s ON t.id = s.title_id
                WHERE (t.category = 'Cricket' OR t.genre LIKE '%Cricket%' OR t.title LIKE '%Cricket%'
                   OR t.title LIKE '%Ten Sports%' OR t.title LIKE '%A Sports%' OR t.title LIKE '%Star Sports%'
                   OR t.title LIKE '%Willow%' OR t.title LIKE '%DD Sports%')
                  AND s.url IS NOT NULL AND s.url != ''
                GROUP BY t.title
                ORDER BY CASE
                    WHEN t.title LIKE '%Ten Sports%' THEN 1
                    WHEN t.title LIKE '%A Sports%' THEN 2
                    WHEN t.title LIKE '%Star Sports%' THEN 3
                    WHEN t.title LIKE '%Willow%' THEN 4
                    WHEN t.title LIKE '%DD Sports%' THEN 5
                    ELSE 6
                END, t.id ASC
            """
            db.rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val chId = optLongCol(cursor, "id", 0L).toString()
                    val chName = optStringCol(cursor, "title", "Cricket Channel")
                    val chLogo = optStringCol(cursor, "poster", "")
                    val chCountry = optStringCol(cursor, "country", "International")
                    val chUrl = optStringCol(cursor, "url", "")
                    val chQuality = optStringCol(cursor, "quality", "1080p HD")
                    // Only rows with a url become channels, and the title's poster serves as the
                    // logo.
                    if (chUrl.isNotBlank()) {
                        channels.add(LiveChannel(id = chId, name = chName, category = "Cricket", logoUrl = chLogo, streamUrl = chUrl, country = chCountry, quality = chQuality, isApiContent = true, offlineSupported = true))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying cricket channels: ${e.message}")
        }
        return if (channels.isNotEmpty()) channels else defaultChannels
    }

    /**
     * Lists the audio variants of a title: the item itself first, marked current, then up to ten
     * other rows with the same clean title, newest id first. Only the first row for each language
     * not already listed is kept.
     */
    fun getDubsForTitle(media: MediaItem): List<DubOption> {
        val list = mutableListOf<DubOption>()
        val seen = mutableSetOf<String>()
        val originalName = media.originalTitle ?: media.title
        // Strips bracketed and parenthesized parts, matching each as briefly as possible: "Example
        // (2020) [Hindi]" becomes "Example". The result must equal a row's clean_title, ignoring
        // case.
        val cleanMatch = originalName.replace(Regex("\\[.*?\\]|\\(.*?\\)"), "").trim()
        val targetIdInt = media.id.toLongOrNull() ?: -1L

        // Checks run in order, so the first language found wins: a title naming both Hindi and
        // Tamil is Hindi. Country is consulted only for English, and anything unmatched is "Multi
        // Audio".
        fun detectLang(titleStr: String, audioStr: String, countryStr: String): String {
            val tLower = titleStr.lowercase()
            val aLower = audioStr.lowercase()
            val cLower = countryStr.lowercase()
            return when {
                tLower.contains("hindi") || aLower.contains("hindi") -> "Hindi"
                tLower.contains("tamil") || aLower.contains("tamil") -> "Tamil"
                tLower.contains("telugu") || aLower.contains("telugu") -> "Telugu"
                tLower.contains("punjabi") || aLower.contains("punjabi") -> "Punjabi"
                tLower.contains("malayalam") || aLower.contains("malayalam") -> "Malayalam"
                tLower.contains("kannada") || aLower.contains("kannada") -> "Kannada"
                tLower.contains("english") || aLower.contains("english") || cLower.contains("united states") -> "English"
                tLower.contains("urdu") || aLower.contains("urdu") -> "Urdu"
                tLower.contains("bengali") || aLower.contains("bengali") -> "Bengali"
                else -> "Multi Audio"
            }
        }

        // Audio language of the current item, inferred from title, audio and country
        val currentLang = when {
            media.title.contains("Hindi", true) || media.audio.contains("Hindi", true) -> "Hindi"
            media.title.contains("Punjabi", true) || media.audio.contains("Punjabi", true) -> "Punjabi"
            media.title.contains("Tamil", true) || media.audio.contains("Tamil", true) -> "Tamil"
            media.title.contains("Telugu", true) || media.audio.contains("Telugu", true) -> "Telugu"
            media.title.contains("Urdu", true) || media.audio.contains("Urdu", true) -> "Urdu"
            // Country is consulted only when neither the title nor the audio names a language, and
            // its checks are case-insensitive substring tests.
            media.country.contains("India", true) -> "Hindi"
            media.country.contains("United States", true) || media.country.contains("US", true) -> "English"
            media.country.contains("Japan", true) -> "Japanese"
            media.country.contains("Korea", true) -> "Korean"
            else -> "Original"
        }

        // Only the current entry carries "[Current]". An unrecognized language stays "Original",
        // with the label "Original Audio".
        val currentDubLabel = if (currentLang != "Original") "$currentLang [Current]" else "Original Audio"
        list.add(DubOption(titleId = media.id, title = media.title, label = currentDubLabel, lang = currentLang, isCurrent = true))
        // seen holds lowercase language names. detectLang never returns "Original", so an Original
        // current item blocks no dub, while a Hindi current item hides every other Hindi row. Only
        // the first "Multi Audio" row is kept.
        seen.add(currentLang.lowercase())

        if (dbInstance != null && cleanMatch.isNotBlank()) {
            try {
                val query = "SELECT id, title, clean_title, country, audio FROM titles\nWHERE lower(clean_title) = lower(?)\n  AND id != ?\nORDER BY id DESC LIMIT 10"
                dbInstance?.rawQuery(query, arrayOf(cleanMatch, targetIdInt.toString()))?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val tId = optLongCol(cursor, "id", 0L).toString()
                        val tTitle = optStringCol(cursor, "title", "")
                        val tAudio = optStringCol(cursor, "audio", "")
                        val tCountry = optStringCol(cursor, "country", "")
                        val lang = detectLang(tTitle, tAudio, tCountry)
                        val langCode = lang.lowercase()
                        if (!seen.contains(langCode)) {
                            seen.add(langCode)
                            val label = "$lang Dub"
                            list.add(DubOption(titleId = tId, title = tTitle, label = label, lang = lang, isCurrent = false))
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error getDubsForTitle: ${e.message}")
            }
        }
        return list
    }

    fun getFootballChannels(): List<LiveChannel> {
        // Returns a fixed list without touching the database, so it works before init as well.
        return listOf(
            LiveChannel(id = "ch_bein_sports_hd", name = "beIN SPORTS HD (Live Football)", category = "Football", logoUrl = "https://upload.wikimedia.org/wikipedia/commons/thumb/7/7b/BeIN_Sports_logo.svg/320px-BeIN_Sports_logo.svg.png", streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", country = "International", countryCode = "INT", quality = "1080p HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_sky_sports_pl", name = "Sky Sports Premier League HD", category = "Football", logoUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/0/04/Sky_Sports_Premier_League_logo_2020.svg/320px-Sky_Sports_Premier_League_logo_2020.svg.png", streamUrl = "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8", country = "United Kingdom", countryCode = "UK", quality = "1080p HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_ten_sports_football", name = "Ten Sports Live Football", category = "Football", logoUrl = "https://i.imgur.com/7qS6TcE.png", streamUrl = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", country = "Pakistan", countryCode = "PK", quality = "1080p HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_star_sports_football", name = "Star Sports Select HD", category = "Football", logoUrl = "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_STAR_SPORTS_2/images/LOGO_HD/image.png", streamUrl = "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8", country = "India", countryCode = "IN", quality = "1080p HD", isApiContent = true, offlineSupported = true),
            LiveChannel(id = "ch_euro_sports_hd", name = "Eurosport HD", category = "Football", logoUrl = "https://upload.wikimedia.org/wikipedia/commons/thumb/6/68/Eurosport_1_logo_2015.svg/320px-Eurosport_1_logo_2015.svg.png", streamUrl = "https://streams2.sofast.tv/ptnr-yupptv/title-cricketgold/v1/master/611d79b11b77e2f571934fd80ca1413453772ac7/b2048bb8-1686-4432-aa50-647245383e0c/manifest.m3u8", country = "Europe", countryCode = "EU", quality = "1080p HD", isApiContent = true, offlineSupported = true)
        )
    }

    /**
     * Starting from WHERE 1=1 lets the optional category test be appended with AND. Only a blank
     * value or "All" spelled exactly skips the filter; any other value matches the primary or
     * secondary category, ignoring case. At most the 50 highest ids are returned, and an empty
     * list is returned without a database.
     */
    fun getCricketVideos(category: String = "All"): List<YoutubeCricketVideo> {
        val db = dbInstance ?: return emptyList()
        val list = mutableListOf<YoutubeCricketVideo>()
        try {
            var query = "SELECT youtube_video_id, title, description, thumbnail_url, channel_name, published_at, duration_seconds, primary_category, teams, tournament, country_code FROM youtube_cricket_videos WHERE 1=1"
            val params = mutableListOf<String>()
            if (category.isNotBlank() && category != "All") {
                query += " AND (lower(primary_category) = lower(?) OR lower(secondary_category) = lower(?))"
                params.add(category.trim())
                params.add(category.trim())
            }
            query += " ORDER BY id DESC LIMIT 50"
            // rawQuery receives null when no placeholder was added.
            db.rawQuery(query, if (params.isEmpty()) null else params.toTypedArray()).use { cursor ->
                while (cursor.moveToNext()) {
                    // Missing or NULL columns take the listed defaults, such as 600 seconds for
                    // the duration.
                    list.add(
                        YoutubeCricketVideo(
                            id = optStringCol(cursor, "youtube_video_id", ""),
                            title = optStringCol(cursor, "title", ""),
                            description = optStringCol(cursor, "description", ""),
                            thumbnailUrl = optStringCol(cursor, "thumbnail_url", ""),
                            channelName = optStringCol(cursor, "channel_name", "Cricket Board"),
                            publishedAt = optStringCol(cursor, "published_at", "2026 • Cricket"),
                            durationSeconds = optIntCol(cursor, "duration_seconds", 600),
                            primaryCategory = optStringCol(cursor, "primary_category", "Highlights"),
                            teams = optStringCol(cursor, "teams", ""),
                            tournament = optStringCol(cursor, "tournament", ""),
                            countryCode = optStringCol(cursor, "country_code", "")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying cricket videos: ${e.message}")
        }
        return list
    }

    fun getOfflineCatalog(): List<MediaItem> {
        // Returns the first 100 rows of getCatalog in its default "newest" order, deduplicated and
        // filtered the same way.
        return getCatalog(100, 0)
    }
}
