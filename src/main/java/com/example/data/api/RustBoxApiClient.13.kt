package com.example.data.api

object RustBoxApiClient {

    /**
     * Every field has a default; an empty invitation reads as "PENDING" from "Anonymous User".
     */
    data class ReferralInvitation(
        val id: Int = 0,
        val status: String = "PENDING",
        val referredRustboxId: String = "Anonymous User",
        val attributedAt: Long = 0L,
        val verifiedAt: Long? = null,
        val rejectionReason: String? = null,
        val watchSeconds: Int = 0
    )

    data class ReferralRewardItem(
        val milestoneCount: Int = 0,
        val rewardType: String = "",
        val status: String = "ISSUED",
        val issuedAt: Long = 0L,
        val expiresAt: Long = 0L
    )

    /**
     * nextMilestoneTarget defaults to 1, not 0, so a default-built ReferralStats never has a zero
     * target.
     */
    data class ReferralStats(
        val totalReferred: Int = 0,
        val totalVerified: Int = 0,
        val pendingConversions: Int = 0,
        val rejectedConversions: Int = 0,
        val nextMilestoneTarget: Int = 1,
        val progressToNext: Int = 0
    )

    /**
     * refereeStatus is nullable but has no default, so callers must pass it.
     */
    data class ReferralStatusResult(
        val userId: String,
        val referralCode: String,
        val shareUrl: String,
        val stats: ReferralStats,
        val entitlement: CloudEntitlement,
        val refereeStatus: RefereeStatus?,
        val rewards: List<ReferralRewardItem> = emptyList(),
        val invitations: List<ReferralInvitation> = emptyList()
    )
}
