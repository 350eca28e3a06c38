/*
 * Holds one download's metadata and byte counters as an immutable data class and derives display
 * text from them. progress feeds formattedProgress, and statusLabel embeds that alongside speed
 * and formattedSize. Both progress and formattedSize treat the item as finished when either
 * isCompleted is set or status is COMPLETED.
 */
package com.example.model

data class DownloadItem(
    val id: String,
    val mediaId: String,
    val title: String,
    val episodeInfo: String? = null,
    val posterUrl: String,
    val quality: String = "720P",
    val totalBytes: Long = 0,
    val downloadedBytes: Long = 0,
    val speed: String = "0 KB/s",
    val isPaused: Boolean = false,
    val isCompleted: Boolean = false,
    val downloadManagerId: Long? = null, // Android OS DownloadManager ID
    val localUri: String? = null, // file path of downloaded file
    val status: DownloadStatus = DownloadStatus.QUEUED,
    val errorMessage: String? = null,
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val streamUrl: String,
    val createdAt: Long = System.currentTimeMillis(),
    // Grouping & detail fields
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val seriesPosterUrl: String? = null,
    val episodeTitle: String? = null,
    val episodePosterUrl: String? = null,
    val completedAt: Long? = null
) {
    val progress: Float
        get() = when {
            isCompleted || status == DownloadStatus.COMPLETED -> 1.0f
            // Divides downloaded bytes by total bytes and clamps the result, so 50 of 200 bytes
            // gives 0.25, and a downloaded count above the total still reads 1.0.
            totalBytes > 0 -> (downloadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
            else -> 0f
        }

    val formattedProgress: String
        get() = "${(progress * 100).toInt()}%"

    private fun formatSize(bytes: Long): String {
        if (bytes <= 0L) return "0 MB"
        // Uses binary units: 1,572,864 bytes is 1.5 MB and prints "1.5 MB", while 512,000 bytes is
        // under 1 MB and falls to the KB branch, printing "500 KB".
        val mb = bytes.toDouble() / (1024 * 1024)
        return when {
            mb >= 1024.0 -> String.format("%.2f GB", mb / 1024.0)
            mb >= 1.0 -> String.format("%.1f MB", mb)
            else -> String.format("%.0f KB", bytes.toDouble() / 1024.0)
        }
    }

    val formattedSize: String
        get() = when {
            isCompleted || status == DownloadStatus.COMPLETED ->
                formatSize(if (downloadedBytes > 0) downloadedBytes else totalBytes)
            totalBytes > 0 -> "${formatSize(downloadedBytes)} / ${formatSize(totalBytes)}"
            else -> formatSize(downloadedBytes)
        }

    val statusLabel: String
        get() = when (status) {
            DownloadStatus.QUEUED -> "Queued"
            DownloadStatus.RESOLVING -> "Resolving stream..."
            DownloadStatus.DOWNLOADING -> "$formattedProgress • $speed"
            DownloadStatus.PAUSED -> "Paused • $formattedProgress"
            DownloadStatus.VERIFYING -> "Verifying file..."
            DownloadStatus.COMPLETED -> "$quality • Downloaded ($formattedSize)"
            // Shows the stored error text, or a generic label when errorMessage is null.
            DownloadStatus.FAILED -> errorMessage ?: "Download failed"
            DownloadStatus.CANCELLED -> "Cancelled"
        }
}
