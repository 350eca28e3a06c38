/*
 * Connects the app to its streaming backend: it owns the OkHttp clients, picks the base URL that
 * requests go to, turns title JSON into MediaItem values and resolves playable stream URLs. The
 * base client keeps IPv4 addresses when it can, stamps a version header and User-Agent on each
 * request and passes each call through the circuit breaker. cloudClient, resolverClient and
 * fastLocalClient are copies of it with other timeouts, so they inherit those interceptors.
 * activeBaseUrl is shared state: probeFastLocalServer and the markBaseUrl methods move it, and URL
 * builders read it at call time. Many public suspend methods only move a package-level request
 * onto Dispatchers.IO.
 */
package com.example.data.api

import android.content.Context
import android.os.Build
import android.util.Log
import com.example.BuildConfig
import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import com.example.data.RustBoxEntitlementManager
import com.example.data.WatchHistoryEntry
import com.example.data.WatchlistEntry
import com.example.data.circuitbreaker.RustBoxCircuitBreaker
import com.example.data.circuitbreaker.RustBoxCircuitBreakerInterceptor
import com.example.data.circuitbreaker.SystemBreakerClock
import com.example.model.CastMember
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.Season
import com.example.model.isNonCinematicFoodContent
import com.example.ui.player.RustBoxPlayerManager
import com.example.ui.player.SubtitleCue
import com.example.ui.player.SubtitleOption
import com.example.ui.search.SearchPerson
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object RustBoxApiClient {

    /**
     * Builds the full detail for one title. The detail JSON gives the base item through
     * parseMediaItem, and its "seasons" array becomes Season lists. A series with no seasons tries
     * the episodes endpoint, and one fixed title may borrow season 2 from another entry. Seasons
     * are then sorted, and a series gets its season count as duration. A failed request returns
     * null, and any thrown error, malformed JSON included, is logged and also returns null.
     */
    suspend fun fetchTitleDetail(titleId: String): MediaItem? = withContext(Dispatchers.IO) {
        // Blank ids and ids that start with local_ return null without any request.
        if (titleId.isBlank() || titleId.startsWith("local_")) return@withContext null
        try {
            // family_mode=on is sent on every detail request. The path is relative, so executeGet
            // supplies the host.
            val detailPath = "/api/title/${titleId}?family_mode=on"
            val detailRes = executeGet(detailPath) ?: return@withContext null
            
            val jsonRoot = JSONObject(detailRes)
            // The payload may be wrapped in a "data" object; a missing, null or non-object "data"
            // leaves the root in use. parseMediaItem repeats the same unwrap, so an object that is
            // already unwrapped passes through unchanged unless it holds its own "data" object.
            val jsonObj = if (jsonRoot.has("data") && !jsonRoot.isNull("data")) {
                jsonRoot.optJSONObject("data") ?: jsonRoot
            } else jsonRoot
            
            // parseMediaItem marks junk, placeholder and filtered food entries by returning an
            // item with a blank id, and the next check turns that into null.
            val baseMovie = parseMediaItem(jsonObj)
            if (baseMovie.id.isBlank() || (baseMovie.id != titleId && baseMovie.subjectId != titleId && titleId.isBlank())) {
                return@withContext null
            }

            // Parse seasons from the detail response
            val rustboxSeasonsArray = jsonObj.optJSONArray("seasons")
            // Filled in response order and sorted at the end, because the fallbacks below can
            // append season 2 after higher seasons.
            val seasons = mutableListOf<Season>()
            
            if (rustboxSeasonsArray != null && rustboxSeasonsArray.length() > 0) {
                for (i in 0 until rustboxSeasonsArray.length()) {
                    val sObj = rustboxSeasonsArray.optJSONObject(i) ?: continue
                    
                    // The season number falls back from "se" to "seasonNumber" to "season" and
                    // finally to the 1-based position, so the third entry with none of those keys
                    // becomes season 3. optInt also uses the fallback when the value is not a
                    // number.
                    val sNum = sObj.optInt("se", sObj.optInt("seasonNumber", sObj.optInt("season", i + 1)))
                    // A missing title is zero-padded, so season 3 becomes "Season 03".
                    val sTitle = sObj.optString("title", "Season ${String.format("%02d", sNum)}")
                    
                    val epsArray = sObj.optJSONArray("episodes")
                    // maxEp only matters when the episodes array is missing or empty. It defaults
                    // to the array length or 1 and is raised to at least 1, so a season with no
                    // episode data and a max_ep of 0 still gets one placeholder episode.
                    val maxEp = sObj.optInt("max_ep", epsArray?.length() ?: 1).coerceAtLeast(1)
                    
                    // Episode cover falls back to the banner, then the poster
                    val coverFallback = baseMovie.bannerUrl.ifBlank { baseMovie.posterUrl }
                    
                    val episodesList = mutableListOf<Episode>()
                    if (epsArray != null && epsArray.length() > 0) {
                        for (j in 0 until epsArray.length()) {
                            val eObj = epsArray.optJSONObject(j)
                            // A non-object entry still yields an episode. Its number falls back
                            // from "episodeNumber" to "episode_number" to the 1-based position, so
                            // the first entry with no number is episode 1. Every array entry adds
                            // exactly one episode here, so a non-empty array always gives a season
                            // with at least one episode.
                            val epNum = eObj?.optInt("episodeNumber", eObj?.optInt("episode_number", j + 1) ?: (j + 1)) ?: (j + 1)
                            // A present but empty "title" comes back from optString as an empty
                            // string, which is why the blank check below rewrites it to "Episode
                            // NN".
                            var epTitle = eObj?.optString("title", "Episode ${String.format("%02d", epNum)}") ?: "Episode ${String.format("%02d", epNum)}"
                            // "45m" and the series cover are only defaults. A value present in the
                            // JSON, even an empty string, is used as given.
                            val epDuration = eObj?.optString("duration", "45m") ?: "45m"
                            val epCover = eObj?.optString("thumbnail", coverFallback) ?: coverFallback
                            if (epTitle.isBlank()) {
                                epTitle = "Episode ${String.format("%02d", epNum)}"
                            }
                            
                            // downloadSize, resolution and isDownloaded are fixed values, not read
                            // from the response.
                            episodesList.add(
                                Episode(
                                    episodeNumber = epNum,
                                    title = epTitle,
                                    duration = epDuration,
                                    thumbnail = epCover,
                                    downloadSize = "350 MB",
                                    isDownloaded = false,
                                    resolution = "1080P",
                                    description = eObj?.optString("description", "Episode $epNum of ${baseMovie.title}") ?: "Episode $epNum of ${baseMovie.title}"
                                )
                            )
                        }
                    } else {
                        // Add mock episodes based on maxEp if array lacks episodes
                        for (j in 1..maxEp) {
                            // Without episode data the season gets maxEp numbered placeholders,
                            // each using the cover fallback; for example, a max_ep of 8 gives
                            // Episode 01 to Episode 08.
                            episodesList.add(
                                Episode(
                                    episodeNumber = j,
                                    title = "Episode ${String.format("%02d", j)}",
                                    duration = "45m",
                                    thumbnail = coverFallback,
                                    downloadSize = "350 MB",
                                    isDownloaded = false,
                                    resolution = "1080P",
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
                // Runs only for TV_SERIES items with no seasons, so ANIME and MOVIE items skip it.
                // It has its own catch, so a failure here leaves the seasons empty but still
                // returns the base item.
                try {
                    // This path has no /api prefix, unlike the detail path above.
                    val epsRes = executeGet("/episodes/${titleId}")
                    if (epsRes != null) {
                        val epsRoot = JSONObject(epsRes)
                        // Unlike the detail response, "data" is tried even when it is JSON null;
                        // optJSONObject then returns null and the root is kept.
                        val epsObj = if (epsRoot.has("data")) epsRoot.optJSONObject("data") ?: epsRoot else epsRoot
                        val sArr = epsObj.optJSONArray("seasons")
                        if (sArr != null && sArr.length() > 0) {
                            for (i in 0 until sArr.length()) {
                                val sObj = sArr.optJSONObject(i) ?: continue
                                val sNum = sObj.optInt("se", sObj.optInt("seasonNumber", sObj.optInt("season", i + 1)))
                                val sTitle = sObj.optString("title", "Season ${String.format("%02d", sNum)}")
                                val eArr = sObj.optJSONArray("episodes")
                                // Same maxEp rule as the detail path: the array length or 1, and
                                // never below 1.
                                val maxEp = sObj.optInt("max_ep", eArr?.length() ?: 1).coerceAtLeast(1)
                                
                                val coverFallback = baseMovie.bannerUrl.ifBlank { baseMovie.posterUrl }
                                
                                val epsList = mutableListOf<Episode>()
                                if (eArr != null && eArr.length() > 0) {
                                    for (j in 0 until eArr.length()) {
                                        // Here non-object entries are skipped, and every episode
                                        // gets the "45m" duration and the cover fallback, whatever
                                        // the JSON holds.
                                        val eObj = eArr.optJSONObject(j) ?: continue
                                        val eNum = eObj.optInt("episodeNumber", eObj.optInt("episode_number", j + 1))
                                        val eTitle = eObj.optString("title", "Episode ${String.format("%02d", eNum)}")
                                        epsList.add(
                                            Episode(
                                                episodeNumber = eNum,
                                                title = eTitle,
                                                duration = "45m",
                                                thumbnail = coverFallback,
                                                downloadSize = "350 MB",
                                                isDownloaded = false,
                                                resolution = "1080P",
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
                                                thumbnail = coverFallback,
                                                downloadSize = "350 MB",
                                                isDownloaded = false,
                                                resolution = "1080P",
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
                
                // Runs only when the title contains a fixed name or the id equals a fixed value,
                // and no season 2 exists yet. Every error in this block is swallowed, so the
                // detail built so far is still returned.
                try {
                    // Season 2 is taken from a separate title entry
                    val altId = "2240264007196312464"
                    // No family_mode flag is sent here, unlike the main detail request.
                    val s2Res = executeGet("/api/title/${altId}")
                    if (s2Res != null) {
                        // "seasons" is read from the root object only, so a response that wraps it
                        // in "data" contributes nothing.
                        val s2Seasons = JSONObject(s2Res).optJSONArray("seasons")
                        if (s2Seasons != null) {
                            for (i in 0 until s2Seasons.length()) {
                                val sObj = s2Seasons.optJSONObject(i) ?: continue
                                // The default is 2 when no number key exists, so an unnumbered
                                // entry is taken as season 2.
                                val sNum = sObj.optInt("se", sObj.optInt("seasonNumber", sObj.optInt("season", 2)))
                                // Only the first season-2 entry is added; later ones fail the
                                // any() check.
                                if (sNum == 2 && !seasons.any { it.seasonNumber == 2 }) {
                                    val sTitle = sObj.optString("title", "Season 02")
                                    val epsArray = sObj.optJSONArray("episodes")
                                    // This maxEp reads "max_ep", then "maxEp", with a default of
                                    // 10. It is not raised to 1, so a value of 0 produces a season
                                    // with no episodes.
                                    val maxEp = sObj.optInt("max_ep", sObj.optInt("maxEp", 10))
                                    
                                    val coverFallback = baseMovie.bannerUrl.ifBlank { baseMovie.posterUrl }
                                    val epsList = mutableListOf<Episode>()
                                    if (epsArray != null && epsArray.length() > 0) {
                                        for (j in 0 until epsArray.length()) {
                                            val eObj = epsArray.optJSONObject(j) ?: continue
                                            val eNum = eObj.optInt("episodeNumber", eObj.optInt("episode_number", j + 1))
                                            // Episode titles are always generated here, ignoring
                                            // any title in the JSON.
                                            val eTitle = "Episode ${String.format("%02d", eNum)}"
                                            epsList.add(
                                                Episode(
                                                    episodeNumber = eNum,
                                                    title = eTitle,
                                                    duration = "45m",
                                                    thumbnail = coverFallback,
                                                    downloadSize = "350 MB",
                                                    isDownloaded = false,
                                                    resolution = "1080P",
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
                                                    thumbnail = coverFallback,
                                                    downloadSize = "350 MB",
                                                    isDownloaded = false,
                                                    resolution = "1080P",
                                                    description = "Episode $j of ${baseMovie.title}"
                                                )
                                            )
                                        }
                                    }
                                    // The season number is written as 2 directly; sNum already
                                    // equals 2 in this branch.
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
                // sortBy is stable, so seasons with equal numbers keep their order. Example: [1,
                // 3] plus a borrowed season 2 becomes [1, 2, 3].
                seasons.sortBy { it.seasonNumber }
            }

            // Show the season count as duration for series
            val customDuration = if (baseMovie.type == MediaType.TV_SERIES && seasons.isNotEmpty()) {
                "${seasons.size} ${if (seasons.size == 1) "Season" else "Seasons"}"
            } else {
                // For a series with seasons the runtime is replaced: 3 seasons gives "3 Seasons"
                // and 1 gives "1 Season". Movies, anime and series with no seasons keep the parsed
                // runtime.
                baseMovie.duration
            }

            // parseMediaItem leaves seasons null, so this copy is where seasons are attached.
            baseMovie.copy(
                seasons = seasons,
                duration = customDuration
            )
        } catch (e: Exception) {
            Log.e("RustBoxApiClient", "fetchTitleDetail error: ${e.message}", e)
            null
        }
    }
    private const val TAG = "RustBoxApiClient"
    /**
     * Primary base URL. It is a val rather than a const, and getCandidateBases and
     * markBaseUrlFailure fall back to the same literal when it is blank.
     */
    val BASE_URL = "https://api.service.example"
    /**
     * The address an Android emulator uses to reach the development machine's loopback.
     * probeFastLocalServer tries it first on emulators.
     */
    const val LOCAL_DEV_EMULATOR_URL = "http://10.0.2.2:8787"
    /**
     * Loopback on the device itself, tried second by probeFastLocalServer.
     */
    const val LOCAL_DEV_LOOPBACK_URL = "http://127.0.0.1:8787"

    @Volatile private var appCacheDir: File? = null

    // The breaker must exist before the shared client is built, since the client installs its interceptor.
    val circuitBreaker: RustBoxCircuitBreaker by lazy {
        // The breaker gets whatever CloudSyncManager.appContext holds when it is first touched.
        // Building client during object initialization forces that first touch through
        // circuitBreakerInterceptor.
        RustBoxCircuitBreaker(SystemBreakerClock, CloudSyncManager.appContext)
    }

    val circuitBreakerInterceptor: RustBoxCircuitBreakerInterceptor by lazy {
        RustBoxCircuitBreakerInterceptor(circuitBreaker)
    }

    /**
     * Base client for API calls. cloudClient, resolverClient and fastLocalClient reuse its
     * dispatcher, connection pool, interceptors and DNS through newBuilder, so changes here reach
     * all of them. Proxy.NO_PROXY makes it ignore any system proxy.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .proxy(Proxy.NO_PROXY)
        .dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                // Resolves normally, then keeps only the IPv4 addresses when at least one exists.
                // Example: one IPv6 and two IPv4 results give the two IPv4 ones, while an
                // IPv6-only host keeps its full list.
                val all = Dns.SYSTEM.lookup(hostname)
                val ipv4 = all.filterIsInstance<Inet4Address>()
                return if (ipv4.isNotEmpty()) ipv4 else all
            }
        })
        .dispatcher(Dispatcher().apply {
            // Keeps OkHttp's total of 64 and raises the per-host limit from its default of 5 to
            // 20; calls beyond these limits wait in the dispatcher queue.
            maxRequests = 64
            maxRequestsPerHost = 20
        })
        .connectionPool(ConnectionPool(32, 5, TimeUnit.MINUTES))
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .addInterceptor(Interceptor { chain ->
            val orig = chain.request()
            // .header replaces any existing value, so every client built from this one sends
            // APP_USER_AGENT even when the caller set its own User-Agent. Application interceptors
            // run in the order they were added, so the circuit breaker sees the stamped request.
            val request = orig.newBuilder()
                .header("X-App-Version-Code", APP_VERSION_CODE.toString())
                .header("User-Agent", APP_USER_AGENT)
                .build()
            chain.proceed(request)
        })
        .addInterceptor(circuitBreakerInterceptor)
        .build()

    /**
     * Client for account and sync calls, built lazily from client with tighter timeouts. Its last
     * interceptor inspects each response after the breaker: a 401 reports an expired token, a 403
     * with a block marker flags the device as blocked, and any 2xx clears an existing block.
     */
    internal val cloudClient: OkHttpClient by lazy {
        client.newBuilder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val response = chain.proceed(chain.request())
                if (response.code == 401) {
                    CloudSyncManager.handleTokenExpired()
                } else if (response.code == 403) {
                    // Check if this is a block response
                    try {
                        // peekBody reads at most 4096 bytes without consuming the body, so the
                        // caller can still read it. A block JSON longer than that is cut off,
                        // fails to parse and only produces the warning below.
                        val peekContent = response.peekBody(4096).string()
                        if (peekContent.contains("USER_BLOCKED") || peekContent.contains("DEVICE_BLOCKED") || peekContent.contains("ACCOUNT_BLOCKED")) {
                            // The reason defaults to a fixed sentence and reference_id to an empty
                            // string.
                            val json = JSONObject(peekContent)
                            val msg = json.optString("message", "Access restricted by administrative policy.")
                            val ref = json.optString("reference_id", "")
                            val ctx = CloudSyncManager.appContext
                            // Without a context nothing is recorded, even though the response
                            // carried a block marker.
                            if (ctx != null) {
                                DeviceUserManager.setDeviceBlocked(ctx, true, msg, ref)
                            }
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "Block interceptor warning: ${e.message}")
                    }
                } else if (response.isSuccessful) {
                    val ctx = CloudSyncManager.appContext
                    // Any successful response clears a block set earlier, so a block lasts only
                    // until the next 2xx cloud call.
                    if (ctx != null && DeviceUserManager.isDeviceBlocked(ctx)) {
                        DeviceUserManager.setDeviceBlocked(ctx, false)
                    }
                }
                // The response is returned unchanged in every branch; only the side effects
                // differ.
                response
            })
            .build()
    }

    /**
     * Client for stream resolution. The 20 s callTimeout bounds the whole call, including
     * redirects and reading the body, while tryResolveSingleEndpoint applies its own coroutine
     * timeout, 18 s by default.
     */
    internal val resolverClient: OkHttpClient by lazy {
        client.newBuilder()
            .connectTimeout(6000, TimeUnit.MILLISECONDS)
            .readTimeout(18000, TimeUnit.MILLISECONDS)
            .callTimeout(20000, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Sent as X-App-Version-Code on every request by the header interceptor.
     */
    const val APP_VERSION_CODE = 24
    const val APP_VERSION_NAME = "2.0.1.2.2"
    /**
     * Compile-time string built from APP_VERSION_NAME; the header interceptor applies it as the
     * User-Agent of every request.
     */
    const val APP_USER_AGENT = "RustBox/$APP_VERSION_NAME (Android; Mobile) RustBox-Android/$APP_VERSION_NAME"

    /**
     * The getter reads activeBaseUrl on each access, so URLs built from it follow any later switch
     * of base.
     */
    val CLOUDFLARE_WORKER_URL: String get() = activeBaseUrl

    @Volatile
    var activeBaseUrl: String = BASE_URL
        internal set
    /**
     * Maps a base URL to the System.currentTimeMillis() of its last failure; markBaseUrlSuccess
     * removes the entry.
     */
    private val failedBases = ConcurrentHashMap<String, Long>()
    /**
     * Becomes true once a probe finishes, whether or not a local server answered.
     */
    @Volatile internal var hasProbedLocal = false

    /**
     * Computed once from Build fields that match common emulator markers. On any other device
     * probeFastLocalServer has no candidates.
     */
    private val isEmulator by lazy {
        Build.FINGERPRINT.startsWith("generic") ||
        Build.MODEL.contains("google_sdk") ||
        Build.MODEL.contains("Emulator") ||
        Build.HARDWARE.contains("goldfish") ||
        Build.HARDWARE.contains("ranchu")
    }

    /**
     * Used here only for the local /health probe, and inherits the base interceptors.
     */
    internal val fastLocalClient: OkHttpClient by lazy {
        client.newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * These three maps are ConcurrentHashMap instances, so coroutines on different threads can
     * read and write them without extra locks.
     */
    internal val inFlightGetRequests = ConcurrentHashMap<String, Deferred<String?>>()
    internal val streamMemoryCache = ConcurrentHashMap<String, CachedStreamRecord>()
    internal val inFlightResolutions = ConcurrentHashMap<String, Deferred<ResolvedPlaybackStream>>()
    /**
     * A plain mutableMapOf, so unlike the maps above it has no built-in thread safety; writers on
     * several threads need outside synchronization.
     */
    internal val subtitleCuesCache: MutableMap<String, List<SubtitleCue>> = mutableMapOf()

    // Language code -> (English name, native name, two-letter code)
    internal val langCodeToDisplay: Map<String, Triple<String, String, String>> = mapOf(
        "eng" to Triple("English", "English", "en"),
        "en" to Triple("English", "English", "en"),
        "spa" to Triple("Spanish", "Espa\u00f1ol", "es"),
        "es" to Triple("Spanish", "Espa\u00f1ol", "es"),
        "fre" to Triple("French", "Fran\u00e7ais", "fr"),
        "fra" to Triple("French", "Fran\u00e7ais", "fr"),
        "fr" to Triple("French", "Fran\u00e7ais", "fr"),
        "ara" to Triple("Arabic", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "ar"),
        "ar" to Triple("Arabic", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "ar"),
        "hin" to Triple("Hindi", "\u0939\u093f\u0902\u0926\u0940", "hi"),
        "hi" to Triple("Hindi", "\u0939\u093f\u0902\u0926\u0940", "hi"),
        "ger" to Triple("German", "Deutsch", "de"),
        "deu" to Triple("German", "Deutsch", "de"),
        "por" to Triple("Portuguese", "Portugu\u00eas", "pt"),
        "pob" to Triple("Portuguese (BR)", "Portugu\u00eas (BR)", "pt"),
        "ita" to Triple("Italian", "Italiano", "it"),
        "rus" to Triple("Russian", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "ru"),
        "tur" to Triple("Turkish", "T\u00fcrk\u00e7e", "tr"),
        "ind" to Triple("Indonesian", "Bahasa Indonesia", "id"),
        "jpn" to Triple("Japanese", "\u65e5\u672c\u8a9e", "ja"),
        "kor" to Triple("Korean", "\ud55c\uad6d\uc5b4", "ko")
    )

    /**
     * Hides the values of sensitive query parameters, for use in logs. A name matches only right
     * after ? or &, so apikey= is left alone while key= is masked, and the value runs up to the
     * next &. Example: ?id=5&token=abc&x=1 becomes ?id=5&token=[REDACTED]&x=1.
     */
    fun maskUrl(url: String): String {
        if (url.isBlank()) return url
        return url.replace(Regex("([?&](?:sign|token|sig|signature|key|auth|expires)=)[^&]+", RegexOption.IGNORE_CASE)) {
            "${it.groupValues[1]}[REDACTED]"
        }
    }

    /**
     * Warms up DNS cache and TCP/TLS connections for the API host and primary media CDNs.
     */
    fun prewarmDnsAndConnections() {
        // Fire and forget: every failure is swallowed. The DNS step uses blocking InetAddress
        // lookups, so callers should run this off the main thread; the HEAD requests are enqueued
        // and return at once.
        try {
            val cdnHosts = mutableListOf(
                "pbcdn.aoneroom.com",
                "bcdn.hakunaymatata.com",
                "macdn.aoneroom.com",
                "image.tmdb.org"
            )
            // The API host goes first in the list unless it is a dotted IPv4 literal, which needs
            // no DNS lookup.
            val workerHost = runCatching { URI(BASE_URL).host }.getOrNull()
            if (!workerHost.isNullOrBlank() && !workerHost.matches(Regex("\\d+\\.\\d+\\.\\d+\\.\\d+"))) {
                cdnHosts.add(0, workerHost)
            }
            
            // 1. Resolve DNS
            for (host in cdnHosts) {
                try {
                    // The result is discarded; the call only fills the resolver caches.
                    InetAddress.getAllByName(host)
                } catch (_: Throwable) {}
            }

            // 2. Warm up TCP/TLS connection pools with a lightweight HEAD request
            val streamCdns = listOf("pbcdn.aoneroom.com", "bcdn.hakunaymatata.com", "macdn.aoneroom.com")
            for (host in streamCdns) {
                try {
                    // A HEAD request to each CDN root, sent on the player's shared client; OkHttp
                    // pools are per client, so the warmed connection lands in that client's pool.
                    val warmupUrl = "https://$host/"
                    // This User-Agent matches the default that executeSingleBaseAttempt adds to
                    // stream headers.
                    val request = Request.Builder()
                        .url(warmupUrl)
                        .head()
                        .header("User-Agent", "ExoPlayerLib/2.19.1")
                        .build()
                    RustBoxPlayerManager.sharedOkHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
                        override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {}
                        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                            // Closing the response returns the connection to the pool; an unclosed
                            // response would keep holding it.
                            response.close()
                        }
                    })
                } catch (_: Throwable) {}
            }

            // 3. Warm up API client
            val apiWarmupUrl = "$BASE_URL/health"
            val apiRequest = Request.Builder()
                .url(apiWarmupUrl)
                .head()
                .build()
            // Goes through client, so the version headers and the circuit breaker apply. It warms
            // BASE_URL, not activeBaseUrl.
            client.newCall(apiRequest).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {}
                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    response.close()
                }
            })
        } catch (_: Throwable) {}
    }

    /**
     * Shared OkHttpClient of [RustBoxPlayerManager].
     */
    val sharedOkHttpClient: OkHttpClient
        get() = RustBoxPlayerManager.sharedOkHttpClient

    /**
     * Probes the local backend. If it answers, it becomes activeBaseUrl.
     */
    suspend fun probeFastLocalServer() = withContext(Dispatchers.IO) {
        // On devices that are not emulators the list stays empty, so the probe only sets
        // hasProbedLocal and leaves activeBaseUrl untouched.
        val candidates = mutableListOf<String>()
        if (isEmulator) {
            candidates.add(LOCAL_DEV_EMULATOR_URL)
            candidates.add(LOCAL_DEV_LOOPBACK_URL)
        }

        for (localUrl in candidates) {
            try {
                val request = Request.Builder().url("$localUrl/health").build()
                // execute blocks, hence Dispatchers.IO, and use closes the response. Only a 2xx
                // counts as alive; an error moves on to the next candidate.
                val isAlive = fastLocalClient.newCall(request).execute().use { it.isSuccessful }
                if (isAlive) {
                    // The first candidate that answers wins, so the emulator alias is preferred
                    // over loopback.
                    activeBaseUrl = localUrl
                    hasProbedLocal = true
                    Log.d(TAG, "Fast local backend probe succeeded on $localUrl. Using as active.")
                    return@withContext
                }
            } catch (e: Exception) {
                Log.d(TAG, "Fast local backend probe failed on $localUrl. Falling back to Cloudflare.")
            }
        }
        hasProbedLocal = true
    }

    /**
     * Returns the primary base first and the active base second when it differs: [primary, local
     * dev URL] after a successful probe, or just [primary] when the two match.
     */
    fun getCandidateBases(): List<String> {
        val candidates = mutableListOf<String>()
        val primary = BASE_URL.ifBlank { "https://api.service.example" }
        candidates.add(primary)
        if (activeBaseUrl.isNotBlank() && activeBaseUrl != primary) {
            candidates.add(activeBaseUrl)
        }
        return candidates.distinct()
    }

    /**
     * Candidate bases plus the fallback worker.
     */
    internal val resilientCandidateBases: List<String>
        get() {
            val candidates = getCandidateBases().toMutableList()
            // Appends the backup worker when it is absent, so the list ends with it, for example
            // [primary, active, backup].
            if ("https://user-api.backup.example".isNotBlank() && !candidates.contains("https://user-api.backup.example")) {
                candidates.add("https://user-api.backup.example")
            }
            return candidates.distinct()
        }

    /**
     * Records a working base: its failure entry is dropped and it becomes activeBaseUrl. The log
     * line appears only on an actual switch.
     */
    fun markBaseUrlSuccess(url: String) {
        failedBases.remove(url)
        if (activeBaseUrl != url) {
            activeBaseUrl = url
            Log.i(TAG, "Switched activeBaseUrl to: $url")
        }
    }

    /**
     * Records the failure time. activeBaseUrl falls back to the primary only when the failing URL
     * is the active one; failures of other bases leave it alone.
     */
    fun markBaseUrlFailure(url: String) {
        failedBases[url] = System.currentTimeMillis()
        if (activeBaseUrl == url) {
            activeBaseUrl = BASE_URL.ifBlank { "https://api.service.example" }
        }
    }

    /**
     * Credentials for the config REST endpoint, read from BuildConfig; getInvalidationId sends the
     * key both as apikey and as a bearer token.
     */
    private val SUPABASE_URL = BuildConfig.SUPABASE_URL
    private val SUPABASE_KEY = BuildConfig.SUPABASE_KEY

    private val HARDCODED_LATEST_VERSION = "2.0.1.2"
    private val HARDCODED_DOWNLOAD_URL = "https://updates.example/releases/v2.0.1.2/app-arm64-v8a-release.apk"
    private val HARDCODED_CHANGELOG = "RustBox improves HLS and subtitle reliability, strengthens development protections, and improves overall playback stability."

    /**
     * Returns the hardcoded version name and download URL without any request, and always as a
     * success.
     */
    suspend fun getLatestVersionSuspend(): Result<Pair<String, String>> = Result.success(Pair(HARDCODED_LATEST_VERSION, HARDCODED_DOWNLOAD_URL))

    /**
     * Resolver endpoints in priority order. getEndpoints seeds activeEndpoints from this list, and
     * querySearchRelayResult uses the first entry when no cached base is set.
     */
    val DEFAULT_ENDPOINTS = listOf(
        "https://resolver-01.example",
        "https://resolver-02.example",
        "https://resolver-03.example:252",
        "https://resolver-04.example",
        "https://resolver-05.example:2",
        "https://resolver-06.example",
        "https://resolver-07.example",
        "https://resolver-08.example",
        "http://resolver-09.example/relay",
        "https://resolver-10.example",
        "https://resolver-11.example",
        "https://resolver-12.example",
        "https://resolver-13.example",
        "https://resolver-14.example",
        "https://resolver-15.example"
    )

    /**
     * With replay 0 and no buffer, an emission reaches only current collectors and emit suspends
     * until they take it; with no collectors it is dropped. Each value pairs a string key with the
     * (stream or null, (status, message)) shape that executeSingleBaseAttempt returns.
     */
    private val _resultsFlow = MutableSharedFlow<Pair<String, Pair<ResolvedPlaybackStream?, Pair<Int, String>>>>(replay = 0)
    val resultsFlow: SharedFlow<Pair<String, Pair<ResolvedPlaybackStream?, Pair<Int, String>>>> = _resultsFlow.asSharedFlow()

    /**
     * Subclass of IOException, so code that catches IOException handles it like a network error;
     * it carries the block reference id.
     */
    private class UserBlockException(message: String, val referenceId: String) : IOException(message)

    /**
     * Reads the value of the cache_invalidation_timestamp row from the app_config table through a
     * REST filter query. It returns the first row's "value", or null on a non-2xx status, an empty
     * array or any exception. execute blocks, so callers must be off the main thread.
     */
    private fun getInvalidationId(): String? {
        return try {
            val request = Request.Builder()
                .url("${SUPABASE_URL.removeSuffix("/")}/rest/v1/app_config?key=eq.cache_invalidation_timestamp&select=value")
                .header("apikey", SUPABASE_KEY)
                .header("Authorization", "Bearer $SUPABASE_KEY")
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val jsonStr = response.body?.string()
                    // A missing body is parsed as an empty array, which leads to null.
                    val jsonArray = JSONArray(jsonStr ?: "[]")
                    if (jsonArray.length() > 0) {
                        // With a null fallback, optString returns null when the first row has no
                        // "value".
                        jsonArray.getJSONObject(0).optString("value", null)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Log.e("RustBoxApiClient", "Error fetching server invalidation id", e)
            null
        }
    }

    /**
     * Resolver endpoint order, filled lazily by getEndpoints and reordered by setCachedBaseUrl; it
     * is a plain list with no locking.
     */
    private var activeEndpoints = mutableListOf<String>()
    /**
     * Read through isLastRequestSlow and getLastRequestDurationMs. A slowStartTimeMs of 0 means no
     * start time is recorded.
     */
    private var lastBaseUrlSlow = false
    private var slowStartTimeMs: Long = 0L
    /**
     * Preferred resolver base, set through setCachedBaseUrl. While it is null,
     * querySearchRelayResult uses the first default endpoint.
     */
    private var cachedBaseUrl: String? = null
    private val validBoxCineTokenPrefixes = listOf(
        "token.one@mail.example",
        "token.two@mail.example",
        "token.three@mail.example",
        "token.four@mail.example",
        "token.five@mail.example",
    )

    /**
     * Accepts a token when its trimmed text contains any listed entry anywhere, ignoring case; it
     * is a substring test, not a prefix test. Null and blank tokens are rejected.
     */
    fun isValidBoxCineToken(token: String?): Boolean {
        if (token.isNullOrBlank()) return false

        val normalizedToken = token.trim()

        return validBoxCineTokenPrefixes.any { prefix ->
            normalizedToken.contains(prefix, ignoreCase = true)
        }
    }

    /**
     * Counts a response as slow for statuses 205 to 208, 400 to 402 and 404 to 499, or for latency
     * above 3500 ms; 403 and 5xx are not slow by status. Examples: 404 in 100 ms is slow, 403 in
     * 200 ms is not, and 200 in 4000 ms is slow.
     */
    private fun isSlow(elapsedMs: Long, statusCode: Int): Boolean {
        val isStubStatus = listOf(205, 206, 207, 208).contains(statusCode) || statusCode in 400..402 || statusCode in 404..499
        val isSlowLatency = elapsedMs > 3500L
        val isVerySlow = elapsedMs > 5000L
        return isStubStatus || isSlowLatency || isVerySlow
    }

    fun isLastRequestSlow(): Boolean = lastBaseUrlSlow

    /**
     * Time from slowStartTimeMs to now, so it keeps growing between calls; it is 0 when no start
     * time is set.
     */
    fun getLastRequestDurationMs(): Long {
        if (slowStartTimeMs == 0L) return 0L
        return System.currentTimeMillis() - slowStartTimeMs
    }

    fun getCachedBaseUrl(): String? = cachedBaseUrl

    /**
     * Moves the URL to the front and removes any earlier copy, so it appears once. If this runs
     * before getEndpoints has seeded the list, the list holds only this URL, and getEndpoints will
     * not add the defaults later because it seeds only an empty list.
     */
    fun setCachedBaseUrl(baseUrl: String) {
        cachedBaseUrl = baseUrl
        // Move selected endpoint to top of activeEndpoints fallback list if present
        activeEndpoints.remove(baseUrl)
        activeEndpoints.add(0, baseUrl)
        Log.i("RustBoxApiClient", "Set cached base URL: $baseUrl (moved to top of list)")
    }

    /**
     * Seeds the list from DEFAULT_ENDPOINTS when it is empty, then returns a copy, so callers
     * cannot change the internal order.
     */
    fun getEndpoints(): List<String> {
        if (activeEndpoints.isEmpty()) {
            activeEndpoints.addAll(DEFAULT_ENDPOINTS)
        }
        return activeEndpoints.toList()
    }

    /**
     * Result of the relay search: the recommended title id, with a title and cover taken from its
     * matching search_info entry.
     */
    internal data class SearchRelayResult(val tid: String, val title: String, val coverUrl: String)

    /**
     * Asks the relay search for a recommended title id. The base is cachedBaseUrl or the first
     * default endpoint; se and ep are fixed at 0, and caching is bypassed. A result needs HTTP
     * 2xx, "success": true and a non-blank recommended_box_tid. The call blocks and returns null
     * on any failure.
     */
    private fun querySearchRelayResult(query: String): SearchRelayResult? {
        return try {
            val encodedQ = URLEncoder.encode(query, "UTF-8")
            val baseUrl = cachedBaseUrl ?: DEFAULT_ENDPOINTS.first()
            val searchUrl = "${baseUrl.removeSuffix("/")}/api/moviebox/search/relay?keyword=$encodedQ&se=0&ep=0&nocache=1&refresh=1&turnstile_token=guest"

            val request = Request.Builder()
                .url(searchUrl)
                .header("Accept", "application/json")
                .build()

            var result: SearchRelayResult? = null
            try {
                // Inner errors are logged and leave result null; the outer catch covers building
                // the URL and encoding the query.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val bodyText = response.body?.string() ?: "{}"
                        val searchJson = JSONObject(bodyText)
                        if (searchJson.optBoolean("success", false)) {
                            val recommendedTid = searchJson.optString("recommended_box_tid", "")
                            if (recommendedTid.isNotBlank()) {
                                // When no search_info entry matches the id, the title stays the
                                // query and the cover stays empty.
                                var finalTitle = query
                                var finalCover = ""

                                val infoArray = searchJson.optJSONArray("search_info")
                                if (infoArray != null) {
                                    for (i in 0 until infoArray.length()) {
                                        val infoItem = infoArray.optJSONObject(i)
                                        // Only the entry whose tid equals the recommended id
                                        // supplies the title and cover, and the loop stops at the
                                        // first such entry.
                                        if (infoItem != null && infoItem.optString("tid") == recommendedTid) {
                                            finalTitle = infoItem.optString("title", query)
                                            finalCover = infoItem.optString("cover_url", "")
                                            break
                                        }
                                    }
                                }
                                result = SearchRelayResult(tid = recommendedTid, title = finalTitle, coverUrl = finalCover)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("RustBoxApiClient", "Error in search relay inner client", e)
            }
            result
        } catch (e: Exception) {
            Log.e("RustBoxApiClient", "Error in search relay for '$query'", e)
            null
        }
    }

    /**
     * Makes one blocking stream request to a single base and returns (stream, (status, message));
     * the stream is null on any rejection. Besides HTTP errors, it rejects iframe-only results,
     * notice clips, search-youtube links and short movie clips with 404. It builds the quality map
     * from three sources and maps thrown errors to status 0.
     */
    internal fun executeSingleBaseAttempt(baseUrl: String, targetTid: String, seParam: Int, epParam: Int, quality: String, qParam: String, forceRefresh: Boolean, isDownload: Boolean, mediaTitle: String, rustboxId: String, cachedToken: String?, strictLang: Boolean): Pair<ResolvedPlaybackStream?, Pair<Int, String>> {
        val attemptStartTime = System.currentTimeMillis()
        try {
            // Optional flags are appended in a fixed order after se and ep. Example: se 1, ep 2,
            // an empty qParam and only forceRefresh give ?se=1&ep=2&refresh=1&nocache=1. qParam is
            // inserted as given, so it must be empty or start with &.
            val refreshParam = if (forceRefresh) "&refresh=1&nocache=1" else ""
            val downloadParam = if (isDownload) "&download=1" else ""
            val strictLangParam = if (strictLang) "&strict_lang=1" else ""
            val titleParam = if (mediaTitle.isNotBlank()) {
                try {
                    // URLEncoder turns spaces into +; if encoding throws, the title parameter is
                    // left out.
                    val encTitle = URLEncoder.encode(mediaTitle, "UTF-8")
                    "&title=$encTitle"
                } catch (e: Exception) { "" }
            } else ""
            // rustboxId is inserted without URL encoding and sent under two names, both in the
            // query and in the headers.
            val userIdParam = if (rustboxId.isNotBlank()) "&rustbox_id=$rustboxId&user_id=$rustboxId" else ""
            val streamUrl = "$baseUrl/api/moviebox/title/$targetTid/stream?se=$seParam&ep=$epParam$qParam$downloadParam$strictLangParam$refreshParam$userIdParam$titleParam"

            val request = Request.Builder()
                .url(streamUrl)
                .header("Accept", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .apply {
                    if (rustboxId.isNotBlank()) {
                        header("X-RustBox-Id", rustboxId)
                        header("X-User-Id", rustboxId)
                    }
                    if (!cachedToken.isNullOrBlank()) header("Authorization", "Bearer $cachedToken")
                    if (forceRefresh) header("X-Refresh", "1")
                }
                .build()

            Log.i("PLAYBACK_TTFF", "RESOLVE_API_CALL_START: base=$baseUrl tid=$targetTid se=$seParam ep=$epParam q=$quality")

            var attemptResult: Pair<ResolvedPlaybackStream?, Pair<Int, String>>? = null
            // execute blocks the calling thread, and use closes the response even on an early
            // return@use. return@use only ends the lambda, so results leave it through
            // attemptResult.
            resolverClient.newCall(request).execute().use { response ->
                val elapsedMs = System.currentTimeMillis() - attemptStartTime
                val statusCode = response.code
                Log.i("PLAYBACK_TTFF", "RESOLVE_API_CALL_END: base=$baseUrl elapsed=${elapsedMs}ms status=$statusCode success=${response.isSuccessful}")
                
                // Append result to diagnostic list in RustBoxPlayerManager
                try {
                    val status = "HTTP $statusCode"
                    val timingLog = "$baseUrl (${elapsedMs}ms, $status)"
                    // Adds an entry such as "base (812ms, HTTP 200)". Any error here is swallowed
                    // so that diagnostics cannot break resolution.
                    RustBoxPlayerManager.endpointTimingHistory.add(timingLog)
                } catch (e: Throwable) {}

                // The body is read once here; both the error helper and the parser reuse this
                // string, and a missing body becomes empty.
                val bodyString = response.body?.string() ?: ""
                // Builds the failure pair. The message prefers "message", then "detail", then
                // "error", and stays "HTTP n" when the body is not JSON; for example, 500 with
                // {"detail":"x"} gives (null, (500, "x")). A 403 carrying a block marker also
                // calls notifyAccessBlocked, which flags the device and stops the player.
                fun getHttpErrorFallback(): Pair<ResolvedPlaybackStream?, Pair<Int, String>> {
                    var message = "HTTP $statusCode"
                    try {
                        val json = JSONObject(bodyString)
                        message = json.optString("message", json.optString("detail", json.optString("error", message)))
                    } catch (e: Exception) {}

                    if (statusCode == 403 && (bodyString.contains("USER_BLOCKED") || bodyString.contains("DEVICE_BLOCKED") || bodyString.contains("ACCOUNT_BLOCKED"))) {
                        val json = try { JSONObject(bodyString) } catch (e: Exception) { null }
                        // The default reason applies only when the body is not JSON. A JSON body
                        // without "error" passes an empty reason, because optString without a
                        // fallback returns an empty string.
                        val mError = json?.optString("error") ?: "Access restricted by administrator"
                        val refId = json?.optString("reference_id", "") ?: ""
                        notifyAccessBlocked(mError, refId)
                    }

                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=http_$statusCode elapsed=${elapsedMs}ms detail=$message")
                    return Pair(null, Pair(statusCode, message))
                }

                // A non-2xx status or an empty body ends the attempt through the error helper.
                if (!response.isSuccessful || bodyString.isBlank()) {
                    attemptResult = getHttpErrorFallback()
                    return@use
                }

                val resObj = JSONObject(bodyString)
                // type defaults to direct and format to mp4; either one set to iframe rejects the
                // result. The stream URL comes from "streamUrl", else from "url".
                val type = resObj.optString("type", "direct").lowercase()
                val format = resObj.optString("format", "mp4").lowercase()
                val streamUrlResp = resObj.optString("streamUrl", resObj.optString("url", ""))
                if (type == "iframe" || format == "iframe") {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=iframe_only")
                    attemptResult = Pair(null, Pair(404, "No direct video stream available (iframe-only source)"))
                    return@use
                }
                // A result counts as a notice clip when its duration is 20 to 25 seconds and its
                // URL mentions notice or upgrade, or when the URL contains any listed marker.
                // Example: 22 s with notice in the URL is rejected, while 30 s with notice passes
                // unless a marker matches.
                val isPromo = (resObj.optInt("duration", 0) in 20..25 && (streamUrlResp.contains("notice", ignoreCase = true) || streamUrlResp.contains("upgrade", ignoreCase = true))) || listOf(
                        "80da52722ee7de7a4303290af6783424",
                        "b164fbfb4347792950bdfbfb563d39d9",
                        "1c7de0bd3393702d9191801f15f88f8d",
                        "9a0461bc39da389663bf3dbb17091d3f",
                        "please_update",
                        "update_app"
                    ).any { streamUrlResp.contains(it, ignoreCase = true) }
                if (isPromo) {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=notice_clip")
                    attemptResult = Pair(null, Pair(404, "No playable stream available for this title (VIP required or source offline)"))
                    return@use
                }
                if (streamUrlResp.contains("search-youtube", ignoreCase = true) || streamUrlResp.contains("Search-Youtube", ignoreCase = true)) {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=unverified_ugc_youtube")
                    attemptResult = Pair(null, Pair(404, "No verified stream available from upstream source"))
                    return@use
                }
                val durationResp = resObj.optInt("duration", 0)
                // Applies only to movies, where se and ep are both 0 or less. Durations from 1 to
                // 1799 seconds, under 30 minutes, are rejected, and 0 means unknown and passes.
                // Example: a movie with duration 1200 gets a 404, while an episode with duration
                // 1200 is kept.
                if (seParam <= 0 && epParam <= 0 && durationResp in 1..1799) {
                    Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=404 elapsed=${elapsedMs}ms reject=short_clip_duration_$durationResp")
                    attemptResult = Pair(null, Pair(404, "No full-length stream available from upstream source"))
                    return@use
                }
                val backendQuality = resObj.optString("quality", quality).uppercase()
                // Numeric labels get a P suffix, so 720 becomes 720P, while non-numeric ones such
                // as HD stay as they are. Without a "quality" key, the requested quality is used,
                // uppercased.
                val normalizedQuality = if (backendQuality.matches(Regex("\\d+"))) "${backendQuality}P" else backendQuality
                val subsMap = mutableMapOf<String, String>()
                // The tier is read once per attempt, so a change during the request only affects
                // later attempts.
                val isUserPro = RustBoxEntitlementManager.isPro.value

                // 1. Load qualities from all array
                val allArray = resObj.optJSONArray("all")
                if (allArray != null) {
                    for (i in 0 until allArray.length()) {
                        val item = allArray.optJSONObject(i) ?: continue
                        val isLocked = item.optBoolean("locked", false)
                        val qUrl = item.optString("url", "")
                        var qLabel = item.optString("quality", "").uppercase()
                        if (qLabel.matches(Regex("\\d+"))) qLabel = "${qLabel}P"
                        // Labels missing from QUALITY_RANKS get rank 2, so unknown labels pass the
                        // free-tier cap. Locked entries are dropped for every tier.
                        val priority = RustBoxEntitlementManager.QUALITY_RANKS[qLabel] ?: 2
                        if (isLocked) continue
                        // Pro users unlock every quality; free users are capped at rank 2
                        if (!isUserPro && priority > 2) continue
                        // Entries without a URL or label, labels containing SERVER and
                        // search-youtube links are skipped. A later entry with the same label
                        // replaces an earlier one.
                        if (qUrl.isNotBlank() && qLabel.isNotBlank() && !qLabel.contains("SERVER", ignoreCase = true) && !qUrl.contains("search-youtube", ignoreCase = true)) {
                            subsMap[qLabel] = qUrl
                        }
                    }
                }

                // 2. Load qualities from available_qualities
                val availQualities = resObj.optJSONObject("available_qualities")
                // Runs after the "all" array, with no lock or tier check, so a label present in
                // both ends up with this URL.
                if (availQualities != null) {
                    val keys = availQualities.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val qUrl = availQualities.optString(key, "")
                        var qLabel = key.trim().uppercase()
                        if (qLabel.matches(Regex("\\d+"))) qLabel = "${qLabel}P"
                        
                        if (qUrl.isNotBlank() && qLabel.isNotBlank() && !qUrl.contains("search-youtube", ignoreCase = true)) {
                            subsMap[qLabel] = qUrl
                        }
                    }
                }

                // 3. Ensure top-level stream URL exists
                if (streamUrlResp.isNotBlank() && !subsMap.containsKey(normalizedQuality)) {
                    subsMap[normalizedQuality] = streamUrlResp
                }

                // When any candidate is not a tran-audio playlist, the tran-audio candidates are dropped.
                var hasNonTranCandidate = false
                // Example: {720P: a tran-audio URL, 480P: a plain URL} keeps only 480P; if every
                // URL is tran-audio, all of them stay.
                for (url in subsMap.values) {
                    if (!url.contains("tran-audio", ignoreCase = true)) {
                        hasNonTranCandidate = true
                    }
                }

                if (hasNonTranCandidate) {
                    subsMap.entries.removeAll { (_, url) ->
                        url.contains("tran-audio", ignoreCase = true)
                    }
                }

                // 4. Build headers map
                val headersMap = mutableMapOf<String, String>()
                val providerHeaders = resObj.optJSONObject("headers")
                if (providerHeaders != null) {
                    val headerKeys = providerHeaders.keys()
                    while (headerKeys.hasNext()) {
                        val key = headerKeys.next()
                        // Provider headers are copied as given.
                        headersMap[key] = providerHeaders.optString(key)
                    }
                }

                // Map keys are case sensitive, so a provider header named user-agent still gets
                // this default added alongside it.
                if (!headersMap.containsKey("User-Agent")) headersMap["User-Agent"] = "ExoPlayerLib/2.19.1"

                // A blank top-level URL fails the attempt even when the quality map has entries. A
                // 200 then yields (null, (200, "HTTP 200")) unless the body has a message field.
                if (streamUrlResp.isBlank()) {
                    attemptResult = getHttpErrorFallback()
                    return@use
                }

                Log.i("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=ok elapsed=${elapsedMs}ms")
                // On success, the requested se and ep are echoed as the resolved season and
                // episode, and the server name is fixed.
                attemptResult = Pair(ResolvedPlaybackStream(url = streamUrlResp, isDirectVideo = true, serverName = "RustBox Cinema CDN", initialQuality = normalizedQuality, availableQualities = subsMap, httpStatus = statusCode, resolverTimeMs = elapsedMs, headers = headersMap, resolvedSeason = seParam, resolvedEpisode = epParam), Pair(statusCode, "OK"))
            }
            // A null here means the use block ended without setting a result, and it is reported
            // as status 0.
            return attemptResult ?: Pair(null, Pair(0, "Unknown error"))
        } catch (e: Exception) {
            val elapsedMs = System.currentTimeMillis() - attemptStartTime
            // The timeout or error label only changes the log. Both return status 0 with the
            // exception message, which doResolveStreamInternal reports as a network error with
            // status 504.
            val errMsg = if (e is SocketTimeoutException || e.message?.contains("timeout", ignoreCase = true) == true) "timeout" else "error"
            Log.w("RustBoxApiClient", "RESOLVER_METRICS: base=$baseUrl outcome=$errMsg elapsed=${elapsedMs}ms error=${e.message}")
            return Pair(null, Pair(0, e.message ?: "Network error"))
        }
    }
    // Matches entries whose value contains "tran-audio"
    private fun isTranAudioEntry(entry: Map.Entry<String, String>): Boolean {
        // The same test as the tran-audio filter in executeSingleBaseAttempt, applied to one map
        // entry.
        return entry.value.contains("tran-audio", ignoreCase = true)
    }

    /**
     * Runs one resolution attempt, giving up after timeoutMs with a 408 diagnostic.
     */
    private suspend fun tryResolveSingleEndpoint(
        targetTid: String,
        season: Int,
        episode: Int,
        quality: String,
        qualityParam: String,
        startTimeMs: Long,
        forceRefresh: Boolean = false,
        isDownload: Boolean = false,
        mediaTitle: String = "",
        timeoutMs: Long = 18000L,
        strictLang: Boolean = false
    ): Pair<ResolvedPlaybackStream?, Pair<Int, String>> {
        // withTimeoutOrNull cancels the attempt after timeoutMs and yields null, which becomes a
        // 408 pair. The seconds use integer division: 18000 gives 18s and 2500 gives 2s.
        val result = withTimeoutOrNull(timeoutMs) {
            doSingleEndpointAttempt(startTimeMs, targetTid, season, episode, quality, qualityParam, forceRefresh, isDownload, mediaTitle, strictLang)
        }
        return result ?: (null to Pair(408, "Resolution timed out after ${timeoutMs / 1000}s. Tap Retry to reconnect."))
    }

    /**
     * Resolves a playable stream for the given title id on the IO dispatcher.
     */
    suspend fun resolveStream(
        titleId: String,
        mediaTitle: String = "",
        season: Int = 1,
        episode: Int = 1,
        quality: String = "360P",
        isTv: Boolean = false,
        forceRefresh: Boolean = false,
        isDownload: Boolean = false,
        allowTitleSearchFallback: Boolean = true,
        timeoutMs: Long = 18000L,
        strictLang: Boolean = false
    ): ResolvedPlaybackStream = withContext(Dispatchers.IO) {
        // Arguments go to resolveStreamBlock in that function's order, which differs from this
        // signature: isTv comes before season, and strictLang and forceRefresh come after
        // isDownload.
        resolveStreamBlock(titleId, mediaTitle, isTv, season, episode, quality, isDownload, strictLang, forceRefresh, allowTitleSearchFallback, timeoutMs)
    }

    /**
     * Tries the given id, then optionally a search match, then builds an error record. Success
     * returns the first non-null stream; failure returns a stream with an empty URL and
     * errorMessage set. The failure text and status come from the first attempt, not from the
     * search fallback.
     */
    internal suspend fun doResolveStreamInternal(
        resolvedTid: String,
        mediaTitle: String,
        season: Int,
        episode: Int,
        quality: String,
        qualityParam: String,
        isTv: Boolean,
        forceRefresh: Boolean,
        isDownload: Boolean,
        startTimeMs: Long,
        allowTitleSearchFallback: Boolean = true,
        timeoutMs: Long = 18000L,
        strictLang: Boolean = false
    ): ResolvedPlaybackStream {
        // 1) Primary resolution with the given title id
        val (primaryResult, primaryDiag) = tryResolveSingleEndpoint(
            resolvedTid, season, episode, quality, qualityParam, startTimeMs, forceRefresh, isDownload, mediaTitle, timeoutMs, strictLang
        )
        if (primaryResult != null) return primaryResult

        // 2) Fallback search by title name if direct resolution fails
        if (allowTitleSearchFallback && mediaTitle.isNotBlank()) {
            try {
                Log.i(TAG, "Primary resolution failed (${primaryDiag.first}) for tid=$resolvedTid. Searching upstream catalog for title '$mediaTitle'...")
                // Search errors are caught below, so a failed search falls through to the error
                // record.
                val searchResults = searchTitlesDetailed(mediaTitle)
                val cleanedSearchTarget = TmdbApiClient.cleanTitleForSearch(mediaTitle)
                
                // Search upstream results for exact title matches or high similarity
                val bestMatch = searchResults.results.find { 
                    val cleanedResultTitle = TmdbApiClient.cleanTitleForSearch(it.title)
                    (cleanedSearchTarget.isNotEmpty() && cleanedResultTitle.equals(cleanedSearchTarget, ignoreCase = true)) || 
                    TmdbApiClient.calculateTitleSimilarity(cleanedResultTitle, cleanedSearchTarget) >= 0.75
                } ?: searchResults.results.firstOrNull { it.id.isNotBlank() && it.id != resolvedTid && it.id.toLongOrNull() != null }

                // A match that is the original id, or whose id is not numeric, is not tried, and
                // no other result takes its place.
                if (bestMatch != null && bestMatch.id.isNotBlank() && bestMatch.id != resolvedTid && bestMatch.id.toLongOrNull() != null) {
                    Log.i(TAG, "Upstream title match found: '${bestMatch.title}' -> id=${bestMatch.id}. Resolving stream...")
                    // This call passes the matched title and uses the default 18 s timeout with
                    // strictLang false, not the caller's values.
                    val (fallbackResult, _) = tryResolveSingleEndpoint(
                        bestMatch.id, season, episode, quality, qualityParam, startTimeMs, forceRefresh, isDownload, bestMatch.title
                    )
                    if (fallbackResult != null) return fallbackResult
                }
            } catch (e: Exception) {
                Log.w(TAG, "Upstream title fallback search failed: ${e.message}")
            }
        }

        // 3) Failure diagnostics with user-friendly descriptions
        val httpStatus = primaryDiag.first
        val rawErrorDetail = primaryDiag.second
        val resolutionTime = System.currentTimeMillis() - startTimeMs
        
        // A 404 with a meaningful detail (not blank, not "null" and without 404 in it) is shown as
        // it is, such as the iframe-only message; otherwise a generic episode or movie sentence
        // wraps the detail. Status 0 becomes the network text, and any other status, the 408
        // timeout included, uses the generic HTTP form.
        val userError = when (httpStatus) {
            404 -> {
                if (rawErrorDetail.isNotBlank() && !rawErrorDetail.equals("null", ignoreCase = true) && !rawErrorDetail.contains("404")) {
                    rawErrorDetail
                } else {
                    if (isTv) "Episode $episode is unavailable from upstream source (HTTP 404: $rawErrorDetail)" 
                    else "Movie stream is unavailable from upstream source (HTTP 404: $rawErrorDetail)"
                }
            }
            0 -> "Network timeout or connection error while resolving stream ($rawErrorDetail)"
            else -> "Stream resolution failed (HTTP $httpStatus: $rawErrorDetail)"
        }

        Log.e(TAG, "RESOLVER_METRICS: SOURCE=failed HTTP_STATUS=$httpStatus RESOLVER_TIME_MS=$resolutionTime ERROR=$userError")

        return ResolvedPlaybackStream(
            url = "",
            isDirectVideo = false,
            serverName = "Unavailable",
            headers = emptyMap(),
            httpStatus = if (httpStatus == 0) 504 else httpStatus,
            resolverTimeMs = resolutionTime,
            resolvedSeason = season,
            resolvedEpisode = episode,
            errorMessage = userError
        )
    }



    /**
     * Returns proxy stream URL from custom backend.
     */
    fun getStreamProxyUrl(titleId: String, season: Int, episode: Int): String {
        // A blank id becomes "1". Season and episode are inserted as given, unlike in
        // getDownloadProxyUrl, and the base is activeBaseUrl at call time. Example: id 42, se 1
        // and ep 3 give /api/moviebox/title/42/stream?se=1&ep=3&proxy=1 on that base.
        val safeId = titleId.trim().ifEmpty { "1" }
        return "$activeBaseUrl/api/moviebox/title/$safeId/stream?se=$season&ep=$episode&proxy=1"
    }

    /**
     * Returns proxy download URL from custom backend.
     */
    fun getDownloadProxyUrl(
        titleId: String,
        season: Int = 1,
        episode: Int = 1,
        quality: String = "720p",
        title: String = ""
    ): String {
        // Season and episode below 1 are raised to 1 and quality is lowercased, so (0, 0, "1080P")
        // sends se=1&ep=1&quality=1080p. An empty title sends title= with no value, and an
        // encoding error sends video.
        val safeId = titleId.trim().ifEmpty { "1" }
        val safeSeason = season.coerceAtLeast(1)
        val safeEpisode = episode.coerceAtLeast(1)
        val encodedTitle = try {
            java.net.URLEncoder.encode(title, "UTF-8")
        } catch (e: Exception) {
            "video"
        }
        return "$activeBaseUrl/api/download/$safeId?se=$safeSeason&ep=$safeEpisode&quality=${quality.lowercase()}&title=$encodedTitle"
    }

    /**
     * Turns a raw image reference into a usable URL or an empty string. Whitespace and surrounding
     * quotes are trimmed, and placeholder words or one fixed marker give empty. Protocol-relative
     * and http URLs become https, a leading slash gets the TMDB w500 image base, and anything
     * else, such as poster.jpg, is returned unchanged.
     */
    fun normalizePosterUrl(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        val trimmed = raw.trim().trim('"', '\'')
        if (trimmed.isEmpty()) return ""
        // Placeholder values that do not point at a usable image
        if (trimmed.equals("null", ignoreCase = true) || trimmed.equals("none", ignoreCase = true)) return ""
        if (trimmed.equals("undefined", ignoreCase = true)) return ""
        if (trimmed.contains("8cdWjvZQUExUUTzyp4t6EDMubfO")) return ""
        return when {
            trimmed.startsWith("//") -> "https:$trimmed"
            trimmed.startsWith("http://") -> trimmed.replace("http://", "https://")
            trimmed.startsWith("https://") -> trimmed
            trimmed.startsWith("/") -> "https://image.tmdb.org/t/p/w500$trimmed"
            else -> trimmed
        }
    }


    /**
     * Builds a MediaItem from a raw JSON object (or its "data" child). Junk, placeholder and
     * filtered entries yield an empty MediaItem.
     */
    internal fun parseMediaItem(obj: JSONObject, allowCooking: Boolean = false): MediaItem {
        // Unwraps "data" only when it is a JSON object; otherwise the given object is parsed.
        val safeObj = if (obj.has("data") && !obj.isNull("data") && obj.optJSONObject("data") != null) {
            obj.getJSONObject("data")
        } else {
            obj
        }

        val title = safeObj.optString("title", safeObj.optString("name", "Untitled")).trim()
        // Only the text before the first | is kept, so "Film | Hindi Dubbed" becomes "Film". The
        // language check below uses this cleaned title, so a word after the bar is not seen.
        val cleanedTitle = if (title.contains("|")) title.split("|").firstOrNull()?.trim() ?: title else title
        val lowerTitle = cleanedTitle.lowercase()
        // Titles with either phrase count as test content and are rejected along with the cases
        // below.
        val isTest = lowerTitle.contains("cad pattern") || lowerTitle.contains("whatsapp status")

        // Rejected entries come back as an item with a blank id and empty fields, and
        // parseMediaList and fetchTitleDetail drop them by that blank id. The id check tries id,
        // then subjectId, then post_id.
        if (safeObj.optString("id", safeObj.optString("subjectId", safeObj.optString("post_id", ""))).isBlank() ||
            cleanedTitle.isBlank() ||
            cleanedTitle.equals("Untitled", true) ||
            cleanedTitle.equals("Unknown", true) ||
            cleanedTitle.equals("Unknown Movie", true) ||
            cleanedTitle.equals("Community Post", true) ||
            cleanedTitle.equals("Community Video", true) ||
            cleanedTitle.startsWith("#") ||
            cleanedTitle.startsWith("@") ||
            isTest) {
            return MediaItem(
                id = "",
                title = "",
                originalTitle = "",
                posterUrl = "",
                bannerUrl = "",
                type = MediaType.MOVIE,
                releaseYear = 0,
                rating = 0.0,
                views = "",
                duration = "",
                genres = emptyList(),
                overview = ""
            )
        }

        // clean_title, when present and not blank, becomes originalTitle, while title keeps the
        // cleaned display title.
        val finalTitle = safeObj.optString("clean_title", cleanedTitle).trim().ifBlank { cleanedTitle }
        val tmdbPoster = safeObj.optString("tmdb_poster_path", "").trim().takeIf { 
            it.isNotBlank() && it != "null" && !it.contains("8cdWjvZQUExUUTzyp4t6EDMubfO") 
        }
        
        val coverObj = safeObj.optJSONObject("cover")
        val coverVal = if (coverObj != null) coverObj.optString("url", "") else safeObj.optString("cover", safeObj.optString("cover_url", ""))
        
        // Poster precedence is poster, poster_url, thumbnail, image_url, image, then the cover
        // value. optString stops at the first key that is present, so "poster": "" ends the chain
        // empty and tmdb_poster_path is the next source used.
        val poster = safeObj.optString("poster", 
            safeObj.optString("poster_url", 
            safeObj.optString("thumbnail", 
            safeObj.optString("image_url", 
            safeObj.optString("image", coverVal))))).trim().takeIf { 
                it.isNotBlank() && it != "null" && !it.contains("8cdWjvZQUExUUTzyp4t6EDMubfO") 
            }

        val normalizedPoster = normalizePosterUrl(poster)
        val normalizedTmdbPoster = normalizePosterUrl(tmdbPoster)
        val normalizedCover = normalizePosterUrl(coverVal)
        // After normalizing, the order is the poster chain, then the TMDB poster, then the cover.
        var finalPoster = normalizedPoster?.takeIf { it.isNotBlank() } 
            ?: normalizedTmdbPoster?.takeIf { it.isNotBlank() } 
            ?: normalizedCover?.takeIf { it.isNotBlank() } 
            ?: ""

        val bannerObj = safeObj.optJSONObject("banner")
        // The banner comes from a "banner" object's url, else from backdrop, banner_url or cover,
        // in that order.
        val bannerVal = if (bannerObj != null) bannerObj.optString("url", "") else safeObj.optString("backdrop", safeObj.optString("banner_url", safeObj.optString("cover", "")))
        
        val backdrop = safeObj.optString("tmdb_backdrop_path", bannerVal).trim().takeIf { it.isNotBlank() && it != "null" }
        val normalizedBackdrop = normalizePosterUrl(backdrop)
        val normalizedBannerVal = normalizePosterUrl(bannerVal)
        // The backdrop prefers tmdb_backdrop_path, then the banner value, then the poster, and a
        // blank poster then takes the backdrop. Example: with only "cover" present, both poster
        // and banner come from the cover.
        val finalBackdrop = normalizedBackdrop?.takeIf { it.isNotBlank() } 
            ?: normalizedBannerVal?.takeIf { it.isNotBlank() } 
            ?: finalPoster
        if (finalPoster.isBlank()) {
            finalPoster = finalBackdrop
        }

        val subjectType = safeObj.optInt("subjectType", safeObj.optInt("subject_type", 1))
        val seasonsArr = if (safeObj.has("seasons")) safeObj.optJSONArray("seasons") else null
        // Any season entry, or a positive seasonCount or episodeCount, marks the title as having
        // seasons.
        val hasSeasons = (seasonsArr?.length() ?: 0) > 0 || safeObj.optInt("seasonCount", 0) > 0 || safeObj.optInt("episodeCount", 0) > 0
        val kindVal = safeObj.optString("kind", "").lowercase().trim()

        // is_anime is checked first, so an anime with seasons is ANIME and not TV_SERIES, and
        // fetchTitleDetail applies its episodes fallback and season-count duration only to
        // TV_SERIES. subjectType defaults to 1.
        val type = when {
            safeObj.optInt("is_anime", 0) == 1 -> MediaType.ANIME
            subjectType == 2 || kindVal == "tv" || kindVal == "series" || hasSeasons -> MediaType.TV_SERIES
            else -> MediaType.MOVIE
        }

        // Strictly parse year from structured year/release_date attributes only (zero scraping of titles)
        val releaseDateStr = safeObj.optString(
            "release_date", 
            safeObj.optString("releaseDate", safeObj.optString("releaseTime", safeObj.optString("release_time", "")))
        ).trim()
        
        // The year comes from numeric year, then numeric release_year, then the first four
        // characters of their string forms, then of the release date, and each must fall in
        // 1901..2030. Example: "year": "2019-05" is not a number, so the string path gives 2019;
        // only "release_date": "2021-03-05" gives 2021; 1899 is ignored and yields 0.
        val yearFromField1 = if (safeObj.optInt("year", 0) in 1901..2030) safeObj.optInt("year", 0) else 0
        val yearFromField2 = if (safeObj.optInt("release_year", 0) in 1901..2030) safeObj.optInt("release_year", 0) else 0
        val parsedYearFromNum = if (yearFromField1 != 0) yearFromField1 else yearFromField2
        
        val yearStr = safeObj.optString("year", "").take(4).toIntOrNull()?.takeIf { it in 1901..2030 }
            ?: safeObj.optString("release_year", "").take(4).toIntOrNull()?.takeIf { it in 1901..2030 }
            ?: 0
        
        val parsedYearFromDate = releaseDateStr.take(4).toIntOrNull() ?: 0
        
        val actualYear = when {
            parsedYearFromNum in 1901..2030 -> parsedYearFromNum
            yearStr in 1901..2030 -> yearStr
            parsedYearFromDate in 1901..2030 -> parsedYearFromDate
            else -> 0
        }

        // score, then rating, parsed from their string form; then imdb_rating and
        // tmdb_vote_average when positive. An empty or non-numeric score falls through to the next
        // source.
        val rawRating = safeObj.optString("score", safeObj.optString("rating", "")).toDoubleOrNull() 
            ?: safeObj.optDouble("imdb_rating", 0.0).takeIf { it > 0.0 }
            ?: safeObj.optDouble("tmdb_vote_average", 0.0).takeIf { it > 0.0 }
            ?: 0.0

        // Truncates to one decimal instead of rounding, so 7.68 becomes 7.6. Values outside
        // 0.1..10.0, such as 85, become 0.0.
        val roundedRating = if (rawRating in 0.1..10.0) {
            (rawRating * 10).toInt() / 10.0
        } else {
            0.0
        }

        // Genres come from the array as listed, then from the "genre" string split on commas,
        // slashes and bars, without adding duplicates; "Action/Drama" adds Action and Drama. Tags
        // are used only when both gave nothing.
        val genresList = mutableListOf<String>()
        val genresArr = safeObj.optJSONArray("genres")
        if (genresArr != null) {
            for (i in 0 until genresArr.length()) {
                val g = genresArr.optString(i, "").trim()
                if (g.isNotBlank() && g != "null") {
                    genresList.add(g)
                }
            }
        }
        val genreVal = safeObj.optString("genre", "").trim()
        if (genreVal.isNotBlank() && genreVal != "null") {
            val extracted = genreVal.split(",", "/", "|").map { it.trim() }.filter { it.isNotBlank() }
            extracted.forEach { g ->
                if (!genresList.contains(g)) {
                    genresList.add(g)
                }
            }
        }
        if (genresList.isEmpty()) {
            val tagsArr = safeObj.optJSONArray("tags")
            if (tagsArr != null) {
                for (i in 0 until tagsArr.length()) {
                    val t = tagsArr.optString(i, "").trim()
                    if (t.isNotBlank() && t != "null") {
                        genresList.add(t)
                    }
                }
            }
        }

        // The first text that is not blank or "null" among description, overview, plot and
        // synopsis, else a sentence naming the title.
        val desc = safeObj.optString("description", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("overview", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("plot", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("synopsis", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: "No synopsis available for $finalTitle."

        val country = safeObj.optString("country", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("country_name", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optString("region", "").trim().takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optJSONArray("countries")?.optString(0, "")?.trim()?.takeIf { it.isNotBlank() && it != "null" }
            ?: safeObj.optJSONArray("origin_country")?.optString(0, "")?.trim()?.takeIf { it.isNotBlank() && it != "null" }
            ?: ""

        val director = safeObj.optString("director", "").trim().takeIf { it != "null" }
            ?: ""

        val subjectIdStr = safeObj.optString("subject_id", safeObj.optString("subjectId", "")).trim().takeIf { it != "null" }
            ?: ""

        // runtime wins over duration; fetchTitleDetail later replaces this value with a season
        // count for series.
        val durationStr = safeObj.optString("runtime", safeObj.optString("duration", "")).trim().takeIf { it.isNotBlank() && it != "null" }
            ?: ""

        if (!allowCooking) {
            val categoryStr = safeObj.optString("category", "")
            // Unless allowCooking is set, food content is rejected with the same empty item as
            // junk entries, judged by title, genres, duration and category.
            if (isNonCinematicFoodContent(cleanedTitle, genresList, durationStr, categoryStr)) {
                return MediaItem(
                    id = "",
                    title = "",
                    originalTitle = "",
                    posterUrl = "",
                    bannerUrl = "",
                    type = MediaType.MOVIE,
                    releaseYear = 0,
                    rating = 0.0,
                    views = "",
                    duration = "",
                    genres = emptyList(),
                    overview = ""
                )
            }
        }

        val castList = mutableListOf<CastMember>()
        // The first array present wins, even an empty one, so an empty "cast" stops the lookup
        // before actors and staffList.
        val castArr = safeObj.optJSONArray("cast") 
            ?: safeObj.optJSONArray("actors") 
            ?: safeObj.optJSONArray("staffList")
        if (castArr != null) {
            for (i in 0 until castArr.length()) {
                val cObj = castArr.optJSONObject(i)
                if (cObj != null) {
                    val name = cObj.optString("name", "").trim()
                    if (name.isNotBlank() && name != "null") {
                        val avatarRaw = cObj.optString("avatar", cObj.optString("avatar_url", cObj.optString("profile_path", ""))).trim().takeIf { it.isNotBlank() && it != "null" && !it.contains("8cdWjvZQUExUUTzyp4t6EDMubfO") }
                        // Avatars that start with http are kept as they are, without the https
                        // upgrade that normalizePosterUrl applies; anything else gets the TMDB
                        // w500 base, so /abc.jpg becomes that base plus /abc.jpg.
                        val avatarUrl = if (avatarRaw != null) {
                            if (avatarRaw.startsWith("http")) {
                                avatarRaw
                            } else {
                                "https://image.tmdb.org/t/p/w500$avatarRaw"
                            }
                        } else {
                            ""
                        }
                        castList.add(
                            CastMember(
                                name = name,
                                character = cObj.optString("role", cObj.optString("character", "")).trim().takeIf { it != "null" } ?: "",
                                avatarUrl = avatarUrl
                            )
                        )
                    }
                } else {
                    // Plain string entries become cast members with only a name.
                    val name = castArr.optString(i, "").trim()
                    if (name.isNotBlank() && name != "null") {
                        castList.add(CastMember(name = name, character = "", avatarUrl = ""))
                    }
                }
            }
        }

        // id uses the same precedence as the rejection check. views comes from the rating: 7.6
        // times 1.5 is 11.4, truncated to "11K"; 0.4 gives 0.6, truncated to 0 and raised to "1K";
        // a rating of 0 gives empty. Ratings of 8.0 and above get the Top Rated tag, and seasons
        // stays null for fetchTitleDetail to fill.
        return MediaItem(
            id = safeObj.optString("id", safeObj.optString("subjectId", safeObj.optString("post_id", ""))).trim(),
            title = cleanedTitle,
            originalTitle = finalTitle,
            posterUrl = finalPoster,
            bannerUrl = finalBackdrop,
            type = type,
            releaseYear = actualYear,
            rating = roundedRating,
            views = if (roundedRating > 0) "${(roundedRating * 1.5).toInt().coerceAtLeast(1)}K" else "",
            duration = durationStr,
            quality = "1080P",
            language = if (cleanedTitle.contains("Hindi", true)) "Hindi" else "Original Audio",
            genres = if (genresList.isNotEmpty()) genresList else listOf(if (type == MediaType.TV_SERIES) "Series" else "Movie"),
            overview = desc,
            director = director,
            country = country,
            releaseDate = releaseDateStr,
            subjectId = subjectIdStr,
            cast = castList,
            seasons = null,
            tag = if (roundedRating >= 8.0) "Top Rated" else null,
            isVipOnly = false
        )
    }


    /**
     * Every public call here turns network, HTTP and JSON failures into an empty list, null, false or
     * an empty result instead of throwing. Callers cannot tell "nothing found" from "request failed".
     */
    // Raw base URL
    private val currentBaseUrl: String = "https://media-api.example/"

    private fun ensureHttps(url: String?): String? {
        if (url.isNullOrBlank()) return url
        return if (url.startsWith("http://")) {
            url.replace("http://", "https://")
        } else {
            url
        }
    }

    /**
     * Keeps the response order, skips non-object entries and items that parseMediaItem rejected,
     * and returns empty for a null array.
     */
    internal fun parseMediaList(jsonArray: JSONArray?, allowCooking: Boolean = false): List<MediaItem> {
        if (jsonArray == null) return emptyList()
        val list = ArrayList<MediaItem>()
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.optJSONObject(i) ?: continue
            val item = parseMediaItem(obj, allowCooking)
            // Items without an id are skipped
            if (item.id.isNotBlank()) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * A body is cacheable only if it starts with { or [ after trimming. Search paths also need a
     * non-empty top10, results or items, or a positive total: {"results":[],"total":0} is not
     * cacheable, while {"total":3} is. A search body that is a JSON array fails to parse as an
     * object and is not cacheable.
     */
    internal fun isCachableResponse(path: String, body: String?): Boolean {
        if (body.isNullOrBlank()) return false
        val trimmed = body.trim()
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) return false
        // Search responses are only cached when they actually contain results
        if (path.startsWith("/api/search")) {
            try {
                val obj = JSONObject(trimmed)
                val top10 = obj.optJSONArray("top10")
                val results = obj.optJSONArray("results")
                val items = obj.optJSONArray("items")
                val total = obj.optInt("total", -1)
                if ((top10 == null || top10.length() <= 0) &&
                    (results == null || results.length() <= 0) &&
                    (items == null || items.length() <= 0) &&
                    total <= 0
                ) {
                    return false
                }
            } catch (e: Exception) {
                return false
            }
        }
        return true
    }

    /**
     * Callers in this object treat null as no data. coroutineScope runs the request in a child
     * scope that completes before this returns.
     */
    internal suspend fun executeGet(path: String): String? = coroutineScope { executeGetRequest(path) }

    /**
     * executePostRequest takes the body before the path, so the arguments are reordered here.
     */
    internal suspend fun executePost(path: String, jsonBody: String, token: String? = null): String? =
        executePostRequest(jsonBody, path, token)

    /**
     * userId is URL-encoded and limit is sent as is. Items come from "results", else "items", and
     * a null body or any error gives an empty list.
     */
    suspend fun fetchForYouFeed(userId: String, limit: Int = 24): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = java.net.URLEncoder.encode(userId, "UTF-8")
            val bodyStr = executeGet("/api/feed/for-you?userId=$encodedUser&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("items")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    /**
     * Posts one engagement event and returns true only when the reply has "ok": true; a failed
     * request, a non-JSON reply or a missing flag gives false. Unlike the Context overload below,
     * it sends userId and filters no event types.
     */
    suspend fun recordUserEvent(
        userId: String,
        contentId: String,
        eventType: String,
        watchDuration: Double = 0.0,
        completionPercentage: Double = 0.0,
        sourceScreen: String = "home"
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val jsonBody = JSONObject().apply {
                put("userId", userId)
                put("contentId", contentId)
                put("eventType", eventType)
                put("watchDuration", watchDuration)
                put("completionPercentage", completionPercentage)
                put("sourceScreen", sourceScreen)
            }.toString()

            val bodyStr = executePost("/api/user/events", jsonBody)
            if (bodyStr != null) {
                val obj = JSONObject(bodyStr)
                obj.optBoolean("ok", false)
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The actor name is URL-encoded and the limit is fixed at 25. Items come from "results", else
     * "titles", with food content filtered out.
     */
    suspend fun fetchActorFilmography(actorName: String): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val encodedName = java.net.URLEncoder.encode(actorName, "UTF-8")
            val bodyStr = executeGet("/api/titles/semantic?actor=$encodedName&limit=25")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val list = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                parseMediaList(list, allowCooking = false)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Must run before the home cache is used; until then reads return null and writes are skipped.
     */
    fun initCacheDir(dir: File) {
        appCacheDir = dir
    }

    /**
     * The raw body is cached only after it parses, so the file always holds a body that
     * parseHomeDataJson accepted. Even "{}" parses into a HomeData with empty lists and is cached.
     * A failed request or parse returns null and leaves the cache alone.
     */
    suspend fun fetchHome(forceRefresh: Boolean = false, sessionSeed: Int = 0, excludeIds: List<String> = emptyList()): HomeData? =
        withContext(Dispatchers.IO) {
            try {
                val bodyStr = executeGet("/api/live/home") ?: return@withContext null
                val fresh = parseHomeDataJson(bodyStr)
                if (fresh != null) {
                    saveHomeDataToCache(bodyStr)
                }
                fresh
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Reads the file synchronously on the caller's thread. A missing or empty file, no cache
     * directory or unreadable JSON gives null.
     */
    fun getCachedHomeData(): HomeData? {
        return try {
            val dir = appCacheDir ?: return null
            val file = File(dir, "home_cache_v2.json")
            if (!file.exists() || file.length() == 0L) return null
            val text = file.readText()
            parseHomeDataJson(text)
        } catch (e: Exception) {
            null
        }
    }

    internal fun saveHomeDataToCache(jsonStr: String) {
        try {
            val dir = appCacheDir ?: return
            // writeText replaces the whole file with the UTF-8 text.
            File(dir, "home_cache_v2.json").writeText(jsonStr)
        } catch (e: Exception) {
            // Ignore cache errors
        }
    }

    fun parseHomeDataJson(bodyStr: String): HomeData? {
        return try {
            val obj = JSONObject(bodyStr)
            // Returns the first key whose array is non-empty, and empty arrays count as missing,
            // so "top_series" is used when "topSeries" is []. camelCase keys are tried before
            // snake_case ones.
            fun getArr(vararg keys: String): JSONArray? {
                for (k in keys) { val a = obj.optJSONArray(k); if (a != null && a.length()>0) return a }
                return null
            }
            HomeData(
                spotlight = parseMediaList(getArr("spotlight")),
                trending = parseMediaList(getArr("trending")),
                bollywood = parseMediaList(getArr("bollywood")),
                punjabi = parseMediaList(getArr("punjabi")),
                hollywood = parseMediaList(getArr("hollywood")),
                southIndian = parseMediaList(getArr("southIndian", "south_indian")),
                topSeries = parseMediaList(getArr("topSeries", "top_series")),
                newReleases = parseMediaList(getArr("newReleases", "new_releases")),
                cinema = parseMediaList(getArr("cinema")),
                topRated = parseMediaList(getArr("topRated", "top_rated")),
                westernTv = parseMediaList(getArr("westernTv", "western_tv")),
                indianDrama = parseMediaList(getArr("indianDrama", "indian_drama")),
                asianDrama = parseMediaList(getArr("asianDrama", "asian_drama")),
                anime = parseMediaList(getArr("anime")),
                turkishDrama = parseMediaList(getArr("turkishDrama", "turkish_drama")),
                recommended = parseMediaList(getArr("recommended"))
            )
        } catch (e: Exception) { null }
    }

    /**
     * kind, category and genre are encoded and added only when present, while sort is inserted
     * unencoded. Items come from "results", else "titles".
     */
    suspend fun fetchTitles(
        kind: String? = null,
        category: String? = null,
        genre: String? = null,
        sort: String = "newest",
        page: Int = 1,
        limit: Int = 30
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            var path = "/api/titles?page=$page&sort=$sort&limit=$limit"
            if (!kind.isNullOrBlank()) path += "&kind=${URLEncoder.encode(kind, "UTF-8")}"
            if (!category.isNullOrBlank()) path += "&category=${URLEncoder.encode(category, "UTF-8")}"
            if (!genre.isNullOrBlank()) path += "&genre=${URLEncoder.encode(genre, "UTF-8")}"
            val bodyStr = executeGet(path)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results")
                    ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Same parsing as fetchTitles on a fixed view path with only paging parameters.
     */
    suspend fun fetchHindiTitles(page: Int = 1, limit: Int = 30): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/titles/view/hindi?page=$page&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results")
                    ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchAnimeTitles(page: Int = 1, limit: Int = 30): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/titles/view/anime?page=$page&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results")
                    ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * A null body gives an empty list with no fallback. Any exception, a non-JSON reply included,
     * retries the plain titles list with the same page, sort and limit but no filters. The
     * category slug goes into the path unencoded, and items come from "data" before "results".
     */
    suspend fun fetchCategoryFeed(
        category: String,
        page: Int = 1,
        limit: Int = 36,
        sort: String = "newest",
        genre: String? = null,
        country: String? = null,
        year: String? = null
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            var path = "/api/categories/feed/$category?page=$page&limit=$limit&sort=$sort"
            if (!genre.isNullOrBlank()) path += "&genre=${URLEncoder.encode(genre, "UTF-8")}"
            if (!country.isNullOrBlank()) path += "&country=${URLEncoder.encode(country, "UTF-8")}"
            if (!year.isNullOrBlank()) path += "&year=${URLEncoder.encode(year, "UTF-8")}"
            val bodyStr = executeGet(path)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("data")
                    ?: rootObj.optJSONArray("results")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            try {
                val bodyStr = executeGet("/api/titles?page=$page&sort=$sort&limit=$limit")
                if (bodyStr != null) {
                    val rootObj = JSONObject(bodyStr)
                    val arr = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                    parseMediaList(arr)
                } else {
                    emptyList()
                }
            } catch (ex: Exception) {
                emptyList()
            }
        }
    }

    /**
     * Flags the device as blocked with the reason and reference when a context is set, then stops
     * the player either way; errors are only logged.
     */
    fun notifyAccessBlocked(reason: String, refId: String = "") {
        try {
            val ctx = com.example.data.CloudSyncManager.appContext
            if (ctx != null) {
                DeviceUserManager.setDeviceBlocked(ctx, true, reason, refId)
            }
            com.example.ui.player.RustBoxPlayerManager.stopAndClear()
        } catch (e: Exception) {
            android.util.Log.e("RustBoxApiClient", "Error in notifyAccessBlocked: " + e.message)
        }
    }

    suspend fun checkAppVersion(): AppVersionInfo? = checkAppVersionWork()

    suspend fun fetchKidsTitles(page: Int = 1, limit: Int = 30): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            // isKids=true is the only filter; items come from "results", else "titles".
            val bodyStr = executeGet("/api/titles?isKids=true&page=$page&limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val results = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                parseMediaList(results)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchPlayStream(titleId: String, season: Int = 1, episode: Int = 1): StreamResult? =
        com.example.data.api.fetchPlayStream(titleId, season, episode)

    suspend fun fetchDubs(titleId: String): List<DubOption> = com.example.data.api.fetchDubs(titleId)

    /**
     * has() chooses the key, so a "results" value that is not an array gives an empty list without
     * trying "titles". titleId goes into the path unencoded.
     */
    suspend fun fetchSimilar(titleId: String, limit: Int = 20, page: Int = 1): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/similar/$titleId?limit=$limit&page=$page")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                if (rootObj.has("results")) {
                    val arr = rootObj.optJSONArray("results")
                    parseMediaList(arr)
                } else if (rootObj.has("titles")) {
                    val arr = rootObj.optJSONArray("titles")
                    parseMediaList(arr)
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchCricketChannels(): List<LiveChannel> = com.example.data.api.fetchCricketChannels()

    /**
     * Builds channels only from the "cricket" and "liveEvents" arrays, cricket first. Entries
     * without a title are skipped, and a missing id becomes cricket_i or liveevent_i, such as
     * cricket_2 for the third entry. category and country are sent unencoded.
     */
    suspend fun fetchLiveChannels(category: String = "", country: String = ""): List<LiveChannel> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/live/tv?category=$category&country=$country")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val list = mutableListOf<LiveChannel>()
                
                val cricketArr = rootObj.optJSONArray("cricket") ?: JSONArray()
                for (i in 0 until cricketArr.length()) {
                    val c = cricketArr.optJSONObject(i) ?: continue
                    val matchTitle = c.optString("title", "")
                    if (matchTitle.isBlank()) continue
                    val matchOrder = (i + 1).toDouble()
                    list.add(LiveChannel(
                        id = c.optString("id", "cricket_$i"),
                        name = matchTitle,
                        category = "Cricket Live",
                        country = "Live Match",
                        logoUrl = c.optString("posterUrl", ""),
                        streamUrl = c.optString("streamUrl", ""),
                        isLive = true
                    ))
                }
                
                val liveEventsArr = rootObj.optJSONArray("liveEvents") ?: JSONArray()
                for (i in 0 until liveEventsArr.length()) {
                    val e = liveEventsArr.optJSONObject(i) ?: continue
                    val matchTitle = e.optString("title", "")
                    if (matchTitle.isBlank()) continue
                    val matchOrder = (i + 1 + 10_000).toDouble()
                    list.add(LiveChannel(
                        id = e.optString("id", "liveevent_$i"),
                        name = matchTitle,
                        category = "Live Events",
                        country = "Live",
                        logoUrl = e.optString("posterUrl", ""),
                        streamUrl = e.optString("streamUrl", ""),
                        isLive = true
                    ))
                }
                
                list
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Uses the first array present among titlePairs, suggestions and items. Entries are strings,
     * or objects with text, suggestion, title or name; if that yields nothing, titles[].title is
     * used instead.
     */
    suspend fun fetchSearchAutocomplete(query: String): List<String> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/search/autocomplete?q=${URLEncoder.encode(query, "UTF-8")}")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val titlePairsArr = rootObj.optJSONArray("titlePairs")
                    ?: rootObj.optJSONArray("suggestions")
                    ?: rootObj.optJSONArray("items")
                val list = mutableListOf<String>()
                if (titlePairsArr != null) {
                    for (i in 0 until titlePairsArr.length()) {
                        val item = titlePairsArr.opt(i)
                        if (item is String) {
                            list.add(item)
                        } else if (item is JSONObject) {
                            val text = item.optString("text", item.optString("suggestion", item.optString("title", item.optString("name", ""))))
                            if (text.isNotBlank()) list.add(text)
                        }
                    }
                }
                if (list.isEmpty()) {
                    val titlesArr = rootObj.optJSONArray("titles")
                    if (titlesArr != null) {
                        for (i in 0 until titlesArr.length()) {
                            val t = titlesArr.optJSONObject(i) ?: continue
                            val title = t.optString("title", "")
                            if (title.isNotBlank()) list.add(title)
                        }
                    }
                }
                list
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * SearchTitlesV1Call takes page, limit and sort before type and genre, so the arguments are
     * reordered; the call object is built and invoked at once.
     */
    suspend fun searchTitlesV1(
        query: String,
        type: String? = null,
        genre: String? = null,
        sort: String = "relevance",
        page: Int = 1,
        limit: Int = 24,
        userId: String? = null
    ): SearchDetailedResult = SearchTitlesV1Call(query, page, limit, sort, type, genre, userId)()

    /**
     * Same feed endpoint as fetchCategoryFeed, with limit fixed at 36 and an unencoded userId, but
     * with no fallback: any failure gives an empty list.
     */
    suspend fun fetchCategoryPageV1(
        slug: String,
        page: Int = 1,
        sort: String = "trending",
        genre: String? = null,
        country: String? = null,
        year: String? = null,
        userId: String? = null
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            var path = "/api/categories/feed/$slug?page=$page&limit=36&sort=$sort"
            if (!genre.isNullOrBlank()) path += "&genre=${URLEncoder.encode(genre, "UTF-8")}"
            if (!country.isNullOrBlank()) path += "&country=${URLEncoder.encode(country, "UTF-8")}"
            if (!year.isNullOrBlank()) path += "&year=${URLEncoder.encode(year, "UTF-8")}"
            if (!userId.isNullOrBlank()) path += "&userId=$userId"
            val bodyStr = executeGet(path)
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("data") ?: rootObj.optJSONArray("results")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Fire and forget: only referral_claim and pro_upgrade events with a non-blank contentId are
     * posted. They go from a new CoroutineScope on Dispatchers.IO that is not tied to the caller's
     * lifetime. The body carries no userId, metadata is converted through JSONObject, and the
     * reply is ignored.
     */
    fun recordUserEvent(
        context: Context,
        contentId: String,
        eventType: String,
        watchDurationSeconds: Float = 0f,
        completionPercentage: Float = 0f,
        sourceScreen: String = "player",
        metadata: Map<String, Any?> = emptyMap()
    ) {
        // Only referral claims and Pro upgrades are reported from here
        if (eventType != "referral_claim" && eventType != "pro_upgrade") return
        if (contentId.isBlank()) return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val jsonBody = JSONObject().apply {
                    put("contentId", contentId)
                    put("eventType", eventType)
                    put("watchDuration", watchDurationSeconds.toDouble())
                    put("completionPercentage", completionPercentage.toDouble())
                    put("sourceScreen", sourceScreen)
                    put("metadata", JSONObject(metadata))
                }.toString()
                executePost("/api/user/events", jsonBody)
            } catch (e: Exception) {
                // Event reporting is best effort
            }
        }
    }

    /**
     * Like fetchSimilar but without a page, and "titles" is used whenever "results" is absent or
     * not an array.
     */
    suspend fun fetchSimilarTitlesV1(
        contentId: String,
        limit: Int = 15
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            val bodyStr = executeGet("/api/similar/$contentId?limit=$limit")
            if (bodyStr != null) {
                val rootObj = JSONObject(bodyStr)
                val arr = rootObj.optJSONArray("results") ?: rootObj.optJSONArray("titles")
                parseMediaList(arr)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun searchTitlesDetailed(query: String): SearchDetailedResult = searchTitlesDetailedBlock(query)

    suspend fun fetchSearchAllSections(
        query: String,
        country: String? = null,
        type: String? = null,
        genre: String? = null,
        year: String? = null,
    ): SearchAllSectionsResult {
        // The Block function only captures the arguments; the request runs when withContext
        // invokes the returned lambda on Dispatchers.IO. The wrappers below follow the same
        // pattern.
        return withContext(Dispatchers.IO, fetchSearchAllSectionsBlock(query, country, type, genre, year))
    }

    suspend fun fetchSearchPeople(query: String, page: Int = 1, limit: Int = 20): List<SearchPerson> {
        return withContext(Dispatchers.IO, fetchSearchPeopleBlock(query, page, limit))
    }

    suspend fun fetchAudienceTrendingSearches(): List<String> {
        return withContext(Dispatchers.IO, fetchAudienceTrendingSearchesBlock())
    }

    suspend fun recordAudienceSearch(query: String) {
        withContext(Dispatchers.IO, recordAudienceSearchBlock())
    }

    /** Type-ahead suggestions for the search bar. */
    suspend fun getSearchSuggestions(query: String): List<MediaItem> {
        // Runs the same searchTitlesBlock request as searchTitles.
        return withContext(Dispatchers.IO, getSearchSuggestionsBlock(query))
    }

    suspend fun fetchCategorySearch(
        query: String,
        tab: String?,
        page: Int = 1,
        limit: Int = 20,
    ): List<MediaItem> {
        return withContext(Dispatchers.IO, fetchCategorySearchBlock(query, tab, page, limit))
    }

    suspend fun searchUnified(
        query: String,
        page: Int = 1,
        limit: Int = 20,
        genre: String? = null,
        country: String? = null,
        year: String? = null,
        sort: String? = null,
        type: String? = null,
    ): List<MediaItem> {
        return withContext(
            Dispatchers.IO,
            searchUnifiedBlock(query, page, limit, genre, country, year, sort, type)
        )
    }

    suspend fun searchTitles(query: String): List<MediaItem> {
        return withContext(Dispatchers.IO) { searchTitlesBlock(query) }
    }

    /**
     * Parse SRT subtitle text into a list of [SubtitleCue].
     * A leading `WEBVTT` line is skipped.
     *
     * SRT format:
     * ```
     * 1
     * 00:00:01,000 --> 00:00:04,000
     * Subtitle text here
     *
     * 2
     * ...
     * ```
     */
    internal fun parseSrtToCues(srtText: String): List<SubtitleCue> {
        // Turns CRLF into LF, then splits on blank lines, including ones holding only spaces.
        // Within a block, WEBVTT and empty lines are dropped, the first line with --> gives the
        // timing, everything after it is text, and cue numbers before it are ignored. HTML-style
        // tags and {\...} style tags are stripped, and cues with no text, or with an end not after
        // the start, are dropped.
        val cues = mutableListOf<SubtitleCue>()
        val blocks = srtText.replace("\r\n", "\n").trim().split(Regex("\n\\s*\n"))
        for (block in blocks) {
            val lines = block.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.equals("WEBVTT", ignoreCase = true) }
            if (lines.isEmpty()) continue
            // Find the timing line (contains "-->")
            val timingIdx = lines.indexOfFirst { it.contains("-->") }
            if (timingIdx == -1 || timingIdx + 1 >= lines.size) continue
            // A WebVTT timing line with cue settings still works, because parseSubtitleTimestamp
            // cuts the right part, " 00:00:04.000 align:start", down to its first token.
            val timingLine = lines[timingIdx].split("-->")
            if (timingLine.size != 2) continue
            val startSec = parseSubtitleTimestamp(timingLine[0])
            val endSec = parseSubtitleTimestamp(timingLine[1])
            val text = lines.subList(timingIdx + 1, lines.size).joinToString("\n").replace(Regex("<[^>]+>"), "").replace(Regex("\\{\\\\[^}]+\\}"), "").trim()
            if (text.isNotEmpty() && endSec > startSec) {
                cues.add(SubtitleCue(startSec, endSec, text))
            }
        }
        return cues
    }

    /**
     * Returns seconds as a Float: commas become dots, then h:m:s or m:s is summed. Examples:
     * 00:01:02,500 and 01:02.5 both give 62.5; any other shape or a parse error gives 0.
     */
    private fun parseSubtitleTimestamp(raw: String): Float {
        return try {
            val ts = raw.replace(',', '.').trim().split(" ").firstOrNull() ?: return 0f
            val parts = ts.split(":")
            when (parts.size) {
                3 -> parts[0].toFloat() * 3600f + parts[1].toFloat() * 60f + parts[2].toFloat()
                2 -> parts[0].toFloat() * 60f + parts[1].toFloat()
                else -> 0f
            }
        } catch (_: Exception) { 0f }
    }

    internal suspend fun fetchAvailableSubtitles(
        title: String,
        releaseYear: Int = 0,
        isTv: Boolean = false,
        season: Int = 0,
        episode: Int = 0,
        titleId: String = "",
    ): Pair<List<SubtitleOption>, List<SubtitleCue>> {
        // fetchAvailableSubtitlesBlock takes titleId second and releaseYear last, so the arguments
        // are reordered here.
        return withContext(
            Dispatchers.IO,
            fetchAvailableSubtitlesBlock(title, titleId, isTv, season, episode, releaseYear)
        )
    }

    internal suspend fun fetchSubtitleCues(track: SubtitleOption): List<SubtitleCue> {
        return withContext(Dispatchers.IO, fetchSubtitleCuesBlock(track))
    }

    suspend fun submitFeedback(
        category: String,
        subject: String,
        description: String,
        mediaId: String = "",
        mediaTitle: String = "",
    ): Boolean {
        return withContext(Dispatchers.IO, submitFeedbackBlock(category, subject, description, mediaId, mediaTitle))
    }

    suspend fun fetchLiveCricketScore(): LiveCricketScore? {
        return withContext(Dispatchers.IO, fetchLiveCricketScoreBlock())
    }

    suspend fun fetchCricketVideos(category: String = "All"): List<YoutubeCricketVideo> {
        return withContext(Dispatchers.IO, fetchCricketVideosBlock(category))
    }

    /**
     * Reads the local database directly on the caller's thread, without any request.
     */
    fun getFallbackCricketVideos(category: String = "All"): List<YoutubeCricketVideo> {
        return com.example.data.RustBoxLocalDatabase.getCricketVideos(category)
    }

    suspend fun fetchCricketCategories(): List<String> {
        return withContext(Dispatchers.IO, fetchCricketCategoriesBlock())
    }

    suspend fun registerCloudUser(
        deviceId: String,
        userName: String = "",
        deviceInfo: Map<String, Any> = emptyMap(),
        deviceSecret: String = "",
        deviceIdHash: String = "",
        installationId: String = "",
        referralCode: String = "",
    ): CloudRegisterResult? {
        // userName is passed on as displayName, and deviceInfo moves to the last argument of
        // registerCloudUserBlock.
        return withContext(
            Dispatchers.IO,
            registerCloudUserBlock(deviceId, userName, deviceSecret, deviceIdHash, installationId, referralCode, deviceInfo)
        )
    }

    suspend fun refreshCloudToken(
        userId: String,
        deviceSecret: String,
        currentToken: String? = null,
    ): String? {
        // refreshCloudTokenBlock takes the current token first.
        return withContext(Dispatchers.IO, refreshCloudTokenBlock(currentToken, userId, deviceSecret))
    }

    suspend fun fetchAppConfig(): JSONObject? {
        return withContext(Dispatchers.IO, fetchAppConfigBlock())
    }

    suspend fun fetchMyEntitlement(token: String?): CloudEntitlement? {
        return withContext(Dispatchers.IO, fetchMyEntitlementBlock(token))
    }

    suspend fun startPlaybackSession(
        token: String?,
        contentId: String,
        mediaType: String = "MOVIE",
    ): PlaybackSessionStartResult? {
        return withContext(Dispatchers.IO, startPlaybackSessionBlock(token, contentId, mediaType))
    }

    /** Send one playback heartbeat with the current player position. */
    suspend fun sendPlaybackHeartbeat(
        token: String?,
        sessionId: String,
        sessionToken: String,
        playbackPositionSec: Double,
        sequence: Int,
    ): PlaybackHeartbeatResult? {
        return withContext(Dispatchers.IO, sendPlaybackHeartbeatBlock(token, sessionId, sessionToken, playbackPositionSec, sequence))
    }

    suspend fun stopPlaybackSession(
        token: String?,
        sessionId: String,
        sessionToken: String,
        finalPositionSec: Double = 0.0,
    ): Boolean {
        return withContext(Dispatchers.IO, stopPlaybackSessionBlock(token, sessionId, sessionToken, finalPositionSec))
    }

    // ── Referral ──────────────────────────────────────────────────────────────

    suspend fun fetchMyReferralCode(token: String?): ReferralInfo? {
        return withContext(Dispatchers.IO, fetchMyReferralCodeBlock(token))
    }

    suspend fun claimReferralClick(token: String?, clickToken: String): Boolean {
        return withContext(Dispatchers.IO, claimReferralClickBlock(token, clickToken))
    }

    suspend fun claimReferralCode(token: String?, referralCode: String): ReferralClaimResult {
        return withContext(Dispatchers.IO, claimReferralCodeBlock(token, referralCode))
    }

    suspend fun fetchFullReferralStatus(token: String?): ReferralStatusResult? {
        return withContext(Dispatchers.IO, fetchFullReferralStatusBlock(token))
    }

    // ── Downloads ─────────────────────────────────────────────────────────────

    /** Ask backend whether the user can download this title. */
    suspend fun requestDownloadAuthorization(
        token: String?,
        mediaId: String,
        title: String = "",
        quality: String = "480P",
        action: String? = null,
    ): DownloadAuthResult {
        return withContext(Dispatchers.IO, requestDownloadAuthorizationBlock(token, mediaId, title, quality, action))
    }

    /** Notify backend that a download has completed. */
    suspend fun recordDownloadCompletion(
        token: String?,
        mediaId: String,
        title: String,
        quality: String = "480P",
    ): DownloadAuthResult? {
        return withContext(Dispatchers.IO, recordDownloadCompletionBlock(token, mediaId, title, quality))
    }

    suspend fun fetchDownloadAllowance(token: String?): DownloadAllowanceResult? {
        return withContext(Dispatchers.IO, fetchDownloadAllowanceBlock(token))
    }

    /** Fetch the user's wallet summary. */
    suspend fun fetchWalletSummary(token: String): WalletSummaryResult {
        return withContext(Dispatchers.IO, fetchWalletSummaryBlock(token))
    }

    /** Redeem a code against the wallet. */
    suspend fun redeemCode(code: String, token: String?): RedeemResult {
        // The block takes the token before the code.
        return withContext(Dispatchers.IO, redeemCodeBlock(token, code))
    }

    /** Check whether this device is eligible for the first-launch offer. */
    suspend fun checkFirstLaunchEligibility(token: String?, deviceId: String): Boolean = withContext(Dispatchers.IO) {
        // checkFirstLaunchEligibilityBlock returns a plain suspend lambda without a CoroutineScope
        // receiver, so it is invoked inside withContext instead of being passed as the block.
        checkFirstLaunchEligibilityBlock(token, deviceId)()
    }

    /** Redeem a first-launch invite code for this device. */
    suspend fun redeemFirstLaunchInvite(code: String, token: String?, deviceId: String): RedeemResult {
        // Arguments reach the block as token, deviceId, then code.
        return withContext(Dispatchers.IO, redeemFirstLaunchInviteBlock(token, deviceId, code))
    }

    // ── Popup dialog ──────────────────────────────────────────────────────────

    suspend fun fetchActivePopup(deviceId: String = ""): PopupData? {
        return withContext(Dispatchers.IO, fetchActivePopupBlock(deviceId))
    }

    // Each block runs one request of this package on the context its caller picks.
    private fun fetchSearchAllSectionsBlock(query: String, country: String?, type: String?, genre: String?, year: String?): suspend CoroutineScope.() -> SearchAllSectionsResult =
        { com.example.data.api.fetchSearchAllSections(query, country, type, genre, year) }

    private fun fetchSearchPeopleBlock(query: String, page: Int, limit: Int): suspend CoroutineScope.() -> List<SearchPerson> =
        { searchPeople(query, page, limit) }

    private fun fetchAudienceTrendingSearchesBlock(): suspend CoroutineScope.() -> List<String> =
        { com.example.data.api.fetchAudienceTrendingSearches() }

    private fun recordAudienceSearchBlock(): suspend CoroutineScope.() -> Unit = { recordAudienceSearchRequest() }

    private fun getSearchSuggestionsBlock(query: String): suspend CoroutineScope.() -> List<MediaItem> = { searchTitlesBlock(query) }

    /**
     * A null tab is sent as "all".
     */
    private fun fetchCategorySearchBlock(query: String, tab: String?, page: Int, limit: Int): suspend CoroutineScope.() -> List<MediaItem> =
        { com.example.data.api.fetchCategorySearch(query, tab ?: "all", page, limit) }

    private fun searchUnifiedBlock(
        query: String, page: Int, limit: Int, genre: String?, country: String?, year: String?, sort: String?, type: String?
    ): suspend CoroutineScope.() -> List<MediaItem> = { SearchUnifiedCall(query, page, limit, genre, country, year, sort, type)() }

    private fun fetchAvailableSubtitlesBlock(
        title: String, titleId: String, isTv: Boolean, season: Int, episode: Int, releaseYear: Int
    ): suspend CoroutineScope.() -> Pair<List<SubtitleOption>, List<SubtitleCue>> =
        { fetchAvailableSubtitlesRequest(title, titleId, isTv, season, episode, releaseYear) }

    private fun fetchSubtitleCuesBlock(track: SubtitleOption): suspend CoroutineScope.() -> List<SubtitleCue> = { subtitleCues(track) }

    private fun submitFeedbackBlock(category: String, subject: String, description: String, mediaId: String, mediaTitle: String): suspend CoroutineScope.() -> Boolean =
        { submitFeedbackRequest(category, subject, description, mediaId, mediaTitle) }

    private fun fetchLiveCricketScoreBlock(): suspend CoroutineScope.() -> LiveCricketScore? = { fetchLiveCricketScoreRequest() }

    private fun fetchCricketVideosBlock(category: String): suspend CoroutineScope.() -> List<YoutubeCricketVideo> =
        { com.example.data.api.fetchCricketVideos(category) }

    private fun fetchCricketCategoriesBlock(): suspend CoroutineScope.() -> List<String> = { com.example.data.api.fetchCricketCategories() }

    /**
     * deviceId arrives here as userId and userName as displayName.
     */
    private fun registerCloudUserBlock(
        userId: String, displayName: String, deviceSecret: String, deviceIdHash: String, installationId: String, referralCode: String, deviceInfo: Map<String, Any>
    ): suspend CoroutineScope.() -> CloudRegisterResult? =
        { com.example.data.api.registerCloudUser(userId, displayName, deviceSecret, deviceIdHash, installationId, referralCode, deviceInfo) }

    private fun refreshCloudTokenBlock(currentToken: String?, userId: String, deviceSecret: String): suspend CoroutineScope.() -> String? =
        { com.example.data.api.refreshCloudToken(currentToken, userId, deviceSecret) }

    private fun fetchAppConfigBlock(): suspend CoroutineScope.() -> JSONObject? = { fetchAppConfigRequest() }

    private fun fetchMyEntitlementBlock(token: String?): suspend CoroutineScope.() -> CloudEntitlement? = { fetchMyEntitlementRequest(token) }

    private fun startPlaybackSessionBlock(token: String?, contentId: String, mediaType: String): suspend CoroutineScope.() -> PlaybackSessionStartResult? =
        { StartPlaybackSessionCall(token, contentId, mediaType)() }

    private fun sendPlaybackHeartbeatBlock(
        token: String?, sessionId: String, sessionToken: String, playbackPositionSec: Double, sequence: Int
    ): suspend CoroutineScope.() -> PlaybackHeartbeatResult? =
        { SendPlaybackHeartbeatCall(token, sessionId, sessionToken, playbackPositionSec, sequence)() }

    private fun stopPlaybackSessionBlock(token: String?, sessionId: String, sessionToken: String, finalPositionSec: Double): suspend CoroutineScope.() -> Boolean =
        { stopPlaybackSessionRequest(token, sessionId, sessionToken, finalPositionSec) }

    private fun fetchMyReferralCodeBlock(token: String?): suspend CoroutineScope.() -> ReferralInfo? = { com.example.data.api.fetchMyReferralCode(token) }

    private fun claimReferralClickBlock(token: String?, clickToken: String): suspend CoroutineScope.() -> Boolean = { claimReferralClickWork(token, clickToken) }

    private fun claimReferralCodeBlock(token: String?, referralCode: String): suspend CoroutineScope.() -> ReferralClaimResult =
        { claimReferralCodeWork(token, referralCode) }

    private fun fetchFullReferralStatusBlock(token: String?): suspend CoroutineScope.() -> ReferralStatusResult? = { fetchFullReferralStatusRequest(token) }

    private fun requestDownloadAuthorizationBlock(token: String?, mediaId: String, title: String, quality: String, action: String?): suspend CoroutineScope.() -> DownloadAuthResult =
        { com.example.data.api.requestDownloadAuthorization(token, mediaId, title, quality, action) }

    private fun recordDownloadCompletionBlock(token: String?, mediaId: String, title: String, quality: String): suspend CoroutineScope.() -> DownloadAuthResult? =
        { recordDownloadCompletionRequest(token, mediaId, title, quality) }

    private fun fetchDownloadAllowanceBlock(token: String?): suspend CoroutineScope.() -> DownloadAllowanceResult? =
        { com.example.data.api.fetchDownloadAllowance(token) }

    private fun redeemCodeBlock(token: String?, code: String): suspend CoroutineScope.() -> RedeemResult = { RedeemCodeSuspend(token, code)() }

    private fun checkFirstLaunchEligibilityBlock(token: String?, deviceId: String): suspend () -> Boolean =
        { checkFirstLaunchEligibilityWork(token, deviceId) }

    private fun redeemFirstLaunchInviteBlock(token: String?, deviceId: String, code: String): suspend CoroutineScope.() -> RedeemResult =
        { com.example.data.api.redeemFirstLaunchInvite(token, deviceId, code) }

    private fun fetchActivePopupBlock(deviceId: String): suspend CoroutineScope.() -> PopupData? = { fetchActivePopupRequest(deviceId) }

    /**
     * Sends a GET for the wallet summary to the current activeBaseUrl through cloudClient, so the
     * 401 and block handlers apply. A non-2xx status, a blank body or any exception gives a
     * default WalletSummaryResult, which reads like a FREE account with no activity. Defaults for
     * absent keys match the data class defaults.
     */
    private fun fetchWalletSummaryBlock(token: String): suspend CoroutineScope.() -> WalletSummaryResult = {
        try {
            val request = Request.Builder()
                .url("$CLOUDFLARE_WORKER_URL/api/v1/wallet/summary")
                .get()
                .header("Accept", "application/json")
                .header("Authorization", "Bearer $token")
                .build()
            cloudClient.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body.isNullOrBlank()) return@use WalletSummaryResult()
                val json = JSONObject(body)
                val arr = json.optJSONArray("activities")
                // A null array gives the empty range 0 until 0, and non-object entries are
                // skipped.
                val activities = (0 until (arr?.length() ?: 0)).mapNotNull { i ->
                    val a = arr?.optJSONObject(i) ?: return@mapNotNull null
                    WalletActivityItem(
                        id = a.optString("id", ""),
                        type = a.optString("type", "REWARD"),
                        title = a.optString("title", ""),
                        description = a.optString("description", ""),
                        timestamp = a.optLong("timestamp", 0L),
                        status = a.optString("status", "ISSUED"),
                        badge = a.optString("badge", "")
                    )
                }
                WalletSummaryResult(
                    userId = json.optString("user_id", ""),
                    rustboxId = json.optString("rustbox_id", ""),
                    tier = json.optString("tier", "FREE"),
                    maxQuality = json.optString("max_quality", "480p"),
                    remainingPremiumDays = json.optInt("remaining_premium_days", 0),
                    membershipExpiresAt = json.optLong("membership_expires_at", 0L),
                    referralsVerified = json.optInt("referrals_verified", 0),
                    rewardsEarnedCount = json.optInt("rewards_earned_count", 0),
                    dailyDownloadLimit = json.optInt("daily_download_limit", 3),
                    dailyDownloadsUsed = json.optInt("daily_downloads_used", 0),
                    dailyDownloadsRemaining = json.optInt("daily_downloads_remaining", 3),
                    dailyResetAt = json.optLong("daily_reset_at", 0L),
                    timezone = json.optString("timezone", "Asia/Karachi"),
                    activities = activities
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "fetchWalletSummary failed: ${e.message}")
            WalletSummaryResult()
        }
    }

    /**
     * coroutineScope gives tryResolveSingleEndpointRace a scope whose children must finish before
     * it returns, and cancellation from the caller's timeout reaches those children.
     */
    private suspend fun doSingleEndpointAttempt(
        startTimeMs: Long, targetTid: String, season: Int, episode: Int, quality: String, qualityParam: String,
        forceRefresh: Boolean, isDownload: Boolean, mediaTitle: String, strictLang: Boolean
    ): Pair<ResolvedPlaybackStream?, Pair<Int, String>> = coroutineScope {
        tryResolveSingleEndpointRace(this, startTimeMs, targetTid, season, episode, quality, qualityParam, forceRefresh, isDownload, mediaTitle, strictLang)
    }

    /**
     * Base for getContentRequestStatus, taken from BuildConfig with a fallback literal; it does
     * not follow activeBaseUrl.
     */
    private val baseUrl: String = BuildConfig.RUSTBOX_API_BASE.ifBlank { "https://backend.example" }


    data class AnnouncementItem(
        val id: String,
        val title: String,
        val content: String,
        val type: String = "INFO",
        val createdAt: Long = 0L,
        val imageUrl: String = "",
        val actionText: String = "",
        val actionTarget: String = ""
    )

    /**
     * Returned by checkAppVersion; updateAvailable and updateRequired default to false.
     */
    data class AppVersionInfo(
        val minimumSupportedVersionCode: Int,
        val latestVersionCode: Int,
        val forceUpdateEnabled: Boolean,
        val updateUrl: String,
        val releaseNotes: String = "",
        val updateAvailable: Boolean = false,
        val updateRequired: Boolean = false,
        val versionName: String = ""
    )

    /**
     * Value type of streamMemoryCache: a resolved stream paired with a millisecond timestamp.
     */
    data class CachedStreamRecord(
        val stream: ResolvedPlaybackStream,
        val timestampMs: Long
    )

    // The cloud calls below share their requests with the top-level functions of this package.
    suspend fun registerPushToken(token: String, deviceId: String, userId: String = "", authToken: String? = null): Boolean =
        com.example.data.api.registerPushToken(authToken, token, deviceId, userId)

    /**
     * Arguments are reordered to events, token, userId for the package-level call.
     */
    suspend fun recordCloudEventsBatch(userId: String, token: String, events: List<JSONObject>): Boolean =
        recordCloudEventsBatch(events, token, userId)

    /**
     * A null from the request becomes an empty list, so a failed sync reads the same as one that
     * returned no entries.
     */
    suspend fun syncCloudHistory(userId: String, token: String, entries: List<WatchHistoryEntry>): List<WatchHistoryEntry> =
        syncCloudHistoryRequest(entries, token, userId) ?: emptyList()

    /**
     * Same null-to-empty mapping as syncCloudHistory.
     */
    suspend fun syncCloudWatchlist(userId: String, token: String, entries: List<WatchlistEntry>): List<WatchlistEntry> =
        syncCloudWatchlistRequest(entries, token, userId) ?: emptyList()

    suspend fun fetchCloudPreferences(token: String): CloudUserPreferences? =
        com.example.data.api.fetchCloudPreferences(token)

    suspend fun updateCloudPreferences(token: String, preferences: CloudUserPreferences): Boolean =
        com.example.data.api.updateCloudPreferences(token, preferences)

    suspend fun requestContent(
        context: Context,
        subjectId: String,
        title: String,
        posterUrl: String = "",
        category: String = ""
    ): Pair<Boolean, Int> = com.example.data.api.requestContent(context, subjectId, title, posterUrl, category)

    /**
     * Queries the backend at baseUrl through cloudClient, with the subject id encoded, and returns
     * (requested, frequency). Example: HTTP 200 with {"success":true,"data":{"frequency":4}} gives
     * (true, 4), HTTP 500 with the same body gives (false, 4), and any exception gives (false, 0).
     */
    suspend fun getContentRequestStatus(subjectId: String): Pair<Boolean, Int> = withContext(Dispatchers.IO) {
        try {
            val encoded = java.net.URLEncoder.encode(subjectId, "UTF-8")
            val request = Request.Builder().url("$baseUrl/api/requests/status?subject_id=$encoded").get().build()
            cloudClient.newCall(request).execute().use { response ->
                val body = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                // A response without a "data" object counts as not requested, while "success" is
                // read from the top level, not from "data".
                val data = body.optJSONObject("data") ?: return@use Pair(false, 0)
                Pair(response.isSuccessful && body.optBoolean("success", true), data.optInt("frequency", 0))
            }
        } catch (e: Exception) {
            Pair(false, 0)
        }
    }

    /**
     * Every field except userId has a default, null for the strings and entitlement and false for
     * the flags.
     */
    data class CloudRegisterResult(
        val userId: String,
        val rustboxId: String? = null,
        val token: String? = null,
        val deviceSecret: String? = null,
        val reinstalled: Boolean = false,
        val referralCode: String? = null,
        val referralShareUrl: String? = null,
        val entitlement: CloudEntitlement? = null,
        val isConflict: Boolean = false,
        val isBlocked: Boolean = false
    )

    // Cloud entitlement
    data class CloudEntitlement(
        val tier: String = "FREE",
        val maxQuality: String = "480p",
        val downloadAllowance: Int = 3,
        val downloadsUsed: Int = 0,
        val downloadsRemaining: Int = 3,
        val isUnlimited: Boolean = false
    )

    // Download allowance
    data class DownloadAllowanceResult(
        val tier: String = "FREE",
        val dailyLimit: Int = 3,
        val downloadsUsed: Int = 0,
        val downloadsRemaining: Int = 3,
        val resetAt: Long = 0L,
        val timezone: String = "Asia/Karachi",
        val pakistanDate: String = ""
    )

    // User preferences
    data class CloudUserPreferences(
        val preferredLanguages: List<String> = emptyList(),
        val preferredGenres: List<String> = emptyList(),
        val preferredTypes: List<String> = emptyList(),
        val familyMode: Boolean = true
    )


    // Nested result models for download authorization, playback heartbeats,
    // playback session starts and popups.

    data class DownloadAuthResult(
        val allowed: Boolean,
        val tier: String = "FREE",
        val dailyLimit: Int = 3,
        val downloadsUsed: Int = 0,
        val downloadsRemaining: Int = 3,
        val resetAt: Long = 0L,
        val message: String = "",
        val errorCode: String? = null
    )

    /**
     * milestone10mReached names a ten-minute mark, the same 600 seconds that RefereeStatus uses as
     * its default milestoneTargetSeconds.
     */
    data class PlaybackHeartbeatResult(
        val sessionId: String,
        val creditedSeconds: Double,
        val sessionAccumulatedSeconds: Double,
        val userTotalVerifiedSeconds: Double,
        val milestone10mReached: Boolean,
        val attributionVerified: Boolean,
        val rewardIssued: Boolean
    )

    /**
     * heartbeatIntervalSeconds defaults to 30 when not given.
     */
    data class PlaybackSessionStartResult(
        val sessionId: String,
        val sessionToken: String,
        val heartbeatIntervalSeconds: Int = 30,
        val startedAt: Long
    )

    /**
     * The defaults give a dismiss-only dialog with OK and Close buttons at priority 0.
     */
    data class PopupData(
        val id: String,
        val title: String,
        val message: String,
        val imageUrl: String = "",
        val actionType: String = "DISMISS",
        val actionTarget: String = "",
        val buttonText: String = "OK",
        val cancelText: String = "Close",
        val priority: Int = 0
    )


    /**
     * tier defaults to RUSTBOX, and durationDays and expiresAt default to 0.
     */
    data class RedeemResult(
        val success: Boolean,
        val message: String,
        val tier: String = "RUSTBOX",
        val durationDays: Int = 0,
        val expiresAt: Long = 0,
    )

    /**
     * The default target of 600 seconds is ten minutes; progressPercent is a separate value and is
     * not computed here.
     */
    data class RefereeStatus(
        val isReferee: Boolean = false,
        val referrerRustboxId: String = "",
        val attributionStatus: String = "PENDING",
        val verifiedPlaybackSeconds: Double = 0.0,
        val milestoneTargetSeconds: Int = 600,
        val milestoneReached: Boolean = false,
        val progressPercent: Int = 0,
    )

    data class ReferralClaimResult(
        val success: Boolean,
        val message: String,
        val attributionId: String? = null,
        val referrerUserId: String? = null,
        val status: String? = null,
        val errorCode: String? = null,
    )

    data class ReferralInfo(
        val referralCode: String,
        val shareUrl: String,
        val codeStatus: String,
        val totalReferred: Int,
        val successfulConversions: Int,
        val pendingConversions: Int,
    )

    /**
     * The defaults describe a pending invitation from an unnamed user; verifiedAt and
     * rejectionReason stay null until set.
     */
    data class ReferralInvitation(
        val id: Int = 0,
        val status: String = "PENDING",
        val referredRustboxId: String = "Anonymous User",
        val attributedAt: Long = 0L,
        val verifiedAt: Long? = null,
        val rejectionReason: String? = null,
        val watchSeconds: Int = 0
    )

    data class ReferralRewardItem(
        val milestoneCount: Int = 0,
        val rewardType: String = "",
        val status: String = "ISSUED",
        val issuedAt: Long = 0L,
        val expiresAt: Long = 0L
    )

    /**
     * nextMilestoneTarget defaults to 1 while progressToNext starts at 0.
     */
    data class ReferralStats(
        val totalReferred: Int = 0,
        val totalVerified: Int = 0,
        val pendingConversions: Int = 0,
        val rejectedConversions: Int = 0,
        val nextMilestoneTarget: Int = 1,
        val progressToNext: Int = 0
    )

    /**
     * refereeStatus is nullable, while rewards and invitations default to empty lists.
     */
    data class ReferralStatusResult(
        val userId: String,
        val referralCode: String,
        val shareUrl: String,
        val stats: ReferralStats,
        val entitlement: CloudEntitlement,
        val refereeStatus: RefereeStatus?,
        val rewards: List<ReferralRewardItem> = emptyList(),
        val invitations: List<ReferralInvitation> = emptyList()
    )

    // This file holds the final section of RustBoxApiClient: three nested result and item holders
    // and a telemetry token limiter. The other parts of the class are not shown here.

    data class SearchAllSectionsResult(
        val top10: List<MediaItem> = emptyList(),
        val sports: List<MediaItem> = emptyList(),
        val music: List<MediaItem> = emptyList(),
        val education: List<MediaItem> = emptyList(),
        val total: Int = 0
    )

    /**
     * Token bucket for telemetry: at most 20 events in a burst, refilled at 20 per minute in
     * proportion to the elapsed time. Every state change happens under lock, so concurrent callers
     * cannot spend the same token.
     */
    object TelemetryRateLimiter {
        private const val MAX_TOKENS = 20
        private const val REFILL_INTERVAL_MS = 60_000L

        // Starts full, so the first 20 calls pass at once.
        private var tokens = MAX_TOKENS
        private var lastRefillMs = System.currentTimeMillis()
        private val lock = Any()

        fun tryConsume(): Boolean {
            synchronized(lock) {
                val now = System.currentTimeMillis()
                val elapsed = now - lastRefillMs
                // Nothing refills when the clock has not moved forward.
                if (elapsed > 0) {
                    // Only whole tokens are added: 6000 ms gives 2 tokens, and 2999 ms gives 0.99,
                    // so none. Without a refill, lastRefillMs stays put and short gaps add up;
                    // with one, the fraction is dropped, so 4500 ms gives 1 token and loses the
                    // extra 1500 ms.
                    val refill = ((elapsed.toDouble() / REFILL_INTERVAL_MS) * MAX_TOKENS).toInt()
                    if (refill > 0) {
                        // Capped at 20, so a long idle period never banks more than one burst.
                        tokens = (tokens + refill).coerceAtMost(MAX_TOKENS)
                        lastRefillMs = now
                    }
                }
                return if (tokens > 0) {
                    tokens--
                    true
                } else {
                    // A refused event is only logged; the caller gets false and decides whether to
                    // drop it.
                    Log.w(TAG, "Telemetry rate limit reached (max 20/min), event dropped")
                    false
                }
            }
        }
    }

    // ── Wallet API DTOs ──────────────────────────────────────────

    data class WalletActivityItem(
        val id: String = "",
        val type: String = "REWARD",
        val title: String = "",
        val description: String = "",
        val timestamp: Long = 0L,
        val status: String = "ISSUED",
        val badge: String = ""
    )

    /**
     * This default instance is what fetchWalletSummaryBlock returns on any failure.
     */
    data class WalletSummaryResult(
        val userId: String = "",
        val rustboxId: String = "",
        val tier: String = "FREE",
        val maxQuality: String = "480p",
        val remainingPremiumDays: Int = 0,
        val membershipExpiresAt: Long = 0L,
        val referralsVerified: Int = 0,
        val rewardsEarnedCount: Int = 0,
        val dailyDownloadLimit: Int = 3,
        val dailyDownloadsUsed: Int = 0,
        val dailyDownloadsRemaining: Int = 3,
        val dailyResetAt: Long = 0L,
        val timezone: String = "Asia/Karachi",
        val activities: List<WalletActivityItem> = emptyList()
    )

}
