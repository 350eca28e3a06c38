/*
 * Ranks lists of MediaItem for different screens, using only the items passed in and the device
 * clock. The tiered sorters dedupe by id, take the largest view count as a normaliser, order items
 * by score and pass the result through applyVarietyRules. score blends a prior-weighted rating, a
 * log-scaled popularity and a yearly freshness decay. sortWithContext instead builds one
 * comparator from a normalised sortOption, and modes that leave a tie fall through to genre,
 * Hindi-audio, poster and rating tie-breakers. No state is kept between calls.
 */
package com.example.data

import com.example.model.MediaItem
import com.example.model.MediaType
import java.util.Calendar
import kotlin.math.exp
import kotlin.math.max

object RustBoxSortingEngine {

    /**
     * sortWithContext reads sortOption to pick the ordering mode and selectedGenre as a mid-level
     * tie-breaker.
     */
    data class RankingContext(
        val selectedGenre: String? = null,
        val selectedType: MediaType? = null,
        val selectedCountry: String? = null,
        val preferredAudio: String = "Hindi",
        val sortOption: String = "newest"
    )

    // Year taken from the device calendar at call time
    private fun getCurrentCalendarYear(): Int {
        /**
         * Calendar.getInstance uses the device's default time zone, so the year can differ from
         * UTC around New Year.
         */
        val cal = Calendar.getInstance()
        return cal.get(Calendar.YEAR)
    }

    /**
     * Bayesian average that pulls a rating toward priorRating when votes are few. For example,
     * rating 9 with 500 votes gives 0.5*9 + 0.5*6.5 = 7.75, while 0 votes returns the prior 6.5
     * exactly.
     */
    fun weightedRating(rating: Float, votes: Int, priorRating: Float = 6.5f, priorVotes: Int = 500): Float {
        val v = votes.toFloat()
        val pv = priorVotes.toFloat()
        return (v / (v + pv)) * rating + (pv / (v + pv)) * priorRating
    }

    /**
     * Turns releaseDate into epoch millis in the default time zone, reading a year-month-day
     * string split on hyphens. Missing month or day default to January and the 1st, so "2023-07"
     * becomes 1 July 2023. A non-numeric year falls back to releaseYear. Any exception drops to
     * the year-only and fixed-age fallbacks below.
     */
    fun getItemReleaseMillis(item: MediaItem): Long {
        if (item.releaseDate.isNotBlank()) {
            try {
                val parts = item.releaseDate.split("-")
                if (parts.isNotEmpty()) {
                    val year = parts[0].toIntOrNull() ?: item.releaseYear
                    // Calendar months are zero-based, hence the minus one.
                    val month = if (parts.size >= 2) (parts[1].toIntOrNull() ?: 1) - 1 else 0
                    val day = if (parts.size >= 3) (parts[2].toIntOrNull() ?: 1) else 1
                    return Calendar.getInstance().apply {
                        set(year, month.coerceIn(0, 11), day.coerceAtLeast(1).coerceIn(1, 31), 0, 0, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.timeInMillis
                }
            } catch (e: Exception) {
                // fallback below
            }
        }

        // With no usable date, a plausible releaseYear maps to 1 January of that year.
        if (item.releaseYear > 1900) {
            return Calendar.getInstance().apply {
                set(item.releaseYear, 0, 1, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }

        // Items with no date information are treated as 180 days old, which gives a freshness of
        // about exp(-180/365) ≈ 0.61 in score.
        return System.currentTimeMillis() - (180L * 24 * 60 * 60 * 1000)
    }

    /**
     * Combines three parts with weights 0.5, 0.3 and 0.2. Each part lies in 0..1 when rating is on
     * a ten-point scale. maxPop and nowMs are passed in so every item in one sort is measured
     * against the same peak and instant.
     */
    fun score(item: MediaItem, maxPop: Float, nowMs: Long): Float {
        val rating = item.rating.toFloat()
        // When voteCount parses to zero, a tenth of the views stands in. For example, views "1.2M"
        // gives 120000 votes.
        val voteCount = parseViewCount(item.voteCount).let { if (it > 0) it.toInt() else (parseViewCount(item.views) / 10.0).toInt() }.coerceAtLeast(0)
        val ratingScore = weightedRating(rating, voteCount) / 10f

        val viewsRaw = parseViewCount(item.views)
        // Log scaling keeps huge view counts from swamping the rest. With 1000 views and maxPop
        // 1000000, ln(1001)/ln(1000001) ≈ 0.5. The max(…, 2) guard keeps the denominator above
        // ln(1).
        val popLog = kotlin.math.ln(max(viewsRaw, 1.0).toFloat() + 1f) / kotlin.math.ln(max(maxPop, 2.0f) + 1f)
        val popularityScore = popLog.coerceIn(0f, 1f)

        // Future release dates clamp to age 0, which gives full freshness.
        val ageDays = ((nowMs - getItemReleaseMillis(item)) / (24f * 3600f * 1000f)).coerceAtLeast(0f)
        // Freshness falls to about 0.37 after one year and about 0.14 after two.
        val fresh = exp(-ageDays / 365f)

        return 0.5f * ratingScore + 0.3f * popularityScore + 0.2f * fresh
    }

    /**
     * Applies two passes. With filterCam, titles marked "[CAM]" or "CAM-Rip" are dropped only if
     * at least 12 other items remain; otherwise they are appended after the rest. The second pass
     * caps runs of items that share a leading title word.
     */
    fun applyVarietyRules(items: List<MediaItem>, filterCam: Boolean = true): List<MediaItem> {
        val curatedItems = if (filterCam) {
            val encoded = items.filter {
                !it.title.contains("[CAM]", ignoreCase = true) && !it.title.contains("CAM-Rip", ignoreCase = true)
            }
            if (encoded.size >= 12) encoded else (encoded + items.filter {
                it.title.contains("[CAM]", ignoreCase = true) || it.title.contains("CAM-Rip", ignoreCase = true)
            }).distinctBy { it.id }
        } else {
            items
        }

        // Max two same-title franchise runs back-to-back
        val result = mutableListOf<MediaItem>()
        var lastKey: String? = null
        var sameKeyCount = 0

        for (item in curatedItems) {
            // The key is the first word of the article-stripped, lowercased title, split on space,
            // colon or hyphen. "Avengers: Endgame" and "Avengers Infinity War" both give
            // "avengers".
            val key = cleanTitleForSort(item.title).split(" ", ":", "-").firstOrNull() ?: ""
            // Keys of three characters or fewer never form a run.
            if (key.length > 3 && key == lastKey) {
                sameKeyCount++
                if (sameKeyCount > 2) continue // skip this item (drop extra run)
            } else {
                // A short key resets lastKey to null, so the next item always starts a fresh run.
                lastKey = if (key.length > 3) key else null
                sameKeyCount = 1
            }
            result.add(item)
        }
        return result
    }

    fun sortLatestReleases(items: List<MediaItem>, maxAgeDays: Int = 90): List<MediaItem> {
        val nowMs = System.currentTimeMillis()
        val clean = items.filter { it.title.isNotBlank() }.distinctBy { it.id }

        // An empty list falls back to 1000, though it is never used then.
        val maxPop = clean.maxOfOrNull { parseViewCount(it.views).toFloat() } ?: 1000f

        val latestWindow = clean.filter {
            val age = (nowMs - getItemReleaseMillis(it)) / (24f * 3600f * 1000f)
            // Keeps releases from up to 14 days in the future back to maxAgeDays in the past.
            age in -14f..maxAgeDays.toFloat()
        }
        // Fewer than six recent items would leave a sparse row, so the whole list is used instead.
        val pool = if (latestWindow.size >= 6) latestWindow else clean

        // Linked tie-breaker: date first, then relevance
        val linkedComparator = compareByDescending<MediaItem> { getItemReleaseMillis(it) }
            .thenComparator { a, b -> score(b, maxPop, nowMs).compareTo(score(a, maxPop, nowMs)) }

        // Items are ordered by exact release time, newest first, with score only breaking exact
        // ties. getItemReleaseMillis and score are recomputed on every comparison.
        val sortedPool = pool.sortedWith(linkedComparator)
        return applyVarietyRules(sortedPool, filterCam = false)
    }

    /**
     * Splits the list into two tiers, each sorted by score: items rated at or above minRating,
     * then the rest. The variety pass may still drop items from either tier.
     */
    fun sortTrendingGated(items: List<MediaItem>, minRating: Float = 8.0f): List<MediaItem> {
        val nowMs = System.currentTimeMillis()
        val clean = items.filter { it.title.isNotBlank() }.distinctBy { it.id }

        val maxPop = clean.maxOfOrNull { parseViewCount(it.views).toFloat() } ?: 1000f

        // Titles rated at least minRating first, sorted by score
        val highlyRated = clean.filter { it.rating >= minRating }.sortedByDescending { score(it, maxPop, nowMs) }
        // Then all remaining titles appended at the bottom
        val others = clean.filter { !(it.rating >= minRating) }.sortedByDescending { score(it, maxPop, nowMs) }

        // CAM filtering is on here, unlike in the latest and music rows.
        return applyVarietyRules(highlyRated + others, filterCam = true)
    }

    fun sortTvDrama(items: List<MediaItem>): List<MediaItem> {
        val nowMs = System.currentTimeMillis()
        val clean = items.filter { it.title.isNotBlank() }.distinctBy { it.id }

        val maxPop = clean.maxOfOrNull { parseViewCount(it.views).toFloat() } ?: 1000f

        // Pro curation: Prioritize Pakistani dramas first, then other shows
        fun isPakistani(item: MediaItem): Boolean {
            val t = item.title.lowercase()
            val a = item.audio.lowercase()
            // Keyword test on the lowercased title and audio fields. Channel names and an "[urdu]"
            // tag in the title also count.
            return (t.contains("pakistani") || t.contains("hum tv") || t.contains("ary digital") || t.contains("geo tv") || t.contains("[urdu]") || a.contains("urdu"))
        }

        // Matching dramas form the first tier. The two filters are exact complements, so every
        // clean item lands in one tier.
        val urduDramas = clean.filter { isPakistani(it) }.sortedByDescending { score(it, maxPop, nowMs) }
        val others = clean.filter { !isPakistani(it) }.sortedByDescending { score(it, maxPop, nowMs) }

        return applyVarietyRules(urduDramas + others, filterCam = true)
    }

    fun sortMusic(items: List<MediaItem>): List<MediaItem> {
        val nowMs = System.currentTimeMillis()
        val clean = items.filter { it.title.isNotBlank() }.distinctBy { it.id }

        val maxPop = clean.maxOfOrNull { parseViewCount(it.views).toFloat() } ?: 1000f

        // Pro curation: Bollywood & Hindi Audio first, sorted by score
        val hindiAudio = clean.filter { getHindiAudioRank(it) <= 1 || it.title.contains("bollywood", ignoreCase = true) }.sortedByDescending { score(it, maxPop, nowMs) }
        val others = clean.filter { getHindiAudioRank(it) > 1 && !it.title.contains("bollywood", ignoreCase = true) }.sortedByDescending { score(it, maxPop, nowMs) }

        return applyVarietyRules(hindiAudio + others, filterCam = false)
    }

    /**
     * Turns strings like "1.5M views" or "12,345" into numbers. Every character except digits and
     * dots is stripped before parsing, so "12,345" gives 12345. Text that leaves no parseable
     * number, such as "1.2.3", gives 0.0.
     */
    fun parseViewCount(viewsStr: String?): Double {
        if (viewsStr.isNullOrBlank()) return 0.0
        val sanitized = viewsStr.trim().uppercase()
        val num = sanitized.replace(Regex("[^0-9.]"), "").toDoubleOrNull() ?: return 0.0
        // The multiplier comes from the first of B, M or K found anywhere in the uppercased text,
        // checked in that order.
        return when {
            sanitized.contains("B") -> num * 1000000000
            sanitized.contains("M") -> num * 1000000
            sanitized.contains("K") -> num * 1000
            else -> num
        }
    }

    /**
     * Rank 0 is Hindi dubbed and 1 is original Hindi, both detected from audio, title or genres.
     * Rank 2 is other known audio and 3 is blank or "unknown" audio. Lower ranks sort earlier in
     * sortWithContext, and ranks up to 1 qualify for the music tier.
     */
    fun getHindiAudioRank(item: MediaItem): Int {
        val audioLower = item.audio.lowercase().trim()
        val titleLower = item.title.lowercase().trim()
        val isHindi = audioLower.contains("hindi") || titleLower.contains("[hindi]") || titleLower.contains("hindi") || item.genres.any { it.contains("hindi", ignoreCase = true) }
        val isDub = audioLower.contains("dub") || titleLower.contains("dub") || titleLower.contains("dubbed")

        return if (isHindi) {
            if (isDub) 0 else 1 // 0: Hindi Dubbed, 1: Original Hindi Audio
        } else {
            if (audioLower.isBlank() || audioLower == "unknown") 3 else 2
        }
    }

    private fun cleanTitleForSort(title: String): String {
        var t = title.trim().lowercase()
        // Prefixes are checked once each in list order, so "The A-Team" loses only "the ". "the a
        // team" becomes "team" because both "the " and "a " match in turn.
        listOf("the ", "a ", "an ", "#").forEach { prefix ->
            if (t.startsWith(prefix)) {
                t = t.removePrefix(prefix)
            }
        }
        return t.trim()
    }

    /**
     * Titles that are blank or equal "Unknown" are removed and duplicates are dropped by id,
     * keeping the first occurrence. Everything left is then ordered by a single comparator.
     */
    fun sortWithContext(items: List<MediaItem>, context: RankingContext): List<MediaItem> {
        // 1. Strictly remove invalid entries, empties, and duplicates by unified ID (not title)
        val cleanItems = items
            .filter { it.title.isNotBlank() && !it.title.equals("Unknown", ignoreCase = true) }
            .distinctBy { it.id }

        // Release years up to two years ahead still count as valid
        val latestValidYear = getCurrentCalendarYear() + 2

        // Normalising case and whitespace lets "Newest" and " newest " choose the same mode.
        val effectiveSort = context.sortOption.lowercase().trim()

        // The latest, oldest, trending and rating modes always return from their branch. Only the
        // A–Z, Z–A and default modes fall through to the shared tie-breakers after the when block.
        return cleanItems.sortedWith(Comparator { a, b ->
            // 2. Resolve sort mode aliases
            // sortOption matches UI toggles

            when (effectiveSort) {
                "az", "a-z", "a to z", "title", "title_asc" -> {
                    // Title Ascending (A-Z)
                    val cleanA = cleanTitleForSort(a.title)
                    val cleanB = cleanTitleForSort(b.title)
                    val titleCompare = cleanA.compareTo(cleanB)
                    // Comparison uses String.compareTo, so it follows character codes and not
                    // locale collation.
                    if (titleCompare != 0) return@Comparator titleCompare

                    // Tie-breaker: Year Descending
                    val yearCompare = b.releaseYear.compareTo(a.releaseYear)
                    if (yearCompare != 0) return@Comparator yearCompare
                }

                "za", "z-a", "z to a", "title_desc" -> {
                    // Title Descending (Z-A)
                    val cleanA = cleanTitleForSort(a.title)
                    val cleanB = cleanTitleForSort(b.title)
                    val titleCompare = cleanB.compareTo(cleanA)
                    if (titleCompare != 0) return@Comparator titleCompare

                    // Tie-breaker: Year Descending
                    val yearCompare = b.releaseYear.compareTo(a.releaseYear)
                    if (yearCompare != 0) return@Comparator yearCompare
                }

                "latest", "newest" -> {
                    // Release Year Descending (Latest First)
                    val aValid = a.releaseYear in 1901..latestValidYear
                    val bValid = b.releaseYear in 1901..latestValidYear

                    // Years outside 1901 to current+2 sort after all valid ones. This includes 0
                    // for a missing year.
                    if (aValid != bValid) return@Comparator if (aValid) -1 else 1 // Valid years first
                    if (aValid && bValid && a.releaseYear != b.releaseYear) {
                        return@Comparator b.releaseYear.compareTo(a.releaseYear)
                    }

                    // Tie-breaker 1: Release Date Descending
                    val dateCompare = b.releaseDate.compareTo(a.releaseDate)
                    // Dates are compared as strings. Zero-padded year-month-day text sorts
                    // chronologically, and a blank date ends up last when sorted descending.
                    if (dateCompare != 0) return@Comparator dateCompare

                    // Tie-breaker 2: Rating Descending
                    val ratingCompare = b.rating.compareTo(a.rating)
                    if (ratingCompare != 0) return@Comparator ratingCompare

                    // Tie-breaker 3: Stable ID (Lower ID first)
                    return@Comparator a.id.compareTo(b.id)
                }

                "oldest", "oldest first", "oldest_first", "year_asc" -> {
                    // Release Year Ascending (Oldest First)
                    val aValid = a.releaseYear in 1901..latestValidYear
                    val bValid = b.releaseYear in 1901..latestValidYear

                    if (aValid != bValid) return@Comparator if (aValid) -1 else 1
                    if (aValid && bValid && a.releaseYear != b.releaseYear) {
                        return@Comparator a.releaseYear.compareTo(b.releaseYear)
                    }

                    // Tie-breaker 1: Release Date Ascending
                    val dateCompare = a.releaseDate.compareTo(b.releaseDate)
                    if (dateCompare != 0) return@Comparator dateCompare

                    // Tie-breaker 2: Stable ID (Lower ID first)
                    return@Comparator a.id.compareTo(b.id)
                }

                "trending", "most trending", "most_trending", "popular", "most popular", "most_popular", "popularity" -> {
                    // Popularity composite score descending: View Count descending (ratings used as tie-breakers)
                    val viewsA = parseViewCount(a.views)
                    // Views drive the order, but with no views the vote count weighted by rating
                    // stands in. For example, "20K" votes at rating 8 gives 16000.
                    val aScore = if (viewsA > 0) viewsA else (parseViewCount(a.voteCount) * (a.rating / 10.0))
                    val viewsB = parseViewCount(b.views)
                    val bScore = if (viewsB > 0) viewsB else (parseViewCount(b.voteCount) * (b.rating / 10.0))

                    val scoreCompare = bScore.compareTo(aScore)
                    if (scoreCompare != 0) return@Comparator scoreCompare

                    // Tie-breakers: Rating Descending, Year Descending, ID
                    val ratingCompare = b.rating.compareTo(a.rating)
                    if (ratingCompare != 0) return@Comparator ratingCompare

                    val yearCompare = b.releaseYear.compareTo(a.releaseYear)
                    if (yearCompare != 0) return@Comparator yearCompare

                    // Tie-breaker: Stable ID (Lower ID first)
                    return@Comparator a.id.compareTo(b.id)
                }

                "highest rated", "top rated", "rating", "highest_rated", "top_rated", "hottest" -> {
                    // Rating descending: Rating descending, View Count descending, Year descending
                    val ratingCompare = b.rating.compareTo(a.rating)
                    // Rating decides first, and views, or votes when views are zero, only settle
                    // equal ratings.
                    if (ratingCompare != 0) return@Comparator ratingCompare

                    val viewsA = parseViewCount(a.views)
                    val scoreA = if (viewsA > 0) viewsA else parseViewCount(a.voteCount)
                    val viewsB = parseViewCount(b.views)
                    val scoreB = if (viewsB > 0) viewsB else parseViewCount(b.voteCount)

                    val scoreCompare = scoreB.compareTo(scoreA)
                    if (scoreCompare != 0) return@Comparator scoreCompare

                    val yearCompare = b.releaseYear.compareTo(a.releaseYear)
                    if (yearCompare != 0) return@Comparator yearCompare

                    // Tie-breaker: Stable ID (Lower ID first)
                    return@Comparator a.id.compareTo(b.id)
                }

                else -> {
                    // Standard smart ranking: Year Descending -> Date Descending
                    val aValid = a.releaseYear in 1901..latestValidYear
                    val bValid = b.releaseYear in 1901..latestValidYear

                    // Any unrecognised sortOption lands here and is treated like "newest" by year
                    // and date.
                    if (aValid != bValid) return@Comparator if (aValid) -1 else 1
                    if (aValid && bValid && a.releaseYear != b.releaseYear) {
                        return@Comparator b.releaseYear.compareTo(a.releaseYear)
                    }

                    // Tie-breaker 1: Release Date Descending
                    val dateCompare = b.releaseDate.compareTo(a.releaseDate)
                    if (dateCompare != 0) return@Comparator dateCompare
                }
            }

            // 5. Selected Genre Tie-Breaker (Matching items rank slightly higher if same category)
            context.selectedGenre?.let { genre ->
                if (genre.isNotBlank() && !genre.equals("All", ignoreCase = true)) {
                    // A match is a case-insensitive substring of any genre or of the title. A
                    // blank genre or "All" turns this step off.
                    val aMatches = a.genres.any { it.contains(genre, ignoreCase = true) } || a.title.contains(genre, ignoreCase = true)
                    val bMatches = b.genres.any { it.contains(genre, ignoreCase = true) } || b.title.contains(genre, ignoreCase = true)

                    if (aMatches != bMatches) {
                        return@Comparator if (aMatches) -1 else 1
                    }
                }
            }

            // 6. Hindi Audio Rank (lower rank first)
            val aRank = getHindiAudioRank(a)
            val bRank = getHindiAudioRank(b)
            // Hindi dubbed comes before original Hindi, then other languages, then unknown audio.
            if (aRank != bRank) {
                return@Comparator aRank.compareTo(bRank)
            }

            // 7. Valid poster / thumbnail priority
            val hasPosterA = a.posterUrl.isNotBlank() && !a.posterUrl.contains("placeholder")
            // URLs containing "placeholder" count as missing artwork.
            val hasPosterB = b.posterUrl.isNotBlank() && !b.posterUrl.contains("placeholder")
            if (hasPosterA != hasPosterB) {
                return@Comparator if (hasPosterA) -1 else 1
            }

            // 8. Tie-breakers: Rating Descending -> Stable ID
            val ratingCompare = b.rating.compareTo(a.rating)
            if (ratingCompare != 0) return@Comparator ratingCompare

            // The id comparison gives a deterministic order once every earlier key ties.
            return@Comparator a.id.compareTo(b.id)
        })
    }

    // Fallback simple wrapper
    fun sortItems(items: List<MediaItem>, sort: String = "newest"): List<MediaItem> {
        // Uses a default RankingContext apart from the sort option, so no genre tie-breaker
        // applies.
        return sortWithContext(items, RankingContext(sortOption = sort))
    }
}
