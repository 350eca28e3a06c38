/*
 * Holds one referral tier's display state: required friends, reward days, status and progress
 * counts.
 */
package com.example.ui.referral

data class TierUi(
    val id: Int,
    val requiredFriends: Int,
    val rewardDays: Int,
    val status: TierStatus,
    val progress: Float,
    val verified: Int,
    val remaining: Int,
)
