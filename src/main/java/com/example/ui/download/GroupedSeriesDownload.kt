/*
 * Aggregates one series' episode downloads into group-level byte totals, progress, status counts
 * and summary labels for display. Every value is a getter that is recomputed from the episodes
 * list on each read, so nothing is cached. An episode counts as completed when either its
 * isCompleted flag or its COMPLETED status is set, and that same test recurs across the sizes,
 * counts, progress and playable-episode lookup.
 */
package com.example.ui.download

import com.example.data.RustBoxDownloadSizeCalculator
import com.example.model.DownloadItem
import com.example.model.DownloadStatus

data class GroupedSeriesDownload(
    val seriesId: String,
    val seriesTitle: String,
    val posterUrl: String,
    val episodes: List<DownloadItem>
) {
    val totalDownloadedBytes: Long
        get() = episodes.sumOf { it.downloadedBytes }

    /**
     * An unfinished episode with no known totalBytes adds 0 here, even though its downloadedBytes
     * still count in totalDownloadedBytes.
     */
    val totalExpectedBytes: Long
        get() = episodes.sumOf {
            when {
                it.totalBytes > 0L -> it.totalBytes
                it.isCompleted || it.status == DownloadStatus.COMPLETED -> it.downloadedBytes
                else -> 0L
            }
        }

    /**
     * Unlike totalExpectedBytes, a finished episode contributes its downloadedBytes even when
     * totalBytes is known, and an unfinished one contributes totalBytes as is.
     */
    val totalBytes: Long
        get() = episodes.sumOf {
            if (it.isCompleted || it.status == DownloadStatus.COMPLETED) {
                it.downloadedBytes
            } else {
                it.totalBytes
            }
        }

    val formattedTotalSize: String
        get() = RustBoxDownloadSizeCalculator.formatBytes(totalBytes)

    val isAllCompleted: Boolean
        get() = episodes.isNotEmpty() && episodes.all { it.isCompleted || it.status == DownloadStatus.COMPLETED }

    val isAnyDownloading: Boolean
        get() = episodes.isNotEmpty() && episodes.any {
            it.status == DownloadStatus.DOWNLOADING ||
                it.status == DownloadStatus.RESOLVING ||
                it.status == DownloadStatus.VERIFYING
        }

    val isAnyFailed: Boolean
        get() = episodes.isNotEmpty() && episodes.any { it.status == DownloadStatus.FAILED }

    val isAnyPaused: Boolean
        get() = episodes.isNotEmpty() && episodes.any { it.status == DownloadStatus.PAUSED || it.isPaused }

    val completedCount: Int
        get() = episodes.count { it.isCompleted || it.status == DownloadStatus.COMPLETED }

    val downloadingCount: Int
        get() = episodes.count {
            it.status == DownloadStatus.DOWNLOADING ||
                it.status == DownloadStatus.RESOLVING ||
                it.status == DownloadStatus.VERIFYING
        }

    val failedCount: Int
        get() = episodes.count { it.status == DownloadStatus.FAILED }

    val queuedCount: Int
        get() = episodes.count { it.status == DownloadStatus.QUEUED }

    /**
     * A byte ratio is used only when at least one episode has a known size, e.g. 300 of 600
     * expected bytes gives 0.5. Otherwise it falls back to the completed share, e.g. 2 of 4
     * episodes gives 0.5.
     */
    val groupProgress: Float
        get() = when {
            isAllCompleted -> 1f
            totalExpectedBytes > 0L && episodes.any { it.totalBytes > 0L } -> {
                (totalDownloadedBytes.toFloat() / totalExpectedBytes).coerceIn(0f, 1f)
            }
            episodes.isNotEmpty() -> {
                (completedCount.toFloat() / episodes.size).coerceIn(0f, 1f)
            }
            else -> 0f
        }

    val derivedQuality: String
        get() {
            // Qualities are compared uppercased and trimmed, and blanks are dropped; one distinct
            // value is returned as is, none gives "HD", and several give "Mixed".
            val quals = episodes.map { it.quality.uppercase().trim() }
                .filter { it.isNotBlank() }
                .distinct()
            return if (quals.size == 1) quals.first() else if (quals.isEmpty()) "HD" else "Mixed"
        }

    /**
     * Season numbers of 0 or below are grouped under season 1, and keys come out in ascending
     * order.
     */
    val seasonsMap: Map<Int, List<DownloadItem>>
        get() = episodes.groupBy { if (it.seasonNumber > 0) it.seasonNumber else 1 }.toSortedMap()

    val seasonSummary: String
        get() {
            val sCount = seasonsMap.keys.size
            val eCount = episodes.size
            return if (sCount > 1) {
                "$sCount Seasons · $eCount Episodes"
            } else {
                val sNum = seasonsMap.keys.firstOrNull() ?: 1
                "Season $sNum · $eCount Episodes"
            }
        }

    /**
     * The order of the checks sets priority: any active download outranks failures, and failures
     * outrank pauses.
     */
    val statusSummary: String
        get() = when {
            isAllCompleted -> "${episodes.size} Episodes Downloaded"
            isAnyDownloading -> "$completedCount of ${episodes.size} Completed · $downloadingCount Downloading"
            isAnyFailed -> "$completedCount Completed · $failedCount Failed"
            isAnyPaused -> "$completedCount Completed · ${episodes.count { it.status == DownloadStatus.PAUSED || it.isPaused }} Paused"
            queuedCount == episodes.size -> "${episodes.size} Episodes Queued"
            else -> "$completedCount of ${episodes.size} Completed"
        }

    /**
     * Takes each episode's completion time when present, else its creation time; an empty list
     * gives 0.
     */
    val latestActivityTime: Long
        get() = episodes.maxOfOrNull { it.completedAt ?: it.createdAt } ?: 0L

    /**
     * Returns the first completed episode in list order, or null if none has finished.
     */
    val firstPlayableEpisode: DownloadItem?
        get() = episodes.find { it.isCompleted || it.status == DownloadStatus.COMPLETED }
}
