package com.example.data.api

class RustBoxApiClient {

    /**
     * Only success and message are required, so a failed redeem needs no tier, duration or expiry.
     */
    data class RedeemResult(
        val success: Boolean,
        val message: String,
        val tier: String = "RUSTBOX",
        val durationDays: Int = 0,
        val expiresAt: Long = 0,
    )

    /**
     * Every field has a default, so RefereeStatus() describes a non-referee with no playback and a
     * 600-second target.
     */
    data class RefereeStatus(
        val isReferee: Boolean = false,
        val referrerRustboxId: String = "",
        val attributionStatus: String = "PENDING",
        val verifiedPlaybackSeconds: Double = 0.0,
        val milestoneTargetSeconds: Int = 600,
        val milestoneReached: Boolean = false,
        val progressPercent: Int = 0,
    )

    data class ReferralClaimResult(
        val success: Boolean,
        val message: String,
        val attributionId: String? = null,
        val referrerUserId: String? = null,
        val status: String? = null,
        val errorCode: String? = null,
    )

    data class ReferralInfo(
        val referralCode: String,
        val shareUrl: String,
        val codeStatus: String,
        val totalReferred: Int,
        val successfulConversions: Int,
        val pendingConversions: Int,
    )
}
