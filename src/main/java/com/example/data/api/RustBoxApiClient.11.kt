package com.example.data.api

// Nested result models for download authorization, playback heartbeats,
// playback session starts and popups.
class RustBoxApiClient {

    /**
     * Defaults read as a fresh free tier: limit 3 minus 0 used gives 3 remaining; nothing here
     * keeps these counts in sync.
     */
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
     * startedAt has no default and must always be supplied; the interval falls back to 30 seconds.
     */
    data class PlaybackSessionStartResult(
        val sessionId: String,
        val sessionToken: String,
        val heartbeatIntervalSeconds: Int = 30,
        val startedAt: Long
    )

    /**
     * Built with only id, title and message, a popup has actionType "DISMISS".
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

}
