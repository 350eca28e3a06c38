/*
 * Serves as the app-wide singleton store that screens observe through StateFlows, holding home
 * rows, category buckets, a merged master media list, channel lists, watchlist, downloads,
 * community posts and profile. Home data comes first from the disk cache and then from
 * RustBoxApiClient. It passes through deduplicateHomeData and is fanned out by applyHomeData into
 * the master list and the movie, TV, Hindi and anime buckets. Search, suggestion, catalog, detail
 * and filter calls merge their hits into the same master list so getMediaById can resolve them
 * later. Background work runs on IO coroutines, and homeGeneration is bumped whenever home data or
 * backdrop URLs change so observers can redraw.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.data.api.LiveChannel
import com.example.data.api.RustBoxApiClient
import com.example.data.api.TmdbApiClient
import com.example.model.CommunityComment
import com.example.model.CommunityPost
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.PollOption
import com.example.model.UserProfile
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Regex
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RustBoxRepository {
    // In-memory cache of resolved backdrop images
    internal val backdropCache = ConcurrentHashMap<String, String>()

    /**
     * Returns the same live map, not a copy, so writes made by callers are seen by
     * resolveBackdropForTitle and prefetchBackdropsBody. Keys are cleaned titles and values are
     * banner URLs. Only successful matches are stored, so a title that found nothing is searched
     * again on the next request.
     */
    fun getBackdropCache(): ConcurrentHashMap<String, String> = backdropCache

    /**
     * SupervisorJob keeps one failed child, such as a backdrop prefetch or
     * applyHomeDataInBackground, from cancelling the other jobs in this scope. Dispatchers.IO
     * suits the network-bound work launched here.
     */
    private val repoScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Fire-and-forget wrapper that returns at once and does the lookups on repoScope. Callers
     * learn of new images only through the homeGeneration bump in prefetchBackdropsBody.
     */
    fun prefetchBackdrops(items: List<MediaItem>) {
        repoScope.launch {
            prefetchBackdropsBody(items)
        }
    }

    // Active Streams
    internal val _mediaList = MutableStateFlow<List<MediaItem>>(emptyList())
    /**
     * Master list of every title seen this session, fed by home payloads, searches, suggestions,
     * catalog pages and detail lookups. Most writers prepend new items and then call distinctBy on
     * id, which keeps the first occurrence, so the freshest copy of a title wins. fetchCatalogPage
     * appends instead, so there the existing copy wins.
     */
    val mediaList: StateFlow<List<MediaItem>> = _mediaList.asStateFlow()

    private val _homeData = MutableStateFlow<com.example.data.api.HomeData?>(null)
    /**
     * Last applied home payload, already deduplicated. Null means nothing has been shown yet,
     * which makes refreshHomeBody raise isLoading and advance the rotation, and stops
     * loadHomeFromCache from skipping the disk read.
     */
    val homeData: StateFlow<com.example.data.api.HomeData?> = _homeData.asStateFlow()

    internal val _moviesList = MutableStateFlow<List<MediaItem>>(emptyList())
    /**
     * The movie, TV, Hindi and anime buckets are derived from each home payload in applyHomeData.
     * Each is replaced only when its new contents are non-empty, so a payload missing those rows
     * keeps the previous bucket.
     */
    val moviesList: StateFlow<List<MediaItem>> = _moviesList.asStateFlow()

    internal val _tvList = MutableStateFlow<List<MediaItem>>(emptyList())
    val tvList: StateFlow<List<MediaItem>> = _tvList.asStateFlow()

    internal val _hindiList = MutableStateFlow<List<MediaItem>>(emptyList())
    val hindiList: StateFlow<List<MediaItem>> = _hindiList.asStateFlow()

    internal val _animeList = MutableStateFlow<List<MediaItem>>(emptyList())
    val animeList: StateFlow<List<MediaItem>> = _animeList.asStateFlow()

    private val _forYouList = MutableStateFlow<List<MediaItem>>(emptyList())
    /**
     * Personalized row filled by refreshForYouBody; an empty or failed fetch leaves the previous
     * list in place.
     */
    val forYouList: StateFlow<List<MediaItem>> = _forYouList.asStateFlow()

    /**
     * Fixed set of eight channels, each given positionally as id, display name, category, logo URL
     * and HLS playlist URL.
     */
    val defaultLiveChannels: List<LiveChannel> = listOf(
        LiveChannel(
            "france24_en", "France 24 HD (English)", "News",
            "https://upload.wikimedia.org/wikipedia/commons/thumb/c/cd/France_24_logo.svg/320px-France_24_logo.svg.png",
            "https://stream.france24.com/hls/live/2037060/f24_en/master.m3u8"
        ),
        LiveChannel(
            "aljazeera_en", "Al Jazeera English HD", "News",
            "https://upload.wikimedia.org/wikipedia/en/thumb/f/f2/Al_Jazeera_English_logo.svg/320px-Al_Jazeera_English_logo.svg.png",
            "https://live-hls-web-aje.getaj.net/AJE/03.m3u8"
        ),
        LiveChannel(
            "dw_news", "DW News HD", "News",
            "https://upload.wikimedia.org/wikipedia/commons/thumb/7/75/Deutsche_Welle_symbol_2012.svg/320px-Deutsche_Welle_symbol_2012.svg.png",
            "https://dwamdstream102.akamaized.net/hls/live/2015525/dwstream102/index.m3u8"
        ),
        LiveChannel(
            "red_bull_tv", "Red Bull Action Sports HD", "Sports",
            "https://upload.wikimedia.org/wikipedia/en/thumb/f/f5/Red_Bull_TV_logo.svg/320px-Red_Bull_TV_logo.svg.png",
            "https://rbmn-live.akamaized.net/hls/live/590964/BoRB-AT/master.m3u8"
        ),
        LiveChannel(
            "cinehouse", "Cinehouse Cinema HD", "Movies",
            "https://images.pluto.tv/channels/5f1b53e7f9551c0007886a11/colorLogoPNG.png",
            "https://cinehouse-cinehouse-1-us.roku.wurl.tv/playlist.m3u8"
        ),
        LiveChannel(
            "9x_jalwa", "9X Jalwa Bollywood Hits", "Music",
            "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_9X_JALWA/images/LOGO_HD/image.png",
            "https://wiselp.wiseplayout.com/9X_Jalwa/master.m3u8"
        ),
        LiveChannel(
            "duck_tv", "Duck TV Kids HD", "Kids",
            "https://upload.wikimedia.org/wikipedia/commons/thumb/c/c2/Ducktv_logo.svg/320px-Ducktv_logo.svg.png",
            "https://ducktv-samsung.amagi.tv/playlist.m3u8"
        ),
        LiveChannel(
            "naturescape", "NatureScape Relax HD", "Documentary",
            "https://images.pluto.tv/channels/5cdb6156a65ec0faebad8e7e/colorLogoPNG.png",
            "https://linear-341.frequency.stream/mt/studio/341/hls/master/playlist.m3u8"
        )
    )

    /**
     * Four channels that add named country, countryCode and quality arguments to the positional
     * id, name, category, logo and playlist URL.
     */
    val defaultCricketChannels: List<LiveChannel> = listOf(
        LiveChannel("player_1_a_sports", "Player 1 (A Sports HD)", "Sports", "https://upload.wikimedia.org/wikipedia/en/thumb/8/87/A_Sports_logo.svg/320px-A_Sports_logo.svg.png", "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", country = "Pakistan", countryCode = "PK", quality = "HD"),
        LiveChannel("player_2_sports_live", "Player 2 (Star Sports 2 HD)", "Sports", "https://upload.wikimedia.org/wikipedia/en/thumb/e/eb/Sky_Sports_Cricket_logo.svg/320px-Sky_Sports_Cricket_logo.svg.png", "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8", country = "International", countryCode = "IN", quality = "HD"),
        LiveChannel("player_3_willow", "Player 3 (Willow Sports HD)", "Sports", "https://upload.wikimedia.org/wikipedia/commons/thumb/7/7b/Willow_TV_Logo.png/320px-Willow_TV_Logo.png", "https://d36r8jifhgsk5j.cloudfront.net/Willow_TV.m3u8", country = "USA", countryCode = "US", quality = "HD"),
        LiveChannel("player_4_dd_sports", "Player 4 (DD Sports HD)", "Sports", "https://upload.wikimedia.org/wikipedia/commons/thumb/d/d4/DD_Sports_logo.png/320px-DD_Sports_logo.png", "https://mumbai-edge.smartplaytv.in/DDSportsHD/index.m3u8", country = "India", countryCode = "IN", quality = "HD")
    )

    /**
     * Starts seeded with defaultCricketChannels, so observers have entries before any network
     * call.
     */
    private val _cricketChannels = MutableStateFlow<List<LiveChannel>>(defaultCricketChannels)
    val cricketChannels: StateFlow<List<LiveChannel>> = _cricketChannels.asStateFlow()

    private val _cricketScore = MutableStateFlow<com.example.data.api.LiveCricketScore?>(null)
    val cricketScore: StateFlow<com.example.data.api.LiveCricketScore?> = _cricketScore.asStateFlow()

    private val _cricketVideos = MutableStateFlow<List<com.example.data.api.YoutubeCricketVideo>>(emptyList())
    val cricketVideos: StateFlow<List<com.example.data.api.YoutubeCricketVideo>> = _cricketVideos.asStateFlow()

    suspend fun refreshCricketScore() {
        // A null result keeps the last known score rather than clearing it, so a failed poll
        // doesn't blank the scoreboard.
        RustBoxApiClient.fetchLiveCricketScore()?.let { _cricketScore.value = it }
    }

    /**
     * Only a non-empty response replaces the list; an empty one leaves the previous videos
     * visible. The category defaults to "All".
     */
    suspend fun refreshCricketVideos(category: String = "All") {
        val videos = RustBoxApiClient.fetchCricketVideos(category)
        if (videos.isNotEmpty()) _cricketVideos.value = videos
    }

    /**
     * Starts empty, and clearAllCache empties it again.
     */
    internal val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val liveChannels: StateFlow<List<LiveChannel>> = _liveChannels.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    /**
     * Raised by refreshHomeBody only while no home payload exists. It is lowered by
     * loadHomeFromCache once cached rows are applied and by refreshHomeBody's finally block.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isStaleCache = MutableStateFlow(false)
    /**
     * Set when a network refresh throws, or returns no spotlight and no trending, while older data
     * is still on screen. applyHomeData clears it only for payloads that did not come from the
     * disk cache.
     */
    val isStaleCache: StateFlow<Boolean> = _isStaleCache.asStateFlow()

    /** Bumps each time a home payload is applied. */
    internal val _homeGeneration = MutableStateFlow(0)
    /**
     * Incremented by applyHomeData and also by prefetchBackdropsBody when new backdrop URLs were
     * found, so it changes even when the list contents compare equal.
     */
    val homeGeneration: StateFlow<Int> = _homeGeneration.asStateFlow()

    /**
     * Runs on first access to the object. The disk read is synchronous on the calling thread,
     * while the probe, home refresh and category load follow on a separate IO coroutine.
     */
    init {
        // Synchronously populate from disk cache so the feed can display immediately
        loadHomeFromCache()

        // Asynchronously warm up the local server, then refresh from network
        CoroutineScope(Dispatchers.IO).launch {
            // Any probe failure is ignored so that refreshHome and loadCategoriesInBackground
            // still run. They run in sequence after the probe returns.
            try {
                RustBoxApiClient.probeFastLocalServer()
            } catch (e: Exception) {
                // swallow
            }
            // Not forced, so it passes the 30 second throttle because lastRefreshTimestamp still
            // holds its starting value of zero in a fresh process.
            refreshHome()
            loadCategoriesInBackground()
        }
    }

    // User-specific state
    private val _watchlist = MutableStateFlow(emptySet<String>())
    /**
     * Set of media ids. toggleWatchlist, setWatchlist and syncWatchlistFromDevice each replace the
     * whole set, so collectors always receive a new instance.
     */
    val watchlist: StateFlow<Set<String>> = _watchlist.asStateFlow()

    private val _downloads = MutableStateFlow<List<DownloadItem>>(emptyList())
    /**
     * Rows are matched on DownloadItem.id by upsertDownloadItem and updateDownloadById, and on
     * downloadManagerId by updateDownloadProgress.
     */
    val downloads: StateFlow<List<DownloadItem>> = _downloads.asStateFlow()

    /**
     * Two seeded posts give the community board content at start. Only the first carries
     * pollOptions, and votePoll leaves any post without them unchanged.
     */
    private val initialCommunityPosts = listOf(
        CommunityPost(
            id = "post-1",
            author = "CinemaObsessed",
            authorAvatar = "",
            authorBadge = "Top Critic",
            timeAgo = "2h ago",
            title = "Is Denis Villeneuve the Stanley Kubrick of our generation?",
            content = "After watching Dune Part 2 in IMAX for the third time, the scale, visual storytelling, and sound design feel unprecedented. Every frame feels meticulously crafted like Lawrence of Arabia meets 2001: A Space Odyssey. What are your thoughts on where it ranks among all-time sci-fi masterpieces?",
            movieTag = "Runner",
            moviePoster = "https://pbcdnw.aoneroom.com/image/2026/09/24/b347d94c096cb96e50ca8feebd884598.jpg",
            likes = 342,
            isLiked = false,
            commentCount = 58,
            pollOptions = listOf(
                PollOption(id = "p1", title = "Yes, undeniable genius", votes = 210),
                PollOption(id = "p2", title = "Great, but Nolan is ahead", votes = 85),
                PollOption(id = "p3", title = "Too early to tell", votes = 47)
            )
        ),
        CommunityPost(
            id = "post-2",
            author = "ZaunEnforcer",
            authorAvatar = "",
            authorBadge = "VIP Fan",
            timeAgo = "5h ago",
            title = "Blood Legacy season finale details you might have missed!",
            content = "Look closely at the confrontation sequence: the pacing and tension build-up set a new benchmark for modern drama series.",
            movieTag = "Blood Legacy",
            moviePoster = "https://pbcdnw.aoneroom.com/image/2026/09/24/b347d94c096cb96e50ca8feebd884598.jpg",
            likes = 512,
            isLiked = true,
            commentCount = 89
        )
    )

    private val _communityPosts = MutableStateFlow<List<CommunityPost>>(initialCommunityPosts)
    val communityPosts: StateFlow<List<CommunityPost>> = _communityPosts.asStateFlow()

    /**
     * Holds a default UserProfile. addComment reads its username and avatarUrl at the moment a
     * comment is created.
     */
    private val _userProfile = MutableStateFlow(UserProfile())
    val userProfile: StateFlow<UserProfile> = _userProfile.asStateFlow()

    /**
     * Launches on a new IO scope rather than repoScope, so it returns immediately and the result
     * arrives through forYouList.
     */
    fun refreshForYou(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            refreshForYouBody(context)
        }
    }

    /**
     * The first access to the object runs its init block, which tries the disk cache before
     * initCacheDir below has run. The second loadHomeFromCache call retries with the cache dir
     * set, and it returns at once if memory already holds spotlight or trending rows.
     */
    fun init(context: Context) {
        RustBoxApiClient.initCacheDir(context.cacheDir)
        loadHomeFromCache()
    }

    /** Warm launch: paint from last good payload without blocking on disk if memory is already seeded. */
    fun loadHomeFromCache() {
        // Skips the disk read when the in-memory payload already has spotlight or trending items.
        // A payload whose two rows are both empty still allows a reload from disk.
        if (_homeData.value != null && (
                _homeData.value?.spotlight?.isNotEmpty() == true ||
                    _homeData.value?.trending?.isNotEmpty() == true
                )
        ) return
        // A missing cache returns quietly. A cached payload with empty spotlight and trending is
        // ignored, so it can't replace the loading state with a blank feed.
        val cached = com.example.data.api.RustBoxApiClient.getCachedHomeData() ?: return
        if (cached.spotlight.isNotEmpty() || cached.trending.isNotEmpty()) {
            // The cached payload is deduplicated the same way as network data and applied with
            // isFromCache true, which leaves isStaleCache untouched.
            applyHomeData(deduplicateHomeData(cached), isFromCache = true)
            _isLoading.value = false
            Log.i("RustBoxRepo", "0ms Instant Warm Launch: Applied home feed and catalog from disk cache")
        }
    }

    /**
     * Publishes one home payload to every derived flow. homeData and the generation bump are set
     * first, and the background step is launched on repoScope without waiting. The master list and
     * buckets are then rebuilt synchronously on the caller's thread.
     */
    private fun applyHomeData(data: com.example.data.api.HomeData, isFromCache: Boolean) {
        _homeData.value = data

        if (!isFromCache) {
            _isStaleCache.value = false
        }
        // Bump generation so observers notice the new home payload
        _homeGeneration.update { (it + 1) }

        repoScope.launch { applyHomeDataInBackground(data) }

        // Merge rows into master list
        val rows = mutableListOf<MediaItem>()
        // Rows are added in a fixed order, and distinctBy below keeps the first copy. So an id
        // present in both spotlight and trending is kept from spotlight.
        rows.addAll(data.spotlight)
        rows.addAll(data.trending)
        rows.addAll(data.bollywood)
        rows.addAll(data.topSeries)
        rows.addAll(data.punjabi)
        rows.addAll(data.hollywood)
        rows.addAll(data.newReleases)
        rows.addAll(data.anime)
        rows.addAll(data.southIndian)
        rows.addAll(data.topRated)
        rows.addAll(data.westernTv)
        rows.addAll(data.indianDrama)
        rows.addAll(data.asianDrama)
        rows.addAll(data.turkishDrama)
        // Only MOVIE and TV_SERIES items from the recommended row reach the master list; other
        // types in that row stay only in homeData.
        rows.addAll(data.recommended.filter { it.type == com.example.model.MediaType.MOVIE || it.type == com.example.model.MediaType.TV_SERIES })

        val uniqueRows = rows.distinctBy { it.id }
        if (uniqueRows.isNotEmpty()) {
            // The new rows go in front of the existing list, so a title already held from a search
            // is replaced by the home copy. Titles not in this payload stay at the back.
            _mediaList.update { current ->
                (uniqueRows + current).distinctBy { it.id }
            }
        }

        // Bucket for Movies List (movie items gathered from other rows)
        val moviesFiltered = (data.hollywood + data.bollywood + data.punjabi + data.southIndian + data.cinema + data.trending).filter { it.type == com.example.model.MediaType.MOVIE }.distinctBy { it.id }
        // The movie bucket draws on six rows, keeps only MOVIE items and is sorted with the
        // "newest" key. An id appearing in both hollywood and trending is kept once, from the
        // earlier row.
        if (moviesFiltered.isNotEmpty()) {
            _moviesList.value = sortMediaItemsDeterministically(moviesFiltered, "newest")
        }

        // Bucket for TV List
        val tvFiltered = (data.topSeries + data.westernTv + data.indianDrama + data.asianDrama + data.turkishDrama).filter { it.type == com.example.model.MediaType.TV_SERIES }.distinctBy { it.id }
        // TV items come from five series rows, are filtered to TV_SERIES and are sorted with the
        // "newest" key.
        if (tvFiltered.isNotEmpty()) {
            _tvList.value = sortMediaItemsDeterministically(tvFiltered, "newest")
        }

        // Bucket for Hindi List
        val hindiFiltered = (data.bollywood + data.indianDrama + data.punjabi + data.southIndian).distinctBy { it.id }
        // Unlike the movie and TV buckets, the Hindi bucket is neither filtered by type nor
        // sorted; it keeps row order, with bollywood first.
        if (hindiFiltered.isNotEmpty()) {
            _hindiList.value = hindiFiltered
        }

        // Bucket for Anime
        if (data.anime.isNotEmpty()) {
            // The whole anime row is used as-is, with no type filter.
            _animeList.value = data.anime
        }
    }

    /**
     * Clears the session lists and homeData, then forces a network refresh. The null homeData
     * makes refreshHomeBody show the loading state and advance the rotation, and force bypasses
     * both the in-flight check and the 30 second throttle. The backdrop cache, watchlist,
     * downloads, for-you list and community posts are kept.
     */
    fun clearAllCache() {
        _mediaList.value = emptyList()
        _moviesList.value = emptyList()
        _tvList.value = emptyList()
        _hindiList.value = emptyList()
        _animeList.value = emptyList()
        _liveChannels.value = emptyList()
        _homeData.value = null
        refreshHome(force = true)
        loadCategoriesInBackground()
    }

    private fun loadCategoriesInBackground() {
        CoroutineScope(Dispatchers.IO).launch {
            this.loadCategoriesInBackground()
        }
    }

    /**
     * Builds a new HomeData in which, as far as item counts allow, no id appears in two rows. The
     * shared used set is filled row by row in the order the named arguments are written, spotlight
     * first, so earlier rows get the first claim on a title.
     */
    private fun deduplicateHomeData(raw: com.example.data.api.HomeData): com.example.data.api.HomeData {
        val used = mutableSetOf<String>()

        fun dedup(
            items: List<com.example.model.MediaItem>,
            minItems: Int = 8,
            maxItems: Int = 24,
        ): List<com.example.model.MediaItem> {
            // Items with a blank id or a blank posterUrl are dropped first, so they never count
            // toward minItems.
            val unique = items.distinctBy { it.id }
                .filter { it.id.isNotBlank() && it.posterUrl.isNotBlank() }
            val primary = mutableListOf<com.example.model.MediaItem>()
            for (item in unique) {
                // Set.add returns false for an id already claimed by an earlier row, so that item
                // is skipped in this first pass.
                if (!used.add(item.id)) continue
                primary.add(item)
                if (primary.size >= maxItems) break
            }
            // Returns early when the row is full enough or had nothing usable, so an empty input
            // yields an empty row.
            if (primary.size >= minItems || unique.isEmpty()) return primary

            // Sparse rows must still show real titles. Reuse unique items instead of leaving blank/filler row bodies.
            for (candidate in unique) {
                // Refill step: items skipped only because another row claimed them are added back
                // in their original order until minItems is reached, without being added to used.
                // Example for trending, with 12 to 24 items: 15 unique items, 6 of them already in
                // spotlight, give 9 in the first pass. Three of the reused ones are then added,
                // ending at 12.
                if (primary.any { it.id == candidate.id }) continue
                primary.add(candidate)
                // coerceAtMost caps the target at maxItems should minItems ever exceed it; every
                // call below passes a minItems under its maxItems.
                if (primary.size >= minItems.coerceAtMost(maxItems)) break
            }
            return primary
        }

        // Only the sixteen rows listed here are carried over; any other HomeData field takes its
        // constructor default.
        return com.example.data.api.HomeData(
            spotlight = dedup(raw.spotlight, minItems = 5, maxItems = 7),
            trending = dedup(raw.trending, minItems = 12, maxItems = 24),
            newReleases = dedup(raw.newReleases, minItems = 10, maxItems = 20),
            topSeries = dedup(raw.topSeries, minItems = 10, maxItems = 24),
            bollywood = dedup(raw.bollywood, minItems = 10, maxItems = 20),
            hollywood = dedup(raw.hollywood, minItems = 10, maxItems = 20),
            punjabi = dedup(raw.punjabi, minItems = 8, maxItems = 18),
            southIndian = dedup(raw.southIndian, minItems = 8, maxItems = 18),
            cinema = dedup(raw.cinema, minItems = 8, maxItems = 18),
            topRated = dedup(raw.topRated, minItems = 10, maxItems = 20),
            westernTv = dedup(raw.westernTv, minItems = 8, maxItems = 18),
            indianDrama = dedup(raw.indianDrama, minItems = 8, maxItems = 18),
            asianDrama = dedup(raw.asianDrama, minItems = 8, maxItems = 18),
            turkishDrama = dedup(raw.turkishDrama, minItems = 8, maxItems = 18),
            anime = dedup(raw.anime, minItems = 8, maxItems = 18),
            recommended = dedup(raw.recommended, minItems = 10, maxItems = 24),
        )
    }

    fun buildLocalHomeData(rotationOffset: Int = 0): com.example.data.api.HomeData {
        return com.example.data.api.HomeData()
    }

    /**
     * Moves items whose id is in excludeIds to the back, then rotates the list left by three times
     * shift, wrapped by the list size. Example: ten items and shift 2 give an offset of 6, so the
     * result starts with the item at index 6 and ends with index 5. Lists of zero or one item are
     * returned unchanged.
     */
    private fun rotateWindow(items: List<MediaItem>, shift: Int, excludeIds: Set<String> = emptySet()): List<MediaItem> {
        if (items.size <= 1) return items
        val freshItems = if (excludeIds.isNotEmpty()) {
            items.filter { it.id !in excludeIds }
        } else {
            items
        }
        val excludedItems = if (excludeIds.isNotEmpty()) {
            items.filter { it.id in excludeIds }
        } else {
            emptyList()
        }
        val reorderedItems = freshItems + excludedItems
        val size = reorderedItems.size
        val off = (3 * shift) % size
        return if (off == 0) reorderedItems else reorderedItems.drop(off) + reorderedItems.take(off)
    }

    /**
     * Cycles through 0 to 5 in refreshHomeBody and sets the session seed sent with each home
     * fetch.
     */
    private var homeRotationIndex = 0
    /**
     * Set by refreshHome before its coroutine starts and cleared in refreshHomeBody's finally
     * block. An unforced call made while a refresh is running returns without doing anything.
     */
    private var isRefreshingHome = false
    /**
     * Updated only after a successful network apply, so a failed fetch doesn't start the 30 second
     * window and the next call may retry at once.
     */
    var lastRefreshTimestamp = 0L

    /**
     * Example: after a successful refresh finishing at time T, an unforced call at T plus 20
     * seconds returns, while one at T plus 31 seconds proceeds. A forced call passes both checks,
     * even while a refresh is already running.
     */
    fun refreshHome(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Throttle refreshes to once per 30 seconds unless forced
        if (!force && isRefreshingHome) return
        if (!force && (now - lastRefreshTimestamp < 30000L)) return
        isRefreshingHome = true
        CoroutineScope(Dispatchers.IO).launch {
            refreshHomeBody(force)
        }
    }

    /**
     * Season and episode default to 1, so a title can be requested without them.
     */
    suspend fun getPlayStream(titleId: String, season: Int = 1, episode: Int = 1): com.example.data.api.StreamResult? {
        return com.example.data.api.RustBoxApiClient.fetchPlayStream(titleId, season, episode)
    }

    /**
     * Prefers the network copy, but only if its id matches the request. That copy replaces the
     * cached entry in place, keeping its position in the master list, or is prepended when new. On
     * a null or mismatched response the cached entry, if any, is returned.
     */
    suspend fun getTitleDetail(titleId: String): MediaItem? {
        val live = com.example.data.api.RustBoxApiClient.fetchTitleDetail(titleId)
        if (live != null && live.id == titleId) {
            _mediaList.update { current ->
                val idx = current.indexOfFirst { it.id == titleId }
                if (idx != -1) {
                    current.toMutableList().apply { this[idx] = live }
                } else {
                    listOf(live) + current
                }
            }
            return live
        }
        return _mediaList.value.find { it.id == titleId }
    }

    /**
     * Tries sources in order and returns the first that yields more than one audio option: server
     * dubs, then local database variants, then a title search. If none does, the raw server list
     * is returned, which may be empty or hold a single option.
     */
    suspend fun getDubs(titleId: String, media: MediaItem? = null): List<com.example.data.api.DubOption> {
        val serverOptions = try {
            com.example.data.api.RustBoxApiClient.fetchDubs(titleId)
        } catch (e: Exception) {
            Log.e("RustBoxRepo", "fetchDubs API exception: ${e.message}")
            emptyList()
        }

        val resolvedMedia = media ?: getTitleDetail(titleId)
        val originalLabel = com.example.data.AudioSelectionRepository.getOriginalLanguageDisplayName(resolvedMedia)
        val originalFixed = serverOptions.map { opt ->
            val keep = opt.titleId == titleId || opt.isCurrent
            if (!keep) opt else opt.copy(label = originalLabel)
        }

        if (originalFixed.size > 1) return originalFixed
        // Without a MediaItem, neither the local database nor the title search can be tried.
        if (resolvedMedia == null) return serverOptions

        // Fall back to variants stored in the local database
        val storedVariants = try {
            RustBoxLocalDatabase.getDubsForTitle(resolvedMedia)
        } catch (_: Exception) {
            emptyList()
        }
        if (storedVariants.size > 1) {
            // Merged by label, keeping the first option for each label, so a server option wins
            // over a stored variant with the same label.
            return (originalFixed + storedVariants).distinctBy { it.label }
        }

        val currentTitleStr = resolvedMedia.originalTitle ?: resolvedMedia.title
        // Removes bracketed and parenthesised segments, matching non-greedily, before searching.
        // Example: "Night Train (2019) [Hindi]" becomes "Night Train".
        val cleanTitle = currentTitleStr.replace(Regex("\\[.*?\\]|\\(.*?\\)"), "").trim()
        if (cleanTitle.isBlank()) return serverOptions

        val searchResults = try {
            com.example.data.api.RustBoxApiClient.searchUnified(cleanTitle, limit = 10)
        } catch (e: Exception) {
            null
        }

        if (searchResults != null) {
            try {
                val matchedDubs = mutableListOf<com.example.data.api.DubOption>()
                val addedNames = mutableSetOf<String>()

                // The current title's language is guessed from its title or audio text in a fixed
                // order, so one naming both Hindi and Tamil counts as Hindi. This check covers
                // five languages and otherwise uses "Original Audio".
                val currentLabelStr = when {
                    resolvedMedia.title.contains("Hindi", ignoreCase = true) || resolvedMedia.audio.contains("Hindi", ignoreCase = true) -> "Hindi"
                    resolvedMedia.title.contains("Tamil", ignoreCase = true) || resolvedMedia.audio.contains("Tamil", ignoreCase = true) -> "Tamil"
                    resolvedMedia.title.contains("Telugu", ignoreCase = true) || resolvedMedia.audio.contains("Telugu", ignoreCase = true) -> "Telugu"
                    resolvedMedia.title.contains("Spanish", ignoreCase = true) || resolvedMedia.audio.contains("Spanish", ignoreCase = true) -> "Spanish"
                    resolvedMedia.title.contains("Portuguese", ignoreCase = true) || resolvedMedia.audio.contains("Portuguese", ignoreCase = true) -> "Portuguese"
                    else -> "Original Audio"
                }
                // The current language is reserved first, so a search hit in the same language is
                // not listed again. The current title becomes the first entry, built with true
                // where search matches pass false.
                addedNames.add(currentLabelStr.lowercase())
                matchedDubs.add(
                    com.example.data.api.DubOption(
                        resolvedMedia.id,
                        resolvedMedia.title,
                        currentLabelStr,
                        currentLabelStr,
                        true
                    )
                )

                // Normalizes a title for equality matching. It lowercases the text, blanks
                // bracketed parts, removes language, dub, quality, season and episode tokens and
                // four-digit numbers, then drops every non-alphanumeric character. Example: "Night
                // Train (2019) Hindi" and "Night Train [Tamil]" both become "nighttrain".
                fun cleanForMatch(str: String): String {
                    return str.lowercase()
                        .replace(Regex("\\[.*?\\]|\\(.*?\\)"), " ")
                        .replace(Regex("(?i)\\b(hindi|english|tamil|telugu|urdu|punjabi|malayalam|kannada|korean|japanese|chinese|spanish|portuguese|french|german|dub|dubbed|dual audio|multi audio|hd|fhd|4k|season\\s*\\d+|episode\\s*\\d+|s\\d+\\s*e\\d+|ep\\s*\\d+|\\d{4})\\b"), " ")
                        .replace(Regex("[^a-z0-9]"), "")
                        .trim()
                }

                val cleanBaseTitle = cleanForMatch(cleanTitle)

                searchResults.forEach { item ->
                    val cName = cleanForMatch(item.title)
                    // Only exact matches after normalization count; no partial similarity is
                    // accepted, and a blank normalized title matches nothing.
                    if (cleanBaseTitle.isNotBlank() && cleanBaseTitle == cName) {
                        // Search hits are checked against nine languages, and again the first
                        // language that matches wins.
                        val extractedLanguage = when {
                            item.title.contains("Hindi", ignoreCase = true) || item.audio.contains("Hindi", ignoreCase = true) -> "Hindi"
                            item.title.contains("Tamil", ignoreCase = true) || item.audio.contains("Tamil", ignoreCase = true) -> "Tamil"
                            item.title.contains("Telugu", ignoreCase = true) || item.audio.contains("Telugu", ignoreCase = true) -> "Telugu"
                            item.title.contains("Punjabi", ignoreCase = true) || item.audio.contains("Punjabi", ignoreCase = true) -> "Punjabi"
                            item.title.contains("Spanish", ignoreCase = true) || item.audio.contains("Spanish", ignoreCase = true) -> "Spanish"
                            item.title.contains("Portuguese", ignoreCase = true) || item.audio.contains("Portuguese", ignoreCase = true) -> "Portuguese"
                            item.title.contains("English", ignoreCase = true) || item.audio.contains("English", ignoreCase = true) -> "English"
                            item.title.contains("Urdu", ignoreCase = true) || item.audio.contains("Urdu", ignoreCase = true) -> "Urdu"
                            item.title.contains("Malayalam", ignoreCase = true) || item.audio.contains("Malayalam", ignoreCase = true) -> "Malayalam"
                            else -> null
                        }

                        if (extractedLanguage != null) {
                            val lowerExt = extractedLanguage.lowercase()
                            // add returns false for a language already taken, so each language
                            // appears once. A hit with the current title's id still reserves its
                            // language but isn't added as a separate option.
                            if (addedNames.add(lowerExt)) {
                                if (item.id != resolvedMedia.id) {
                                    matchedDubs.add(
                                        com.example.data.api.DubOption(
                                            item.id,
                                            item.title,
                                            extractedLanguage,
                                            extractedLanguage,
                                            false
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                // Requires at least one language besides the current entry. serverOptions come
                // first in the merge, so for an equal label the server option is kept. Any
                // exception in this block falls through to returning serverOptions.
                if (matchedDubs.size > 1) {
                    return (serverOptions + matchedDubs).distinctBy { it.label }
                }
            } catch (e: Exception) {
                // Ignore exact matching failure
            }
        }
        return serverOptions
    }

    /**
     * Search failures are logged and become an empty result with no suggestion, so the caller
     * always receives a SearchDetailedResult that echoes its query.
     */
    suspend fun searchDetailedLive(query: String, userId: String? = null): com.example.data.api.SearchDetailedResult {
        val detailedResults = try {
            com.example.data.api.RustBoxApiClient.searchTitlesV1(query, userId = userId)
        } catch (e: Exception) {
            Log.e("RustBoxRepo", "searchDetailedLive API exception: ${e.message}")
            null
        }
        val hits = detailedResults?.results ?: emptyList()

        // Populate the media list with search matches so detail pages resolve instantly
        if (hits.isNotEmpty()) {
            _mediaList.update { current ->
                (hits + current).distinctBy { it.id }
            }
        }

        val didYouMean = detailedResults?.didYouMean
        val vibeRecommendations = detailedResults?.vibeRecommendations ?: emptyList()

        return com.example.data.api.SearchDetailedResult(
            query = query,
            didYouMean = didYouMean,
            results = hits,
            vibeRecommendations = vibeRecommendations
        )
    }

    /**
     * Suggestions are merged ahead of the master list so a chosen one resolves through
     * getMediaById without another fetch; a failure yields an empty list.
     */
    suspend fun getLiveSuggestions(query: String): List<MediaItem> {
        val suggestions = try {
            com.example.data.api.RustBoxApiClient.getSearchSuggestions(query)
        } catch (e: Exception) {
            Log.e("RustBoxRepo", "getLiveSuggestions API exception: ${e.message}")
            emptyList()
        }

        if (suggestions.isNotEmpty()) {
            _mediaList.update { current ->
                (suggestions + current).distinctBy { it.id }
            }
        }
        return suggestions
    }

    /**
     * Uses the same merge as getLiveSuggestions, and non-empty results are returned in server
     * order.
     */
    suspend fun searchLive(query: String): List<MediaItem> {
        val results = try {
            com.example.data.api.RustBoxApiClient.searchTitles(query)
        } catch (e: Exception) {
            Log.e("RustBoxRepo", "searchLive API exception: ${e.message}")
            emptyList()
        }

        if (results.isNotEmpty()) {
            _mediaList.update { current ->
                (results + current).distinctBy { it.id }
            }
            return results
        }

        return emptyList()
    }

    /**
     * Delegates to RustBoxSortingEngine.sortItems. Here it sorts the movie and TV buckets and the
     * filtered feeds, each time with the key its caller passes.
     */
    fun sortMediaItemsDeterministically(items: List<MediaItem>, sort: String): List<MediaItem> {
        return RustBoxSortingEngine.sortItems(items, sort)
    }

    suspend fun fetchCatalogPage(
        page: Int = 1,
        pageSize: Int = 24,
        sort: String = "newest"
    ): List<MediaItem> {
        // Maps synonyms onto five keys sent to the server, and anything unrecognized, including an
        // empty string, becomes "newest". Example: "top_rated" becomes "rating" and "trending"
        // becomes "popular".
        val normalizedSort = when (sort) {
            "newest" -> "newest"
            "oldest", "oldest_first", "year_asc" -> "oldest"
            "az", "a-z" -> "az"
            "rating", "highest_rated", "top_rated" -> "rating"
            "popular", "most_popular", "popularity", "trending" -> "popular"
            else -> "newest"
        }

        val results = try {
            com.example.data.api.RustBoxApiClient.fetchTitles(
                sort = normalizedSort,
                page = page,
                limit = pageSize
            )
        } catch (e: Exception) {
            Log.e("RustBoxRepo", "fetchCatalogPage API exception: ${e.message}")
            emptyList()
        }

        if (results.isNotEmpty()) {
            // Appended after the existing list, unlike the other merges, so a title already held
            // keeps its current copy and page order is preserved at the tail.
            _mediaList.update { current ->
                (current + results).distinctBy { it.id }
            }
            return results
        }

        return emptyList()
    }

    /**
     * Each category wrapper passes a fixed feed key straight to fetchCategoryFeed. Their results
     * are not merged into the master list, and errors are not caught here.
     */
    suspend fun fetchAnime(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("anime", page, pageSize, sort)

    suspend fun fetchAsian(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("asian", page, pageSize, sort)

    suspend fun fetchCourses(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("courses", page, pageSize, sort)

    suspend fun fetchCooking(page: Int = 1, pageSize: Int = 24, sort: String = "newest"): List<com.example.model.MediaItem> =
        emptyList()

    suspend fun fetchCombat(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("combat", page, pageSize, sort)

    suspend fun fetchNollywood(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("nollywood", page, pageSize, sort)

    suspend fun fetchBollywood(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("bollywood", page, pageSize, sort)

    suspend fun fetchKidsMovies(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("kids", page, pageSize, sort)

    suspend fun fetchWesternTv(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("western", page, pageSize, sort)

    suspend fun fetchMusic(page: Int = 1, pageSize: Int = 24, sort: String = "newest") =
        com.example.data.api.RustBoxApiClient.fetchCategoryFeed("music", page, pageSize, sort)

    suspend fun fetchEducation(
        page: Int = 1,
        pageSize: Int = 24,
        sort: String = "newest"
    ) = com.example.data.api.RustBoxApiClient.fetchCategoryFeed("education", page, pageSize, sort)

    fun logSortingVerification() {
        Log.i("RustBoxVerify", "SORT_VERIFY: Live API sorting enabled")
    }

    /**
     * A blank or "All" (any case) genre or category becomes null, so no filter is sent. The server
     * page is merged into the master list and then re-sorted locally with the same sort key.
     * Exceptions from fetchTitles reach the caller.
     */
    suspend fun fetchFilteredMovies(genre: String = "", category: String = "", sort: String = "newest", page: Int = 1): List<MediaItem> {
        val targetGenre = if (genre.isBlank() || genre.equals("All", ignoreCase = true)) null else genre
        val targetSubCategory = if (category.isBlank() || category.equals("All", ignoreCase = true)) null else category

        // Hit the movie domains
        val feed = com.example.data.api.RustBoxApiClient.fetchTitles("movie", targetSubCategory, targetGenre, sort, page)
        if (feed.isNotEmpty()) {
            _mediaList.update { current ->
                (feed + current).distinctBy { it.id }
            }
            return sortMediaItemsDeterministically(feed, sort)
        }
        return emptyList()
    }

    /**
     * Same flow as fetchFilteredMovies with the "tv" domain. Category comes first in this
     * signature but genre first in the movie one, so positional callers must keep each order.
     */
    suspend fun fetchFilteredTV(category: String = "", genre: String = "", sort: String = "newest", page: Int = 1): List<MediaItem> {
        val targetGenre = if (genre.isBlank() || genre.equals("All", ignoreCase = true)) null else genre
        val targetSubCategory = if (category.isBlank() || category.equals("All", ignoreCase = true)) null else category

        val feed = com.example.data.api.RustBoxApiClient.fetchTitles("tv", targetSubCategory, targetGenre, sort, page)
        if (feed.isNotEmpty()) {
            _mediaList.update { current ->
                (feed + current).distinctBy { it.id }
            }
            return sortMediaItemsDeterministically(feed, sort)
        }
        return emptyList()
    }

    /**
     * Synchronous and cache-only: takes the first genre of the title found by getMediaById and
     * keeps master-list items sharing that genre, ignoring case, in list order up to limit. A
     * title with no genres matches every item, and an unknown id returns an empty list. Items for
     * which isNonCinematicFoodContent is true are excluded.
     */
    fun getRecommendations(titleId: String, limit: Int = 15): List<MediaItem> {
        val title = getMediaById(titleId) ?: return emptyList()
        val targetGenre = title.genres.firstOrNull() ?: ""

        // Match on the cached session items
        return _mediaList.value
            .filter { it.id != titleId && !com.example.model.isNonCinematicFoodContent(it) }
            .filter { item ->
                if (targetGenre.isBlank()) true
                else item.genres.any { it.equals(targetGenre, ignoreCase = true) }
            }
            .take(limit)
    }

    /**
     * CancellationException is rethrown before the general catch, so cancelling the calling
     * coroutine still cancels it instead of being logged and turned into an empty list.
     */
    suspend fun getRecommendationsAsync(titleId: String, limit: Int = 15, page: Int = 1): List<MediaItem> {
        val list = try {
            com.example.data.api.RustBoxApiClient.fetchSimilar(titleId, limit, page)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("RustBoxRepo", "fetchSimilar API exception: ${e.message}")
            emptyList()
        }
        if (list.isNotEmpty()) {
            return list.filter { !com.example.model.isNonCinematicFoodContent(it) }
                .distinctBy { it.id }
        }
        return emptyList()
    }

    // --- WATCHLIST ---
    fun toggleWatchlist(mediaId: String) {
        // update retries the lambda when another writer changed the set in between, so concurrent
        // toggles of different ids don't overwrite each other.
        _watchlist.update { current ->
            if (current.contains(mediaId)) {
                current - mediaId
            } else {
                current + mediaId
            }
        }
    }

    /**
     * Replaces the in-memory set with the device-stored one, overwriting any local toggles made
     * since.
     */
    fun syncWatchlistFromDevice(context: Context) {
        val list = DeviceUserManager.getWatchlist(context)
        _watchlist.value = list
    }

    fun setWatchlist(newSet: Set<String>) {
        _watchlist.value = newSet
    }

    fun setAllDownloads(items: List<DownloadItem>) {
        _downloads.value = items
    }

    /**
     * Replaces an item with the same id in place, keeping list order; a new id goes to the front.
     */
    fun upsertDownloadItem(item: DownloadItem) {
        _downloads.update { current ->
            val idx = current.indexOfFirst { it.id == item.id }
            if (idx >= 0) {
                current.toMutableList().apply { this[idx] = item }
            } else {
                listOf(item) + current
            }
        }
    }

    /**
     * Applies transform to every item with that id; an unknown id leaves the list unchanged.
     */
    fun updateDownloadById(downloadId: String, transform: (DownloadItem) -> DownloadItem) {
        _downloads.update { current ->
            current.map { if (it.id == downloadId) transform(it) else it }
        }
    }

    /**
     * Pause, cancel and enqueue are handed to RustBoxDownloadManager. The downloads flow changes
     * only through setAllDownloads, upsertDownloadItem, updateDownloadById and
     * updateDownloadProgress.
     */
    fun toggleDownloadPause(downloadId: String) {
        RustBoxDownloadManager.togglePauseResume(downloadId)
    }

    fun removeDownload(downloadId: String) {
        RustBoxDownloadManager.cancelAndDeleteDownload(downloadId)
    }

    /**
     * The media, quality, episode and seasonNumber are passed on to
     * RustBoxDownloadManager.enqueueFromRepository.
     */
    fun startDownload(
        media: MediaItem,
        quality: String = "480P",
        episode: Episode? = null,
        downloadManagerId: Long? = null,
        seasonNumber: Int = 0
    ) {
        RustBoxDownloadManager.enqueueFromRepository(
            media,
            quality,
            episode,
            seasonNumber
        )
    }

    /**
     * Matches rows by downloadManagerId, not id. A totalBytes of zero or less keeps the previous
     * total, and a null localUri keeps the previous URI. Status takes completed over paused over
     * downloading, so isCompleted true with isPaused true gives COMPLETED.
     */
    fun updateDownloadProgress(
        downloadManagerId: Long,
        downloadedBytes: Long,
        totalBytes: Long,
        speed: String,
        isCompleted: Boolean,
        isPaused: Boolean,
        localUri: String? = null
    ) {
        _downloads.update { current ->
            current.map { item ->
                if (item.downloadManagerId == downloadManagerId) {
                    item.copy(
                        downloadedBytes = downloadedBytes,
                        totalBytes = if (totalBytes > 0) totalBytes else item.totalBytes,
                        speed = speed,
                        localUri = localUri ?: item.localUri,
                        isCompleted = isCompleted,
                        isPaused = isPaused,
                        status = if (isCompleted) DownloadStatus.COMPLETED else if (isPaused) DownloadStatus.PAUSED else DownloadStatus.DOWNLOADING
                    )
                } else item
            }
        }
    }

    // --- COMMUNITY BOARD ---
    fun togglePostLike(postId: String) {
        // Flips isLiked and moves likes by one in the matching direction: 342 unliked becomes 343
        // liked, and toggling again returns it to 342.
        _communityPosts.update { current ->
            current.map { post ->
                if (post.id == postId) {
                    val isCurrentlyLiked = post.isLiked
                    val updatedCount = if (isCurrentlyLiked) post.likes - 1 else post.likes + 1
                    post.copy(
                        isLiked = !isCurrentlyLiked,
                        likes = updatedCount
                    )
                } else post
            }
        }
    }

    /**
     * Posts without pollOptions are left unchanged. The chosen option gains one vote and becomes
     * the only selected one, while the others keep their votes but are deselected.
     */
    fun votePoll(postId: String, optionId: String) {
        _communityPosts.update { current ->
            current.map { post ->
                if (post.id == postId && post.pollOptions != null) {
                    val updatedOptions = post.pollOptions!!.map { opt ->
                        if (opt.id == optionId) {
                            opt.copy(votes = opt.votes + 1, isSelected = true)
                        } else {
                            opt.copy(isSelected = false)
                        }
                    }
                    post.copy(pollOptions = updatedOptions)
                } else post
            }
        }
    }

    /**
     * The comment is built once before update, with author data read from the current profile. It
     * is placed first in the post's comments, and commentCount rises by one. An unknown postId
     * changes nothing.
     */
    fun addComment(postId: String, commentText: String) {
        val newComment = CommunityComment(
            id = "cmt-${System.currentTimeMillis()}",
            author = _userProfile.value.username,
            authorAvatar = _userProfile.value.avatarUrl,
            content = commentText,
            timeAgo = "Just now",
            likes = 0
        )
        _communityPosts.update { current ->
            current.map { post ->
                if (post.id == postId) {
                    val updatedComments = listOf(newComment) + post.comments
                    post.copy(
                        commentCount = post.commentCount + 1,
                        comments = updatedComments
                    )
                } else post
            }
        }
    }

    // --- CONTENT REQUEST ---
    suspend fun requestContent(
        context: Context,
        subjectId: String,
        title: String,
        posterUrl: String = "",
        category: String = ""
    ): Pair<Boolean, Int> {
        // Pass-through; the Boolean and Int pair comes straight from RustBoxApiClient.
        return com.example.data.api.RustBoxApiClient.requestContent(context, subjectId, title, posterUrl, category)
    }

    suspend fun getContentRequestStatus(subjectId: String): Pair<Boolean, Int> {
        return com.example.data.api.RustBoxApiClient.getContentRequestStatus(subjectId)
    }

    /**
     * Searches the master list, then the four buckets, then every home row, and returns the first
     * match; a blank id returns null without searching.
     */
    fun getMediaById(id: String): MediaItem? {
        if (id.isBlank()) return null
        _mediaList.value.find { it.id == id }?.let { return it }
        _moviesList.value.find { it.id == id }?.let { return it }
        _tvList.value.find { it.id == id }?.let { return it }
        _hindiList.value.find { it.id == id }?.let { return it }
        _animeList.value.find { it.id == id }?.let { return it }
        _homeData.value?.let { home ->
            val allHomeItems =
                home.spotlight +
                        home.trending +
                        home.bollywood +
                        home.punjabi +
                        home.hollywood +
                        home.southIndian +
                        home.topSeries +
                        home.newReleases +
                        home.cinema +
                        home.topRated +
                        home.westernTv +
                        home.indianDrama +
                        home.asianDrama +
                        home.anime +
                        home.turkishDrama +
                        home.recommended
            allHomeItems.find { it.id == id }?.let { return it }
        }
        return null
    }

    /**
     * Looks up each title one after another. If any lookup returns a URL, hasNew is set, and a
     * single generation bump at the end tells observers to redraw with the new images; otherwise
     * the generation stays put.
     */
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
        if (hasNew) {
            _homeGeneration.update { it + 1 }
        }
    }

    /**
     * Exceptions are logged as warnings and the previous list is kept; the request asks for up to
     * 24 titles for this device.
     */
    suspend fun refreshForYouBody(context: Context) {
        try {
            val deviceId = DeviceUserManager.getDeviceId(context)
            val forYouItems = RustBoxApiClient.fetchForYouFeed(deviceId, limit = 24)
            if (forYouItems.isNotEmpty()) {
                _forYouList.value = forYouItems
                Log.i("RustBoxRepository", "Personalized For You feed loaded: ${forYouItems.size} titles for $deviceId")
            }
        } catch (e: Exception) {
            Log.w("RustBoxRepository", "refreshForYou error: ${e.message}")
        }
    }

    /**
     * Body of refreshHome. isLoading is raised only when nothing is shown yet, so a background
     * refresh of a populated feed doesn't show a spinner.
     */
    suspend fun refreshHomeBody(force: Boolean) {
        try {
            if (_homeData.value == null) {
                _isLoading.value = true
            }

            // Advance the rotation on first load or on a forced refresh
            if (_homeData.value == null || force) {
                // The index wraps from 5 to 0. An unforced refresh after a cache warm start leaves
                // it at 0, because homeData is already set.
                homeRotationIndex = (homeRotationIndex + 1) % 6
            }

            // Ids of the current spotlight and top trending items, sent along with the request
            val currentSpotlight =
                _homeData.value?.spotlight?.map { it.id } ?: emptyList()
            val currentTrending =
                _homeData.value?.trending?.take(4)?.map { it.id } ?: emptyList()
            // Example: spotlight ids a, b with trending ids b, c, d, e give a, b, c, d, e. Only
            // the first four trending ids are taken, and duplicates collapse.
            val targetIds =
                (currentSpotlight + currentTrending).distinct()

            // Example: index 1 gives 1 × 1009 + 17 = 1026, and index 5 gives 5062. A forced
            // refresh at index 0 gives 17. A seed of 0 with freshFlag false occurs only for an
            // unforced refresh at index 0.
            val rotationOffset =
                if (force || homeRotationIndex > 0) homeRotationIndex * 1009 + 17 else 0
            val freshFlag = force || homeRotationIndex > 0

            val fetchedData = RustBoxApiClient.fetchHome(
                forceRefresh = freshFlag,
                sessionSeed = rotationOffset,
                excludeIds = targetIds
            )

            // A response with both spotlight and trending empty counts as a failure, so it never
            // replaces a working feed.
            if (fetchedData != null && (fetchedData.trending.isNotEmpty() || fetchedData.spotlight.isNotEmpty())) {
                val deduped = deduplicateHomeData(fetchedData)
                applyHomeData(deduped, isFromCache = false)
                // Stamped after apply, so the throttle counts from when the new data landed.
                lastRefreshTimestamp = System.currentTimeMillis()
                Log.i(
                    "RustBoxVerify",
                    "HOME_DATA_UPDATED: source=remote_api force=$force rotation=$homeRotationIndex"
                )
            } else {
                // With nothing on screen a failure just leaves the feed empty; stale is flagged
                // only when old data remains visible.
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
            // Runs on every path, whether success, empty response or exception, so
            // isRefreshingHome can't stay set and block later unforced refreshes.
            _isLoading.value = false
            isRefreshingHome = false
        }
    }

    /**
     * Returns a banner URL for a display title, or null. Text from the first "[" on is dropped,
     * and the rest is passed through cleanTitleForSearch, which also forms the cache key. Any
     * exception during search or matching yields null, and nothing is cached.
     */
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

            // Takes the first candidate in search order that passes, not the most similar one. A
            // candidate passes with a similarity of at least 0.85 to its title or original title,
            // or an exact case-insensitive match, plus a non-blank banner that differs from its
            // poster.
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

                // A candidate carrying either hard-coded id is rejected unless the cleaned search
                // text itself contains "deadpool".
                if (isMismatchedDeadpool) return@firstOrNull false

                if (maxSim >= 0.85 || exactTitleMatch) {
                    if (candidate.bannerUrl.isNotBlank() && candidate.bannerUrl != candidate.posterUrl) {
                        return@firstOrNull true
                    }
                }
                false
            }

            if (bestMatch != null) {
                // Only hits are cached, keyed by the cleaned title.
                backdropCache[cleaned] = bestMatch.bannerUrl
                bestMatch.bannerUrl
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
