/*
 * Carries the details for a required update, with every field defaulted: minimum version, download
 * link and release notes.
 */
package com.example.data.status

data class ForceUpdateInfo(
    val minVersion: String = "2.0.1.1.8",
    val updateUrl: String = "https://app.example/download",
    val releaseNotes: String = "A critical update is required to continue using Quellio."
)
