/*
 * Fetches a JSON status document from a primary or fallback host, caches it with its ETag in
 * shared preferences, and turns it into an app availability state. init applies the cache at once,
 * starts a background fetch, refetches when the app returns to the foreground, and re-applies the
 * cache whenever the state flow of RustBoxApiClient.circuitBreaker emits. fetchStatus and the
 * foreground listener share the stored last-fetch time, and the throttle window is longer while
 * the breaker is not CLOSED. applyParsedStatus checks force_update first, then maintenance, and
 * otherwise derives the state from the breaker.
 */
package com.example.data.status

import android.content.Context
import android.net.Uri
import android.util.Log
import com.example.data.AppForegroundTracker
import com.example.data.circuitbreaker.RustBoxCircuitBreaker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * RemoteStatusManager fetches, caches and applies the remote service status.
 */
object RemoteStatusManager {
    private const val TAG = "RemoteStatusManager"
    private const val PREFS_NAME = "rustbox_remote_status_prefs"
    private const val KEY_CACHED_JSON = "cached_status_json"
    private const val KEY_CACHED_ETAG = "cached_status_etag"
    private const val KEY_LAST_FETCH_MS = "last_fetch_ms"

    /**
     * Compared against now minus the stored last-fetch time: with a last fetch at 0 and now at
     * 200000 ms, 200000 < 300000, so a non-forced fetch is skipped.
     */
    private const val NORMAL_THROTTLE_MS = 5L * 60L * 1000L   // 5 minutes
    private const val OPEN_THROTTLE_MS   = 10L * 60L * 1000L  // 10 minutes when the breaker is not CLOSED

    private const val STATUS_PRIMARY_URL = "https://status.appservice.example/status.json"
    private const val STATUS_FALLBACK_URL = "https://status-fallback.example/status.json"

    /**
     * Makes init do its setup once; later calls return immediately.
     */
    private var isInitialized = false
    // Allowlist of hosts permitted for app update links
    private val ALLOWED_UPDATE_HOSTS = setOf("appservice.example", "api.appservice.example", "play.google.com")
    /**
     * Each attempt is capped at 4 s for the whole call, so trying both URLs takes at most about 8
     * s.
     */
    internal val statusClient = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .callTimeout(4, TimeUnit.SECONDS)
        .build()

    private val scope = CoroutineScope(Dispatchers.IO)

    fun init(context: Context) {
        if (isInitialized) return
        isInitialized = true
        // The application context is kept because the listener and coroutines outlive the caller.
        val appContext = context.applicationContext

        // Applies cached JSON before any network call so a state exists at once; with no cache,
        // "{}" yields the breaker-derived state.
        loadCachedStatus(appContext)

        // Register foreground listener
        AppForegroundTracker.addForegroundListener {
            val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val lastFetch = prefs.getLong(KEY_LAST_FETCH_MS, 0L)
            val now = System.currentTimeMillis()
            // Same throttle rule as fetchStatus, checked here to avoid launching a coroutine that
            // would return false anyway.
            val throttle = if (RustBoxCircuitBreaker.state != RustBoxCircuitBreaker.State.CLOSED)
                                OPEN_THROTTLE_MS else NORMAL_THROTTLE_MS
            if (now - lastFetch < throttle) return@addForegroundListener
            scope.launch { fetchStatus(appContext) }
        }

        // Initial background fetch
        scope.launch {
            fetchStatus(appContext)
        }
        // Re-applies the cached JSON on every emission, so breaker-derived states change without a
        // network request.
        scope.launch { com.example.data.api.RustBoxApiClient.circuitBreaker.stateFlow.collect { loadCachedStatus(appContext) } }
    }

    /**
     * Returns true only when a host answers 304 or 2xx with a non-blank body; force skips the
     * throttle. Runs on IO because execute blocks.
     */
    suspend fun fetchStatus(context: Context, force: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastFetch = prefs.getLong(KEY_LAST_FETCH_MS, 0L)
        val throttle = if (RustBoxCircuitBreaker.state != RustBoxCircuitBreaker.State.CLOSED)
                            OPEN_THROTTLE_MS else NORMAL_THROTTLE_MS
        if (!force && (now - lastFetch < throttle)) return@withContext false

        // An empty string means no cached ETag, so no conditional header is sent.
        val cachedEtag = prefs.getString(KEY_CACHED_ETAG, "") ?: ""

        var fetched = false
        // Try primary host, then fallback
        for (url in listOf(STATUS_PRIMARY_URL, STATUS_FALLBACK_URL)) {
            try {
                val requestBuilder = Request.Builder()
                    .url(url)
                    .header("User-Agent", "RustBox-Android/2.0.1.2.2")
                // Lets the server answer 304 when the status is unchanged, avoiding a body
                // download.
                if (cachedEtag.isNotBlank()) requestBuilder.header("If-None-Match", cachedEtag)

                statusClient.newCall(requestBuilder.build()).execute().use { response ->
                    when {
                        // Unchanged status: only the timestamp is refreshed and the cached JSON is
                        // re-applied. If no JSON is cached, applyParsedStatus gets null and
                        // changes nothing.
                        response.code == 304 -> {
                            prefs.edit().putLong(KEY_LAST_FETCH_MS, now).apply()
                            applyParsedStatus(context, prefs.getString(KEY_CACHED_JSON, null))
                            fetched = true
                            return@withContext true
                        }
                        response.isSuccessful -> {
                            val body = response.body?.string()
                            // Leaving use without setting fetched makes the loop try the next URL;
                            // other non-2xx codes take the same path.
                            if (body.isNullOrBlank()) return@use
                            // A missing ETag is stored as empty, so the next request is
                            // unconditional.
                            val newEtag = response.header("ETag") ?: ""
                            // JSON, ETag and timestamp go in one edit, so they stay consistent
                            // with each other.
                            prefs.edit()
                                .putString(KEY_CACHED_JSON, body)
                                .putString(KEY_CACHED_ETAG, newEtag)
                                .putLong(KEY_LAST_FETCH_MS, now)
                                .apply()
                            applyParsedStatus(context, body)
                            fetched = true
                            return@withContext true
                        }
                    }
                }
            } catch (e: Exception) {
                // Timeouts and network errors end up here; the loop then moves on to the fallback
                // URL.
                Log.w(TAG, "Failed to fetch status from $url: ${e.message}")
            }
        }

        // Both hosts failed — fall back to the cached status, if any
        if (!fetched) {
            // Reached only when neither URL succeeded. The timestamp is not updated, so the next
            // foreground event or call is not throttled by this failed attempt.
            applyParsedStatus(context, prefs.getString(KEY_CACHED_JSON, null) ?: "{}")
        }
        return@withContext fetched
    }

    /**
     * Applies whatever JSON is cached, or "{}" if none, which falls through to the breaker-derived
     * state.
     */
    private fun loadCachedStatus(context: Context) {
        val cache = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        applyParsedStatus(context, cache.getString(KEY_CACHED_JSON, null) ?: "{}")
    }

    /**
     * Null or blank input changes nothing. Malformed JSON is caught and logged, leaving the
     * availability state as it was. The first matching branch wins.
     */
    internal fun applyParsedStatus(context: Context, jsonStr: String?) {
        if (jsonStr.isNullOrBlank()) return
        try {
            val obj = JSONObject(jsonStr)

            // breaker_reset_token handling
            val resetToken = obj.optString("breaker_reset_token", "")
            if (resetToken.isNotBlank()) {
                // Called on every apply, including cache re-applies, so the same token can be
                // passed many times.
                RustBoxCircuitBreaker.onRemoteReset(resetToken)
            }

            // Priority 1: force_update
            val forceUpdateObj = obj.optJSONObject("force_update")
            if (forceUpdateObj != null && forceUpdateObj.optBoolean("required", false)) {
                // Defaults cover missing fields. If the installed version is not lower than
                // minimum_version, force_update is ignored and maintenance is checked next.
                val minVersion = forceUpdateObj.optString("minimum_version", "2.0.1.1.8")
                val updateUrl  = forceUpdateObj.optString("update_url", "https://appservice.example/download")

                // Compare the installed app version against the required minimum
                if (isVersionLower("2.0.1.2.2", minVersion)) {
                    // Only allowlisted hosts may be used as update links
                    val safeUrl = if (isUrlAllowed(updateUrl)) updateUrl else "https://appservice.example/download"
                    // An update_url whose host fails the allowlist is replaced by the default
                    // download URL.
                    AppAvailability.updateState(
                        AvailabilityState.FORCE_UPDATE,
                        forceUpdate = ForceUpdateInfo(
                            minVersion = minVersion,
                            updateUrl = safeUrl,
                            releaseNotes = forceUpdateObj.optString(
                                "release_notes", "A critical update is required.")
                        )
                    )
                    return
                }
            }

            // Priority 2: maintenance
            val maintenanceObj = obj.optJSONObject("maintenance")
            // Only reached when no force update applied.
            if (maintenanceObj != null && maintenanceObj.optBoolean("active", false)) {
                // optString without a default returns "" for a missing key, so ifBlank turns an
                // absent or blank estimated_recovery into null.
                AppAvailability.updateState(
                    AvailabilityState.MAINTENANCE,
                    maintenance = MaintenanceInfo(
                        title             = maintenanceObj.optString("title", "Under Maintenance"),
                        messageEn         = maintenanceObj.optString("message",
                                                "RustBox services are temporarily offline for scheduled system optimization."),
                        messageUr         = maintenanceObj.optString("message_ur",
                                                "RustBox سروسز دیکھ بھال کے لیے عارضی طور پر بند ہیں۔ براہ کرم کچھ دیر بعد دوبارہ کوشش کریں۔"),
                        estimatedRecovery = maintenanceObj.optString("estimated_recovery").ifBlank { null }
                    )
                )
                return
            }

            // No remote override: derive the state from the circuit breaker.
            // An OPEN breaker shows the maintenance screen.
            when (RustBoxCircuitBreaker.state) {
                // With no remote override, each breaker state maps to one availability state: OPEN
                // to maintenance with built-in text, HALF_OPEN to DEGRADED, CLOSED to NORMAL.
                RustBoxCircuitBreaker.State.OPEN -> {
                    AppAvailability.updateState(
                        AvailabilityState.MAINTENANCE,
                        maintenance = MaintenanceInfo(
                            title   = "High Demand / System Maintenance",
                            messageEn = "RustBox is currently experiencing high load or scheduled maintenance. Systems will resume shortly.",
                            messageUr = "RustBox پر اس وقت معمول سے زیادہ لوڈ ہے یا دیکھ بھال جاری ہے۔ سروس جلد بحال ہو جائے گی۔"
                        )
                    )
                }
                RustBoxCircuitBreaker.State.HALF_OPEN -> {
                    AppAvailability.updateState(AvailabilityState.DEGRADED)
                }
                RustBoxCircuitBreaker.State.CLOSED -> {
                    AppAvailability.updateState(AvailabilityState.NORMAL)
                }
            }

        } catch (e: Exception) {
            Log.w(TAG, "Error applying parsed status: ${e.message}")
        }
    }

    /** url must have an allowlisted host or a subdomain of one. */
    private fun isUrlAllowed(urlStr: String): Boolean = try {
        // A URL with no host, such as a relative path, is rejected. Subdomains pass through
        // endsWith with a leading dot: "cdn.appservice.example" matches, but
        // "otherappservice.example" does not.
        val uri = Uri.parse(urlStr)
        val host = uri.host ?: return false
        ALLOWED_UPDATE_HOSTS.any { host.equals(it, ignoreCase = true) || host.endsWith(".$it") }
    } catch (_: Exception) { false }

    private fun isVersionLower(current: String, minimum: String): Boolean {
        return try {
            val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
            val minParts = minimum.split(".").map { it.toIntOrNull() ?: 0 }
            val len = maxOf(currentParts.size, minParts.size)
            for (i in 0 until len) {
                val c = currentParts.getOrElse(i) { 0 }
                val m = minParts.getOrElse(i) { 0 }
                if (c < m) return true
                if (c > m) return false
            }
            false
        } catch (e: Exception) {
            false
        }
    }
}
