package com.example.data.api

import com.example.model.MediaItem
import com.example.ui.player.SubtitleCue
import com.example.ui.player.SubtitleOption
import com.example.ui.search.SearchPerson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object RustBoxApiClient {

    suspend fun fetchSearchAllSections(
        query: String,
        country: String? = null,
        type: String? = null,
        genre: String? = null,
        year: String? = null,
    ): SearchAllSectionsResult {
        // Each ...Block call runs on the caller's dispatcher only to build the suspend lambda. The
        // lambda itself runs on Dispatchers.IO.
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
        return withContext(Dispatchers.IO, searchTitlesBlock(query))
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
    fun parseSrtToCues(srtText: String): List<SubtitleCue> {
        val cues = mutableListOf<SubtitleCue>()
        // Normalising CRLF first lets the blank-line split work on Windows files. Blocks are
        // separated by a blank line that may hold spaces or tabs.
        val blocks = srtText.replace("\r\n", "\n").trim().split(Regex("\n\\s*\n"))
        for (block in blocks) {
            // Blank lines and any WEBVTT header line are dropped, so the header never becomes cue
            // text. The numeric cue index stays in the list but is skipped by the search for the
            // timing line below.
            val lines = block.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.equals("WEBVTT", ignoreCase = true) }
            if (lines.isEmpty()) continue
            // Find the timing line (contains "-->")
            val timingIdx = lines.indexOfFirst { it.contains("-->") }
            // A cue needs a timing line with at least one text line after it. Blocks without one,
            // such as a lone header, are skipped.
            if (timingIdx == -1 || timingIdx + 1 >= lines.size) continue
            val timingLine = lines[timingIdx].split("-->")
            // Exactly one "-->" is accepted. A line with two arrows splits into three pieces and
            // is skipped.
            if (timingLine.size != 2) continue
            val startSec = parseSubtitleTimestamp(timingLine[0])
            val endSec = parseSubtitleTimestamp(timingLine[1])
            // Removes HTML-style tags such as <i> and brace override tags such as {\an8}, leaving
            // only the visible text.
            val text = lines.subList(timingIdx + 1, lines.size).joinToString("\n").replace(Regex("<[^>]+>"), "").replace(Regex("\\{\\\\[^}]+\\}"), "").trim()
            // Cues whose text is empty after stripping, or whose end is not after their start, are
            // dropped. This includes a cue whose end timestamp failed to parse to 0.
            if (text.isNotEmpty() && endSec > startSec) {
                cues.add(SubtitleCue(startSec, endSec, text))
            }
        }
        return cues
    }

    private fun parseSubtitleTimestamp(raw: String): Float {
        return try {
            // The comma becomes a dot, so "00:00:01,500" yields 1.5 seconds. Only the first
            // space-separated token is kept, which drops any settings after the end time.
            val ts = raw.replace(',', '.').trim().split(" ").firstOrNull() ?: return 0f
            // With three parts, "01:02:03.500" gives 3600 + 120 + 3.5 = 3723.5 seconds. With two
            // parts, "01:30.250" gives 90.25 seconds.
            val parts = ts.split(":")
            when (parts.size) {
                3 -> parts[0].toFloat() * 3600f + parts[1].toFloat() * 60f + parts[2].toFloat()
                2 -> parts[0].toFloat() * 60f + parts[1].toFloat()
                else -> 0f
            }
        } catch (_: Exception) { 0f }
    }

    suspend fun fetchAvailableSubtitles(
        title: String,
        releaseYear: Int = 0,
        isTv: Boolean = false,
        season: Int = 0,
        episode: Int = 0,
        titleId: String = "",
    ): Pair<List<SubtitleOption>, List<SubtitleCue>> {
        // The block takes titleId second and releaseYear last, unlike this function's parameter
        // order. The arguments are positional, so keep them matched when changing either
        // signature.
        return withContext(
            Dispatchers.IO,
            fetchAvailableSubtitlesBlock(title, titleId, isTv, season, episode, releaseYear)
        )
    }

    suspend fun fetchSubtitleCues(track: SubtitleOption): List<SubtitleCue> {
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

    fun getFallbackCricketVideos(category: String = "All"): List<YoutubeCricketVideo> {
        return emptyList()
    }

    suspend fun fetchCricketCategories(): List<String> {
        return withContext(Dispatchers.IO, fetchCricketCategoriesBlock())
    }

    suspend fun registerCloudUser(
        userId: String,
        displayName: String = "",
        deviceInfo: Map<String, Any> = emptyMap(),
        deviceSecret: String = "",
        deviceIdHash: String = "",
        installationId: String = "",
        referralCode: String = "",
    ): CloudRegisterResult {
        return withContext(
            Dispatchers.IO,
            registerCloudUserBlock(userId, displayName, deviceSecret, deviceIdHash, installationId, referralCode, deviceInfo)
        )
    }

    suspend fun refreshCloudToken(
        userId: String,
        deviceSecret: String,
        currentToken: String? = null,
    ): String? {
        // currentToken goes first, ahead of userId and deviceSecret.
        return withContext(Dispatchers.IO, refreshCloudTokenBlock(currentToken, userId, deviceSecret))
    }

    suspend fun fetchAppConfig(): JSONObject? {
        return withContext(Dispatchers.IO, fetchAppConfigBlock())
    }

    suspend fun fetchMyEntitlement(token: String): CloudEntitlement? {
        return withContext(Dispatchers.IO, fetchMyEntitlementBlock(token))
    }

    suspend fun startPlaybackSession(
        token: String,
        contentId: String,
        mediaType: String = "MOVIE",
    ): PlaybackSessionStartResult {
        return withContext(Dispatchers.IO, startPlaybackSessionBlock(token, contentId, mediaType))
    }

    /** Send one playback heartbeat with the current player position. */
    suspend fun sendPlaybackHeartbeat(
        token: String,
        sessionId: String,
        sessionToken: String,
        playbackPositionSec: Double,
        sequence: Int,
    ): PlaybackHeartbeatResult {
        return withContext(Dispatchers.IO, sendPlaybackHeartbeatBlock(token, sessionId, sessionToken, playbackPositionSec, sequence))
    }

    suspend fun stopPlaybackSession(
        token: String,
        sessionId: String,
        sessionToken: String,
        finalPositionSec: Double = 0.0,
    ): Boolean {
        return withContext(Dispatchers.IO, stopPlaybackSessionBlock(token, sessionId, sessionToken, finalPositionSec))
    }

    // ── Referral ──────────────────────────────────────────────────────────────

    suspend fun fetchMyReferralCode(token: String): ReferralInfo? {
        return withContext(Dispatchers.IO, fetchMyReferralCodeBlock(token))
    }

    suspend fun claimReferralClick(token: String, clickToken: String): Boolean {
        return withContext(Dispatchers.IO, claimReferralClickBlock(token, clickToken))
    }

    suspend fun claimReferralCode(token: String, referralCode: String): ReferralClaimResult {
        return withContext(Dispatchers.IO, claimReferralCodeBlock(token, referralCode))
    }

    suspend fun fetchFullReferralStatus(token: String): ReferralStatusResult {
        return withContext(Dispatchers.IO, fetchFullReferralStatusBlock(token))
    }

    // ── Downloads ─────────────────────────────────────────────────────────────

    /** Ask backend whether the user can download this title. */
    suspend fun requestDownloadAuthorization(
        token: String,
        mediaId: String,
        title: String = "",
        quality: String = "480P",
        action: String? = null,
    ): DownloadAuthResult {
        return withContext(Dispatchers.IO, requestDownloadAuthorizationBlock(token, mediaId, title, quality, action))
    }

    /** Notify backend that a download has completed. */
    suspend fun recordDownloadCompletion(
        token: String,
        mediaId: String,
        title: String,
        quality: String = "480P",
    ): DownloadAuthResult {
        return withContext(Dispatchers.IO, recordDownloadCompletionBlock(token, mediaId, title, quality))
    }

    suspend fun fetchDownloadAllowance(token: String): DownloadAllowanceResult {
        return withContext(Dispatchers.IO, fetchDownloadAllowanceBlock(token))
    }

    /** Fetch the user's wallet summary. */
    suspend fun fetchWalletSummary(token: String): WalletSummaryResult {
        return withContext(Dispatchers.IO, fetchWalletSummaryBlock(token))
    }

    /** Redeem a code against the wallet. */
    suspend fun redeemCode(code: String, token: String): RedeemResult {
        // The token is passed before the code, the reverse of this function's parameters.
        return withContext(Dispatchers.IO, redeemCodeBlock(token, code))
    }

    /** Check whether this device is eligible for the first-launch offer. */
    suspend fun checkFirstLaunchEligibility(token: String, deviceId: String): Boolean = withContext(Dispatchers.IO) {
        // Here the block is built and invoked inside the IO context, instead of being handed to
        // withContext.
        checkFirstLaunchEligibilityBlock(token, deviceId)()
    }

    /** Redeem a first-launch invite code for this device. */
    suspend fun redeemFirstLaunchInvite(code: String, token: String, deviceId: String): RedeemResult {
        // The block receives token, deviceId, then code.
        return withContext(Dispatchers.IO, redeemFirstLaunchInviteBlock(token, deviceId, code))
    }

    // ── Popup dialog ──────────────────────────────────────────────────────────

    suspend fun fetchActivePopup(deviceId: String = ""): PopupData {
        return withContext(Dispatchers.IO, fetchActivePopupBlock(deviceId))
    }

}
