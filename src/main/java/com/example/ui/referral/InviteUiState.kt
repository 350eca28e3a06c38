/*
 * Immutable snapshot of an invite screen's state, holding loading flags, code and link, pro
 * status, counts, tier and referral lists, and an optional error.
 */
package com.example.ui.referral

/**
 * Defaults form the initial state: loading true, text empty, counts zero and nullable fields null;
 * as a data class, new states come from copy().
 */
data class InviteUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val code: String = "",
    val inviteLink: String = "",
    val proActive: Boolean = false,
    val proExpiresAt: Long? = null,
    val proExpiryFormatted: String = "",
    val totalInvited: Int = 0,
    val verifiedCount: Int = 0,
    val earnedProDays: Int = 0,
    val tiers: List<TierUi> = emptyList(),
    val referrals: List<ReferralUi> = emptyList(),
    val offerDaysLeft: Int? = null,
    val error: String? = null,
)
