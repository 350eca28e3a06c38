/*
 * Referral program settings with defaults: reward entitlement, days per reward and cap, threshold
 * count, verification seconds and landing URL.
 */
package com.example.data

data class ReferralsConfig(
    val enabled: Boolean = true,
    val rewardEntitlement: String = "PREMIUM",
    val rewardDurationDays: Int = 1,
    val maxRewardDays: Int = 10,
    val rewardThresholdCount: Int = 1,
    val verificationDurationSeconds: Int = 600,
    val landingUrl: String = "https://app.example/r/"
)
