/*
 * Lists the lifecycle states that DownloadItem.statusLabel turns into display text.
 */
package com.example.model

enum class DownloadStatus {
    QUEUED,
    RESOLVING,
    DOWNLOADING,
    PAUSED,
    VERIFYING,
    COMPLETED,
    FAILED,
    CANCELLED
}
