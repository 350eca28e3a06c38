/*
 * Ranks media for one user by building an affinity profile from on-device watch history and
 * watchlist, then scoring each candidate against it. buildUserProfile reads both lists through
 * DeviceUserManager, looks up catalog metadata from RustBoxRepository or else
 * RustBoxLocalDatabase, and adds up weights keyed by trimmed, lowercased genre and country, plus
 * fixed hindi and punjabi keys. getAiRecommendations builds a fresh profile on each call, passes
 * it to scoreCandidate for every candidate with a poster, and returns the top results. No state is
 * kept between calls.
 */
package com.example.data

import android.content.Context
import com.example.model.MediaItem
import com.example.model.MediaType

object RustBoxAiEngine {

    /**
     * Weight maps are keyed by trimmed, lowercased names; preferSeries is the share of series
     * among counted history and watchlist entries, and watchedIds holds only history ids.
     */
    data class UserAffinityProfile(
        val genreWeights: Map<String, Float>,
        val countryWeights: Map<String, Float>,
        val languageWeights: Map<String, Float>,
        val preferSeries: Float, // weight in range [0,1]
        val watchedIds: Set<String>
    )

    /**
     * Builds the affinities from watch history (watch progress) and watchlist items.
     */
    fun buildUserProfile(context: Context): UserAffinityProfile {
        val history = DeviceUserManager.getWatchHistory(context)
        val watchlist = DeviceUserManager.getWatchlistEntries(context)

        val gWeights = mutableMapOf<String, Float>()
        val cWeights = mutableMapOf<String, Float>()
        val lWeights = mutableMapOf<String, Float>()

        val watchedIds = mutableSetOf<String>()
        var seriesCount = 0
        var movieCount = 0

        // 1. Process watch history
        for (entry in history) {
            watchedIds.add(entry.mediaId)
            
            // Weight curve: progress percentage heavily determines engagement
            val completionRate = if (entry.durationSeconds > 0) {
                (entry.progressSeconds / entry.durationSeconds).coerceIn(0.1f, 1.0f)
            } else {
                0.5f
            }
            // Completion of 0.7 or more jumps to 2.5, otherwise the factor is 1 plus the rate: 0.5
            // gives 1.5 and 0.69 gives 1.69.
            val engagementFactor = if (completionRate >= 0.7f) 2.5f else 1.0f + completionRate

            // A positive season number counts as a series even when the type string says
            // otherwise.
            if (entry.mediaType.equals("TV_SERIES", ignoreCase = true) || entry.seasonNumber > 0) {
                seriesCount++
            } else {
                movieCount++
            }

            // Lookup metadata catalog to pull reliable traits
            val media = RustBoxRepository.getMediaById(entry.mediaId) ?: RustBoxLocalDatabase.getMediaById(entry.mediaId)
            if (media != null) {
                media.genres.forEach { g ->
                    val key = g.trim().lowercase()
                    gWeights[key] = (gWeights[key] ?: 0f) + (3f * engagementFactor)
                }
                if (media.country.isNotBlank()) {
                    val c = media.country.trim().lowercase()
                    cWeights[c] = (cWeights[c] ?: 0f) + (2.5f * engagementFactor)
                }
                // Language detection
                if (media.audio.contains("Hindi", ignoreCase = true) || media.title.contains("Hindi", ignoreCase = true)) {
                    lWeights["hindi"] = (lWeights["hindi"] ?: 0f) + (4.0f * engagementFactor)
                }
                if (media.audio.contains("Punjabi", ignoreCase = true) || media.title.contains("Punjabi", ignoreCase = true)) {
                    lWeights["punjabi"] = (lWeights["punjabi"] ?: 0f) + (4.0f * engagementFactor)
                }
            } else {
                // No catalog metadata: fall back to the entry title
                if (entry.title.contains("Hindi", ignoreCase = true)) {
                    lWeights["hindi"] = (lWeights["hindi"] ?: 0f) + (3f * engagementFactor)
                }
                if (entry.title.contains("Punjabi", ignoreCase = true)) {
                    lWeights["punjabi"] = (lWeights["punjabi"] ?: 0f) + (3f * engagementFactor)
                }
            }
        }

        // 2. Process watchlist entries (strong attraction indicators)
        for (entry in watchlist) {
            // Watchlist items add fixed weights with no engagement factor and are not added to
            // watchedIds; when no metadata is found they are skipped entirely, including the
            // series and movie counts.
            val media = RustBoxRepository.getMediaById(entry.mediaId) ?: RustBoxLocalDatabase.getMediaById(entry.mediaId)
            if (media != null) {
                media.genres.forEach { g ->
                    val key = g.trim().lowercase()
                    gWeights[key] = (gWeights[key] ?: 0f) + 4f
                }
                if (media.country.isNotBlank()) {
                    val c = media.country.trim().lowercase()
                    cWeights[c] = (cWeights[c] ?: 0f) + 3f
                }
                if (media.type == MediaType.TV_SERIES) {
                    seriesCount += 2
                } else {
                    movieCount += 2
                }
            }
        }

        /**
         * The denominator is at least 1, so an empty profile yields 0; for example, 3 series and 1
         * movie give 0.75.
         */
        val preferSeriesVal = seriesCount.toFloat() / (seriesCount + movieCount).coerceAtLeast(1)
        return UserAffinityProfile(gWeights, cWeights, lWeights, preferSeriesVal, watchedIds)
    }

    /**
     * Scores a media title based on the user's affinity profile.
     */
    fun scoreCandidate(item: MediaItem, profile: UserAffinityProfile): Float {
        // Worked example: a rating of 8 gives 9.6 before the other terms, and a matching genre
        // with weight 7.5 (one fully watched history entry) adds 6 more.
        var score = 0f

        // 1. Base rating scaled by 1.2
        score += item.rating.toFloat() * 1.2f

        // 2. Personalized weights (genres, language, etc.)
        // Format match
        val isSeries = item.type == MediaType.TV_SERIES
        // A preferSeries of exactly 0.5 favours series.
        if (isSeries && profile.preferSeries >= 0.5f) {
            score += 3.0f
        } else if (!isSeries && profile.preferSeries < 0.5f) {
            score += 3.0f
        }

        // Genre matching
        item.genres.forEach { g ->
            val key = g.trim().lowercase()
            score += (profile.genreWeights[key] ?: 0f) * 0.8f
        }

        // Country match
        if (item.country.isNotBlank()) {
            val c = item.country.trim().lowercase()
            score += (profile.countryWeights[c] ?: 0f) * 0.6f
        }

        // Language match
        val hasHindi = item.audio.contains("Hindi", ignoreCase = true) || item.title.contains("Hindi", ignoreCase = true)
        val hasPunjabi = item.audio.contains("Punjabi", ignoreCase = true) || item.title.contains("Punjabi", ignoreCase = true)
        if (hasHindi) score += (profile.languageWeights["hindi"] ?: 0f) * 0.7f
        if (hasPunjabi) score += (profile.languageWeights["punjabi"] ?: 0f) * 0.7f

        // 3. New arrivals boost
        if (item.releaseYear >= 2024) {
            score += 2.0f
        }

        // 4. Penalize already-watched items
        if (profile.watchedIds.contains(item.id)) {
            // A fixed penalty for ids in watch history, larger than the format and new-release
            // bonuses combined.
            score -= 10.0f
        }

        return score
    }

    /**
     * Generates a ranked recommendation list from the allCandidates pool. Deterministic.
     */
    fun getAiRecommendations(context: Context, allCandidates: List<MediaItem>, limit: Int = 14): List<MediaItem> {
        val profile = buildUserProfile(context)
        
        // Fallback to rating order if there is no genre or country affinity
        if (profile.genreWeights.isEmpty() && profile.countryWeights.isEmpty()) {
            return allCandidates
                .filter { it.posterUrl.isNotBlank() }
                .sortedByDescending { it.rating }
                .take(limit)
        }

        // Deduplication runs after sorting, so the highest-scoring item is kept for each id and
        // then for each normalized title; sortedByDescending is stable, so ties keep their input
        // order.
        return allCandidates
            .filter { it.posterUrl.isNotBlank() }
            .map { media -> media to scoreCandidate(media, profile) }
            .sortedByDescending { it.second }
            .map { it.first }
            .distinctBy { it.id }
            .distinctBy { it.title.trim().lowercase() } // Avoid multiple sources of duplicates
            .take(limit)
    }
}
