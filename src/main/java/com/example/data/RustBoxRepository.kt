package com.example.data

import android.content.Context
import android.util.Log
import com.example.data.api.RustBoxApiClient
import com.example.data.api.TmdbApiClient
import com.example.model.MediaItem
import kotlinx.coroutines.flow.update

object RustBoxRepository {
    suspend fun prefetchBackdropsBody(items: List<MediaItem>) {
        var hasNew = false
        items.forEach { item ->
            val cleaned = item.title.split("[").first().trim()
            if (!backdropCache.containsKey(cleaned)) {
                val url =
                    resolveBackdropForTitle(item.title)
                if (url != null) hasNew = true
            }
        }
        // Bumps the generation once per batch, and only if at least one new backdrop resolved.
        if (hasNew) {
            _homeGeneration.update { it + 1 }
        }
    }

    suspend fun refreshForYouBody(context: Context) {
        try {
            val deviceId = DeviceUserManager.getDeviceId(context)
            val forYouItems = RustBoxApiClient.fetchForYouFeed(deviceId, limit = 24)
            // An empty feed leaves the previous list in place. Errors are only logged.
            if (forYouItems.isNotEmpty()) {
                _forYouList.value = forYouItems
                Log.i("RustBoxRepository", "Personalized For You feed loaded: ${forYouItems.size} titles for $deviceId")
            }
        } catch (e: Exception) {
            Log.w("RustBoxRepository", "refreshForYou error: ${e.message}")
        }
    }

    suspend fun refreshHomeBody(force: Boolean) {
        try {
            if (_homeData.value == null) {
                _isLoading.value = true
            }

            // Advance the rotation on first load or on a forced refresh
            if (_homeData.value == null || force) {
                // Cycles through 0..5. Index 0 is reached again after 5, and without force it then
                // requests offset 0 and no fresh flag.
                homeRotationIndex = (homeRotationIndex + 1) % 6
            }

            // Ids of the current spotlight and top trending items, sent along with the request
            val currentSpotlight =
                _homeData.value?.spotlight?.map { it.id } ?: emptyList()
            val currentTrending =
                _homeData.value?.trending?.take(4)?.map { it.id } ?: emptyList()
            val targetIds =
                (currentSpotlight + currentTrending).distinct()

            // Example: index 3 gives offset 3 * 1009 + 17 = 3044. Index 0 with force gives 17.
            val rotationOffset =
                if (force || homeRotationIndex > 0) homeRotationIndex * 1009 + 17 else 0
            val freshFlag = force || homeRotationIndex > 0

            val fetchedData = RustBoxApiClient.fetchHome(
                autoIngest = freshFlag,
                offset = rotationOffset,
                localItemIds = targetIds
            )

            // A response with neither trending nor spotlight counts as a failure, so existing home
            // data is kept and only marked stale.
            if (fetchedData != null && (fetchedData.trending.isNotEmpty() || fetchedData.spotlight.isNotEmpty())) {
                val deduped = deduplicateHomeData(fetchedData)
                applyHomeData(deduped, isOfflineFallback = false)
                setLastRefreshTimestamp(System.currentTimeMillis())
                Log.i(
                    "RustBoxVerify",
                    "HOME_DATA_UPDATED: source=remote_api force=$force rotation=$homeRotationIndex"
                )
            } else {
                if (_homeData.value != null) {
                    _isStaleCache.value = true
                }
            }
        } catch (e: Exception) {
            Log.e("RustBoxRepo", "Failed to load live home data: ${e.message}")
            if (_homeData.value != null) {
                _isStaleCache.value = true
            }
        } finally {
            _isLoading.value = false
            isRefreshingHome = false
        }
    }

    suspend fun resolveBackdropForTitle(rawTitle: String): String? {
        val cleaned =
            TmdbApiClient.cleanTitleForSearch(
                rawTitle.split("[").first().trim()
            )
        if (cleaned.isBlank()) {
            return null
        }

        val cached = backdropCache[cleaned]
        if (cached != null) {
            return cached
        }

        return try {
            val searchResults =
                TmdbApiClient.searchTitles(cleaned)

            val isDeadpoolSearch =
                cleaned.contains("deadpool", ignoreCase = true)

            // Keeps the search order and takes the first acceptable candidate. It must match
            // closely (similarity at least 0.85 or an exact title) and have a non-blank backdrop
            // that differs from its poster.
            val bestMatch = searchResults.firstOrNull { candidate ->
                val sim1 =
                    TmdbApiClient.calculateTitleSimilarity(cleaned, candidate.title)
                val sim2 =
                    TmdbApiClient.calculateTitleSimilarity(
                        cleaned,
                        candidate.originalTitle ?: ""
                    )
                val maxSim = maxOf(sim1, sim2)

                val exactTitleMatch =
                    candidate.title.equals(cleaned, ignoreCase = true) ||
                            (candidate.originalTitle?.equals(cleaned, ignoreCase = true) ?: false)

                val hasGenericBackdropId =
                    candidate.bannerUrl.contains("8cdWjvZQUExUUTzyp4t6EDMubfO") ||
                    candidate.tmdbId.contains("533535")

                // The generic backdrop only fits when the search itself is for that title
                val isMismatchedDeadpool =
                    !isDeadpoolSearch && hasGenericBackdropId

                if (isMismatchedDeadpool) return@firstOrNull false

                if (maxSim >= 0.85 || exactTitleMatch) {
                    if (candidate.bannerUrl.isNotBlank() && candidate.bannerUrl != candidate.posterUrl) {
                        return@firstOrNull true
                    }
                }
                false
            }

            // Only hits are cached, so a title with no match is searched again on the next call.
            if (bestMatch != null) {
                backdropCache[cleaned] = bestMatch.bannerUrl
                bestMatch.bannerUrl
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }}
