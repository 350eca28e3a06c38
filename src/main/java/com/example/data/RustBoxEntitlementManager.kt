/*
 * Keeps the device's download entitlement state (tier, pro flag, daily limit and usage, quality
 * caps, referral count, subscription expiry) in observable state flows, seeded from values stored
 * through DeviceUserManager and updated from the backend through RustBoxApiClient. init loads the
 * stored values first, then starts a background refresh and registers a foreground listener that
 * refreshes again after 30 minutes, both only while the circuit breaker is CLOSED.
 * refreshEntitlements and recordDownloadSuccess write backend results into the same flows and
 * persist them. The quality helpers and canDownload read those flows to gate requests. A mutex and
 * shared timestamps keep refreshes from overlapping or repeating too often.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.data.api.RustBoxApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Process-wide singleton, so every caller observes and mutates one shared set of flows.
 */
object RustBoxEntitlementManager {
    private const val TAG = "RustBoxEntitlement"

    /**
     * Higher rank means higher quality, and callers treat a missing key as rank 2 (480P). 2K, 4K
     * and 2160P share rank 5, so a 4K cap also admits a 2K request.
     */
    val QUALITY_RANKS = mapOf(
        "360P" to 1,
        "480P" to 2,
        "720P" to 3,
        "1080P" to 4,
        "2K" to 5,
        "4K" to 5,
        "2160P" to 5
    )

    // Current Entitlement States
    private val _tier = MutableStateFlow("FREE")
    /**
     * Backend paths store the tier uppercased, but loadFromPrefs and the referral sync store it
     * exactly as received.
     */
    val tier: StateFlow<String> = _tier.asStateFlow()

    private val _isPro = MutableStateFlow(false)
    /**
     * True only for RUSTBOX_PRO, VIP or PREMIUM; each path below checks these same three names.
     */
    val isPro: StateFlow<Boolean> = _isPro.asStateFlow()

    /**
     * The defaults of 3 hold only until loadFromPrefs runs, and pro tiers replace them with
     * 999999.
     */
    private val _dailyDownloadLimit = MutableStateFlow(3)
    val dailyDownloadLimit: StateFlow<Int> = _dailyDownloadLimit.asStateFlow()

    private val _downloadsUsed = MutableStateFlow(0)
    val downloadsUsed: StateFlow<Int> = _downloadsUsed.asStateFlow()

    private val _downloadsRemaining = MutableStateFlow(3)
    val downloadsRemaining: StateFlow<Int> = _downloadsRemaining.asStateFlow()

    private val _maxDownloadQuality = MutableStateFlow("480P")
    val maxDownloadQuality: StateFlow<String> = _maxDownloadQuality.asStateFlow()

    private val _maxPlaybackQuality = MutableStateFlow("480P")
    val maxPlaybackQuality: StateFlow<String> = _maxPlaybackQuality.asStateFlow()

    private val _verifiedReferralCount = MutableStateFlow(0)
    val verifiedReferralCount: StateFlow<Int> = _verifiedReferralCount.asStateFlow()

    /**
     * Epoch seconds, compared against currentTimeMillis / 1000 in getCountdownFormatted; 0 means
     * no known expiry.
     */
    private val _subscriptionExpiry = MutableStateFlow(0L)
    val subscriptionExpiry: StateFlow<Long> = _subscriptionExpiry.asStateFlow()

    /**
     * Makes init a one-time call, so the foreground listener is registered at most once.
     */
    private var initialized = false
    /**
     * Set only after a successful fetch, so failed refreshes never start the 30-minute window; the
     * starting value of 0 lets the first refresh through.
     */
    private var lastRefreshTimestampMs = 0L
    /**
     * Throttles forced re-registration independently of the refresh debounce.
     */
    private var lastForceRegisterTimestampMs = 0L
    
    // Mutex that prevents overlapping entitlement refreshes
    private val refreshMutex = Mutex()
    
    // Scope for background refresh tasks
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private const val MIN_REFRESH_INTERVAL_MS = 30 * 60 * 1000L // 30 minutes debounce
    private const val MIN_FORCE_REGISTER_INTERVAL_MS = 10 * 60 * 1000L // 10 minutes debounce for force register

    fun init(context: Context) {
        if (initialized) return
        initialized = true
        // Stored values are loaded synchronously, so the flows are populated before the background
        // refresh can overwrite them.
        loadFromPrefs(context)
        // The application context is captured for the listener and the background coroutine
        // because both outlive this call.
        val appContext = context.applicationContext

        // refreshEntitlements checks the breaker again, so this guard only avoids launching a
        // coroutine that would return false.
        if (com.example.data.circuitbreaker.RustBoxCircuitBreaker.state == com.example.data.circuitbreaker.RustBoxCircuitBreaker.State.CLOSED) {
            refreshEntitlementsAsync(appContext, force = false)
        }

        // The elapsed-time check repeats the debounce in refreshEntitlements for the same reason,
        // skipping a launch that would do nothing.
        AppForegroundTracker.addForegroundListener {
            val timeSinceLast = System.currentTimeMillis() - lastRefreshTimestampMs
            if (timeSinceLast >= MIN_REFRESH_INTERVAL_MS) {
                if (com.example.data.circuitbreaker.RustBoxCircuitBreaker.state == com.example.data.circuitbreaker.RustBoxCircuitBreaker.State.CLOSED) {
                    refreshEntitlementsAsync(appContext, force = false)
                }
            }
        }
    }

    fun loadFromPrefs(context: Context) {
        val savedTier = DeviceUserManager.getEntitlementTier(context)
        _tier.value = savedTier
        _subscriptionExpiry.value = DeviceUserManager.getSubscriptionExpiry(context)

        // Matching is case-insensitive here, whereas the backend paths uppercase the tier first
        // and then compare exactly.
        val tierIsProCheck = savedTier.equals("RUSTBOX_PRO", ignoreCase = true) || 
                             savedTier.equals("VIP", ignoreCase = true) || 
                             savedTier.equals("PREMIUM", ignoreCase = true)
                             
        _isPro.value = tierIsProCheck

        if (tierIsProCheck) {
            _dailyDownloadLimit.value = 999999
            _downloadsRemaining.value = 999999
            // VIP and RUSTBOX_PRO get a 4K cap and PREMIUM gets 1080P; downloadsUsed is left
            // untouched for pro tiers.
            val quality = if (savedTier.equals("VIP", ignoreCase = true) || savedTier.equals("RUSTBOX_PRO", ignoreCase = true)) "4K" else "1080P"
            _maxDownloadQuality.value = quality
            _maxPlaybackQuality.value = quality
        } else {
            // The limit is at least 1, used is at least 0, and remaining never goes negative: with
            // limit 3 and used 5, remaining is 0.
            val limit = DeviceUserManager.getDailyDownloadsLimit(context).coerceAtLeast(1)
            val used = DeviceUserManager.getDailyDownloadsUsed(context).coerceAtLeast(0)
            _dailyDownloadLimit.value = limit
            _downloadsUsed.value = used
            _downloadsRemaining.value = (limit - used).coerceAtLeast(0)
            _maxDownloadQuality.value = "480P"
            _maxPlaybackQuality.value = "480P"
        }
    }

    /**
     * Null becomes 480P. Substring checks run in order, so "2160p" becomes 4K before the 2K check
     * and "1080P60" becomes 1080P. A value matching none of them, such as "1440p", falls back to
     * 480P.
     */
    fun normalizeQuality(q: String?): String {
        val normalized = (q ?: "480P").trim().uppercase()
        return when {
            normalized.contains("4K") || normalized.contains("2160") -> "4K"
            normalized.contains("2K") -> "2K"
            normalized.contains("1080") -> "1080P"
            normalized.contains("720") -> "720P"
            normalized.contains("480") -> "480P"
            normalized.contains("360") -> "360P"
            else -> "480P"
        }
    }

    /**
     * Non-pro requests pass only at rank 2 or below: "720p" has rank 3 and is rejected, while
     * "360p" passes.
     */
    fun isQualityAllowed(quality: String, isPro: Boolean): Boolean {
        if (isPro) return true
        val qNorm = normalizeQuality(quality)
        val rank = QUALITY_RANKS[qNorm] ?: 2
        val maxRank = QUALITY_RANKS["480P"] ?: 2
        return rank <= maxRank
    }

    /**
     * isPro defaults to the current flow value. If a caller passes true while the flow is false,
     * the cap is rank 5, so any request passes. A PREMIUM user asking for "4K" (rank 5) against a
     * 1080P cap (rank 4) gets "1080P"; a non-pro request for "1080p" becomes "480P".
     */
    fun clampQuality(requestedQuality: String?, isPro: Boolean = _isPro.value): String {
        val requestNorm = normalizeQuality(requestedQuality)
        if (isPro) {
            val maxRank = if (_isPro.value) QUALITY_RANKS[_maxDownloadQuality.value] ?: 5 else 5
            val rank = QUALITY_RANKS[requestNorm] ?: 2
            return if (rank <= maxRank) requestNorm else _maxDownloadQuality.value
        } else {
            val rank = QUALITY_RANKS[requestNorm] ?: 2
            val maxRank = QUALITY_RANKS["480P"] ?: 2
            return if (rank <= maxRank) requestNorm else "480P"
        }
    }

    /**
     * Pro users always pass. Everyone else needs a quality at or below 480P and at least one
     * remaining download, in that order.
     */
    fun canDownload(requestedQuality: String = "480P"): Boolean {
        if (_isPro.value) return true
        if (!isQualityAllowed(requestedQuality, false)) return false
        return _downloadsRemaining.value > 0
    }

    val canUsePremiumOfflineFeatures: Boolean
        get() = _isPro.value

    /**
     * Reads the current flows, so the text reflects the last load, refresh or recorded download.
     */
    fun getAllowanceSummaryText(): String {
        if (_isPro.value) return "Unlimited Downloads with RustBox Pro"
        val remaining = _downloadsRemaining.value
        val limit = _dailyDownloadLimit.value
        return if (remaining > 0) {
            "$remaining / $limit downloads remaining today."
        } else {
            "Daily download limit reached. Upgrade to RustBox Pro or try again when your allowance resets."
        }
    }

    /**
     * Empty for non-pro users. For a difference of 90,000 s: days = 1, hours = 3,600 / 3,600 = 1,
     * giving "1 days, 1 hrs remaining".
     */
    fun getCountdownFormatted(): String {
        if (!_isPro.value) return ""
        val expiryEpoch = _subscriptionExpiry.value
        if (expiryEpoch <= 0L) return "Active Subscription"
        val currentEpoch = System.currentTimeMillis() / 1000L
        val diffSeconds = expiryEpoch - currentEpoch
        if (diffSeconds <= 0) return "Subscription Expired"
        
        val days = diffSeconds / 86400L
        val hours = diffSeconds % 86400L / 3600L
        
        return when {
            days > 0 -> if (hours > 0) "$days days, $hours hrs remaining" else "$days days remaining"
            hours > 0 -> "$hours hours remaining"
            else -> "Expires in less than an hour"
        }
    }

    /**
     * Launches an entitlement refresh in the background without blocking the caller.
     */
    fun refreshEntitlementsAsync(context: Context, force: Boolean = false) {
        // Runs on the IO scope; the Boolean result of the refresh is discarded.
        scope.launch {
            refreshEntitlements(context, force)
        }
    }

    /**
     * Fetches entitlements from the backend. Debounced unless forced, and skipped when the
     * circuit breaker is open or another refresh is already running. Returns true on success.
     */
    suspend fun refreshEntitlements(context: Context, force: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        // now is captured once and reused for the debounce, the force-register throttle and the
        // stored refresh timestamp.
        val now = System.currentTimeMillis()
        // force bypasses only this debounce; the breaker check and the mutex still apply.
        if (!force && (now - lastRefreshTimestampMs < MIN_REFRESH_INTERVAL_MS)) {
            return@withContext false
        }

        if (com.example.data.circuitbreaker.RustBoxCircuitBreaker.state != com.example.data.circuitbreaker.RustBoxCircuitBreaker.State.CLOSED) {
            return@withContext false
        }

        // Prevent overlapping concurrent loads
        if (!refreshMutex.tryLock()) {
            // A concurrent caller returns false at once rather than waiting, so it never sees the
            // running refresh's result.
            Log.d(TAG, "refreshEntitlements already in progress, skipping concurrent duplicate")
            return@withContext false
        }
        
        // The lock is held from here on, and every return inside this try passes through the
        // finally that releases it.
        try {
            // With no stored token, registration is attempted once and its result used, which may
            // still be null.
            var token = CloudSyncManager.getAuthToken(context) ?: run {
                // Auto-register device if no token is stored
                CloudSyncManager.ensureRegistered(context)
            }

            // Without a token the flows fall back to stored values, and the timestamp stays
            // unchanged so the next call tries again.
            if (token.isNullOrBlank()) {
                loadFromPrefs(context)
                return@withContext false
            }

            var allowance = RustBoxApiClient.fetchDownloadAllowance(token)

            // Smart Recovery: token may be invalid or expired on backend
            if (allowance == null && (now - lastForceRegisterTimestampMs >= MIN_FORCE_REGISTER_INTERVAL_MS)) {
                lastForceRegisterTimestampMs = now
                val newToken = CloudSyncManager.ensureRegistered(context, forceRefresh = true)
                if (!newToken.isNullOrBlank()) {
                    token = newToken
                    allowance = RustBoxApiClient.fetchDownloadAllowance(token)
                }
            }

            // Only a successful fetch advances lastRefreshTimestampMs.
            if (allowance != null) {
                lastRefreshTimestampMs = now
                
                // Uppercasing lets the pro checks below use exact comparisons.
                val fetchedTier = allowance.tier.uppercase()
                val fetchedIsPro = fetchedTier == "RUSTBOX_PRO" || fetchedTier == "VIP" || fetchedTier == "PREMIUM"

                _tier.value = fetchedTier
                _isPro.value = fetchedIsPro

                // Persist tier locally
                DeviceUserManager.setEntitlementTier(context, fetchedTier)

                // The pro branch persists only the tier and quality, leaving the stored daily
                // limits as they were.
                if (fetchedIsPro) {
                    _dailyDownloadLimit.value = 999999
                    _downloadsRemaining.value = 999999
                    val defaultPro = if (fetchedTier == "VIP" || fetchedTier == "RUSTBOX_PRO") "4K" else "1080P"
                    _maxDownloadQuality.value = defaultPro
                    _maxPlaybackQuality.value = defaultPro
                    DeviceUserManager.setMaxQuality(context, defaultPro)
                } else {
                    // Update backend stats values
                    val localLimit = allowance.dailyLimit
                    val localUsed = allowance.downloadsUsed
                    val localRemaining = allowance.downloadsRemaining

                    // Backend counts are used as given, without the clamping that loadFromPrefs
                    // applies to stored values.
                    _dailyDownloadLimit.value = localLimit
                    _downloadsUsed.value = localUsed
                    _downloadsRemaining.value = localRemaining
                    _maxDownloadQuality.value = "480P"
                    _maxPlaybackQuality.value = "480P"

                    // Persist download limits locally
                    DeviceUserManager.setDailyDownloadsLimit(context, localLimit)
                    // resetAt and pakistanDate are stored with the counts; recordDownloadSuccess
                    // reads them back when it writes optimistic counts.
                    DeviceUserManager.updateDailyDownloadStats(
                        context = context,
                        used = localUsed,
                        limit = localLimit,
                        resetAt = allowance.resetAt,
                        pakistanDate = allowance.pakistanDate
                    )
                    DeviceUserManager.setMaxQuality(context, "480P")
                }

                Log.d(TAG, "Entitlements refreshed: tier=$fetchedTier, remaining=${_downloadsRemaining.value}")

                // Full referral status refresh
                if (!token.isNullOrBlank()) {
                    // Runs in its own try, so a referral failure is swallowed and never turns a
                    // successful refresh into false.
                    try {
                        val status = RustBoxApiClient.fetchFullReferralStatus(token)
                        if (status != null) {
                            _verifiedReferralCount.value = status.stats.totalVerified
                            if (status.referralCode.isNotBlank()) {
                                DeviceUserManager.setReferralCode(context, status.referralCode)
                            }
                            if (status.shareUrl.isNotBlank()) {
                                DeviceUserManager.setReferralShareUrl(context, status.shareUrl)
                            }
                            
                            // Sync Pro tier from the referral entitlement
                            if (status.entitlement.tier.equals("RUSTBOX_PRO", ignoreCase = true) || status.entitlement.tier.equals("VIP", ignoreCase = true) || status.entitlement.tier.equals("PREMIUM", ignoreCase = true)) {
                                // The referral entitlement can only raise the user to pro, never
                                // lower them. It does not update the limit or quality flows, which
                                // keep the values set from the allowance.
                                _isPro.value = true
                                _tier.value = status.entitlement.tier
                                DeviceUserManager.setEntitlementTier(context, status.entitlement.tier)
                            }
                            
                            // Expiry of the first issued reward
                            val activeReward = status.rewards.firstOrNull { it.status.equals("ISSUED", ignoreCase = true) }
                            // The first ISSUED reward supplies the expiry; with none, 0 is stored,
                            // clearing any earlier expiry.
                            val expiry = activeReward?.expiresAt ?: 0L
                            _subscriptionExpiry.value = expiry
                            DeviceUserManager.setSubscriptionExpiry(context, expiry)
                        }
                    } catch (e: Exception) {
                        // suppressed
                    }
                }
                
                // Success is reported as soon as the allowance was fetched, whatever happened in
                // the referral step.
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to refresh entitlements: ${e.message}")
            false
        } finally {
            // Releases the lock taken by tryLock on every path, including early returns and
            // exceptions.
            refreshMutex.unlock()
        }
    }

    /**
     * Records a completed download locally and on the RustBox backend.
     * Local counts are updated optimistically before the backend call.
     */
    suspend fun recordDownloadSuccess(context: Context, mediaId: String, title: String, quality: String): Boolean = withContext(Dispatchers.IO) {
        // Resolves the token before counting, so registration may run even for downloads that are
        // only recorded locally.
        val token = CloudSyncManager.getAuthToken(context) ?: CloudSyncManager.ensureRegistered(context)
        
        // Clamps against the current pro state before any count changes.
        val actualQuality = clampQuality(quality)

        // Optimistically update local counts
        if (!_isPro.value) {
            // Usage is capped at the limit: with limit 3 and used 3, used stays 3 and remaining
            // becomes 0.
            val newUsed = (_downloadsUsed.value + 1).coerceAtMost(_dailyDownloadLimit.value)
            _downloadsUsed.value = newUsed
            _downloadsRemaining.value = (_dailyDownloadLimit.value - newUsed).coerceAtLeast(0)

            DeviceUserManager.setDownloadsUsed(context, newUsed)
            DeviceUserManager.updateDailyDownloadStats(
                context = context,
                used = newUsed,
                limit = _dailyDownloadLimit.value,
                resetAt = DeviceUserManager.getDailyResetAt(context),
                pakistanDate = DeviceUserManager.getPakistanDate(context)
            )
        }

        // Without a token the local increment stands and the call still returns true.
        if (token.isNullOrBlank()) {
            return@withContext true
        }

        try {
            // When the backend answers, its tier and counts replace the optimistic local values.
            val stats = RustBoxApiClient.recordDownloadCompletion(token, mediaId, title, actualQuality)
            if (stats != null) {
                val fetchedTier = stats.tier.uppercase()
                val fetchedIsPro = fetchedTier == "RUSTBOX_PRO" || fetchedTier == "VIP" || fetchedTier == "PREMIUM"
                _tier.value = fetchedTier
                _isPro.value = fetchedIsPro
                
                // A pro response updates only the tier and pro flag, leaving the limit and quality
                // flows unchanged.
                if (!fetchedIsPro) {
                    _dailyDownloadLimit.value = stats.dailyLimit
                    _downloadsUsed.value = stats.downloadsUsed
                    _downloadsRemaining.value = stats.downloadsRemaining
                    
                    // resetAt comes from the backend, while the date is read back from local
                    // storage.
                    DeviceUserManager.updateDailyDownloadStats(
                        context = context,
                        used = stats.downloadsUsed,
                        limit = stats.dailyLimit,
                        resetAt = stats.resetAt,
                        pakistanDate = DeviceUserManager.getPakistanDate(context)
                    )
                }
                Log.i(TAG, "Download completion recorded on backend: mediaId=$mediaId, remaining=${_downloadsRemaining.value}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to record download completion on backend: ${e.message}")
        }
        // Returns true whether or not the backend call succeeded; failures are only logged.
        true
    }
}
