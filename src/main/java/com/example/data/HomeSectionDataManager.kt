/*
 * Serves home-screen sections and category pages as MediaItem lists, cached in RustBoxCatalogCache
 * under keys built from normalized arguments. Both public getters follow the same path. A
 * non-empty cached list is returned at once, and if it is older than the TTL a background
 * coroutine refreshes it. Otherwise the caller awaits an active fetch already running for the same
 * key, or starts a new one in the object's IO scope and records it in inFlight until it ends. Each
 * fetch tries the remote API, falls back to the local database when that yields nothing, then
 * filters and sorts the items, and caches only non-empty results.
 */
package com.example.data

import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import com.example.model.isNonCinematicFoodContent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * HomeSectionDataManager
 * 1. Deduplicates parallel network calls for the same section using a ConcurrentHashMap
 * 2. Stale-while-revalidate: returns cached data instantly, refreshes in background
 * 3. Does not block UI thread (uses Dispatchers.IO coroutine scope)
 */
object HomeSectionDataManager {

    /**
     * The SupervisorJob keeps one failed child from cancelling the others. Because the scope
     * belongs to the object and not to the caller, a background refresh keeps running after the
     * caller has already returned.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * 10 × 60 × 1000 = 600000 ms, passed to RustBoxCatalogCache.isStale to decide when a cached
     * list needs a refresh.
     */
    private const val CACHE_TTL_MS = 10 * 60 * 1000L // 10 mins cache TTL

    // In-flight coroutine deferred map for parallel call deduplication
    private val inFlight = ConcurrentHashMap<String, Deferred<List<MediaItem>>>()

    // Key -> list of media items cache entry
    private data class CacheEntry(val data: List<MediaItem>, val timestamp: Long)
    private val cache = ConcurrentHashMap<String, CacheEntry>()

    /**
     * Retrieves section content from stale-while-revalidate memory cache or starts network request.
     */
    suspend fun getSectionData(
        tab: String,
        chip: String,
        page: Int = 1,
        pageSize: Int = 18,
        forceRefresh: Boolean = false
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        // Callers whose tab or chip differ only in case or surrounding spaces share one key. For
        // example, tab " Movies ", chip "Top Movies" and page 2 give "sec_movies_top movies_2".
        // The raw strings are still passed to the fetch, which normalizes them again itself.
        val normalizedTab = tab.lowercase().trim()
        val normalizedChip = chip.lowercase().trim()
        val key = "sec_${normalizedTab}_${normalizedChip}_$page"

        // 1. If cached and non-empty, return cached items
        if (!forceRefresh) {
            // An empty cached list is treated like a miss, so an empty section always falls
            // through to a real fetch.
            val cached = RustBoxCatalogCache.get(key)
            if (cached != null && cached.isNotEmpty()) {
                // If cache TTL exceeded, run network refresh in the background (stale-while-revalidate)
                val isStale = RustBoxCatalogCache.isStale(key, CACHE_TTL_MS)
                if (isStale) {
                    // This is launched in the object's scope rather than awaited, so the caller
                    // gets the stale list with no delay. The refreshed list replaces it in the
                    // cache only if it is non-empty.
                    scope.launch {
                        fetchAndCache(key, tab, chip, page, pageSize)
                    }
                }
                return@withContext cached
            }
        }

        // 2. Parallel Call Deduplication: if duplicate section request running, await same result
        val existing = inFlight[key]
        // A deferred that has already completed but not yet been removed is not active, so it is
        // skipped and a fresh fetch starts.
        if (existing != null && existing.isActive) {
            return@withContext existing.await()
        }

        // 3. Launch network fetch
        val deferred = scope.async {
            fetchAndCache(key, tab, chip, page, pageSize)
        }
        inFlight[key] = deferred
        // The finally block removes the entry whether the fetch succeeds, throws or is cancelled,
        // so a failed load never blocks later requests for the key. Callers that joined through
        // existing.await() see the same result or exception.
        try {
            deferred.await()
        } finally {
            inFlight.remove(key)
        }
    }

    /**
     * Loads category content with cache keys per category, chip, sort and page.
     */
    suspend fun getCategoryData(
        category: String,
        page: Int = 1,
        pageSize: Int = 30,
        sort: String = "newest",
        chip: String = "All",
        forceRefresh: Boolean = false
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        val normalizedCategory = category.lowercase().trim()
        val normalizedChip = chip.lowercase().trim()
        val normalizedSort = sort.lowercase().trim()
        // The sort is part of the key, so the same category and chip sorted "newest" and "rating"
        // are cached separately. For example, "cat_anime_all_newest_1".
        val key = "cat_${normalizedCategory}_${normalizedChip}_${normalizedSort}_$page"

        // 1. Return cached items, refreshing in the background if stale
        if (!forceRefresh) {
            val cached = RustBoxCatalogCache.get(key)
            if (cached != null && cached.isNotEmpty()) {
                val isStale = RustBoxCatalogCache.isStale(key, CACHE_TTL_MS)
                if (isStale) {
                    scope.launch {
                        // Unlike the section path, the category fetch gets the already normalized
                        // category, sort and chip.
                        fetchAndCacheCategory(key, normalizedCategory, page, pageSize, normalizedSort, normalizedChip)
                    }
                }
                return@withContext cached
            }
        }

        // 2. Parallel call deduplication
        val existing = inFlight[key]
        if (existing != null && existing.isActive) {
            return@withContext existing.await()
        }

        // 3. Launch background fetch
        val deferred = scope.async {
            fetchAndCacheCategory(key, normalizedCategory, page, pageSize, normalizedSort, normalizedChip)
        }
        inFlight[key] = deferred
        try {
            deferred.await()
        } finally {
            inFlight.remove(key)
        }
    }

    private suspend fun fetchAndCache(
        cacheKey: String,
        tab: String,
        chip: String,
        page: Int,
        pageSize: Int
    ): List<MediaItem> {
        // Attempt network load from API
        val networkResult = fetchFromApi(tab, chip, page, pageSize)

        // Local database fallback if network failed or returned empty
        val finalItems = if (networkResult.isNotEmpty()) {
            // A non-empty API list is used as is. The database is consulted only when the API
            // returned nothing or its failure was turned into an empty list.
            networkResult
        } else {
            fetchFromDatabase(tab, chip, page, pageSize)
        }

        // Drops items with a blank or "Unknown" title, items caught by isNonCinematicFoodContent,
        // and items with neither a poster nor a banner. It then keeps only the first item for each
        // id.
        val filtered = finalItems
            .filter { it.title.isNotBlank() && !it.title.equals("Unknown", ignoreCase = true) }
            .filter { !isNonCinematicFoodContent(it) }
            .filter { it.posterUrl.isNotBlank() || it.bannerUrl.isNotBlank() }
            .distinctBy { it.id }

        // Section lists are always re-sorted by "newest", whatever sort code fetchFromApi asked
        // the API for.
        val sorted = RustBoxSortingEngine.sortItems(filtered, "newest")
        // Empty results are not cached, so the next call tries the network again instead of
        // serving an empty section.
        if (sorted.isNotEmpty()) {
            RustBoxCatalogCache.put(cacheKey, sorted)
        }
        return sorted
    }

    private suspend fun fetchAndCacheCategory(
        cacheKey: String,
        category: String,
        page: Int,
        pageSize: Int,
        sort: String,
        chip: String
    ): List<MediaItem> {
        // The getter lowercases the chip, so the default "All" arrives as "all" here. Both that
        // and a blank chip send null, meaning no chip filter to the API.
        val providerChip = if (chip != "all" && chip.isNotBlank()) chip else null
        // Any failure other than cancellation becomes an empty list, which sends the load to the
        // local database fallback.
        val networkResult = runCatching {
            // Rethrowing CancellationException keeps a cancelled coroutine cancelled. Without it,
            // cancellation would turn into an empty list and trigger a database query.
            RustBoxApiClient.fetchCategoryFeed(category, page, pageSize, sort, providerChip)
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())

        val finalItems = if (networkResult.isNotEmpty()) {
            networkResult
        } else {
            fetchFromDatabase(category, chip, page, pageSize)
        }

        val filtered = finalItems
            .filter { it.title.isNotBlank() && !it.title.equals("Unknown", ignoreCase = true) }
            .filter { !isNonCinematicFoodContent(it) }
            .filter { it.posterUrl.isNotBlank() || it.bannerUrl.isNotBlank() }
            .distinctBy { it.id }

        // Unlike sections, categories are sorted with the caller's sort value.
        val sorted = RustBoxSortingEngine.sortItems(filtered, sort)
        if (sorted.isNotEmpty()) {
            RustBoxCatalogCache.put(cacheKey, sorted)
        }
        return sorted
    }

    private suspend fun fetchFromApi(tab: String, chip: String, page: Int, pageSize: Int): List<MediaItem> {
        return try {
            val normalizedChip = chip.lowercase().trim()
            // The first matching branch wins, so order matters. "Popular Anime" matches "anime"
            // before "popular" and maps to ("anime", "trending"). "K-Drama" gives ("asian",
            // "trending"). Any chip that matches nothing falls back to the normalized tab with
            // "newest".
            val (categoryCode, sortCode) = when {
                normalizedChip.contains("trending movie") || normalizedChip.contains("top movie") -> "movies" to "newest"
                normalizedChip.contains("cinema") -> "cinema" to "newest"
                normalizedChip.contains("punjabi") -> "punjabi" to "newest"
                normalizedChip.contains("bollywood") -> "bollywood" to "newest"
                normalizedChip.contains("hollywood") -> "hollywood" to "newest"
                normalizedChip.contains("south indian") -> "south-indian" to "newest"
                normalizedChip.contains("trending tv") || normalizedChip.contains("top series") -> "series" to "newest"
                normalizedChip.contains("western tv") -> "western-tv" to "newest"
                normalizedChip.contains("indian drama") -> "indian-drama" to "newest"
                normalizedChip.contains("asian drama") -> "asian" to "newest"
                normalizedChip.contains("reality") -> "series" to "popular"
                normalizedChip.contains("binge") -> "series" to "rating"
                normalizedChip.contains("anime") -> "anime" to "trending"
                normalizedChip.contains("k-drama") || normalizedChip.contains("kdrama") -> "asian" to "trending"
                normalizedChip.contains("kids") -> "kids" to "newest"
                normalizedChip.contains("music") -> "music" to "newest"
                normalizedChip.contains("turkish") -> "turkish" to "trending"
                normalizedChip.contains("pakistani") -> "pakistani" to "trending"
                normalizedChip.contains("popular") -> "popular" to "popular"
                else -> tab.lowercase().trim() to "newest"
            }
            RustBoxApiClient.fetchCategoryFeed(categoryCode, page, pageSize, sortCode)
        } catch (e: Throwable) {
            // Cancellation is passed on. Every other Throwable becomes an empty list, which sends
            // fetchAndCache to the database.
            if (e is CancellationException) throw e
            emptyList()
        }
    }

    private fun fetchFromDatabase(tab: String, chip: String, page: Int, pageSize: Int): List<MediaItem> {
        val normalizedChip = chip.lowercase().trim()
        // Pages start at 1. For example, page 3 with pageSize 18 gives offset 36.
        val offset = (page - 1) * pageSize

        // The branches mirror fetchFromApi but are not identical. Chips such as "trending movie",
        // "trending tv", "reality" and "popular" have no branch here and reach the else case.
        return when {
            normalizedChip.contains("top movie") -> RustBoxLocalDatabase.queryFilteredCatalog("Movie", sortBy = "Hottest", limit = pageSize, offset = offset)
            normalizedChip.contains("cinema") -> RustBoxLocalDatabase.queryFilteredCatalog("Movie", year = "2025", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("punjabi") -> RustBoxLocalDatabase.queryFilteredCatalog("punjabi", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("bollywood") -> RustBoxLocalDatabase.queryFilteredCatalog("bollywood", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("hollywood") -> RustBoxLocalDatabase.queryFilteredCatalog("hollywood", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("south indian") -> RustBoxLocalDatabase.queryFilteredCatalog("south indian", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("top series") -> RustBoxLocalDatabase.queryFilteredCatalog("tv", sortBy = "Hottest", limit = pageSize, offset = offset)
            normalizedChip.contains("western tv") -> RustBoxLocalDatabase.queryFilteredCatalog("hollywood", "Drama", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("indian drama") -> RustBoxLocalDatabase.queryFilteredCatalog("bollywood", "Drama", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("asian drama") || normalizedChip.contains("k-drama") || normalizedChip.contains("kdrama") -> RustBoxLocalDatabase.queryFilteredCatalog("asian drama", sortBy = "Hottest", limit = pageSize, offset = offset)
            normalizedChip.contains("anime") -> RustBoxLocalDatabase.queryFilteredCatalog("anime", sortBy = "Hottest", limit = pageSize, offset = offset)
            normalizedChip.contains("kids") -> RustBoxLocalDatabase.queryFilteredCatalog("kids", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("music") -> RustBoxLocalDatabase.queryFilteredCatalog("music", sortBy = "Newest", limit = pageSize, offset = offset)
            normalizedChip.contains("turkish") -> RustBoxLocalDatabase.queryFilteredCatalog("turkish", sortBy = "Hottest", limit = pageSize, offset = offset)
            normalizedChip.contains("pakistani") -> RustBoxLocalDatabase.queryFilteredCatalog("pakistani", sortBy = "Hottest", limit = pageSize, offset = offset)
            normalizedChip.contains("binge") -> RustBoxLocalDatabase.queryFilteredCatalog("tv", minRating = 7.5f, sortBy = "Hottest", limit = pageSize, offset = offset)
            else -> {
                // A tab of "Movies", compared without regard to case, selects "Movie". Every other
                // tab selects "tv", sorted by "ForYou".
                RustBoxLocalDatabase.queryFilteredCatalog(
                    if (tab.equals("Movies", ignoreCase = true)) "Movie" else "tv",
                    sortBy = "ForYou", limit = pageSize, offset = offset
                )
            }
        }
    }

    /**
     * Clears the section cache: the sections are kept in the shared catalog cache, memory and disk.
     */
    fun clearCache() {
        cache.clear()
        // Clearing the shared catalog cache drops both "sec_" and "cat_" entries, so the next call
        // to either getter fetches again. inFlight is left untouched, so a fetch already running
        // can write its result back after the clear.
        RustBoxCatalogCache.clear()
    }
}
