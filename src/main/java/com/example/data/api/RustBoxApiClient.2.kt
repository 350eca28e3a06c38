package com.example.data.api

import android.os.Build
import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import com.example.data.circuitbreaker.RustBoxCircuitBreaker
import com.example.data.circuitbreaker.RustBoxCircuitBreakerInterceptor
import com.example.data.circuitbreaker.SystemBreakerClock
import com.example.ui.player.RustBoxPlayerManager
import com.example.ui.player.SubtitleCue
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.net.Proxy
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Base URLs resolve against activeBaseUrl, which starts at BASE_URL and can be switched to a local
 * backend or back by the probe and the success/failure markers below.
 */
object RustBoxApiClient {
    private const val TAG = "RustBoxApiClient"
    val BASE_URL = "https://api.service.example"
    const val LOCAL_DEV_EMULATOR_URL = "http://10.0.2.2:8787"
    const val LOCAL_DEV_LOOPBACK_URL = "http://127.0.0.1:8787"

    @Volatile private var appCacheDir: File? = null

    // The breaker must exist before the shared client is built, since the client installs its interceptor.
    val circuitBreaker: RustBoxCircuitBreaker by lazy {
        RustBoxCircuitBreaker(SystemBreakerClock, CloudSyncManager.appContext)
    }

    val circuitBreakerInterceptor: RustBoxCircuitBreakerInterceptor by lazy {
        RustBoxCircuitBreakerInterceptor(circuitBreaker)
    }

    val client: OkHttpClient = OkHttpClient.Builder()
        .proxy(Proxy.NO_PROXY)
        .dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                // Dns.SYSTEM throws UnknownHostException when nothing resolves, so a failed lookup
                // still fails the call.
                val all = Dns.SYSTEM.lookup(hostname)
                val ipv4 = all.filterIsInstance<Inet4Address>()
                // Prefers IPv4 addresses, but an IPv6-only host keeps its full list rather than
                // returning an empty one.
                return if (ipv4.isNotEmpty()) ipv4 else all
            }
        })
        .dispatcher(Dispatcher().apply {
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
            // header() replaces any value the caller set, so every request carries exactly one
            // version code and User-Agent.
            val request = orig.newBuilder()
                .header("X-App-Version-Code", APP_VERSION_CODE.toString())
                .header("User-Agent", APP_USER_AGENT)
                .build()
            // This interceptor is added before the breaker interceptor, so the breaker sees the
            // request with these headers set.
            chain.proceed(request)
        })
        .addInterceptor(circuitBreakerInterceptor)
        .build()

    private val cloudClient: OkHttpClient by lazy {
        // newBuilder shares the connection pool and dispatcher and keeps both interceptors, so the
        // interceptor added here runs after them.
        client.newBuilder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val response = chain.proceed(chain.request())
                if (response.code == 401) {
                    // The 401 response is still returned to the caller; only the expiry handling
                    // is triggered here.
                    CloudSyncManager.handleTokenExpired()
                } else if (response.code == 403) {
                    // Check if this is a block response
                    try {
                        // peekBody reads at most 4096 bytes without consuming the body, so the
                        // caller can still read it in full. A longer body is cut off and fails
                        // JSON parsing, which the catch below only logs.
                        val peekContent = response.peekBody(4096).string()
                        // The marker check avoids parsing the body of a 403 that is not a block
                        // response.
                        if (peekContent.contains("USER_BLOCKED") || peekContent.contains("DEVICE_BLOCKED") || peekContent.contains("ACCOUNT_BLOCKED")) {
                            val json = JSONObject(peekContent)
                            val msg = json.optString("message", "Access restricted by administrative policy.")
                            val ref = json.optString("reference_id", "")
                            val ctx = CloudSyncManager.appContext
                            // Without an app context the block is not recorded, but the response
                            // is still returned.
                            if (ctx != null) {
                                DeviceUserManager.setDeviceBlocked(ctx, true, msg, ref)
                            }
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "Block interceptor warning: ${e.message}")
                    }
                } else if (response.isSuccessful) {
                    val ctx = CloudSyncManager.appContext
                    // Any successful cloud response clears an earlier block flag.
                    if (ctx != null && DeviceUserManager.isDeviceBlocked(ctx)) {
                        DeviceUserManager.setDeviceBlocked(ctx, false)
                    }
                }
                response
            })
            .build()
    }

    private val resolverClient: OkHttpClient by lazy {
        client.newBuilder()
            .connectTimeout(6000, TimeUnit.MILLISECONDS)
            .readTimeout(18000, TimeUnit.MILLISECONDS)
            .callTimeout(20000, TimeUnit.MILLISECONDS)
            .build()
    }

    const val APP_VERSION_CODE = 24
    const val APP_VERSION_NAME = "2.0.1.2.2"
    const val APP_USER_AGENT = "RustBox/$APP_VERSION_NAME (Android; Mobile) RustBox-Android/$APP_VERSION_NAME"

    /**
     * This is read on every access, so callers always see the current base after a switch.
     */
    val CLOUDFLARE_WORKER_URL: String get() = activeBaseUrl

    @Volatile
    var activeBaseUrl: String = BASE_URL
        private set
    /**
     * Maps a base URL to the time of its last failure in epoch ms. A success removes the entry.
     */
    private val failedBases = ConcurrentHashMap<String, Long>()
    @Volatile private var hasProbedLocal = false

    private val isEmulator by lazy {
        Build.FINGERPRINT.startsWith("generic") ||
        Build.MODEL.contains("google_sdk") ||
        Build.MODEL.contains("Emulator") ||
        Build.HARDWARE.contains("goldfish") ||
        Build.HARDWARE.contains("ranchu")
    }

    private val fastLocalClient: OkHttpClient by lazy {
        client.newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    private val inFlightGetRequests = ConcurrentHashMap<String, Deferred<String>>()
    private val streamMemoryCache = ConcurrentHashMap<String, CachedStreamRecord>()
    private val inFlightResolutions = ConcurrentHashMap<String, Deferred<ResolvedPlaybackStream>>()
    private val subtitleCuesCache: MutableMap<String, List<SubtitleCue>> = mutableMapOf()

    // Language code -> (English name, native name, two-letter code)
    private val langCodeToDisplay: Map<String, Triple<String, String, String>> = mapOf(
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

    fun maskUrl(url: String): String {
        if (url.isBlank()) return url
        // The key match ignores case, and the value is replaced up to the next '&'. For example,
        // "a?Token=xyz&id=1" becomes "a?Token=[REDACTED]&id=1".
        return url.replace(Regex("([?&](?:sign|token|sig|signature|key|auth|expires)=)[^&]+", RegexOption.IGNORE_CASE)) {
            "${it.groupValues[1]}[REDACTED]"
        }
    }

    /**
     * Warms up DNS cache and TCP/TLS connections for the API host and primary media CDNs.
     */
    fun prewarmDnsAndConnections() {
        // This is best effort: every failure is swallowed, and the network requests are enqueued,
        // so the caller never waits on them.
        try {
            val cdnHosts = mutableListOf(
                "pbcdn.aoneroom.com",
                "bcdn.hakunaymatata.com",
                "macdn.aoneroom.com",
                "image.tmdb.org"
            )
            val workerHost = runCatching { URI(BASE_URL).host }.getOrNull()
            // An IP-literal host needs no DNS lookup, so it is skipped. The API host goes first so
            // it resolves first.
            if (!workerHost.isNullOrBlank() && !workerHost.matches(Regex("\\d+\\.\\d+\\.\\d+\\.\\d+"))) {
                cdnHosts.add(0, workerHost)
            }
            
            // 1. Resolve DNS
            for (host in cdnHosts) {
                try {
                    // The result is discarded; the lookup is only done to fill the resolver cache.
                    InetAddress.getAllByName(host)
                } catch (_: Throwable) {}
            }

            // 2. Warm up TCP/TLS connection pools with a lightweight HEAD request
            val streamCdns = listOf("pbcdn.aoneroom.com", "bcdn.hakunaymatata.com", "macdn.aoneroom.com")
            for (host in streamCdns) {
                try {
                    val warmupUrl = "https://$host/"
                    val request = Request.Builder()
                        .url(warmupUrl)
                        .head()
                        .header("User-Agent", "ExoPlayerLib/2.19.1")
                        .build()
                    // This uses the player's client so its pool holds the warmed connections. The
                    // response is closed so the connection returns to the pool.
                    RustBoxPlayerManager.sharedOkHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
                        override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {}
                        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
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
        val candidates = mutableListOf<String>()
        // On a real device the candidate list is empty, so activeBaseUrl is left unchanged.
        if (isEmulator) {
            candidates.add(LOCAL_DEV_EMULATOR_URL)
            candidates.add(LOCAL_DEV_LOOPBACK_URL)
        }

        for (localUrl in candidates) {
            try {
                val request = Request.Builder().url("$localUrl/health").build()
                val isAlive = fastLocalClient.newCall(request).execute().use { it.isSuccessful }
                if (isAlive) {
                    // The first healthy candidate wins, and the emulator host address is tried
                    // before loopback.
                    activeBaseUrl = localUrl
                    hasProbedLocal = true
                    Log.d(TAG, "Fast local backend probe succeeded on $localUrl. Using as active.")
                    return@withContext
                }
            } catch (e: Exception) {
                Log.d(TAG, "Fast local backend probe failed on $localUrl. Falling back to Cloudflare.")
            }
        }
        // This is marked as probed even when every candidate failed.
        hasProbedLocal = true
    }

    fun getCandidateBases(): List<String> {
        val candidates = mutableListOf<String>()
        val primary = BASE_URL.ifBlank { "https://api.service.example" }
        candidates.add(primary)
        // For example, after a switch to the emulator URL, this returns [BASE_URL,
        // LOCAL_DEV_EMULATOR_URL].
        if (activeBaseUrl.isNotBlank() && activeBaseUrl != primary) {
            candidates.add(activeBaseUrl)
        }
        return candidates.distinct()
    }

    /**
     * Candidate bases plus the fallback worker.
     */
    private val resilientCandidateBases: List<String>
        get() {
            val candidates = getCandidateBases().toMutableList()
            // The backup worker is always tried last.
            if ("https://user-api.backup.example".isNotBlank() && !candidates.contains("https://user-api.backup.example")) {
                candidates.add("https://user-api.backup.example")
            }
            return candidates.distinct()
        }

    fun markBaseUrlSuccess(url: String) {
        failedBases.remove(url)
        if (activeBaseUrl != url) {
            activeBaseUrl = url
            Log.i(TAG, "Switched activeBaseUrl to: $url")
        }
    }

    fun markBaseUrlFailure(url: String) {
        failedBases[url] = System.currentTimeMillis()
        // Failing a base that is not active leaves activeBaseUrl unchanged; failing the active one
        // resets it to the primary base.
        if (activeBaseUrl == url) {
            activeBaseUrl = BASE_URL.ifBlank { "https://api.service.example" }
        }
    }

}
