/*
 * Holds app version thresholds, a forced-update flag, release notes and a download URL, each with
 * a default.
 */
package com.example.data

data class VersionPolicyConfig(
    val minVersionCode: Int = 18,
    val latestVersionCode: Int = 18,
    val latestVersionName: String = "2.0.1.1.6",
    val forceUpdate: Boolean = false,
    val releaseNotes: String = "",
    val apkUrl: String = ""
)
