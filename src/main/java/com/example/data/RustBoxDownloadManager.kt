/*
 * Tracks video downloads from request to a verified file on disk, and keeps the list saved across
 * restarts. The list itself lives in RustBoxRepository, which every method reads and updates. Each
 * change is saved as JSON in one SharedPreferences file. init must run first: it sets the shared
 * app context, restores the saved list, and registers a network callback that relaunches queued
 * items. Requests pass an onboarding gate, then a duplicate check and a storage check. Each one
 * then becomes a coroutine tracked in activeJobs, whose HTTP call sits in activeCalls so that
 * pause, retry and cancel can stop it. executeDownload streams bytes into a ".part" file, resuming
 * with a Range header. It then checks the file and renames it to its final name.
 */
package com.example.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.util.Log

import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so the download list, the maps of running work and the HTTP client are shared
 * process-wide, and every caller sees the same state.
 */
object RustBoxDownloadManager {
    private const val TAG = "RustBoxDownload"
    /**
     * The download list and both onboarding flags are all stored in this one preferences file.
     */
    private const val PREFS_NAME = "rustbox_downloads_store"
    private const val KEY_DOWNLOADS_JSON = "downloads_json"
    private const val KEY_BG_DOWNLOAD_ONBOARDED = "has_seen_bg_download_onboarding"
    private const val KEY_NOTIF_IMPACT_SEEN = "has_seen_notif_impact"
    
    /**
     * Carries exactly the arguments that startDownload received, so a request parked before
     * onboarding can later be passed on unchanged.
     */
    data class PendingDownloadRequest(
        val media: MediaItem,
        val quality: String = "720P",
        val episodeTitle: String? = null,
        val episode: Episode? = null,
        val seasonNumber: Int = 0
    )

    /**
     * Requests accumulate here, in call order, until clearPendingDownloadRequest empties the list.
     * Assigning a new list, rather than mutating one, is what makes collectors see each change.
     */
    private val _pendingDownloadRequest = MutableStateFlow<List<PendingDownloadRequest>>(emptyList())
    val pendingDownloadRequest: StateFlow<List<PendingDownloadRequest>> = _pendingDownloadRequest.asStateFlow()

    /**
     * Only empties the list; any requests in it are dropped, not started.
     */
    fun clearPendingDownloadRequest() {
        _pendingDownloadRequest.value = emptyList()
    }

    /**
     * Reports false when no context is available, so a caller without init is treated as not yet
     * onboarded. startDownload then parks its request.
     */
    fun hasSeenBackgroundExplanation(context: Context? = appContext): Boolean {
        val ctx = context ?: appContext ?: return false
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(KEY_BG_DOWNLOAD_ONBOARDED, false)
    }

    /**
     * Does nothing when there is no context, so the flag stays unset. apply() writes
     * asynchronously, but the in-memory preferences reflect the new value at once.
     */
    fun markBackgroundExplanationSeen(context: Context? = appContext) {
        val ctx = context ?: appContext ?: return
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(KEY_BG_DOWNLOAD_ONBOARDED, true).apply()
    }

    fun hasSeenNotificationImpact(context: Context? = appContext): Boolean {
        val ctx = context ?: appContext ?: return false
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(KEY_NOTIF_IMPACT_SEEN, false)
    }

    fun markNotificationImpactSeen(context: Context? = appContext) {
        val ctx = context ?: appContext ?: return
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(KEY_NOTIF_IMPACT_SEEN, true).apply()
    }

    @Volatile
    internal var appContext: Context? = null
    
    /**
     * The SupervisorJob keeps one failed or cancelled download from cancelling the others sharing
     * this scope.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Maps a download id to its running coroutine. Pause, retry and cancel look jobs up here, and
     * the network callback checks it to avoid a second worker for the same id.
     */
    internal val activeJobs = ConcurrentHashMap<String, Job>()
    /**
     * Maps a download id to its in-flight OkHttp call. Cancelling the call unblocks a read stuck
     * in the socket, which coroutine cancellation alone would not interrupt.
     */
    internal val activeCalls = ConcurrentHashMap<String, okhttp3.Call>()

    /**
     * Built lazily on the first openRangeCall. The 30 s read timeout applies to each read: a
     * stream that stalls longer raises an IOException inside executeDownload.
     */
    private val downloadHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectionPool(ConnectionPool(10, 5L, TimeUnit.MINUTES))
            .connectTimeout(12L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
    }
    
    // Constants
    private const val STORAGE_SAFETY_MARGIN_BYTES: Long = 25L * 1024L * 1024L // 25 MB safety margin
    /**
     * 100,000 bytes, decimal. The same floor is used when restoring completed items, when checking
     * duplicates and when verifying a file, so all three agree on what counts as a valid video.
     */
    private const val MIN_VALID_VIDEO_BYTES = 100_000L // 100 KB minimum for valid video

    /**
     * Initialize the download manager with Application Context.
     */
    fun init(context: Context) {
        // Storing the application context first matters, because loadPersistedDownloads calls
        // getPartFile, which resolves the folder through appContext. Calling init again reloads
        // the list from preferences, but the callback is registered only once.
        val app = context.applicationContext
        appContext = app
        
        // 1. Load persisted downloads and restore them into RustBoxRepository
        loadPersistedDownloads(app)
        
        // 2. Register Network auto-recovery callback
        registerNetworkAutoRecovery(app)
        
        // 3. Trigger restoration/alignment of active downloads on startup
        scope.launch {
            // Check any active downloading state that was unfinished from previous app session
            val activeDownloads = RustBoxRepository.downloads.value
            
            // This repeats the active-to-QUEUED step of loadPersistedDownloads on the repository's
            // current items. Nothing here starts a worker; queued items are relaunched by the
            // network callback.
            for (dl in activeDownloads) {
                if (!dl.isCompleted && (dl.status == DownloadStatus.DOWNLOADING || 
                                        dl.status == DownloadStatus.RESOLVING || 
                                        dl.status == DownloadStatus.QUEUED || 
                                        dl.status == DownloadStatus.VERIFYING)) {
                    Log.i(TAG, "STARTUP SYNC: Found interrupted download ${dl.id} in status ${dl.status}")
                    // Keep interrupted downloads queued for resumption
                    RustBoxRepository.updateDownloadById(dl.id) { item ->
                        if (item.status != DownloadStatus.COMPLETED) {
                            item.copy(
                                status = DownloadStatus.QUEUED,
                                isPaused = false,
                                speed = "Pending resumption..."
                            )
                        } else item
                    }
                }
            }
            // Saves the requeued statuses, so a crash now still restores them as QUEUED.
            persistDownloads()
        }
    }

    /**
     * Failures, such as a missing permission or service, are only logged, and the flag stays false
     * so a later call can try again.
     */
    private fun registerNetworkAutoRecovery(context: Context) {
        try {
            if (isNetworkCallbackRegistered) return
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                // Runs on a ConnectivityManager callback thread each time a network with internet
                // capability appears. Only QUEUED items whose job is missing or finished are
                // relaunched, so repeated callbacks do not start a second worker for the same id.
                override fun onAvailable(network: Network) {
                    // Relaunch queued downloads that have no running worker
                    RustBoxRepository.downloads.value
                        .filter { it.status == DownloadStatus.QUEUED && activeJobs[it.id]?.isActive != true }
                        .forEach { launchDownloadWorker(it.id, false) }
                }
            })
            // Set only after a successful registration. This guard is what keeps repeated init
            // calls from stacking callbacks.
            isNetworkCallbackRegistered = true
        } catch (e: Exception) {
            Log.w(TAG, "Could not register network auto-recovery callback: ${e.message}")
        }
    }

    private var isNetworkCallbackRegistered = false

    /**
     * Tries the app's external Movies folder first, then internal storage. The fixed path is used
     * only when there is no context at all. mkdirs is not checked, so a folder that cannot be
     * created surfaces later as a file error.
     */
    private fun getDownloadsDir(context: Context? = appContext): File {
        val base = context?.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            ?: context?.filesDir
            ?: File("/sdcard/Download")
        val dir = File(base, "RustBoxDownloads")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Measures free space on the volume that holds the downloads folder, since that is where part
     * files grow.
     */
    fun getAvailableStorageBytes(context: Context? = appContext): Long {
        return try {
            val dir = getDownloadsDir(context)
            val statFs = StatFs(dir.absolutePath)
            statFs.availableBytes
        } catch (e: Exception) {
            Log.w(TAG, "StatFs error: ${e.message}")
            // On failure it returns a value far above the 50 MB floor, so startDownloadDirect is
            // not blocked by a measurement error.
            10_737_418_240L // Return something positive if StatFs fails
        }
    }

    /**
     * Uses binary units. For example, 1,610,612,736 bytes is 1.5 and gives "1.5GB available",
     * while 524,288,000 bytes gives "500MB available". String.format uses the default locale, so
     * the decimal separator follows the device.
     */
    fun getFormattedAvailableStorage(context: Context? = appContext): String {
        val bytes = getAvailableStorageBytes(context)
        val gb = bytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
        return if (gb >= 1.0) {
            String.format("%.1fGB available", gb)
        } else {
            val mb = bytes.toDouble() / (1024.0 * 1024.0)
            String.format("%.0fMB available", mb)
        }
    }

    /**
     * Reports true when it cannot tell (no context, no service, or an exception), so only a
     * confirmed missing network blocks a download. It checks the internet capability, not whether
     * the network was validated.
     */
    internal fun isNetworkAvailable(context: Context? = appContext): Boolean {
        if (context == null) return true
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            true
        }
    }

    // Resolve cross-resolution matching to standard limits
    fun normalizeQuality(q: String): String {
        // Only the first run of digits counts, and any 4K or 2160 request is capped at 1080P. For
        // example, " 720p hd " becomes "720P", "1080P 60fps" becomes "1080P", "4K HDR" becomes
        // "1080P", and "HD" (no digits) falls back to "720P".
        val parsed = q.trim().uppercase()
        val resolutionRegex = Regex("\\d+")
        val res = resolutionRegex.find(parsed)?.value
        return when {
            parsed.contains("4K") || res == "2160" -> "1080P"
            res != null -> "${res}P"
            else -> "720P"
        }
    }

    /**
     * Depends only on the id, so every attempt for the same id reads and appends the same part
     * file. For example, "dl_m42_2_3_1080P" gives "dl_m42_2_3_1080P.mp4.part".
     */
    internal fun getPartFile(downloadId: String): File {
        val dir = getDownloadsDir()
        return File(dir, "$downloadId.mp4.part")
    }

    /**
     * Anything outside letters, digits, dot, underscore and hyphen becomes "_", and the title is
     * cut to 48 characters. The id suffix keeps names unique even when titles collide.
     */
    internal fun getFinalFile(item: DownloadItem): File {
        val dir = getDownloadsDir()
        val safeTitle = item.title.replace("[^a-zA-Z0-9._-]".toRegex(), "_").take(48)
        val epPart = if (item.seasonNumber > 0 || item.episodeNumber > 0) {
            "_S${String.format("%02d", item.seasonNumber)}E${String.format("%02d", item.episodeNumber)}"
        } else {
            ""
        }
        // For example, title "Star Wars: A New Hope", season 2, episode 3, quality 1080P and id
        // "dl_m42_2_3_1080P" give "Star_Wars__A_New_Hope_S02E03_1080P_dl_m42_2_3_1080P.mp4". A
        // movie has season 0 and episode 0, so it gets no S/E part.
        val fileName = "${safeTitle}${epPart}_${item.quality}_${item.id}.mp4"
        return File(dir, fileName)
    }

    // --- Persistence Layer ---

    @Synchronized
    internal fun persistDownloads() {
        // @Synchronized on the object, so concurrent saves from workers and callers each write a
        // complete snapshot. Without a context it silently saves nothing.
        val ctx = appContext ?: return
        try {
            val items = RustBoxRepository.downloads.value
            val arr = JSONArray()
            for (dl in items) {
                // Skip cancelled so they do not reappear on startup
                if (dl.status == DownloadStatus.CANCELLED) continue
                val obj = JSONObject().apply {
                    put("id", dl.id)
                    put("mediaId", dl.mediaId)
                    put("title", dl.title)
                    // Null optional fields are stored as "". loadPersistedDownloads turns blank
                    // strings back into null with ifBlank.
                    put("episodeInfo", dl.episodeInfo ?: "")
                    put("posterUrl", dl.posterUrl)
                    put("quality", dl.quality)
                    put("totalBytes", dl.totalBytes)
                    put("downloadedBytes", dl.downloadedBytes)
                    put("speed", dl.speed)
                    put("isPaused", dl.isPaused)
                    put("isCompleted", dl.isCompleted)
                    put("localUri", dl.localUri ?: "")
                    put("status", dl.status.name)
                    put("errorMessage", dl.errorMessage ?: "")
                    put("seasonNumber", dl.seasonNumber)
                    put("episodeNumber", dl.episodeNumber)
                    put("streamUrl", dl.streamUrl)
                    put("createdAt", dl.createdAt)
                }
                arr.put(obj)
            }
            val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // apply() queues an asynchronous write and overwrites the whole saved list each time.
            prefs.edit().putString(KEY_DOWNLOADS_JSON, arr.toString()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to persist downloads: ${e.message}")
        }
    }

    /**
     * A saved list that is missing entirely yields an empty repository. An exception while parsing
     * is only logged, and this call then restores nothing. Entries that are not objects, or that
     * have a blank id, are skipped one by one.
     */
    private fun loadPersistedDownloads(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val str = prefs.getString(KEY_DOWNLOADS_JSON, null) ?: run {
                RustBoxRepository.setAllDownloads(emptyList())
                return
            }
            val arr = JSONArray(str)
            val items = mutableListOf<DownloadItem>()
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                val id = obj.optString("id", "")
                if (id.isBlank()) continue
                
                // Stability Check
                val savedStatusStr = obj.optString("status", DownloadStatus.PAUSED.name)
                // A status name that no longer exists in DownloadStatus restores as PAUSED rather
                // than aborting the whole load.
                var status = try {
                    DownloadStatus.valueOf(savedStatusStr)
                } catch (e: Exception) {
                    DownloadStatus.PAUSED
                }
                
                val localUriStr = obj.optString("localUri", "").ifBlank { null }
                var totalBytes = obj.optLong("totalBytes", 0)
                var isCompleted = obj.optBoolean("isCompleted", false)
                var downloadedBytes = obj.optLong("downloadedBytes", 0L)
                var isPaused = obj.optBoolean("isPaused", false)
                var errorMessage = obj.optString("errorMessage", "").ifBlank { null }
                
                // Verify if completed file genuinely exists
                if (status == DownloadStatus.COMPLETED || isCompleted) {
                    // Accepts both a file URI and a plain path: the URI's path is used when it has
                    // one, otherwise the raw string.
                    val possibleFile = if (localUriStr != null) {
                        val path = android.net.Uri.parse(localUriStr).path
                        if (path != null) File(path) else File(localUriStr)
                    } else null
                    
                    // A completed item whose file is gone or under 100,000 bytes becomes FAILED,
                    // so the UI does not offer a file that cannot play. For example, a 40,000-byte
                    // file fails here.
                    if (possibleFile == null || !possibleFile.exists() || possibleFile.length() < MIN_VALID_VIDEO_BYTES) {
                        // File is missing or broken
                        status = DownloadStatus.FAILED
                        isCompleted = false
                        errorMessage = "Downloaded file was removed from storage"
                        isPaused = false
                    } else {
                        status = DownloadStatus.COMPLETED
                        isCompleted = true
                        isPaused = false
                        downloadedBytes = possibleFile.length()
                        totalBytes = possibleFile.length()
                    }
                } else {
                    // Check if part file exists
                    val partFile = getPartFile(id)
                    // The part file's real length replaces the saved count, since the saved value
                    // may lag behind the bytes actually written.
                    if (partFile.exists()) {
                        downloadedBytes = partFile.length()
                    }
                    // Interrupted downloads revert to QUEUED
                    if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.RESOLVING || status == DownloadStatus.QUEUED || status == DownloadStatus.VERIFYING) {
                        status = DownloadStatus.QUEUED
                        isPaused = false
                    }
                }
                
                // speed is rebuilt from the restored flags, so a stale rate such as "2048 KB/s" is
                // never shown after a restart.
                val item = DownloadItem(
                    id = id,
                    mediaId = obj.optString("mediaId", ""),
                    title = obj.optString("title", "Untitled"),
                    episodeInfo = obj.optString("episodeInfo", "").ifBlank { null },
                    posterUrl = obj.optString("posterUrl", ""),
                    quality = obj.optString("quality", "720P"),
                    totalBytes = totalBytes,
                    downloadedBytes = downloadedBytes,
                    speed = if (isCompleted) "Complete" else if (isPaused) "Paused" else "0 KB/s",
                    isPaused = isPaused,
                    isCompleted = isCompleted,
                    localUri = localUriStr,
                    status = status,
                    errorMessage = errorMessage,
                    seasonNumber = obj.optInt("seasonNumber", 0),
                    episodeNumber = obj.optInt("episodeNumber", 0),
                    streamUrl = obj.optString("streamUrl", ""),
                    createdAt = obj.optLong("createdAt", System.currentTimeMillis())
                )
                items.add(item)
            }
            // Replaces the repository's whole list, so anything already in it is discarded.
            RustBoxRepository.setAllDownloads(items)
            Log.i(TAG, "Restored ${items.size} persisted download items")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load persisted downloads: ${e.message}")
        }
    }

    /**
     * Posts to the Main dispatcher because a Toast must be shown on a thread with a Looper, while
     * callers here usually run on IO. It does nothing when no context is available.
     */
    internal fun showToast(context: Context?, message: String) {
        val ctx = context ?: appContext ?: return
        scope.launch(Dispatchers.Main) {
            android.widget.Toast.makeText(ctx, message, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    // --- Workflow API ---

    fun enqueueFromRepository(
        media: MediaItem,
        quality: String = "720P",
        episode: Episode? = null,
        seasonNumber: Int = 0
    ): Boolean {
        // Uses the stored app context, so it only works after init. Otherwise the onboarding check
        // reports false and the request is parked.
        return startDownload(
            context = appContext,
            media = media,
            quality = quality,
            episodeTitle = episode?.title,
            episode = episode,
            seasonNumber = seasonNumber
        )
    }

    /**
     * Always passes season 0, which makes startDownloadDirect pick the first listed season, or 1,
     * for a series.
     */
    fun startDownload(context: Context?, media: MediaItem, episode: Episode?, quality: String = "720P"): Boolean {
        return startDownload(
            context = context,
            media = media,
            quality = quality,
            episodeTitle = episode?.title,
            episode = episode,
            seasonNumber = 0
        )
    }

    /**
     * Returns true both when the request was parked and when it started, so the result does not
     * tell a caller which one happened.
     */
    fun startDownload(
        context: Context?,
        media: MediaItem,
        quality: String = "720P",
        episodeTitle: String? = null,
        episode: Episode? = null,
        seasonNumber: Int = 0
    ): Boolean {
        // Lets the first caller that supplies a context also perform init.
        if (context != null && appContext == null) {
            init(context)
        }
        val ctx = context ?: appContext
        
        // On first use the request is added to those parked in pendingDownloadRequest and true is
        // returned even though nothing has started. They stay there until clearPendingDownloadRequest.
        if (!hasSeenBackgroundExplanation(ctx)) {
            Log.i(TAG, "Showing background download onboarding explanation for '${media.title}'")
            // Requests are appended, not replaced, so several taps before onboarding are all kept.
            _pendingDownloadRequest.value += PendingDownloadRequest(media, quality, episodeTitle, episode, seasonNumber)
            return true
        }
        
        return startDownloadDirect(ctx, media, quality, episodeTitle, episode, seasonNumber)
    }

    /**
     * Returns false only when storage is too low. Duplicates are answered with a toast or by
     * resuming or retrying, and they still return true.
     */
    fun startDownloadDirect(
        context: Context?,
        media: MediaItem,
        quality: String = "720P",
        episodeTitle: String? = null,
        episode: Episode? = null,
        seasonNumber: Int = 0,
        knownStreamUrl: String? = null
    ): Boolean {
        if (context != null && appContext == null) {
            init(context)
        }
        val normalized = normalizeQuality(quality)
        
        // Check if series episode is specifically targeted
        val isSeries = media.type == MediaType.TV_SERIES && (episode != null || !media.seasons.isNullOrEmpty())
        // A series counts as targeted when an episode is given or seasons are listed. Without an
        // explicit season it uses the first listed season, or 1. Movies, and series without
        // either, use 0/0.
        val sNumber = if (isSeries) {
            if (seasonNumber > 0) seasonNumber else (media.seasons?.firstOrNull()?.seasonNumber ?: 1)
        } else 0
        // For example, a series with seasons but no episode gives episode 1, so the request
        // resolves to S1 E1.
        val eNumber = if (isSeries) {
            (episode?.episodeNumber ?: 1).coerceAtLeast(1)
        } else 0

        val currentTasks = RustBoxRepository.downloads.value
        
        // Check duplicate download details
        val existing = currentTasks.firstOrNull { dl ->
            dl.mediaId == media.id &&
            dl.seasonNumber == sNumber &&
            dl.episodeNumber == eNumber &&
            dl.quality.equals(normalized, ignoreCase = true) &&
            dl.status != DownloadStatus.CANCELLED
        }

        // Matching on media id, season, episode and normalized quality means the same request
        // always finds its earlier item instead of making a second one.
        if (existing != null) {
            when (existing.status) {
                DownloadStatus.COMPLETED -> {
                    // Check file still exists
                    val path = existing.localUri?.let { android.net.Uri.parse(it).path?.let { p -> File(p) } ?: File(existing.localUri) }
                    // A completed item whose file vanished or shrank below the floor is retried in
                    // place, keeping its id.
                    if (path != null && path.exists() && path.length() >= MIN_VALID_VIDEO_BYTES) {
                        showToast(context, "'${media.title}' (${normalized}) is already downloaded")
                        return true
                    } else {
                        // Retry keeps the existing part bytes and clears isCompleted, so the item
                        // rejoins the normal flow.
                        retryDownload(existing.id)
                        return true
                    }
                }
                // The existing worker is left untouched.
                DownloadStatus.DOWNLOADING, DownloadStatus.RESOLVING, DownloadStatus.QUEUED, DownloadStatus.VERIFYING -> {
                    showToast(context, "Download already in progress: ${media.title}")
                    return true
                }
                // Resume keeps the part file, so the transfer can continue with a Range request.
                DownloadStatus.PAUSED, DownloadStatus.FAILED -> {
                    showToast(context, "Resuming download: ${media.title}")
                    resumeDownload(existing.id)
                    return true
                }
                DownloadStatus.CANCELLED -> {
                    // Continue below to re-enqueue
                }
            }
        }

        // Test storage availability before starting
        val availableStorage = getAvailableStorageBytes(context)
        // The floor is twice the 25 MB margin: 52,428,800 bytes. It runs after the duplicate
        // check, so an already-downloaded title is still reported as such when storage is low.
        if (availableStorage < STORAGE_SAFETY_MARGIN_BYTES * 2L) { // ~50 MB min
            showToast(context, "Insufficient storage space (${getFormattedAvailableStorage(context)})")
            return false
        }

        // Formulate episode title info
        val episodeInfoStr = if (isSeries) {
            // A blank episode title falls back to the Episode's own title, then to "Episode N".
            // For example: "S02 E03 • Pilot • 1080P".
            val epTitle = episodeTitle?.takeIf { it.isNotBlank() } ?: episode?.title ?: "Episode $eNumber"
            "S${String.format("%02d", sNumber)} E${String.format("%02d", eNumber)} • $epTitle • $normalized"
        } else {
            "Full Movie • $normalized"
        }

        // The id is deterministic. For example, media "m42", season 2, episode 3 at 1080P gives
        // "dl_m42_2_3_1080P", and a movie gives "dl_m42_0_0_720P". Through upsert, a new request
        // replaces any item with the same id.
        val downloadId = "dl_${media.id}_${sNumber}_${eNumber}_$normalized"
        val needsResolve = knownStreamUrl == null || knownStreamUrl.isBlank()
        
        // Clear old part file if starting from scratch
        val partFile = getPartFile(downloadId)
        // A fresh start must not append to bytes left by an earlier attempt with the same id. A
        // leftover part file would otherwise be resumed with a Range header.
        if (partFile.exists()) {
            partFile.delete()
        }

        val initialItem = DownloadItem(
            id = downloadId,
            mediaId = media.id,
            title = media.title,
            episodeInfo = episodeInfoStr,
            posterUrl = episode?.thumbnail?.takeIf { it.isNotBlank() } ?: media.posterUrl,
            quality = normalized,
            totalBytes = 0,
            downloadedBytes = 0,
            speed = if (needsResolve) "Resolving..." else "Connecting...",
            isPaused = false,
            isCompleted = false,
            localUri = null,
            status = if (needsResolve) DownloadStatus.RESOLVING else DownloadStatus.DOWNLOADING,
            errorMessage = null,
            seasonNumber = sNumber,
            episodeNumber = eNumber,
            streamUrl = knownStreamUrl ?: "",
            createdAt = System.currentTimeMillis()
        )

        // The item is stored and saved before the worker starts, so the worker can find it by id
        // and a crash still leaves it restorable.
        RustBoxRepository.upsertDownloadItem(initialItem)
        persistDownloads()
        showToast(context, "Download started: ${media.title} (${normalized})")

        // forceRefreshUrl is false, since the item was just built. Items without a known URL start
        // in RESOLVING.
        launchDownloadWorker(downloadId, false)
        return true
    }

    /**
     * The state is set to PAUSED and saved before the call is cancelled. That way, when the
     * IOException from the closed stream reaches executeDownload, it sees PAUSED and does not mark
     * the item failed.
     */
    fun pauseDownload(downloadId: String) {
        val file = getPartFile(downloadId)
        val actualDownloaded = if (file.exists()) file.length() else 0L
        
        // Completed items are returned unchanged, so pausing can never undo a finished download.
        RustBoxRepository.updateDownloadById(downloadId) { dl ->
            if (dl.isCompleted || dl.status == DownloadStatus.COMPLETED) return@updateDownloadById dl
            dl.copy(
                isPaused = true,
                status = DownloadStatus.PAUSED,
                speed = "Paused",
                downloadedBytes = if (actualDownloaded > 0) actualDownloaded else dl.downloadedBytes,
                errorMessage = null
            )
        }
        // Both maps lose the id, which lets resumeDownload and the network callback launch a new
        // worker later.
        persistDownloads()
        
        // Cancel active connection calls
        activeCalls[downloadId]?.cancel()
        activeCalls.remove(downloadId)
        
        // Cancel active coroutine job
        activeJobs[downloadId]?.cancel()
        activeJobs.remove(downloadId)
        
        Log.i(TAG, "DOWNLOAD_PAUSED: id=$downloadId bytes=$actualDownloaded")
    }

    /**
     * Ignores unknown ids, completed items, and items whose job is still active.
     */
    fun resumeDownload(downloadId: String) {
        val item = RustBoxRepository.downloads.value.find { it.id == downloadId } ?: return
        if (item.isCompleted || item.status == DownloadStatus.COMPLETED) return
        
        // Don't double-launch if already running
        if (activeJobs[downloadId]?.isActive == true) return
        
        val file = getPartFile(downloadId)
        val existingBytes = if (file.exists()) file.length() else item.downloadedBytes
        
        // An item without a stream URL goes back to RESOLVING, and executeDownload marks such an
        // item failed with "Could not resolve stream URL".
        RustBoxRepository.updateDownloadById(downloadId) { dl ->
            dl.copy(
                isPaused = false,
                status = if (dl.streamUrl.isBlank()) DownloadStatus.RESOLVING else DownloadStatus.DOWNLOADING,
                speed = "Resuming...",
                downloadedBytes = existingBytes,
                errorMessage = null
            )
        }
        persistDownloads()
        
        Log.i(TAG, "DOWNLOAD_RESUMED: id=$downloadId fromBytes=$existingBytes")
        launchDownloadWorker(downloadId, false)
    }

    /**
     * Unlike resume, this first stops any running call and job, so it also works on an item that
     * is stuck mid-transfer. The part file is kept, so a server that honours Range still continues
     * from the stored bytes.
     */
    fun retryDownload(downloadId: String) {
        // Stop existing job if running
        activeCalls[downloadId]?.cancel()
        activeCalls.remove(downloadId)
        activeJobs[downloadId]?.cancel()
        activeJobs.remove(downloadId)
        
        val file = getPartFile(downloadId)
        val dlBytes = if (file.exists()) file.length() else 0L
        
        RustBoxRepository.updateDownloadById(downloadId) { dl ->
            dl.copy(
                isPaused = false,
                isCompleted = false,
                status = DownloadStatus.RESOLVING,
                speed = "Retrying...",
                downloadedBytes = dlBytes,
                errorMessage = null
            )
        }
        persistDownloads()
        
        Log.i(TAG, "DOWNLOAD_RETRY: id=$downloadId fromBytes=$dlBytes")
        // Only retry passes true for forceRefreshUrl.
        launchDownloadWorker(downloadId, true)
    }

    /**
     * Active states pause, PAUSED resumes and FAILED retries. VERIFYING, COMPLETED and CANCELLED
     * fall to the empty branch.
     */
    fun togglePauseResume(downloadId: String) {
        val dl = RustBoxRepository.downloads.value.find { it.id == downloadId } ?: return
        when (dl.status) {
            DownloadStatus.DOWNLOADING, DownloadStatus.RESOLVING, DownloadStatus.QUEUED -> {
                pauseDownload(downloadId)
            }
            DownloadStatus.PAUSED -> {
                resumeDownload(downloadId)
            }
            DownloadStatus.FAILED -> {
                retryDownload(downloadId)
            }
            else -> {}
        }
    }

    /**
     * Stops the network work before deleting anything, so the worker cannot recreate the part file
     * after it is removed.
     */
    fun cancelAndDeleteDownload(downloadId: String) {
        // Cancel active streams
        activeCalls[downloadId]?.cancel()
        activeCalls.remove(downloadId)
        activeJobs[downloadId]?.cancel()
        activeJobs.remove(downloadId)
        
        val item = RustBoxRepository.downloads.value.find { it.id == downloadId }
        
        // Delete associated files
        try {
            val partFile = getPartFile(downloadId)
            if (partFile.exists()) partFile.delete()
            
            if (item != null) {
                val finalFile = getFinalFile(item)
                if (finalFile.exists()) finalFile.delete()
                
                // localUri may name the same file as getFinalFile. The second exists check makes
                // that harmless.
                if (item.localUri != null) {
                    val f = File(android.net.Uri.parse(item.localUri).path ?: item.localUri)
                    if (f.exists()) f.delete()
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Cleanup file error for $downloadId: ${e.message}")
        }
        
        // Remove from repository List
        val filtered = RustBoxRepository.downloads.value.filter { it.id != downloadId }
        // The item is removed rather than marked CANCELLED, so the duplicate check in
        // startDownloadDirect no longer matches it.
        RustBoxRepository.setAllDownloads(filtered)
        persistDownloads()
        
        Log.i(TAG, "DOWNLOAD_CANCELLED_AND_CLEANED: id=$downloadId")
    }

    /**
     * Asks RustBoxDownloadService to start on each launch, then runs runDownloadExecution in a new
     * job registered under the id.
     */
    private fun launchDownloadWorker(downloadId: String, forceRefreshUrl: Boolean) {
        // Request background service startup
        val ctx = appContext
        if (ctx != null) {
            RustBoxDownloadService.start(ctx)
        }

        // Cancel existing job just in case
        activeJobs[downloadId]?.cancel()
        
        // Launched with Dispatchers.IO, the same dispatcher the scope already carries.
        val job = scope.launch(Dispatchers.IO) {
            try {
                runDownloadExecution(downloadId, forceRefreshUrl)
            } catch (e: CancellationException) {
                // Cancellation from pause, retry or delete must propagate. Catching it below would
                // mark a paused item as failed.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "CRITICAL FAILURE IN WORKER CHAIN: id=$downloadId: ${e.stackTraceToString()}")
                markDownloadFailed(downloadId, "Unexpected error: ${e.message ?: "Unknown"}")
            }
        }
        // Overwrites any earlier job for this id, and that job was cancelled just above. This
        // entry is what resumeDownload and the network callback check.
        activeJobs[downloadId] = job
    }

    /**
     * Returns early for unknown or completed items. The network check comes before the URL check,
     * so offline items fail with "No internet connection" even when no URL is known.
     */
    internal suspend fun executeDownload(downloadId: String, forceRefreshUrl: Boolean) {
        withContext(Dispatchers.IO) {
            val item = RustBoxRepository.downloads.value.find { it.id == downloadId } ?: return@withContext
            if (item.isCompleted || item.status == DownloadStatus.COMPLETED) return@withContext
            Log.i(TAG, "DOWNLOAD_WORKER_START: id=$downloadId forceRefreshUrl=$forceRefreshUrl")

            if (!isNetworkAvailable()) {
                markDownloadFailed(downloadId, "No internet connection")
                return@withContext
            }
            val url = item.streamUrl
            if (url.isBlank()) {
                markDownloadFailed(downloadId, "Could not resolve stream URL")
                return@withContext
            }

            val partFile = getPartFile(downloadId)
            // Bytes already in the part file decide the Range start. For example, 4,000,000 bytes
            // sends "Range: bytes=4000000-".
            var existingBytes = if (partFile.exists()) partFile.length() else 0L
            try {
                var expectedTotal = 0L
                // use closes the response on every path. Because use is inline, return@withContext
                // from inside it leaves the whole worker.
                openRangeCall(downloadId, url, emptyMap(), existingBytes).use { response ->
                    if (!response.isSuccessful) {
                        markDownloadFailed(downloadId, "Server error (HTTP ${response.code})")
                        return@withContext
                    }
                    // A full response means the server ignored the range request
                    val append = existingBytes > 0L && response.code == 206
                    // A 200 reply carries the whole file. Resetting to 0 makes the
                    // FileOutputStream below open without append, which truncates the stale part.
                    if (!append) existingBytes = 0L
                    val body = response.body ?: run {
                        markDownloadFailed(downloadId, "Empty response from server")
                        return@withContext
                    }
                    val contentLength = body.contentLength()
                    // For example, with 4,000,000 bytes on disk and a 206 reply of 6,000,000
                    // bytes, the expected total is 10,000,000. An unknown length (-1) gives 0,
                    // which skips the size check during verification.
                    expectedTotal = if (contentLength > 0L) existingBytes + contentLength else 0L
                    val startBytes = existingBytes
                    val totalForItem = expectedTotal
                    RustBoxRepository.updateDownloadById(downloadId) { dl ->
                        dl.copy(
                            status = DownloadStatus.DOWNLOADING,
                            totalBytes = totalForItem,
                            downloadedBytes = startBytes,
                            speed = "Connecting..."
                        )
                    }

                    var downloaded = existingBytes
                    var lastUpdate = System.currentTimeMillis()
                    var bytesSinceUpdate = 0L
                    body.byteStream().use { input ->
                        FileOutputStream(partFile, append).use { output ->
                            val buffer = ByteArray(64 * 1024)
                            // Reads in 64 KB chunks until end of stream, which read reports as -1.
                            while (true) {
                                // ensureActive throws CancellationException between chunks once
                                // the job is cancelled. That exception is not an IOException, so
                                // it skips the failure handler below.
                                ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                downloaded += read
                                bytesSinceUpdate += read
                                val now = System.currentTimeMillis()
                                // The repository is updated at most about once per second, to
                                // avoid flooding collectors with a change per chunk.
                                if (now - lastUpdate >= 1000L) {
                                    // Integer math. For example, 3,145,728 bytes over 1,500 ms
                                    // gives 3,145,728 × 1000 / 1500 = 2,097,152 bytes per second,
                                    // which is 2048 KB/s.
                                    val speedKb = bytesSinceUpdate * 1000L / (now - lastUpdate) / 1024L
                                    val current = downloaded
                                    RustBoxRepository.updateDownloadById(downloadId) { dl ->
                                        dl.copy(downloadedBytes = current, speed = "$speedKb KB/s")
                                    }
                                    lastUpdate = now
                                    bytesSinceUpdate = 0L
                                }
                            }
                        }
                    }
                }

                // The file length on disk, not the counter, is recorded, because that is what
                // verification and renaming act on.
                val writtenBytes = partFile.length()
                RustBoxRepository.updateDownloadById(downloadId) { dl ->
                    dl.copy(status = DownloadStatus.VERIFYING, downloadedBytes = writtenBytes, speed = "Verifying...")
                }
                // A failed check deletes the part file, so the next attempt starts from zero
                // instead of appending to bad data.
                val problem = verifyDownloadedMediaFile(partFile, expectedTotal)
                if (problem != null) {
                    markDownloadFailed(downloadId, problem, cleanPartial = true)
                    return@withContext
                }

                val finalFile = getFinalFile(item)
                // The rename can fail, for example on some storage setups. The copy-then-delete
                // fallback still leaves only the final file.
                if (!partFile.renameTo(finalFile)) {
                    partFile.copyTo(finalFile, overwrite = true)
                    partFile.delete()
                }
                val finalLength = finalFile.length()
                RustBoxRepository.updateDownloadById(downloadId) { dl ->
                    dl.copy(
                        totalBytes = finalLength,
                        downloadedBytes = finalLength,
                        speed = "Complete",
                        isPaused = false,
                        isCompleted = true,
                        localUri = Uri.fromFile(finalFile).toString(),
                        status = DownloadStatus.COMPLETED,
                        errorMessage = null
                    )
                }
                // Completion is saved at once, so a restart restores the item as COMPLETED.
                persistDownloads()
                showToast(null, "Download complete: ${item.title}")
                Log.i(TAG, "DOWNLOAD_COMPLETED: id=$downloadId bytes=$finalLength")
            } catch (e: IOException) {
                // Pausing or cancelling closes the call, which also surfaces here
                val stillWanted = isActive && RustBoxRepository.downloads.value.any {
                    it.id == downloadId && it.status != DownloadStatus.PAUSED
                }
                // Marks the item failed only if the coroutine is still active and the item still
                // exists in a non-PAUSED state. Paused or deleted downloads therefore end quietly.
                if (stillWanted) {
                    markDownloadFailed(downloadId, "Network error: ${e.message ?: "connection lost"}")
                }
            } finally {
                // Runs on every exit, including cancellation, so a stale call is never cancelled
                // later by pause or retry.
                activeCalls.remove(downloadId)
            }
        }
    }

    /**
     * Blocking. It must run off the main thread, and the caller owns the returned Response and
     * must close it.
     */
    @Throws(IOException::class)
    internal fun openRangeCall(downloadId: String, url: String, headers: Map<String, String>, existingBytes: Long): Response {
        val builder = Request.Builder().url(url)
        for ((key, value) in headers) {
            builder.header(key, value)
        }
        // Set after the caller's headers, so this Range value wins over any Range passed in the
        // map.
        if (existingBytes > 0L) {
            builder.header("Range", "bytes=$existingBytes-")
        }
        val call = downloadHttpClient.newCall(builder.build())
        // Registered before execute, so pause or cancel can abort the call even while it is still
        // connecting.
        activeCalls[downloadId] = call
        return call.execute()
    }

    /**
     * Returns a failure reason, or null when the file looks like playable media.
     */
    @Throws(IOException::class)
    internal fun verifyDownloadedMediaFile(file: File, expectedTotalBytes: Long): String? {
        // The checks run from cheapest to costliest: existence, the size floor, the expected
        // length, the header bytes, then a media probe.
        if (!file.exists()) {
            return "Downloaded file does not exist"
        }
        val length = file.length()
        if (length < MIN_VALID_VIDEO_BYTES) {
            return "Downloaded file is too small ($length bytes)"
        }
        // For example, 9,500,000 bytes against an expected 10,000,000 fails with "Incomplete
        // download (9500000 / 10000000 bytes)".
        if (expectedTotalBytes > 0L && length < expectedTotalBytes) {
            return "Incomplete download ($length / $expectedTotalBytes bytes)"
        }
        val header = ByteArray(64)
        // A single read may return fewer than 64 bytes. Fewer than 12 counts as a corrupt header.
        val read = FileInputStream(file).use { it.read(header) }
        if (read < 12) {
            return "Corrupted media header"
        }
        // ISO_8859_1 maps each byte to exactly one character, so atom names and markup can be
        // found with plain text searches.
        val headerText = String(header, 0, read, Charsets.ISO_8859_1)
        // HTML or JSON instead of video data means the server sent an error page
        if (headerText.trimStart().startsWith("<") || headerText.trimStart().startsWith("{")) {
            return "Server returned an error page instead of video data"
        }
        // Only the first 64 bytes are searched, so "moov" or "mdat" are found only when they sit
        // at the very start.
        val hasMp4Atoms = headerText.contains("ftyp") || headerText.contains("moov") || headerText.contains("mdat")
        var hasPlayableTracks = false
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            val hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)
            val hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            // Any one sign of media is enough: a video track, an audio track, or a positive
            // duration. A probe that throws is only logged and counts as no tracks.
            if (hasVideo == "yes" || hasAudio == "yes" || durationMs > 0L) {
                hasPlayableTracks = true
            }
        } catch (e: Exception) {
            Log.w(TAG, "MediaMetadataRetriever probe note: ${e.message}")
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
        // The file passes if either the header atoms or the probe look like media. It fails only
        // when both find nothing.
        if (!hasMp4Atoms && !hasPlayableTracks) {
            return "Downloaded file is not a playable video format"
        }
        return null
    }

    /**
     * When cleanPartial is false, the part file is kept, so a later resume or retry continues from
     * its bytes.
     */
    internal fun markDownloadFailed(downloadId: String, reason: String, cleanPartial: Boolean = false) {
        if (cleanPartial) {
            try {
                val partFile = getPartFile(downloadId)
                if (partFile.exists()) partFile.delete()
            } catch (e: Exception) {
            }
        }
        // Re-checked after the optional delete, so a cleaned item records 0 bytes while an
        // uncleaned one records the real length.
        val partFile = getPartFile(downloadId).takeIf { it.exists() }
        val remainingBytes = partFile?.length() ?: 0L

        RustBoxRepository.updateDownloadById(downloadId) { dl ->
            dl.copy(
                downloadedBytes = if (cleanPartial) 0L else remainingBytes,
                speed = "Failed",
                isPaused = false,
                isCompleted = false,
                status = DownloadStatus.FAILED,
                errorMessage = reason
            )
        }
        persistDownloads()

        // The title is read after the update. If the id is not in the list, it falls back to
        // "Download" for the notification.
        val title = RustBoxRepository.downloads.value.find { it.id == downloadId }?.title ?: "Download"
        val ctx = appContext
        if (ctx != null) {
            RustBoxNotificationManager.showDownloadFailureNotification(ctx, title, downloadId, reason)
        }
        showToast(appContext, reason)
        Log.e(TAG, "DOWNLOAD_FAILED: id=$downloadId reason=$reason cleanPartial=$cleanPartial")
    }
}
