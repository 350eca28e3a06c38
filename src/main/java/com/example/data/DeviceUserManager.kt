/*
 * Keeps this device's identity, account flags, viewing state and settings in one private
 * SharedPreferences file, through get/set pairs on a singleton object; most methods take a Context
 * and open that file by name. Playback quality, audio language, watch history and watchlist are
 * also written to LocalVaultStore, and the quality and audio getters check the vault before the
 * preferences. History, watchlist metadata, comments, movie requests, genres and types are stored
 * as JSON strings. Each change reads the whole list, edits it and writes it back. Two StateFlows
 * mirror the family-mode and blocked flags for observers, and the merge methods fold server copies
 * of history, watchlist and preferences into local state.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import com.example.data.api.RustBoxApiClient
import com.example.data.vault.LocalVaultStore
import com.example.ui.player.CommentItem
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.UUID
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Values live only in SharedPreferences and the two flows; the object caches nothing else, so each
 * getter reads the stored value at call time.
 */
object DeviceUserManager {
    /**
     * Renaming this file or any KEY_ constant below orphans data already saved under the old name,
     * because reads of an absent key return their defaults.
     */
    private const val PREFS_NAME = "rustbox_device_user_prefs"
    private const val KEY_DEVICE_ID = "device_user_id"
    private const val KEY_USER_NAME = "device_user_name"
    /**
     * Holds one JSON array of history objects with short field names (id, title, poster, time,
     * prog, dur, type, se, ep, epTitle, year), written by saveWatchHistoryList and parsed by
     * getWatchHistory.
     */
    private const val KEY_HISTORY = "watch_history_json"
    /**
     * Watchlist membership is the string set under this key; the JSON key below carries display
     * metadata for the same ids, and toggleWatchlist and mergeRemoteWatchlist write both in one
     * edit.
     */
    private const val KEY_MY_LIST = "my_watchlist_set"
    private const val KEY_MY_LIST_JSON = "my_watchlist_json"
    private const val KEY_BG_PROMPTED = "bg_download_prompted"
    /**
     * Comments are stored per media item under this prefix followed by the mediaId, one JSON array
     * per key.
     */
    private const val KEY_COMMENTS_PREFIX = "comments_"
    private const val KEY_SUBTITLE_ENABLED = "subtitle_enabled_pref"
    private const val KEY_SUBTITLE_LANG = "subtitle_lang_pref"
    private const val KEY_SUBTITLE_SIZE_SP = "subtitle_size_sp_pref"
    private const val KEY_SUBTITLE_OPACITY = "subtitle_opacity_pref"
    private const val KEY_FAMILY_MODE = "family_mode_enabled"
    private const val KEY_APP_LANGUAGE = "app_selected_language"
    private const val KEY_WATCH_OPTION = "watch_option_mode"
    private const val KEY_AUTO_MINIPLAYER = "auto_miniplayer_enabled"
    private const val KEY_BG_DOWNLOAD = "bg_download_enabled"
    private const val KEY_MOVIE_REQUESTS = "movie_requests_json"
    private const val KEY_SEEN_PLAYER_GESTURES = "seen_player_gestures_hint_v2"
    private const val KEY_PREFERRED_GENRES = "preferred_genres_json"
    private const val KEY_PREFERRED_TYPES = "preferred_types_json"

    // ==========================================
    // Identity & Subscription Layer
    // ==========================================
    private const val KEY_RUSTBOX_ID = "rustbox_id"
    private const val KEY_REFERRAL_CODE = "rustbox_referral_code"
    private const val KEY_REFERRAL_SHARE_URL = "rustbox_referral_share_url"
    private const val KEY_ENTITLEMENT_TIER = "rustbox_entitlement_tier"
    private const val KEY_SUBSCRIPTION_EXPIRY = "rustbox_subscription_expiry"
    private const val KEY_MAX_QUALITY = "rustbox_max_quality"
    private const val KEY_DOWNLOAD_ALLOWANCE = "rustbox_download_allowance"
    private const val KEY_DOWNLOADS_USED = "rustbox_downloads_used"
    private const val KEY_ACCOUNT_STATUS = "rustbox_account_status" // ACTIVE or BLOCKED
    /**
     * The claimed flag and the claimed code are separate keys with separate setters; setting one
     * leaves the other as it was.
     */
    private const val KEY_REFERRAL_CLAIMED = "rustbox_referral_claimed"
    private const val KEY_CLAIMED_REFERRAL_CODE = "rustbox_claimed_referral_code"
    private const val KEY_PREFERRED_PLAYBACK_QUALITY = "rustbox_pref_playback_quality"
    private const val KEY_PREFERRED_AUDIO_LANGUAGE = "rustbox_pref_audio_language"
    /**
     * A per-series audio choice is stored under this prefix followed by the series id.
     */
    private const val KEY_SERIES_AUDIO_PREFIX = "rustbox_series_audio_"

    /**
     * Starts at true to match the isFamilyMode default; it is refreshed from storage only by
     * getFamilyModeFlow, setFamilyMode and mergeRemotePreferences.
     */
    private val _familyModeFlow = MutableStateFlow(true)

    /**
     * The block flag is a separate boolean, but isDeviceBlocked also treats an account status of
     * BLOCKED as blocked.
     */
    private const val KEY_IS_BLOCKED = "is_device_blocked"
    private const val KEY_BLOCK_REASON = "security_block_reason"
    private const val KEY_BLOCK_REF_ID = "security_block_reference_id"

    /**
     * Starts false and reflects storage only after isDeviceBlocked or setDeviceBlocked runs in
     * this process, so a collector that subscribes first sees false even when the stored flag is
     * set.
     */
    private val _isBlockedFlow = MutableStateFlow(false)
    val isBlockedFlow: StateFlow<Boolean> = _isBlockedFlow.asStateFlow()

    // Daily usage tracking
    private const val KEY_DAILY_DOWNLOADS_USED = "daily_downloads_used"
    /**
     * These four values are written together by updateDailyDownloadStats; the shown code here
     * stores them but never counts downloads or resets the counter itself.
     */
    private const val KEY_DAILY_DOWNLOADS_LIMIT = "daily_downloads_limit"
    private const val KEY_DAILY_RESET_AT = "daily_downloads_reset_at"
    private const val KEY_PAKISTAN_DATE = "daily_downloads_pakistan_date"

    /**
     * Opens the single private preferences file; many methods below call getSharedPreferences with
     * the same name directly, which reaches the same file.
     */
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun isReferralClaimed(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_REFERRAL_CLAIMED, false)
    }

    fun setReferralClaimed(context: Context, claimed: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_REFERRAL_CLAIMED, claimed).apply()
    }

    fun getClaimedReferralCode(context: Context): String? {
        return getPrefs(context).getString(KEY_CLAIMED_REFERRAL_CODE, null)
    }

    fun setClaimedReferralCode(context: Context, code: String) {
        getPrefs(context).edit().putString(KEY_CLAIMED_REFERRAL_CODE, code).apply()
    }

    /**
     * Lookup order: a non-blank value from LocalVaultStore wins, then the preferences copy, then
     * null. The setter writes both stores, so either path returns the same value.
     */
    fun getPreferredPlaybackQuality(context: Context): String? {
        val v2Quality = com.example.data.vault.LocalVaultStore.getPreferredQuality()
        if (!v2Quality.isNullOrBlank()) return v2Quality
        return getPrefs(context).getString(KEY_PREFERRED_PLAYBACK_QUALITY, null)
    }

    /**
     * Both stores are written on every call, the vault first, with no check that the value
     * differs.
     */
    fun setPreferredPlaybackQuality(context: Context, quality: String) {
        com.example.data.vault.LocalVaultStore.setPreferredQuality(context, quality)
        getPrefs(context).edit().putString(KEY_PREFERRED_PLAYBACK_QUALITY, quality).apply()
    }

    /**
     * Same vault-then-preferences order as playback quality; a blank vault value is treated as
     * missing.
     */
    fun getPreferredAudioLanguage(context: Context): String? {
        val v2Lang = com.example.data.vault.LocalVaultStore.getPreferredAudioLanguage()
        if (!v2Lang.isNullOrBlank()) return v2Lang
        return getPrefs(context).getString(KEY_PREFERRED_AUDIO_LANGUAGE, null)
    }

    fun setPreferredAudioLanguage(context: Context, lang: String) {
        com.example.data.vault.LocalVaultStore.setPreferredAudioLanguage(context, lang)
        getPrefs(context).edit().putString(KEY_PREFERRED_AUDIO_LANGUAGE, lang).apply()
    }

    /**
     * Same lookup keyed by seriesId. There is no fallback to getPreferredAudioLanguage here, so
     * callers get null for a series that never had a choice saved.
     */
    fun getSeriesAudioLanguage(context: Context, seriesId: String): String? {
        val v2Lang = com.example.data.vault.LocalVaultStore.getSeriesAudioLanguage(seriesId)
        if (!v2Lang.isNullOrBlank()) return v2Lang
        return getPrefs(context).getString(KEY_SERIES_AUDIO_PREFIX + seriesId, null)
    }

    fun setSeriesAudioLanguage(context: Context, seriesId: String, lang: String) {
        com.example.data.vault.LocalVaultStore.setSeriesAudioLanguage(context, seriesId, lang)
        getPrefs(context).edit().putString(KEY_SERIES_AUDIO_PREFIX + seriesId, lang).apply()
    }

    // ==========================================
    // Account & Identity Accessors
    // ==========================================

    fun getRustBoxId(context: Context): String {
        // Falls back to getDeviceId when no non-blank id is saved; that method generates and
        // persists an id starting with RB- on first use, so the result is never blank.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY_RUSTBOX_ID, null)
        if (!saved.isNullOrBlank()) return saved
        return getDeviceId(context)
    }

    /**
     * Delegates to CloudSyncManager; no token is stored under any key in this file.
     */
    fun getToken(context: Context): String? {
        return CloudSyncManager.getAuthToken(context)
    }

    fun setRustBoxId(context: Context, rustboxId: String) {
        // Blank input returns early so an empty value cannot erase a saved id; only
        // resetIdentityOnConflict removes it.
        if (rustboxId.isBlank()) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_RUSTBOX_ID, rustboxId).apply()
    }

    fun getRawAndroidId(context: Context): String {
        return try {
            // Returns an empty string both when the platform gives null and when the lookup
            // throws, so callers test isBlank rather than null.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getDeviceIdHash(context: Context): String {
        // Uses the platform Android ID when present, otherwise the persisted device id from
        // getDeviceId, so the hash input always carries a non-empty id.
        val rawId = getRawAndroidId(context)
        val fallback = if (rawId.isBlank()) getDeviceId(context) else rawId
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            // The id is prefixed with a fixed string before hashing, so changing that prefix
            // changes every hash produced. The result is the SHA-256 digest as lowercase hex, two
            // characters per byte and 64 in all, or an empty string if the digest cannot be
            // created.
            val payload = "salt:rb_device:$fallback".toByteArray(Charsets.UTF_8)
            digest.digest(payload).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            ""
        }
    }

    private const val KEY_INSTALLATION_ID = "rustbox_installation_id"

    fun getInstallationId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY_INSTALLATION_ID, null)
        if (!saved.isNullOrBlank()) return saved
        
        // Random rather than device-derived: a UUID has 32 hex digits once its four dashes are
        // removed, and the first 24 are kept, giving a 29-character value. It is saved on first
        // call and resetIdentityOnConflict leaves it alone.
        val generated = "inst_" + java.util.UUID.randomUUID().toString().replace("-", "").take(24)
        prefs.edit().putString(KEY_INSTALLATION_ID, generated).apply()
        return generated
    }

    /**
     * Rotates the locally stored device ID and clears the stored RustBox ID and user name.
     */
    fun resetIdentityOnConflict(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Replace the stored device ID with a freshly generated one
        val newGeneratedId = "RB-" + UUID.randomUUID().toString().take(6).uppercase()
        // Removing the saved id makes getRustBoxId fall back to the new device id, and removing
        // the user name makes the next getUserName call generate a fresh name.
        prefs.edit()
            .putString(KEY_DEVICE_ID, newGeneratedId)
            .remove(KEY_RUSTBOX_ID)
            .remove(KEY_USER_NAME)
            .apply()
        return newGeneratedId
    }

    fun getReferralCode(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_REFERRAL_CODE, null)
    }

    fun setReferralCode(context: Context, code: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_REFERRAL_CODE, code).apply()
    }

    fun getReferralShareUrl(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY_REFERRAL_SHARE_URL, null)
        // A saved URL is used only when it is non-blank and contains the expected invite host;
        // anything else falls through to a URL built from the stored referral code.
        if (!saved.isNullOrBlank() && saved.contains("invite.app.example")) return saved
        // Fallback to local constructor if empty
        val code = getReferralCode(context)
        // With a code, the code is appended under a /ref/ path; without one, the bare invite
        // address is returned, so the result is never null.
        return if (!code.isNullOrBlank()) "https://invite.app.example/ref/$code" else "https://invite.app.example"
    }

    fun setReferralShareUrl(context: Context, url: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_REFERRAL_SHARE_URL, url).apply()
    }

    fun getEntitlementTier(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // getString is nullable in its signature, hence the second FREE; a fresh install reads
        // FREE.
        return prefs.getString(KEY_ENTITLEMENT_TIER, "FREE") ?: "FREE"
    }

    fun setEntitlementTier(context: Context, tier: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_ENTITLEMENT_TIER, tier).apply()
    }

    fun getSubscriptionExpiry(context: Context): Long {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns 0 when never set; the value is stored exactly as passed to
        // setSubscriptionExpiry, with no unit conversion here.
        return prefs.getLong(KEY_SUBSCRIPTION_EXPIRY, 0L)
    }

    fun setSubscriptionExpiry(context: Context, expirySeconds: Long) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putLong(KEY_SUBSCRIPTION_EXPIRY, expirySeconds).apply()
    }

    fun getMaxQuality(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_MAX_QUALITY, "480p") ?: "480p"
    }

    fun setMaxQuality(context: Context, quality: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_MAX_QUALITY, quality).apply()
    }

    fun getDownloadAllowance(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Allowance defaults to 3 and downloads used to 0; the two setters store their numbers
        // independently and nothing here compares them.
        return prefs.getInt(KEY_DOWNLOAD_ALLOWANCE, 3)
    }

    fun setDownloadAllowance(context: Context, allowance: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putInt(KEY_DOWNLOAD_ALLOWANCE, allowance).apply()
    }

    fun getDownloadsUsed(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_DOWNLOADS_USED, 0)
    }

    fun setDownloadsUsed(context: Context, used: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putInt(KEY_DOWNLOADS_USED, used).apply()
    }

    /**
     * Defaults to ACTIVE; setDeviceBlocked also writes this key, so it tracks the block flag when
     * that method is used.
     */
    fun getAccountStatus(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_ACCOUNT_STATUS, "ACTIVE") ?: "ACTIVE"
    }

    fun setAccountStatus(context: Context, status: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_ACCOUNT_STATUS, status).apply()
    }

    fun isDeviceBlocked(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Blocked if either the boolean flag is set or the account status equals BLOCKED ignoring
        // case, so setAccountStatus alone is enough to block.
        val blocked = prefs.getBoolean(KEY_IS_BLOCKED, false) || getAccountStatus(context).equals("BLOCKED", ignoreCase = true)
        // Every call pushes the result into the flow when it differs, which is what keeps the flow
        // in step with storage for observers.
        if (_isBlockedFlow.value != blocked) {
            _isBlockedFlow.value = blocked
        }
        return blocked
    }

    fun setDeviceBlocked(context: Context, blocked: Boolean, reason: String = "", referenceId: String = "") {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Flag, status, reason and reference id change in one edit. Unblocking sets the status
        // back to ACTIVE and, with the default arguments, stores empty reason and reference
        // strings over any earlier ones.
        prefs.edit()
            .putBoolean(KEY_IS_BLOCKED, blocked)
            .putString(KEY_ACCOUNT_STATUS, if (blocked) "BLOCKED" else "ACTIVE")
            .putString(KEY_BLOCK_REASON, reason)
            .putString(KEY_BLOCK_REF_ID, referenceId)
            .apply()
        // The flow is set directly here, so observers see the change in the same call.
        _isBlockedFlow.value = blocked
    }

    fun getBlockReason(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The default text appears only when the reason key was never written; after
        // setDeviceBlocked with its default empty reason this returns an empty string.
        return prefs.getString(KEY_BLOCK_REASON, "Your account or device access has been restricted by system policy.") ?: "Your account or device access has been restricted by system policy."
    }

    fun getBlockReferenceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A blank stored reference falls back to getRustBoxId, which in turn falls back to the
        // device id, so some identifier is always returned.
        val saved = prefs.getString(KEY_BLOCK_REF_ID, null)
        if (!saved.isNullOrBlank()) return saved
        return getRustBoxId(context)
    }

    fun getDailyDownloadsUsed(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_DAILY_DOWNLOADS_USED, 0)
    }

    fun getDailyDownloadsLimit(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to 3 when unset, the same as the limit argument's default in
        // updateDailyDownloadStats.
        return prefs.getInt(KEY_DAILY_DOWNLOADS_LIMIT, 3)
    }

    fun setDailyDownloadsLimit(context: Context, limit: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putInt(KEY_DAILY_DOWNLOADS_LIMIT, limit).apply()
    }

    fun getDailyResetAt(context: Context): Long {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getLong(KEY_DAILY_RESET_AT, 0L)
    }

    fun getPakistanDate(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Empty string when unset; the text is stored as given and never parsed here.
        return prefs.getString(KEY_PAKISTAN_DATE, "") ?: ""
    }

    /**
     * Every call overwrites all four values. Omitted arguments write their defaults, so passing
     * only used resets the limit to 3, the reset time to 0 and the date to empty.
     */
    fun updateDailyDownloadStats(context: Context, used: Int, limit: Int = 3, resetAt: Long = 0L, pakistanDate: String = "") {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putInt(KEY_DAILY_DOWNLOADS_USED, used)
            .putInt(KEY_DAILY_DOWNLOADS_LIMIT, limit)
            .putLong(KEY_DAILY_RESET_AT, resetAt)
            .putString(KEY_PAKISTAN_DATE, pakistanDate)
            .apply()
    }

    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val existing = prefs.getString(KEY_DEVICE_ID, null)
        // A saved id is returned unchanged, so it is computed once per install and keeps its value
        // if the Android ID later changes, until resetIdentityOnConflict replaces it.
        if (!existing.isNullOrBlank()) return existing

        var androidId: String? = null
        try {
            androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            // ignore
        }

        // hashCode % 900000 lies between -899999 and 899999, abs brings it to 0..899999, and
        // adding 100000 gives a six-digit number. Example: a hashCode of -1234567 leaves remainder
        // -334567, abs 334567, giving RB-434567. Without an Android ID, six random hex characters
        // are used instead.
        val stableId = if (!androidId.isNullOrBlank()) {
            "RB-" + (100000 + (abs(androidId.hashCode() % 900000)))
        } else {
            "RB-" + UUID.randomUUID().toString().take(6).uppercase()
        }
        // Persisting the result keeps the random branch stable across later calls.
        prefs.edit().putString(KEY_DEVICE_ID, stableId).apply()
        return stableId
    }

    fun getUserName(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val existing = prefs.getString(KEY_USER_NAME, null)
        // Return cached ONLY if it is not a legacy generic fallback
        if (!existing.isNullOrBlank() && !existing.startsWith("RustBoxer #")) {
            return existing
        }

        val animalPrefixes = listOf(
            "Swift", "Brave", "Cosmic", "Silent", "Neon", "Cyber", "Golden", "Shadow", "Solar", "Thunder",
            "Hyper", "Astral", "Electric", "Velvet", "Crimson", "Dynamic", "Iron", "Prime", "Quantum", "Mystic",
            "Zenith", "Turbo", "Vivid", "Apex"
        )
        val animalSuffixes = listOf(
            "Falcon", "Tiger", "Phoenix", "Wolf", "Hawk", "Eagle", "Panther", "Viper", "Dragon", "Titan",
            "Ranger", "Hunter", "Runner", "Voyager", "Pilot", "Knight", "Specter", "Phantom", "Cobra", "Fox",
            "Blazer", "Nomad", "Striker", "Storm"
        )
        // nextInt excludes its upper bound, so the number is 10 to 99. With 24 prefixes and 24
        // suffixes there are 576 word pairs and 51,840 possible names, for example NeonFalcon42;
        // no uniqueness check is made.
        val number = Random.nextInt(10, 100)
        val name = animalPrefixes.random() + animalSuffixes.random() + number
        // Saved so later calls return the same name; addLocalComment uses it as the author of new
        // comments.
        prefs.edit().putString(KEY_USER_NAME, name).apply()
        return name
    }

    fun isBgDownloadPrompted(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_BG_PROMPTED, false)
    }

    fun setBgDownloadPrompted(context: Context, prompted: Boolean = true) {
        getPrefs(context).edit().putBoolean(KEY_BG_PROMPTED, prompted).apply()
    }

    /**
     * Returns a stable canonical title key for grouping "Continue Watching" rows.
     * Strips bracketed tags (e.g. [Hindi], (2024), (Tamil + Telugu)) and extracts core titles.
     */
    fun getCanonicalTitle(title: String): String {
        // Blank input gives an empty key, which addWatchHistory and getWatchHistory treat as
        // having no title and match by mediaId instead.
        if (title.isBlank()) return ""
        
        // 1. Strip bracketed text like [Hindi], [Dubbed], [1080p], [Tamil HD Rip]
        var cleaned = title.replace(Regex("\\[.*?\\]"), " ")
        
        // 2. Strip parenthetical text like (2024), (Hindi), (Tamil + Telugu)
        cleaned = cleaned.replace(Regex("\\(.*?\\)"), " ")
        
        // 3. Strip common metadata keywords to isolate the original title name
        cleaned = cleaned.replace(Regex("(?i)\\b(hindi|english|tamil|telugu|urdu|punjabi|malayalam|kannada|korean|japanese|chinese|spanish|spanishlatam|latam|castellano|portuguese|french|german|italian|russian|arabic|turkish|thai|vietnamese|indonesian|tagalog|marathi|bengali|gujarati|malay|dubbed|dub|sub|subbed|cam|hd|rip|fhd|uhd|4k|season\\s*\\d+|episode\\s*\\d+|s\\d+\\s*e\\d+|ep\\s*\\d+)\\b"), " ")
        
        // 4. Replace punctuation with spaces
        cleaned = cleaned.replace(Regex("[^a-zA-Z0-9\\s]"), " ")
        
        // 5. Trim, lowercase and collapse multiple spaces
        cleaned = cleaned.trim().lowercase()
        cleaned = cleaned.replace(Regex("\\s+"), " ")
        
        // Worked example: The Wolf [Tamil HD Rip] (Dubbed) Season 2 loses the bracket and
        // parenthesis groups, the keyword pass removes Season 2, and trimming, lowercasing and
        // collapsing spaces leave the wolf. A title made only of tags and keywords ends up empty.
        return cleaned
    }

    /** Adds a history entry with durations and season/episode, deduplicating and capping at 100 items. */
    fun addWatchHistory(
        context: Context,
        mediaId: String,
        title: String,
        posterUrl: String,
        progressSec: Float,
        totalSec: Float,
        mediaType: String = "MOVIE",
        seasonNumber: Int = 0,
        episodeNumber: Int = 0,
        episodeTitle: String = "",
        releaseYear: Int = 0,
        customTimestampMs: Long? = null
    ) {
        // A blank mediaId returns at once, so neither the preferences nor the vault is written.
        if (mediaId.isBlank()) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Reads through getWatchHistory, which keeps only the newest row per canonical title, so
        // the write below persists that reduced list and older duplicates leave storage.
        val mutableList = getWatchHistory(context).toMutableList()

        // Group entries by canonical title and series/movie type
        val canonicalTitle = getCanonicalTitle(title)
        // A type is a series when, uppercased, it contains SERIES or equals TV; everything else,
        // blank included, counts as a movie.
        val mTypeNorm = if (mediaType.isNotBlank()) mediaType.uppercase() else "MOVIE"
        val isEpisodeOrSeries = mTypeNorm.contains("SERIES") || mTypeNorm == "TV"

        // Collects rows to replace: any row with the same mediaId, plus rows with the same
        // non-blank canonical title in the same series/movie class, so one row per show survives.
        val indicesToRemove = mutableList.indices.filter { idx ->
            val item = mutableList[idx]
            // A matching mediaId is enough on its own, whatever that row's title is.
            if (item.mediaId == mediaId) return@filter true
            
            if (canonicalTitle.isNotBlank() && getCanonicalTitle(item.title) == canonicalTitle) {
                val itemType = item.mediaType.uppercase()
                val itemIsSeries = itemType.contains("SERIES") || itemType == "TV"
                // Titles match only within the same class, so a movie never replaces a series row
                // that shares its name.
                if (isEpisodeOrSeries == itemIsSeries) {
                    return@filter true
                }
            }
            false
        }

        val entriesToRemove = indicesToRemove.map { mutableList[it] }
        // The list is newest first, so oldEntry is the most recent replaced row and supplies
        // fallback metadata below, even when its mediaId differs, as with another episode of the
        // same series.
        val oldEntry = entriesToRemove.firstOrNull()

        val mediaIdsToRemove = indicesToRemove.map { mutableList[it].mediaId }.toSet()
        // Removal goes by mediaId, so every row that shares a matched id is dropped, not only the
        // collected indices.
        mutableList.removeAll { it.mediaId == mediaId || it.mediaId in mediaIdsToRemove }

        // A zero, negative or blank argument keeps the earlier value, so a call that only
        // refreshes the timestamp does not wipe progress, episode numbers or artwork. Progress and
        // duration are kept only from an entry with the same mediaId and, where given, the same
        // season and episode. Example: progressSec 0 with an old entry at 812.5 stores 812.5.
        val sameEntry = oldEntry?.takeIf { it.mediaId == mediaId && (seasonNumber <= 0 || it.seasonNumber == seasonNumber) && (episodeNumber <= 0 || it.episodeNumber == episodeNumber) }
        val currentProgress = if (progressSec > 0f) progressSec else (sameEntry?.progressSeconds ?: 0f)
        val currentDuration = if (totalSec > 0f) totalSec else (sameEntry?.durationSeconds ?: 0f)
        // Unlike progress, the type, season, episode, titles, year and artwork fall back to
        // oldEntry even when its mediaId differs, so an episode passed without artwork keeps the
        // poster of the previous episode. A blank title with no old row falls back to the mediaId.
        val currentType = if (mediaType.isNotBlank()) mediaType else (oldEntry?.mediaType ?: "MOVIE")
        val currentSeason = if (seasonNumber > 0) seasonNumber else (oldEntry?.seasonNumber ?: 0)
        val currentEpisode = if (episodeNumber > 0) episodeNumber else (oldEntry?.episodeNumber ?: 0)
        val currentEpisodeTitle = if (episodeTitle.isNotBlank()) episodeTitle else (oldEntry?.episodeTitle ?: "")
        val currentReleaseYear = if (releaseYear > 0) releaseYear else (oldEntry?.releaseYear ?: 0)
        val currentTitle = if (title.isNotBlank()) title else (oldEntry?.title ?: mediaId)
        val currentPoster = if (posterUrl.isNotBlank()) posterUrl else (oldEntry?.posterUrl ?: "")

        // customTimestampMs lets a caller set an earlier time; the sort below then moves the new
        // row to its place by time instead of leaving it first.
        mutableList.add(0, WatchHistoryEntry(
            mediaId = mediaId,
            title = currentTitle,
            posterUrl = currentPoster,
            timestamp = customTimestampMs ?: System.currentTimeMillis(),
            progressSeconds = currentProgress,
            durationSeconds = currentDuration,
            mediaType = currentType,
            seasonNumber = currentSeason,
            episodeNumber = currentEpisode,
            episodeTitle = currentEpisodeTitle,
            releaseYear = currentReleaseYear
        ))
        if (mutableList.size > 1) {
            mutableList.sortByDescending { it.timestamp }
        }
        // After the descending sort the tail holds the oldest rows, so trimming to 100 drops those
        // first.
        while (mutableList.size > 100) {
            mutableList.removeAt(mutableList.lastIndex)
        }
        // The preferences copy is written first, then the same resolved values go to
        // LocalVaultStore.
        saveWatchHistoryList(prefs, mutableList)
        
        // Write to Local Vault as well
        LocalVaultStore.addWatchHistory(
            context = context,
            mediaId = mediaId,
            title = currentTitle,
            posterUrl = currentPoster,
            progressSec = currentProgress,
            totalSec = currentDuration,
            mediaType = currentType,
            seasonNumber = currentSeason,
            episodeNumber = currentEpisode,
            episodeTitle = currentEpisodeTitle
        )
    }

    /**
     * Drops every row with this mediaId from the deduplicated view and rewrites it, then removes
     * the same id from the vault; rows for other episodes stored under other mediaIds stay.
     */
    fun removeWatchHistoryEntry(context: Context, mediaId: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val filtered = getWatchHistory(context).filter { it.mediaId != mediaId }
        saveWatchHistoryList(prefs, filtered)
        LocalVaultStore.removeWatchHistory(context, mediaId)
    }

    /**
     * Shared history writer; the field names here must match the keys getWatchHistory reads, and
     * the new array replaces the previous value whole.
     */
    private fun saveWatchHistoryList(prefs: SharedPreferences, list: List<WatchHistoryEntry>) {
        val arr = JSONArray()
        for (item in list) {
            val obj = JSONObject().apply {
                put("id", item.mediaId)
                put("title", item.title)
                put("poster", item.posterUrl)
                put("time", item.timestamp)
                put("prog", item.progressSeconds)
                put("dur", item.durationSeconds)
                put("type", item.mediaType)
                put("se", item.seasonNumber)
                put("ep", item.episodeNumber)
                put("epTitle", item.episodeTitle)
                put("year", item.releaseYear)
            }
            arr.put(obj)
        }
        prefs.edit().putString(KEY_HISTORY, arr.toString()).apply()
    }

    fun getWatchHistory(context: Context): List<WatchHistoryEntry> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // An absent key means no history yet. A parse error stops the loop but keeps the rows read
        // before it, so damaged data yields a partial list instead of an exception.
        val jsonStr = prefs.getString(KEY_HISTORY, null) ?: return emptyList()
        val list = mutableListOf<WatchHistoryEntry>()
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // Progress and duration are read back as Double and narrowed to Float; missing
                // season, episode and year read as 0 and a missing type as MOVIE.
                list.add(
                    WatchHistoryEntry(
                        mediaId = obj.optString("id"),
                        title = obj.optString("title"),
                        posterUrl = obj.optString("poster"),
                        timestamp = obj.optLong("time"),
                        progressSeconds = obj.optDouble("prog", 0.0).toFloat(),
                        durationSeconds = obj.optDouble("dur", 0.0).toFloat(),
                        mediaType = obj.optString("type", "MOVIE"),
                        seasonNumber = obj.optInt("se", 0),
                        episodeNumber = obj.optInt("ep", 0),
                        episodeTitle = obj.optString("epTitle", ""),
                        releaseYear = obj.optInt("year", 0)
                    )
                )
            }
        } catch (e: Exception) {
            // ignore
        }
        
        // Sorts Latest First
        val sortedList = list.sortedByDescending { it.timestamp }
        
        // De-duplicate by normalized canonical series title to show only the most recent episode of each series!
        val dedupedList = mutableListOf<WatchHistoryEntry>()
        val seenKeys = mutableSetOf<String>()
        
        for (entry in sortedList) {
            val canonicalTitle = getCanonicalTitle(entry.title)
            val typeNormalized = entry.mediaType.uppercase()
            val isSeries = typeNormalized.contains("SERIES") || typeNormalized == "TV"
            
            // Key example: a TV row titled The Wolf Season 2 gives SERIES_the wolf, while a row
            // whose title reduces to nothing is keyed ID_ plus its mediaId and is never merged.
            // Since the list is sorted first, the first row per key is the newest and later ones
            // are dropped.
            val uniqueKey = if (canonicalTitle.isNotBlank()) {
                "${if (isSeries) "SERIES" else "MOVIE"}_$canonicalTitle"
            } else {
                "ID_${entry.mediaId}"
            }
            
            if (!seenKeys.contains(uniqueKey)) {
                seenKeys.add(uniqueKey)
                dedupedList.add(entry)
            }
        }
        
        return dedupedList
    }

    /** Groups watch entries by their date label for history UIs (newest first). */
    fun groupWatchHistoryByDate(entries: List<WatchHistoryEntry>, nowMs: Long = System.currentTimeMillis()): List<Pair<String, List<WatchHistoryEntry>>> {
        // Sorting first and filling an insertion-ordered map puts groups in order of their newest
        // entry and keeps each group newest first; labels come from dateGroupLabel with the given
        // nowMs, so a caller can fix the current time.
        val sorted = entries.sortedByDescending { it.timestamp }
        val groupMap = linkedMapOf<String, MutableList<WatchHistoryEntry>>()
        for (item in sorted) {
            val label = item.dateGroupLabel(nowMs)
            groupMap.getOrPut(label) { mutableListOf() }.add(item)
        }
        return groupMap.entries.map { it.key to it.value }
    }

    fun getWatchlist(context: Context): Set<String> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The returned set belongs to SharedPreferences and must not be changed in place;
        // toggleWatchlist and mergeRemoteWatchlist copy it before editing.
        return prefs.getStringSet(KEY_MY_LIST, emptySet()) ?: emptySet()
    }

    fun getWatchlistEntries(context: Context): List<WatchlistEntry> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Metadata only; membership is decided by the id set. An absent key gives an empty list
        // and a parse error keeps rows read so far.
        val jsonStr = prefs.getString(KEY_MY_LIST_JSON, null) ?: return emptyList()
        val list = mutableListOf<WatchlistEntry>()
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // Missing rating and year get the same defaults as toggleWatchlist's parameters,
                // and a missing type reads as MOVIE.
                list.add(
                    WatchlistEntry(
                        mediaId = obj.optString("id"),
                        title = obj.optString("title"),
                        posterUrl = obj.optString("poster"),
                        rating = obj.optDouble("rating", 8.2),
                        year = obj.optInt("year", 2024),
                        type = obj.optString("type", "MOVIE")
                    )
                )
            }
        } catch (e: Exception) {
            // ignore
        }
        return list
    }

    fun toggleWatchlist(
        context: Context,
        mediaId: String,
        title: String = "",
        posterUrl: String = "",
        rating: Double = 8.2,
        year: Int = 2024
    ): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val set = getWatchlist(context).toMutableSet()
        val entries = getWatchlistEntries(context).toMutableList()
        val added: Boolean
        // Membership is decided by the id set, not the metadata list. Removal clears both; adding
        // inserts metadata at the front only when no row for the id exists yet.
        if (set.contains(mediaId)) {
            set.remove(mediaId)
            entries.removeAll { it.mediaId == mediaId }
            added = false
        } else {
            set.add(mediaId)
            if (entries.none { it.mediaId == mediaId }) {
                // A blank title is stored as the mediaId so each row has something to display.
                val newTitle = title.ifBlank { mediaId }
                entries.add(0, WatchlistEntry(mediaId, newTitle, posterUrl, rating, year))
            }
            added = true
        }

        // Save metadata JSON
        val arr = JSONArray()
        for (e in entries) {
            val obj = JSONObject().apply {
                put("id", e.mediaId)
                put("title", e.title)
                put("poster", e.posterUrl)
                put("rating", e.rating)
                put("year", e.year)
                put("type", e.type)
            }
            arr.put(obj)
        }

        // Set and metadata are written in one edit so they are applied together.
        prefs.edit()
            .putStringSet(KEY_MY_LIST, set)
            .putString(KEY_MY_LIST_JSON, arr.toString())
            .apply()
            
        // Write to Local Vault as well, only when its state differs from the result
        if (com.example.data.vault.LocalVaultStore.isInWatchlist(mediaId) != added) com.example.data.vault.LocalVaultStore.toggleWatchlist(
            context = context,
            mediaId = mediaId,
            title = title.ifBlank { mediaId },
            posterUrl = posterUrl,
            mediaType = if (year > 0) "MOVIE" else "TV",
            rating = rating,
            releaseYear = year
        )
            
        return added
    }

    fun getLocalComments(context: Context, mediaId: String): List<CommentItem> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The key is the prefix plus mediaId. An absent key gives an empty list, a parse error
        // keeps comments read so far, and missing time text reads as Just now.
        val jsonStr = prefs.getString(KEY_COMMENTS_PREFIX + mediaId, null) ?: return emptyList()
        val list = mutableListOf<CommentItem>()
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                list.add(
                    CommentItem(
                        id = obj.optString("id"),
                        userName = obj.optString("name"),
                        userAvatar = obj.optString("avatar", ""),
                        timeAgo = obj.optString("time", "Just now"),
                        comment = obj.optString("text"),
                        likes = obj.optInt("likes", 0),
                        isLiked = obj.optBoolean("isLiked", false),
                        isVip = obj.optBoolean("isVip", false)
                    )
                )
            }
        } catch (e: Exception) {
            // ignore
        }
        return list
    }

    /** Delegates to [addWatchHistory] with zero progress and duration. */
    fun addToWatchHistory(context: Context, mediaId: String, title: String = "", posterUrl: String = "") {
        // Since zero progress and duration mean keep the earlier value in addWatchHistory, this
        // moves the item to the top with a new timestamp while keeping saved progress for the same
        // mediaId.
        addWatchHistory(context, mediaId, title, posterUrl, 0f, 0f)
    }

    fun clearWatchHistory(context: Context) {
        // Removing the key makes getWatchHistory return an empty list; the vault copy is cleared
        // right after.
        getPrefs(context).edit().remove(KEY_HISTORY).apply()
        com.example.data.vault.LocalVaultStore.clearWatchHistory(context)
    }

    fun addLocalComment(context: Context, mediaId: String, commentText: String) {
        // The author name comes from getUserName, which may create and save a random name on first
        // use; the id is c_ followed by the current time in milliseconds.
        val userName = getUserName(context)
        val newComment = CommentItem(
            id = "c_${System.currentTimeMillis()}",
            userName = userName,
            userAvatar = "",
            timeAgo = "Just now",
            comment = commentText,
            likes = 0
        )
        addLocalComment(context, mediaId, newComment)
    }

    fun addLocalComment(context: Context, mediaId: String, comment: CommentItem) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val existing = getLocalComments(context, mediaId).toMutableList()
        // New comments go to the front, so the stored array is newest first; the array has no size
        // limit.
        existing.add(0, comment)

        val arr = JSONArray()
        for (c in existing) {
            val obj = JSONObject().apply {
                put("id", c.id)
                put("name", c.userName)
                put("avatar", c.userAvatar)
                put("time", c.timeAgo)
                put("text", c.comment)
                put("likes", c.likes)
                put("isLiked", c.isLiked)
                put("isVip", c.isVip)
            }
            arr.put(obj)
        }
        prefs.edit().putString(KEY_COMMENTS_PREFIX + mediaId, arr.toString()).apply()
    }

    /**
     * Subtitle settings default to off, English, 18sp and 0.5 opacity when unset, and each setter
     * stores its value as given with no range check.
     */
    fun isSubtitleEnabledPref(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_SUBTITLE_ENABLED, false)
    }

    fun setSubtitleEnabledPref(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_SUBTITLE_ENABLED, enabled).apply()
    }

    fun getPreferredSubtitleLang(context: Context): String {
        return getPrefs(context).getString(KEY_SUBTITLE_LANG, "English") ?: "English"
    }

    fun setPreferredSubtitleLang(context: Context, lang: String) {
        getPrefs(context).edit().putString(KEY_SUBTITLE_LANG, lang).apply()
    }

    fun getSubtitleSizeSp(context: Context): Float {
        return getPrefs(context).getFloat(KEY_SUBTITLE_SIZE_SP, 18f)
    }

    fun setSubtitleSizeSp(context: Context, sizeSp: Float) {
        getPrefs(context).edit().putFloat(KEY_SUBTITLE_SIZE_SP, sizeSp).apply()
    }

    fun getSubtitleOpacity(context: Context): Float {
        return getPrefs(context).getFloat(KEY_SUBTITLE_OPACITY, 0.5f)
    }

    fun setSubtitleOpacity(context: Context, opacity: Float) {
        getPrefs(context).edit().putFloat(KEY_SUBTITLE_OPACITY, opacity).apply()
    }

    fun isInWatchlist(context: Context, mediaId: String): Boolean {
        // True when either the vault or the local id set holds the item, so an id present in only
        // one store still counts.
        val v2Setting = com.example.data.vault.LocalVaultStore.isInWatchlist(mediaId)
        if (v2Setting) return true
        return getWatchlist(context).contains(mediaId)
    }

    // ==========================================
    // Browsing & User Preferences Accessors
    // ==========================================

    fun isFamilyMode(context: Context): Boolean {
        // Defaults to true, matching the initial value of the family-mode flow.
        return getPrefs(context).getBoolean(KEY_FAMILY_MODE, true)
    }

    /**
     * Order: storage first, then the in-memory flow for observers, then
     * CloudSyncManager.triggerPreferenceSync.
     */
    fun setFamilyMode(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_FAMILY_MODE, enabled).apply()
        _familyModeFlow.value = enabled
        CloudSyncManager.triggerPreferenceSync(context)
    }

    fun getFamilyModeFlow(context: Context): StateFlow<Boolean> {
        // Re-reads storage before handing out the flow, so a new collector starts from the stored
        // value even if the flow was never set in this process.
        _familyModeFlow.value = isFamilyMode(context)
        return _familyModeFlow.asStateFlow()
    }

    fun getAppLanguage(context: Context): String {
        return getPrefs(context).getString(KEY_APP_LANGUAGE, "Auto") ?: "Auto"
    }

    /**
     * Defaults to Auto when unset. Like family mode, genres and types, a change here calls
     * triggerPreferenceSync, while watch option, miniplayer and background download changes do
     * not.
     */
    fun setAppLanguage(context: Context, lang: String) {
        getPrefs(context).edit().putString(KEY_APP_LANGUAGE, lang).apply()
        CloudSyncManager.triggerPreferenceSync(context)
    }

    fun getWatchOption(context: Context): String {
        // Defaults to Streaming; the value is free text and is not checked against any list here.
        return getPrefs(context).getString(KEY_WATCH_OPTION, "Streaming") ?: "Streaming"
    }

    fun setWatchOption(context: Context, option: String) {
        getPrefs(context).edit().putString(KEY_WATCH_OPTION, option).apply()
    }

    fun isAutoMiniplayer(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_AUTO_MINIPLAYER, true)
    }

    fun setAutoMiniplayer(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_AUTO_MINIPLAYER, enabled).apply()
    }

    fun isBgDownloadEnabled(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_BG_DOWNLOAD, true)
    }

    fun setBgDownloadEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_BG_DOWNLOAD, enabled).apply()
    }

    fun getDeviceIpAddress(): String {
        try {
            // Walks interfaces and their addresses in the order the platform gives and returns the
            // first non-loopback IPv4 address, skipping IPv6. If none is found or enumeration
            // throws, a fixed literal is returned.
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress ?: "192.168.1.10"
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
        return "192.168.1.45"
    }

    fun getDiagnosticSummary(context: Context): String {
        // The manufacturer gets its first letter uppercased and is followed by the model;
        // getDeviceId may create and save the device id if no other identity call ran first.
        val deviceName = "${Build.MANUFACTURER.replaceFirstChar { it.uppercase() }} ${Build.MODEL}"
        return "RustBox v2.4.0 · Device: $deviceName (Android ${Build.VERSION.RELEASE})\n" +
               "IP: ${getDeviceIpAddress()} · ID: ${getDeviceId(context)} · Network: Wi-Fi High Speed"
    }

    // ==========================================
    // Movie Request Submissions Accessors
    // ==========================================

    fun getMovieRequests(context: Context): List<MovieRequestEntry> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val jsonStr = prefs.getString(KEY_MOVIE_REQUESTS, null) ?: return emptyList()
        val list = mutableListOf<MovieRequestEntry>()
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                list.add(
                    MovieRequestEntry(
                        id = obj.optString("id", UUID.randomUUID().toString()),
                        title = obj.optString("title", ""),
                        releaseYear = obj.optString("releaseYear", ""),
                        language = obj.optString("language", "Hindi / English"),
                        notes = obj.optString("notes", ""),
                        timestamp = obj.optLong("timestamp", System.currentTimeMillis()),
                        status = obj.optString("status", "Pending Review"),
                        matchedMediaId = obj.optString("matchedMediaId", "").takeIf { it.isNotBlank() }
                    )
                )
            }
        } catch (e: Exception) {
            // ignore
        }
        // Sorted newest first on every read. A missing matchedMediaId, or the empty string the
        // writers store for null, comes back as null.
        return list.sortedByDescending { it.timestamp }
    }

    fun addMovieRequest(context: Context, title: String, releaseYear: String = "", language: String = "Hindi / English", notes: String = ""): MovieRequestEntry {
        val current = getMovieRequests(context).toMutableList()
        
        // Check if a matching title already exists in the local database
        val trimmedTitle = title.trim()
        // Checks up to five search results and takes the first whose title or original title
        // contains the trimmed request, ignoring case. Example: a request for wolf matches a
        // stored The Wolf, so the entry starts as Now Available! with that id.
        val matchingLocal = RustBoxLocalDatabase.search(title, 5).firstOrNull { 
            it.title.contains(trimmedTitle, ignoreCase = true) || 
            it.originalTitle?.contains(trimmedTitle, ignoreCase = true) == true 
        }
        
        val initialStatus = if (matchingLocal != null) "Now Available!" else "Pending Review"
        val matchId = matchingLocal?.id
        
        val entry = MovieRequestEntry(
            id = UUID.randomUUID().toString(),
            title = title.trim(),
            releaseYear = releaseYear.trim(),
            language = language.trim(),
            notes = notes.trim(),
            timestamp = System.currentTimeMillis(),
            status = initialStatus,
            matchedMediaId = matchId
        )
        // An earlier request with the same trimmed title, ignoring case, is replaced, so asking
        // again refreshes the entry instead of adding a duplicate.
        current.removeAll { it.title.equals(title.trim(), ignoreCase = true) }
        current.add(0, entry)

        val arr = JSONArray()
        // Only the first 50 are saved; the new entry is first and the rest came back newest first,
        // so the oldest fall off.
        for (req in current.take(50)) {
            val obj = JSONObject().apply {
                put("id", req.id)
                put("title", req.title)
                put("releaseYear", req.releaseYear)
                put("language", req.language)
                put("notes", req.notes)
                put("timestamp", req.timestamp)
                put("status", req.status)
                // Null is written as an empty string so the key is always present;
                // getMovieRequests turns it back into null.
                put("matchedMediaId", req.matchedMediaId ?: "")
            }
            arr.put(obj)
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_MOVIE_REQUESTS, arr.toString()).apply()
            
        return entry
    }

    fun deleteMovieRequest(context: Context, id: String) {
        // Rewrites the remaining requests in date order; an unknown id leaves the list as it was
        // but still rewrites it.
        val filtered = getMovieRequests(context).filter { it.id != id }
        val arr = JSONArray()
        for (req in filtered) {
            val obj = JSONObject().apply {
                put("id", req.id)
                put("title", req.title)
                put("releaseYear", req.releaseYear)
                put("language", req.language)
                put("notes", req.notes)
                put("timestamp", req.timestamp)
                put("status", req.status)
                put("matchedMediaId", req.matchedMediaId ?: "")
            }
            arr.put(obj)
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_MOVIE_REQUESTS, arr.toString()).apply()
    }

    // ==========================================
    // Player Gesture Hint
    // ==========================================
    fun hasSeenPlayerGesturesHint(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_SEEN_PLAYER_GESTURES, false)
    }

    fun setSeenPlayerGesturesHint(context: Context, seen: Boolean = true) {
        getPrefs(context).edit().putBoolean(KEY_SEEN_PLAYER_GESTURES, seen).apply()
    }

    // ==========================================
    // Sync Last-Write Wins Merge Methods
    // ==========================================

    /** Merges remote watch history into local history cache based on updated timestamps. */
    fun mergeRemoteWatchHistory(context: Context, remoteList: List<com.example.data.WatchHistoryEntry>) {
        // An empty remote list returns early, so remote data can add or replace rows but never
        // clear local history.
        if (remoteList.isEmpty()) return
        
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val localList = getWatchHistory(context).toMutableList()
        
        // Let's build a fast map for local entries (using composite key: mediaId + season + episode)
        val localMap = linkedMapOf<String, com.example.data.WatchHistoryEntry>()
        // Key example: mediaId m42, season 1, episode 3 gives m42_1_3, and a movie uses _0_0. The
        // local list is the deduplicated view, so at most one row per canonical title enters the
        // map.
        localList.forEach { e -> 
            localMap["${e.mediaId}_${e.seasonNumber}_${e.episodeNumber}"] = e 
        }
        
        val mergedMap = localMap.toMutableMap()
        
        // Per remote row: an unknown key is added, a newer timestamp replaces the local row, equal
        // timestamps keep whichever has more progress, and otherwise local stays. Example: local
        // at 1000 ms with 300 s and remote at 1000 ms with 450 s keeps the remote row.
        remoteList.forEach { remote ->
            val key = "${remote.mediaId}_${remote.seasonNumber}_${remote.episodeNumber}"
            val local = mergedMap[key]
            if (local == null) {
                mergedMap[key] = remote
            } else {
                // Last-Write-Wins by timestamp
                if (remote.timestamp > local.timestamp) {
                    mergedMap[key] = remote
                } else if (remote.timestamp == local.timestamp) {
                    // Tie-breaker compares progressSeconds
                    if (remote.progressSeconds > local.progressSeconds) {
                        mergedMap[key] = remote
                    }
                }
            }
        }
        
        // Sorted newest first and capped at 100 as in addWatchHistory; this method writes only the
        // preferences copy and makes no vault call.
        val combined = mergedMap.values.sortedByDescending { it.timestamp }
        val capped = if (combined.size > 100) combined.take(100) else combined
        saveWatchHistoryList(prefs, capped)
    }

    /** Merges remote watchlist into local watchlist cache. */
    fun mergeRemoteWatchlist(context: Context, remoteList: List<com.example.data.WatchlistEntry>) {
        // An empty remote list returns early, leaving local ids and metadata unchanged.
        if (remoteList.isEmpty()) return
        
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val localIds = getWatchlist(context).toMutableSet()
        val localList = getWatchlistEntries(context).toMutableList()
        
        // Local rows go in first, so for an id on both sides the local metadata wins and
        // remote-only rows follow in remote order. Ids are only added, never removed, so an item
        // missing from the remote list stays here.
        val mergedMap = linkedMapOf<String, com.example.data.WatchlistEntry>()
        localList.forEach { e ->
            mergedMap[e.mediaId] = e
        }
        
        remoteList.forEach { remote ->
            localIds.add(remote.mediaId)
            if (!mergedMap.containsKey(remote.mediaId)) {
                mergedMap[remote.mediaId] = remote
            }
        }
        
        val arr = JSONArray()
        for (e in mergedMap.values) {
            val obj = JSONObject().apply {
                put("id", e.mediaId)
                put("title", e.title)
                put("poster", e.posterUrl)
                put("rating", e.rating)
                put("year", e.year)
                put("type", e.type)
            }
            arr.put(obj)
        }
        
        prefs.edit()
            .putStringSet(KEY_MY_LIST, localIds)
            .putString(KEY_MY_LIST_JSON, arr.toString())
            .apply()
    }

    fun getPreferredGenres(context: Context): List<String> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // An absent key gives an empty list, and a parse error keeps genres read before it.
        val jsonStr = prefs.getString(KEY_PREFERRED_GENRES, null) ?: return emptyList()
        val list = mutableListOf<String>()
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                list.add(arr.getString(i))
            }
        } catch (e: Exception) {
            // ignore
        }
        return list
    }

    /**
     * The list is stored as given, order and duplicates included, and then triggerPreferenceSync
     * is called.
     */
    fun setPreferredGenres(context: Context, genres: List<String>) {
        val arr = JSONArray()
        for (g in genres) {
            arr.put(g)
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_PREFERRED_GENRES, arr.toString()).apply()
        CloudSyncManager.triggerPreferenceSync(context)
    }

    fun getPreferredTypes(context: Context): List<String> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // An absent key, a stored empty array, or an array that fails before any item is read all
        // give MOVIE and TV_SERIES, so the result is never empty.
        val jsonStr = prefs.getString(KEY_PREFERRED_TYPES, null) ?: return listOf("MOVIE", "TV_SERIES")
        val list = mutableListOf<String>()
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                list.add(arr.getString(i))
            }
        } catch (e: Exception) {
            // ignore
        }
        return if (list.isEmpty()) listOf("MOVIE", "TV_SERIES") else list
    }

    fun setPreferredTypes(context: Context, types: List<String>) {
        val arr = JSONArray()
        for (t in types) {
            arr.put(t)
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_PREFERRED_TYPES, arr.toString()).apply()
        CloudSyncManager.triggerPreferenceSync(context)
    }

    /** Merges remote preferences into local preference cache. */
    fun mergeRemotePreferences(context: Context, remote: RustBoxApiClient.CloudUserPreferences) {
        // All changes go through one editor applied at the end; unlike the setters, this method
        // does not call triggerPreferenceSync.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        
        // Family mode
        editor.putBoolean(KEY_FAMILY_MODE, remote.familyMode)
        // Family mode is always overwritten by the remote value, and the flow is set before apply
        // so observers see it at once.
        _familyModeFlow.value = remote.familyMode
        
        // Language (the first preferred language becomes the app language)
        if (remote.preferredLanguages.isNotEmpty()) {
            val lang = remote.preferredLanguages.first()
            // Only the first preferred language is used; a blank value or Auto leaves the local
            // app language as it is.
            if (lang.isNotBlank() && lang != "Auto") {
                editor.putString(KEY_APP_LANGUAGE, lang)
            }
        }
        
        // Genres
        if (remote.preferredGenres.isNotEmpty()) {
            // Empty remote genre or type lists skip these blocks, so local lists are kept rather
            // than cleared.
            val arr = JSONArray()
            for (g in remote.preferredGenres) {
                arr.put(g)
            }
            editor.putString(KEY_PREFERRED_GENRES, arr.toString())
        }
        
        // Types
        if (remote.preferredTypes.isNotEmpty()) {
            val arr = JSONArray()
            for (t in remote.preferredTypes) {
                arr.put(t)
            }
            editor.putString(KEY_PREFERRED_TYPES, arr.toString())
        }
        
        editor.apply()
    }
}
