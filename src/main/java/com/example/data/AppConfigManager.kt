/*
 * Keeps one app-wide configuration in a StateFlow, first loaded from a JSON copy cached in
 * SharedPreferences and then refreshed from RustBoxApiClient.fetchAppConfig on an IO coroutine
 * scope. init must run first: it loads the cache, launches a startup sync and registers a
 * foreground listener that syncs again once an hour has passed since the last sync. syncConfig is
 * the only path that fetches. It gives up when the circuit breaker is not CLOSED, when the last
 * sync is under an hour old and the call is not forced, or when another sync is running. On a
 * "success" response it stores the raw JSON and the sync time, publishes the parsed config and
 * passes the free-tier quality and download limit to DeviceUserManager. parseConfig builds
 * AppConfig so that every missing key gets a default, and it accepts both snake_case and camelCase
 * spellings for many banner, poster and popup keys.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.data.api.RustBoxApiClient
import com.example.data.circuitbreaker.RustBoxCircuitBreaker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * As a Kotlin object, the flow, flags and scope below form a single instance shared by the whole
 * process, so every caller sees the same config and the same sync guard.
 */
object AppConfigManager {
    private const val TAG = "AppConfigManager"
    private const val PREFS_NAME = "rustbox_app_config_prefs"
    /**
     * Holds the raw JSON of the last successful fetch exactly as received, so init can re-parse it
     * on the next start before any network call.
     */
    private const val KEY_CONFIG_JSON = "cached_app_config_json"
    /**
     * Wall-clock millis of the last successful sync. A missing value reads as 0, so the first sync
     * always passes the interval check because now - 0 is far above 3,600,000.
     */
    private const val KEY_LAST_SYNC_MS = "last_sync_timestamp_ms"

    // Non-forced syncs run at most hourly (3,600,000 ms)
    private const val MIN_SYNC_INTERVAL_MS = 3600_000L

    /**
     * Coroutines launched here run on IO threads and are bound to no caller's lifecycle, so a sync
     * continues after the screen that triggered it is gone.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Starts as a default AppConfig(), so collectors see those defaults until the cache or a sync
     * replaces the value.
     */
    private val _currentConfig = MutableStateFlow(AppConfig())
    val currentConfig: StateFlow<AppConfig> = _currentConfig.asStateFlow()

    /**
     * Returns the same flow that currentConfig exposes, typed as read-only StateFlow.
     */
    fun getConfig(): StateFlow<AppConfig> = _currentConfig

    /**
     * Makes init run its body once; later calls return at once without reloading the cache or
     * adding another foreground listener.
     */
    @Volatile
    private var isInitialized = false

    /**
     * Read and set only inside the synchronized block in syncConfig, and cleared in its finally
     * block, so at most one fetch is in flight.
     */
    @Volatile
    private var isSyncing = false

    /**
     * The context is captured by the foreground listener and the launched coroutines and reused
     * for every later sync.
     */
    fun init(context: Context) {
        if (isInitialized) return
        isInitialized = true

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val cachedJson = prefs.getString(KEY_CONFIG_JSON, null)
        // A null or blank cache is skipped, and the default AppConfig() stays as the current
        // value.
        if (!cachedJson.isNullOrBlank()) {
            try {
                val obj = JSONObject(cachedJson)
                val parsed = parseConfig(obj)
                _currentConfig.value = parsed
                Log.i(TAG, "Loaded cached AppConfig version=${parsed.configVersion}")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to parse cached config: ${e.message}")
            }
        }

        // Silent startup sync
        scope.launch {
            // Not forced, so if the last successful sync is under an hour old this returns false
            // without a network call.
            syncConfig(context, force = false)
        }

        // Attach foreground listener to refresh when user returns to app
        AppForegroundTracker.addForegroundListener {
            // Repeats syncConfig's interval and breaker checks before launching, so a return to
            // the foreground inside the hour starts no coroutine at all.
            val now = System.currentTimeMillis()
            val lastSync = prefs.getLong(KEY_LAST_SYNC_MS, 0L)
            
            // For example, lastSync = 1,000,000 and now = 2,800,000 gives 1,800,000, which is
            // below 3,600,000, so the listener returns.
            if (now - lastSync < MIN_SYNC_INTERVAL_MS) return@addForegroundListener
            if (RustBoxCircuitBreaker.state != RustBoxCircuitBreaker.State.CLOSED) return@addForegroundListener
            
            scope.launch {
                syncConfig(context, force = false)
            }
        }
    }

    /**
     * Fire-and-forget wrapper: the Boolean result is dropped. force = true skips only the hourly
     * check; the breaker and overlap checks still apply.
     */
    fun triggerSync(context: Context, force: Boolean = false) {
        scope.launch {
            syncConfig(context, force)
        }
    }

    /**
     * Returns true only when a fetched config was parsed, stored and published. Every skip or
     * failure returns false and leaves the current config in place.
     */
    suspend fun syncConfig(context: Context, force: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        // When the breaker is not CLOSED, nothing runs: no prefs read and no fetch.
        if (RustBoxCircuitBreaker.state != RustBoxCircuitBreaker.State.CLOSED) return@withContext false
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastSync = prefs.getLong(KEY_LAST_SYNC_MS, 0L)

        // With force = false, a lastSync of 5,000,000 and a now of 7,000,000 differ by 2,000,000,
        // which is under 3,600,000, so the call returns false. The same values with force = true
        // go on to fetch.
        if (!force && now - lastSync < MIN_SYNC_INTERVAL_MS) {
            return@withContext false
        }

        // Prevent overlapping syncs. While one sync holds this flag, any overlapping call returns
        // false at once instead of waiting for the running request.
        if (synchronized(this@AppConfigManager) { if (isSyncing) true else { isSyncing = true; false } }) return@withContext false

        try {
            // A null response goes to the else branch and returns false. Exceptions thrown while
            // fetching go to the catch below.
            val response = RustBoxApiClient.fetchAppConfig()
            // optString yields an empty string when "status" is missing, so a response without it
            // counts as a failure.
            if (response != null && response.optString("status") == "success") {
                val parsed = parseConfig(response)
                // Read before the new value is published; it is used only in the success log.
                val originalVersion = _currentConfig.value.configVersion
                
                // Persist the raw config and the sync time
                prefs.edit()
                    .putString(KEY_CONFIG_JSON, response.toString())
                    .putLong(KEY_LAST_SYNC_MS, now)
                    .apply()

                // Published after the prefs edit is queued. The stored sync time is the `now`
                // taken before the fetch, not the moment the response arrived.
                _currentConfig.value = parsed

                // Push free-tier max quality and download limit to DeviceUserManager
                val qualityNormalized = parsed.streaming.freeMaxQuality.lowercase()
                // Stored lowercased, so a server value of "480P" reaches DeviceUserManager as
                // "480p".
                DeviceUserManager.setMaxQuality(context, qualityNormalized)
                DeviceUserManager.setDailyDownloadsLimit(context, parsed.downloads.freeDailyLimit)

                // An exception from the DeviceUserManager calls above skips this line. The new
                // config is then already stored and published, but the catch still returns false.
                Log.i(TAG, "AppConfig synced successfully: version=${parsed.configVersion} (was $originalVersion)")
                return@withContext true
            } else {
                return@withContext false
            }
        } catch (e: Exception) {
            // Parse or network failures keep the previous value in _currentConfig, and the sync
            // time is not updated, so the next non-forced call may retry at once.
            Log.w(TAG, "Failed to sync AppConfig: ${e.message}. Retaining cached version ${_currentConfig.value.configVersion}")
            return@withContext false
        } finally {
            // Runs on every exit from the try, including exceptions. The early returns above the
            // lock never set the flag, so they do not need to clear it.
            isSyncing = false
        }
    }

    /**
     * Throws on no missing key: each absent or non-object section is replaced by an empty
     * JSONObject, so its lookups fall back to the literal defaults below.
     */
    private fun parseConfig(obj: JSONObject): AppConfig {
        val streamingObj = obj.optJSONObject("streaming") ?: JSONObject()
        val downloadsObj = obj.optJSONObject("downloads") ?: JSONObject()
        val referralsObj = obj.optJSONObject("referrals") ?: JSONObject()
        val membershipObj = obj.optJSONObject("membership") ?: JSONObject()
        val maintenanceObj = obj.optJSONObject("maintenance") ?: JSONObject()
        val versionPolicyObj = obj.optJSONObject("version_policy") ?: JSONObject()
        val bannersObj = obj.optJSONObject("banners") ?: JSONObject()

        val freeMemberObj = membershipObj.optJSONObject("free") ?: JSONObject()
        val premiumMemberObj = membershipObj.optJSONObject("premium") ?: JSONObject()
        val vipMemberObj = membershipObj.optJSONObject("vip") ?: JSONObject()

        // Parse dynamic qualities
        val qualitiesList = mutableListOf<String>()
        // Blank entries are dropped. If the array is missing or every entry is blank, the fixed
        // four-quality list is used instead.
        val qualitiesJsonArr = streamingObj.optJSONArray("allowed_qualities")
        if (qualitiesJsonArr != null) {
            for (i in 0 until qualitiesJsonArr.length()) {
                val q = qualitiesJsonArr.optString(i)
                if (q.isNotBlank()) qualitiesList.add(q)
            }
        }
        if (qualitiesList.isEmpty()) {
            qualitiesList.addAll(listOf("480P", "720P", "1080P", "4K"))
        }

        // Safely extract config keys with fallback values
        val configVersion = obj.optLong("config_version", 1L)
        val updatedAt = obj.optLong("updated_at", 0L)

        // Streaming config
        val streamingConf = StreamingConfig(
            freeMaxQuality = streamingObj.optString("free_max_quality", "480P"),
            premiumMaxQuality = streamingObj.optString("premium_max_quality", "1080P"),
            vipMaxQuality = streamingObj.optString("vip_max_quality", "4K"),
            defaultQuality = streamingObj.optString("default_quality", "Auto"),
            allowedQualities = qualitiesList
        )

        // Downloads config
        val downloadsConf = DownloadsConfig(
            freeDailyLimit = downloadsObj.optInt("free_daily_limit", 3),
            premiumDailyLimit = downloadsObj.optInt("premium_daily_limit", 50),
            enabled = downloadsObj.optBoolean("enabled", true),
            timezone = downloadsObj.optString("timezone", "Asia/Karachi")
        )

        // Referrals config
        val referralsConf = ReferralsConfig(
            enabled = referralsObj.optBoolean("enabled", true),
            rewardEntitlement = referralsObj.optString("reward_entitlement", "PREMIUM"),
            rewardDurationDays = referralsObj.optInt("reward_duration_days", 1),
            maxRewardDays = referralsObj.optInt("max_reward_days", 10),
            rewardThresholdCount = referralsObj.optInt("reward_threshold_count", 1),
            verificationDurationSeconds = referralsObj.optInt("verification_duration_seconds", 600),
            landingUrl = referralsObj.optString("landing_url", "https://invite.orbitview.example/ref/")
        )

        // Membership Display config
        val membershipConf = MembershipDisplayConfig(
            freeTitle = freeMemberObj.optString("title", "Free Plan"),
            freeSubtitle = freeMemberObj.optString("subtitle", "Standard 480p streaming · 3 daily downloads"),
            premiumTitle = premiumMemberObj.optString("title", "Premium Basic"),
            premiumSubtitle = premiumMemberObj.optString("subtitle", "Full HD streaming · Unlimited offline save"),
            vipTitle = vipMemberObj.optString("title", "VIP Ultra"),
            vipSubtitle = vipMemberObj.optString("subtitle", "4K Ultra HD · Unlimited everything")
        )

        // Maintenance config
        val maintenanceConf = MaintenanceConfig(
            enabled = maintenanceObj.optBoolean("enabled", false),
            message = maintenanceObj.optString("message", "")
        )

        // Version Policy
        val versionPolicyConf = VersionPolicyConfig(
            minVersionCode = versionPolicyObj.optInt("min_version_code", 18),
            latestVersionCode = versionPolicyObj.optInt("latest_version_code", 18),
            latestVersionName = versionPolicyObj.optString("latest_version_name", "2.0.1.1.6"),
            forceUpdate = versionPolicyObj.optBoolean("force_update", false),
            releaseNotes = versionPolicyObj.optString("release_notes", ""),
            apkUrl = versionPolicyObj.optString("apk_url", "")
        )

        // Custom promotional images and flags, compatible with snake_case and camelCase API fields
        val imageUrl = bannersObj.optString("invite_banner_url", bannersObj.optString("imageUrl", ""))
        val promoText = bannersObj.optString("promo_text", "Get premium Free")
        val promoSubtext = bannersObj.optString("promo_subtext", "Invite Friends - Get Free Premium")
        val supportEmail = bannersObj.optString("support_email", "support@orbitview.example")
        
        val resolvedImageUrl = resolveMediaUrl(imageUrl)

        // If banner_enabled is present it wins, even when isEnabled is also present. Either key
        // defaults to true.
        val isBannerEnabled = if (bannersObj.has("banner_enabled")) {
            bannersObj.optBoolean("banner_enabled", true)
        } else {
            bannersObj.optBoolean("isEnabled", true)
        }
        // For these three keys the snake_case key is checked first, then camelCase, then the
        // literal default.
        val actionType = bannersObj.optString("action_type", bannersObj.optString("actionType", "OPEN_INVITE"))
        val actionTarget = bannersObj.optString("action_target", bannersObj.optString("actionTarget", "invite"))
        val buttonText = bannersObj.optString("button_text", bannersObj.optString("buttonText", "Go >"))

        // Parsing sub-banners safely with camelCase or snake_case
        val moviesBannerRaw = bannersObj.optJSONObject("movies_banner") ?: bannersObj.optJSONObject("moviesBanner")
        val parsedMoviesBanner = parseBannerItem(moviesBannerRaw, PromoBannerItem(
            title = "Watch on TV & Web",
            subtitle = "Bigger screen, one premium account.\nOfficial website : https://orbitview.example",
            actionType = "EXTERNAL_URL",
            actionTarget = "https://orbitview.example",
            buttonText = "Download TV"
        ))

        // The TV banner falls back to the same text and action as the movies banner.
        val tvBannerRaw = bannersObj.optJSONObject("tv_banner") ?: bannersObj.optJSONObject("tvBanner")
        val parsedTvBanner = parseBannerItem(tvBannerRaw, PromoBannerItem(
            title = "Watch on TV & Web",
            subtitle = "Bigger screen, one premium account.\nOfficial website : https://orbitview.example",
            actionType = "EXTERNAL_URL",
            actionTarget = "https://orbitview.example",
            buttonText = "Download TV"
        ))

        val animeBannerRaw = bannersObj.optJSONObject("anime_banner") ?: bannersObj.optJSONObject("animeBanner")
        val parsedAnimeBanner = parseBannerItem(animeBannerRaw, PromoBannerItem(
            title = "Exclusive Anime Simulcasts",
            subtitle = "Stream newest Japanese episodes with Hindi & English dubs",
            actionType = "OPEN_FILTER",
            actionTarget = "anime",
            buttonText = "Watch"
        ))

        val upgradeBannerRaw = bannersObj.optJSONObject("upgrade_banner") ?: bannersObj.optJSONObject("upgradeBanner")
        val parsedUpgradeBanner = parseBannerItem(upgradeBannerRaw, PromoBannerItem(
            title = "Orbitview Pro VIP Pass",
            subtitle = "Unlock 4K Ultra HD & Unlimited Offline Downloads",
            actionType = "OPEN_PRO",
            actionTarget = "pro",
            buttonText = "Upgrade"
        ))

        val bannersConf = BannersConfig(
            promoText = promoText,
            promoSubtext = promoSubtext,
            supportEmail = supportEmail,
            inviteBannerUrl = resolvedImageUrl,
            bannerEnabled = isBannerEnabled,
            actionType = actionType,
            actionTarget = actionTarget,
            buttonText = buttonText,
            moviesBanner = parsedMoviesBanner,
            tvBanner = parsedTvBanner,
            animeBanner = parsedAnimeBanner,
            upgradeBanner = parsedUpgradeBanner
        )

        // marketing_posters
        val postersArr = mutableListOf<MarketingPoster>()
        // Entries that are not objects are skipped without an error. A missing id becomes "mkt_"
        // plus the array index, and a missing sort order becomes the index itself.
        val postersJsonArr = obj.optJSONArray("marketing_posters")
        if (postersJsonArr != null) {
            for (i in 0 until postersJsonArr.length()) {
                val pObj = postersJsonArr.optJSONObject(i) ?: continue
                val rawImgUrl = pObj.optString("image_url", pObj.optString("imageUrl", ""))
                val resolvedImg = resolveMediaUrl(rawImgUrl)
                val isAct = if (pObj.has("is_active")) {
                    pObj.optBoolean("is_active", true)
                } else {
                    pObj.optBoolean("isActive", true)
                }
                postersArr.add(
                    MarketingPoster(
                        id = pObj.optString("id", "mkt_$i"),
                        title = pObj.optString("title", ""),
                        imageUrl = resolvedImg,
                        actionType = pObj.optString("action_type", pObj.optString("actionType", "NONE")),
                        actionTarget = pObj.optString("action_target", pObj.optString("actionTarget", "")),
                        sortOrder = pObj.optInt("sort_order", pObj.optInt("sortOrder", i)),
                        isActive = isAct
                    )
                )
            }
        }
        // Posters with a blank resolved image or marked inactive are removed, then sorted by
        // sortOrder. For example, A with sort_order 5 at index 0 and B with no sort key at index 1
        // come out as B(1), A(5). Equal sort orders keep their array order.
        val sortedPosters = postersArr.filter { it.imageUrl.isNotBlank() && it.isActive }.sortedBy { it.sortOrder }

        // popup
        val popupObj = obj.optJSONObject("popup")
        // A missing popup object gives PopupOfferConfig(). When the object is present, camelCase
        // keys are checked before snake_case, the reverse of the top-level banner keys, and
        // isEnabled defaults to false.
        val popupConf = if (popupObj != null) {
            val featuresList = mutableListOf<String>()
            val featuresArr = popupObj.optJSONArray("features")
            if (featuresArr != null) {
                for (f in 0 until featuresArr.length()) {
                    // Unlike allowed_qualities, blank feature entries are kept. Only an empty or
                    // missing array falls back to the three default features.
                    featuresList.add(featuresArr.optString(f))
                }
            }
            PopupOfferConfig(
                id = popupObj.optString("id", "popup_vip_special_offer"),
                title = popupObj.optString("title", "VIP Special Offer"),
                subtitle = popupObj.optString("subtitle", "Join Now & Save"),
                badgeText = popupObj.optString("badgeText", popupObj.optString("badge_text", "-14%")),
                imageUrl = resolveMediaUrl(popupObj.optString("imageUrl", popupObj.optString("image_url", ""))),
                features = if (featuresList.isNotEmpty()) featuresList else listOf("No Ads", "TV Logins", "Premium Contents"),
                priceText = popupObj.optString("priceText", popupObj.optString("price_text", "Rs471.0")),
                originalPriceText = popupObj.optString("originalPriceText", popupObj.optString("original_price_text", "554 PKR/month")),
                planDurationText = popupObj.optString("planDurationText", popupObj.optString("plan_duration_text", "1 Month Premium TV Pro")),
                countdownSeconds = popupObj.optLong("countdownSeconds", popupObj.optLong("countdown_seconds", 262159L)),
                buttonText = popupObj.optString("buttonText", popupObj.optString("button_text", "Pay Now")),
                actionType = popupObj.optString("actionType", popupObj.optString("action_type", "OPEN_PRO")),
                actionTarget = popupObj.optString("actionTarget", popupObj.optString("action_target", "vip_special_offer")),
                frequency = popupObj.optString("frequency", "ONCE"),
                startTimestamp = popupObj.optLong("startTimestamp", popupObj.optLong("start_timestamp", 0L)),
                endTimestamp = popupObj.optLong("endTimestamp", popupObj.optLong("end_timestamp", 0L)),
                isEnabled = if (popupObj.has("isEnabled")) popupObj.optBoolean("isEnabled", false) else popupObj.optBoolean("is_enabled", false)
            )
        } else {
            PopupOfferConfig()
        }

        // invite_popup
        val invitePopupObj = obj.optJSONObject("invite_popup") ?: obj.optJSONObject("invitePopup")
        val invitePopupConf = if (invitePopupObj != null) {
            // When the invite popup object exists but carries neither enabled key, it counts as
            // enabled, because both lookups default to true.
            val isPopupEnabled = if (invitePopupObj.has("isEnabled")) invitePopupObj.optBoolean("isEnabled", true) else invitePopupObj.optBoolean("is_enabled", true)
            InvitePopupConfig(
                id = invitePopupObj.optString("id", "popup_first_launch_invite"),
                title = invitePopupObj.optString("title", "Enter Invite Code"),
                subtitle = invitePopupObj.optString("subtitle", "Have a referral or promo code? Enter it below to unlock instant VIP privileges and ad-free streaming."),
                badgeText = invitePopupObj.optString("badgeText", invitePopupObj.optString("badge_text", "VIP GIFT")),
                placeholderText = invitePopupObj.optString("placeholderText", invitePopupObj.optString("placeholder_text", "ENTER CODE (E.G. VIPPRO30)")),
                buttonText = invitePopupObj.optString("buttonText", invitePopupObj.optString("button_text", "Redeem VIP Pass")),
                skipText = invitePopupObj.optString("skipText", invitePopupObj.optString("skip_text", "Skip & Continue Free")),
                rewardText = invitePopupObj.optString("rewardText", invitePopupObj.optString("reward_text", "Instant 30 Days Orbitview Pro Access")),
                isEnabled = isPopupEnabled
            )
        } else {
            // With no invite_popup or invitePopup object, the InvitePopupConfig() defaults are
            // used as they stand.
            InvitePopupConfig()
        }

        return AppConfig(
            configVersion = configVersion,
            updatedAt = updatedAt,
            streaming = streamingConf,
            downloads = downloadsConf,
            referrals = referralsConf,
            membership = membershipConf,
            maintenance = maintenanceConf,
            versionPolicy = versionPolicyConf,
            banners = bannersConf,
            marketingPosters = sortedPosters,
            popup = popupConf,
            invitePopup = invitePopupConf
        )
    }

    /**
     * A null object returns the default item as given, without resolving its image. Otherwise each
     * field takes camelCase, then snake_case, then the default's value.
     */
    private fun parseBannerItem(obj: JSONObject?, default: PromoBannerItem): PromoBannerItem {
        if (obj == null) return default
        val imageUrl = obj.optString("imageUrl", obj.optString("image_url", default.imageUrl))
        val title = obj.optString("title", default.title)
        val subtitle = obj.optString("subtitle", default.subtitle)
        // Resolution happens after the fallback, so a relative image path taken from the default
        // is resolved as well.
        val resolvedImageUrl = resolveMediaUrl(imageUrl)
        val action = obj.optString("actionType", obj.optString("action_type", default.actionType))
        val target = obj.optString("actionTarget", obj.optString("action_target", default.actionTarget))
        val btn = obj.optString("buttonText", obj.optString("button_text", default.buttonText))
        val isItemEnabled = if (obj.has("isEnabled")) obj.optBoolean("isEnabled", default.isEnabled) else obj.optBoolean("is_enabled", default.isEnabled)
        return PromoBannerItem(
            title = title,
            subtitle = subtitle,
            imageUrl = resolvedImageUrl,
            actionType = action,
            actionTarget = target,
            buttonText = btn,
            isEnabled = isItemEnabled
        )
    }

    /**
     * Resolves local server asset paths to absolute URIs.
     * Paths starting with "/" are prefixed with the API base URL.
     */
    fun resolveMediaUrl(url: String): String {
        // Blank input, including whitespace-only, gives an empty string. That empty string makes
        // the poster filter drop the poster.
        if (url.isBlank()) return ""
        val cleanUrl = url.trim()
        // After trimming, "  /img/a.png " becomes BASE_URL + "/img/a.png". Any value not starting
        // with "/" is returned trimmed but otherwise unchanged.
        if (cleanUrl.startsWith("/")) {
            return RustBoxApiClient.BASE_URL + cleanUrl
        }
        return cleanUrl
    }
}
