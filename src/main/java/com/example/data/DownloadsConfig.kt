/*
 * Holds the daily download limits for free and premium users, an enabled flag and a timezone name.
 */
package com.example.data

data class DownloadsConfig(
    val freeDailyLimit: Int = 3,
    val premiumDailyLimit: Int = 50,
    val enabled: Boolean = true,
    val timezone: String = "Asia/Karachi"
)
