package com.example.data.api

/**
 * The nested data classes compare equal when all of their constructor fields match.
 */
class RustBoxApiClient {
    /**
     * Only userId is required. Every other field defaults to null or false, so a result built from
     * just a userId reports no reinstall, conflict or block.
     */
    data class CloudRegisterResult(
        val userId: String,
        val rustboxId: String? = null,
        val token: String? = null,
        val deviceSecret: String? = null,
        val reinstalled: Boolean = false,
        val referralCode: String? = null,
        val referralShareUrl: String? = null,
        val entitlement: CloudEntitlement? = null,
        val isConflict: Boolean = false,
        val isBlocked: Boolean = false
    )

    // Cloud entitlement
    data class CloudEntitlement(
        val tier: String = "FREE",
        val maxQuality: String = "480p",
        val downloadAllowance: Int = 3,
        val downloadsUsed: Int = 0,
        val downloadsRemaining: Int = 3,
        val isUnlimited: Boolean = false
    )

    // Download allowance
    data class DownloadAllowanceResult(
        val tier: String = "FREE",
        val dailyLimit: Int = 3,
        val downloadsUsed: Int = 0,
        val downloadsRemaining: Int = 3,
        val resetAt: Long = 0L,
        val timezone: String = "Asia/Karachi",
        val pakistanDate: String = ""
    )

    // User preferences
    data class CloudUserPreferences(
        val preferredLanguages: List<String> = emptyList(),
        val preferredGenres: List<String> = emptyList(),
        val preferredTypes: List<String> = emptyList(),
        val familyMode: Boolean = true
    )

}
