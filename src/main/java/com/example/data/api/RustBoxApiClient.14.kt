package com.example.data.api

import android.util.Log
import com.example.model.MediaItem

// This file holds the final section of RustBoxApiClient: three nested result and item holders
// and a telemetry token limiter. The other parts of the class are not shown here.
object RustBoxApiClient {

    private const val TAG = "RustBoxApiClient"

    data class SearchAllSectionsResult(
        val top10: List<MediaItem> = emptyList(),
        val sports: List<MediaItem> = emptyList(),
        val music: List<MediaItem> = emptyList(),
        val education: List<MediaItem> = emptyList(),
        val total: Int = 0
    )

    object TelemetryRateLimiter {
        private const val MAX_TOKENS = 20
        private const val REFILL_INTERVAL_MS = 60_000L

        /**
         * Starts full, so a burst of up to 20 events passes at once.
         */
        private var tokens = MAX_TOKENS
        private var lastRefillMs = System.currentTimeMillis()
        private val lock = Any()

        fun tryConsume(): Boolean {
            synchronized(lock) {
                val now = System.currentTimeMillis()
                val elapsed = now - lastRefillMs
                // If the clock moves backwards, no tokens are added and lastRefillMs is kept.
                if (elapsed > 0) {
                    // Refill is proportional, one token per 3000 ms: 4500 ms elapsed gives (4500 /
                    // 60000) * 20 = 1.5, truncated to 1.
                    val refill = ((elapsed.toDouble() / REFILL_INTERVAL_MS) * MAX_TOKENS).toInt()
                    if (refill > 0) {
                        tokens = (tokens + refill).coerceAtMost(MAX_TOKENS)
                        // The clock only advances when at least one token is added, so calls under
                        // 3000 ms apart still build up elapsed time. Any leftover fraction, such
                        // as the extra 1500 ms, is dropped.
                        lastRefillMs = now
                    }
                }
                return if (tokens > 0) {
                    tokens--
                    true
                } else {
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
