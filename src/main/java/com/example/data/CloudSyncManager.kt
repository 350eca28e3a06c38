/*
 * Keeps this device's cloud auth token, device secret and analytics event queue in a private
 * SharedPreferences file, and drives registration and data sync against RustBoxApiClient on one
 * shared IO coroutine scope. Token reads go through getAuthToken, which fills the in-memory
 * cachedToken from disk. ensureRegistered serializes registration behind a Mutex, and each sync
 * step calls it first so every request carries a token. handleTokenExpired needs init to have
 * stored appContext first; it tries refreshCloudToken with the old token and falls back to forced
 * re-registration. Events are appended to a capped JSON array under the object's monitor, and a
 * debounced job later empties it.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.data.api.RustBoxApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * As a Kotlin object, every field below is a single process-wide instance shared by all callers
 * and coroutines.
 */
object CloudSyncManager {
    private const val TAG = "CloudSyncManager"
    private const val PREFS_SYNC = "rustbox_cloud_sync_prefs"
    /**
     * Holds a JSON array string of queued events, trimmed to the 50 newest on each append.
     */
    private const val KEY_PENDING_EVENTS = "pending_events_queue"
    private const val KEY_LAST_SYNC_TS = "last_sync_timestamp"
    /**
     * Primary token key; getAuthToken falls back to a second "auth_token" key, and clearAuthToken
     * removes both.
     */
    private const val KEY_AUTH_TOKEN = "cloud_auth_token"
    private const val KEY_DEVICE_SECRET = "cloud_device_secret"

    /**
     * Nothing here cancels this scope; only the debounce job is cancelled individually.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the pending delayed flush so that a newer event can cancel it and restart the timer.
     */
    private var debounceFlushJob: Job? = null

    // Registration state control
    private val registrationMutex = Mutex()
    @Volatile
    var appContext: Context? = null
        private set
    @Volatile
    private var cachedToken: String? = null

    /**
     * Handle expired/rejected token by clearing cache, refreshing the token and refreshing entitlements.
     */
    fun handleTokenExpired() {
        Log.w(TAG, "Auth token expired or rejected (401). Attempting refresh.")
        // If init has not run, there is no context, so the call does nothing.
        val ctx = appContext ?: return
        
        // 1. Store the dead token to pass to server
        val oldToken = cachedToken ?: getAuthToken(ctx)
        
        // 2. Clear in-memory & disk auth state right away
        cachedToken = null
        // apply() updates the in-memory prefs map at once, so a getAuthToken call that now misses
        // the cleared cache also finds no token on disk.
        getPrefs(ctx).edit().remove(KEY_AUTH_TOKEN).apply()
        
        // 3. Re-trigger registration/token refresh on a background thread
        scope.launch {
            // Any exception from the refresh path, including from refreshCloudToken, leads to a
            // forced re-registration in the catch block.
            try {
                val deviceId = com.example.data.DeviceUserManager.getDeviceId(ctx)
                val deviceSecret = getDeviceSecret(ctx)
                
                // Refresh token using the old token
                val newToken = RustBoxApiClient.refreshCloudToken(deviceId, deviceSecret, oldToken)
                // A null or blank result means the refresh gave no token; forced registration then
                // clears the token again and registers from scratch.
                if (!newToken.isNullOrBlank()) {
                    saveAuthToken(ctx, newToken)
                    Log.i(TAG, "Auth token refreshed successfully.")
                    // Entitlements are refreshed after a new token is obtained, in this branch and
                    // in both fallbacks below.
                    com.example.data.RustBoxEntitlementManager.refreshEntitlements(ctx)
                } else {
                    // Fallback to full re-registration
                    ensureRegistered(ctx, forceRefresh = true)
                    com.example.data.RustBoxEntitlementManager.refreshEntitlements(ctx)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Token refresh failed: ${e.message}. Re-registering.")
                ensureRegistered(ctx, forceRefresh = true)
                com.example.data.RustBoxEntitlementManager.refreshEntitlements(ctx)
            }
        }
    }

    /**
     * commit() makes the removal reach disk before returning, and both token keys are removed so
     * getAuthToken cannot fall back to the second one.
     */
    fun clearAuthToken(context: Context) {
        cachedToken = null
        getPrefs(context).edit().remove(KEY_AUTH_TOKEN).remove("auth_token").commit()
    }

    /**
     * The old token is read before clearing so it can be sent to refreshCloudToken. On an empty
     * result, the non-forced ensureRegistered finds no token, because it was just cleared, so it
     * registers again and returns the new token or null.
     */
    suspend fun refreshToken(context: Context): String? = withContext(Dispatchers.IO) {
        val oldToken = cachedToken ?: getAuthToken(context)
        clearAuthToken(context)
        val deviceId = com.example.data.DeviceUserManager.getDeviceId(context)
        val deviceSecret = getDeviceSecret(context)
        val newToken = RustBoxApiClient.refreshCloudToken(deviceId, deviceSecret, oldToken)
        if (!newToken.isNullOrBlank()) {
            saveAuthToken(context, newToken)
            newToken
        } else {
            ensureRegistered(context, forceRefresh = false)
        }
    }

    /**
     * Reads only memory, never prefs; it is null until getAuthToken, saveAuthToken or a
     * registration fills it.
     */
    fun getCachedAuthToken(): String? = cachedToken

    private fun getPrefs(context: Context) =
        context.getSharedPreferences(PREFS_SYNC, Context.MODE_PRIVATE)

    /**
     * Creates and stores a secret on first use, and also when the stored one is blank. Two UUIDs
     * without dashes give 64 hex characters, of which the first 32 are kept. ensureRegistered may
     * later overwrite it with a server-issued secret.
     */
    fun getDeviceSecret(context: Context): String {
        val prefs = getPrefs(context)
        var secret = prefs.getString(KEY_DEVICE_SECRET, null)
        if (secret.isNullOrBlank()) {
            // Generate a 32 character random device secret
            secret = (UUID.randomUUID().toString().replace("-", "") + 
                      UUID.randomUUID().toString().replace("-", "")).take(32)
            prefs.edit().putString(KEY_DEVICE_SECRET, secret).apply()
        }
        return secret
    }

    /**
     * A blank cached token is ignored and disk is read again; the disk result, even null, replaces
     * the cache.
     */
    fun getAuthToken(context: Context): String? {
        cachedToken?.let { if (it.isNotBlank()) return it }
        
        val prefs = getPrefs(context)
        val saved = prefs.getString(KEY_AUTH_TOKEN, null) ?: prefs.getString("auth_token", null)
        cachedToken = saved
        return saved
    }

    /**
     * The cache is set first, then commit() writes synchronously, so the token is on disk before
     * callers go on.
     */
    private fun saveAuthToken(context: Context, token: String) {
        cachedToken = token
        getPrefs(context).edit().putString(KEY_AUTH_TOKEN, token).commit()
    }

    /**
     * Initialize cloud synchronization. Performs registration, then syncs history, watchlist and
     * preferences and marks the sync state as synced.
     */
    fun init(context: Context) {
        // Only the application context is kept in the singleton, while the launched work uses the
        // context that was passed in.
        appContext = context.applicationContext
        scope.launch {
            try {
                // Registration runs first, so syncAll's own ensureRegistered call finds the saved
                // token and returns it without a second request.
                ensureRegistered(context, forceRefresh = false)
                syncAll(context)
            } catch (e: Exception) {
                Log.w(TAG, "CloudSyncManager init warning: ${e.message}")
            }
        }
    }

    /**
     * Ensures the device is registered and has a valid secure auth token.
     * Uses a single-registration Mutex to prevent concurrent registration requests.
     */
    suspend fun ensureRegistered(context: Context, forceRefresh: Boolean = false): String? {
        // The lock spans the whole IO block, so concurrent callers wait; once the first one saves
        // a token, non-forced callers return it from the check below. Forced calls always clear
        // the token and register again.
        registrationMutex.withLock {
            return withContext(Dispatchers.IO) {
                if (!forceRefresh) {
                    val existing = getAuthToken(context)
                    if (!existing.isNullOrBlank()) {
                        return@withContext existing
                    }
                } else {
                    clearAuthToken(context)
                }

                var deviceId = com.example.data.DeviceUserManager.getDeviceId(context)
                var userName = com.example.data.DeviceUserManager.getUserName(context)
                // Build fields are sent as device metadata with each registration attempt,
                // including the conflict retry.
                val deviceInfo = mapOf(
                    "model" to android.os.Build.MODEL,
                    "manufacturer" to android.os.Build.MANUFACTURER,
                    "os_version" to android.os.Build.VERSION.RELEASE,
                    "sdk_int" to android.os.Build.VERSION.SDK_INT
                )
                var deviceSecret = getDeviceSecret(context)
                val deviceIdHash = com.example.data.DeviceUserManager.getDeviceIdHash(context)
                val installationId = com.example.data.DeviceUserManager.getInstallationId(context)

                // Exceptions from either registration call are logged and give null. Exceptions
                // from the DeviceUserManager lookups above this try propagate to the caller.
                try {
                    var response = RustBoxApiClient.registerCloudUser(
                        deviceId = deviceId,
                        userName = userName,
                        deviceInfo = deviceInfo,
                        deviceSecret = deviceSecret,
                        deviceIdHash = deviceIdHash,
                        installationId = installationId
                    )

                    // If we hit a 409 CONFLICT (Identity mismatch), clear identity and retry registration
                    if (response != null && response.isConflict) {
                        Log.w(TAG, "409 Identity conflict for $deviceId. Resetting local identity to fresh RB-XXXXXX.")
                        // The reset supplies the new id, and removing the secret lets
                        // getDeviceSecret generate a fresh one for the retry. Only one retry is
                        // made; a second conflict ends in null unless that response carries a
                        // token.
                        deviceId = com.example.data.DeviceUserManager.resetIdentityOnConflict(context)
                        // Clear secrets and cached token
                        getPrefs(context).edit()
                            .remove(KEY_DEVICE_SECRET)
                            .remove(KEY_AUTH_TOKEN)
                            .apply()
                        
                        deviceSecret = getDeviceSecret(context)
                        userName = com.example.data.DeviceUserManager.getUserName(context)
                        
                        // Retry registration immediately with fresh IDs
                        response = RustBoxApiClient.registerCloudUser(
                            deviceId = deviceId,
                            userName = userName,
                            deviceInfo = deviceInfo,
                            deviceSecret = deviceSecret,
                            deviceIdHash = deviceIdHash,
                            installationId = installationId
                        )
                    }

                    // A blocked response records the status and returns null without saving a
                    // token, so every sync step that depends on ensureRegistered stops.
                    if (response != null && response.isBlocked) {
                        com.example.data.DeviceUserManager.setAccountStatus(context, "BLOCKED")
                        Log.e(TAG, "Device or account is BLOCKED by server policy.")
                        return@withContext null
                    }

                    if (response != null && !response.token.isNullOrBlank()) {
                        val token = response.token
                        saveAuthToken(context, token)
                        
                        // Save returned device secret
                        if (!response.deviceSecret.isNullOrBlank()) {
                            // A server-issued secret replaces the locally generated one.
                            getPrefs(context).edit()
                                .putString(KEY_DEVICE_SECRET, response.deviceSecret)
                                .apply()
                        }

                        // Save backend generated RB-XXXXXX rustboxId if available
                        response.rustboxId?.let { com.example.data.DeviceUserManager.setRustBoxId(context, it) }
                        
                        // Save backend referral code
                        response.referralCode?.let { com.example.data.DeviceUserManager.setReferralCode(context, it) }

                        // Save referral share URL if available
                        response.referralShareUrl?.let { com.example.data.DeviceUserManager.setReferralShareUrl(context, it) }

                        // Save initial entitlement snapshot from registration
                        response.entitlement?.let {
                            // Stores the registration's entitlement values locally until
                            // RustBoxEntitlementManager refreshes them.
                            com.example.data.DeviceUserManager.setEntitlementTier(context, it.tier)
                            com.example.data.DeviceUserManager.setMaxQuality(context, it.maxQuality)
                            com.example.data.DeviceUserManager.setDownloadAllowance(context, it.downloadAllowance)
                            com.example.data.DeviceUserManager.setDownloadsUsed(context, it.downloadsUsed)
                        }

                        Log.i(TAG, "Device registered/verified. RustBox ID: ${response.rustboxId ?: deviceId}. Reinstall: ${response.reinstalled}")
                        return@withContext token
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Registration attempt failed: ${e.message}")
                }
                // Reached when there is no response, the token is blank, or an exception was
                // caught.
                return@withContext null
            }
        }
    }

    /**
     * Queue a presence/viewing analytics event.
     */
    fun queueEvent(
        context: Context,
        contentId: String,
        eventType: String,
        watchDuration: Double = 0.0,
        completionPercentage: Double = 0.0,
        sourceScreen: String = "",
        metadata: Map<String, Any> = emptyMap()
    ) {
        // Events without a content id are dropped before any work is launched.
        if (contentId.isBlank()) return
        scope.launch {
            val event = JSONObject().apply {
                put("event_id", "evt_${UUID.randomUUID()}")
                put("user_id", com.example.data.DeviceUserManager.getDeviceId(context))
                put("content_id", contentId)
                put("event_type", eventType)
                // Seconds since the epoch as a Double: 1_234_567 ms becomes 1234.567.
                put("timestamp", System.currentTimeMillis() / 1000.0)
                put("watch_duration", watchDuration)
                put("completion_percentage", completionPercentage)
                put("source_screen", sourceScreen)
                val metaObj = JSONObject()
                for ((k, v) in metadata) {
                    metaObj.put(k, v)
                }
                put("metadata", metaObj)
            }

            // The object's monitor serializes this read-modify-write of the queue against other
            // queueEvent coroutines and against flushPendingEvents.
            synchronized(this@CloudSyncManager) {
                val prefs = getPrefs(context)
                val queueStr = prefs.getString(KEY_PENDING_EVENTS, "[]") ?: "[]"
                // Unparseable stored JSON is replaced by an empty queue, so that event history is
                // lost.
                val array = try { JSONArray(queueStr) } catch (e: Exception) { JSONArray() }
                array.put(event)
                
                // Keep only the 50 newest events in the local queue
                while (array.length() > 50) {
                    // Index 0 is the oldest event; for example, a 51st append drops the first
                    // entry, leaving 50.
                    array.remove(0)
                }
                prefs.edit().putString(KEY_PENDING_EVENTS, array.toString()).apply()
            }

            // Schedule automatic delay flush
            scheduleDebounceFlush(context)
        }
    }

    /**
     * Each new event cancels the previous timer, so the flush runs 2 minutes after the last event;
     * events arriving less than 2 minutes apart keep postponing it.
     */
    private fun scheduleDebounceFlush(context: Context) {
        debounceFlushJob?.cancel()
        debounceFlushJob = scope.launch {
            delay(120_000L) // 2-minute debounce
            flushPendingEvents(context)
        }
    }

    /**
     * Clears the local pending event queue.
     */
    suspend fun flushPendingEvents(context: Context) {
        withContext(Dispatchers.IO) {
            val prefs = getPrefs(context)
            synchronized(this@CloudSyncManager) {
                // Writes an empty array under the same monitor that queueEvent uses, so a flush
                // never interleaves with an append.
                prefs.edit().putString(KEY_PENDING_EVENTS, "[]").apply()
            }
        }
    }

    // Public sync flags
    private val _syncState = MutableStateFlow("idle")
    /**
     * Starts as "idle"; the shown code changes it only to "synced", at the end of syncAll.
     */
    val syncState: StateFlow<String> = _syncState.asStateFlow()

    suspend fun syncAll(context: Context) {
        withContext(Dispatchers.IO) {
            // Without a token, all three steps are skipped and the state is left unchanged.
            if (ensureRegistered(context) == null) return@withContext
            syncWatchHistory(context)
            syncWatchlist(context)
            syncPreferences(context)
            // Set only when all three steps return without throwing; any exception from them
            // propagates out of syncAll.
            _syncState.value = "synced"
        }
    }

    suspend fun syncWatchHistory(context: Context) {
        withContext(Dispatchers.IO) {
            // Each step registers on its own so it can run alone; inside syncAll these calls
            // return the saved token.
            val token = ensureRegistered(context) ?: return@withContext
            val local = DeviceUserManager.getWatchHistory(context)
            val remote = RustBoxApiClient.syncCloudHistory(DeviceUserManager.getRustBoxId(context), token, local)
            // An empty remote list leaves local history untouched.
            if (remote.isNotEmpty()) DeviceUserManager.mergeRemoteWatchHistory(context, remote)
        }
    }

    suspend fun syncWatchlist(context: Context) {
        withContext(Dispatchers.IO) {
            val token = ensureRegistered(context) ?: return@withContext
            val local = DeviceUserManager.getWatchlistEntries(context)
            val remote = RustBoxApiClient.syncCloudWatchlist(DeviceUserManager.getRustBoxId(context), token, local)
            // An empty remote list leaves the local watchlist untouched.
            if (remote.isNotEmpty()) DeviceUserManager.mergeRemoteWatchlist(context, remote)
        }
    }

    suspend fun syncPreferences(context: Context) {
        withContext(Dispatchers.IO) {
            val token = ensureRegistered(context) ?: return@withContext
            // A null preferences result leaves local preferences as they are.
            RustBoxApiClient.fetchCloudPreferences(token)?.let { DeviceUserManager.mergeRemotePreferences(context, it) }
        }
    }

    /**
     * Pushes the local preferences in the background after a local change.
     */
    fun triggerPreferenceSync(context: Context) {
        // Nothing is sent without a token, and the update call's result is ignored; the single app
        // language is sent as a one-element list.
        scope.launch {
            val token = ensureRegistered(context) ?: return@launch
            RustBoxApiClient.updateCloudPreferences(
                token,
                RustBoxApiClient.CloudUserPreferences(
                    preferredLanguages = listOf(DeviceUserManager.getAppLanguage(context)),
                    preferredGenres = DeviceUserManager.getPreferredGenres(context),
                    preferredTypes = DeviceUserManager.getPreferredTypes(context),
                    familyMode = DeviceUserManager.isFamilyMode(context)
                )
            )
        }
    }
}
