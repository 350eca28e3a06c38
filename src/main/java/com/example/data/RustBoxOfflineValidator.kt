package com.example.data

import android.net.Uri
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import java.io.File

/**
 * RustBox Deep Offline Validation Engine.
 * Checks that every offline item is ready to play:
 * - Downloaded item actually exists on disk and is readable.
 * - File size is at least [MIN_VALID_VIDEO_BYTES].
 * - Local playback URI is resolved to a local file path.
 */
object RustBoxOfflineValidator {

    // Min size of a valid downloaded video file (100KB).
    const val MIN_VALID_VIDEO_BYTES = 100_000L

    enum class OfflineValidationResult {
        AVAILABLE_OFFLINE,
        FILE_MISSING,
        FILE_CORRUPTED,
        INCOMPLETE,
        PERMISSION_ERROR,
        VALIDATION_PENDING
    }

    data class StorageBreakdown(
        val totalBytes: Long,
        val movieBytes: Long,
        val seriesBytes: Long,
        val movieCount: Int,
        val episodeCount: Int
    )

    /**
     * Validates a DownloadItem and returns a precise enum result representing its state.
     */
    fun validateDownloadItem(item: DownloadItem): OfflineValidationResult {
        /**
         * Either flag is enough to count as finished; only items with both isCompleted false and a
         * non-COMPLETED status are INCOMPLETE.
         */
        if (!item.isCompleted && item.status != com.example.model.DownloadStatus.COMPLETED) {
            return OfflineValidationResult.INCOMPLETE
        }

        val localUriStr = item.localUri
        if (localUriStr.isNullOrBlank()) {
            return OfflineValidationResult.FILE_MISSING
        }

        // Parse URI safely
        val file = try {
            val uri = Uri.parse(localUriStr)
            val path = uri.path
            if (!path.isNullOrBlank() && (localUriStr.startsWith("file://") || localUriStr.startsWith("/"))) {
                File(path)
            } else {
                File(localUriStr)
            }
        } catch (e: Exception) {
            File(localUriStr)
        }

        /**
         * Checks run in order missing, unreadable, too small, so a missing file never reports
         * PERMISSION_ERROR or FILE_CORRUPTED.
         */
        if (!file.exists()) {
            return OfflineValidationResult.FILE_MISSING
        }

        if (!file.canRead()) {
            return OfflineValidationResult.PERMISSION_ERROR
        }

        val size = file.length()
        /**
         * An existing, readable file under 100,000 bytes is reported as corrupted rather than
         * incomplete.
         */
        if (size < MIN_VALID_VIDEO_BYTES) {
            return OfflineValidationResult.FILE_CORRUPTED
        }

        return OfflineValidationResult.AVAILABLE_OFFLINE
    }

    /**
     * Determines if a DownloadItem is real, complete, and verified offline.
     */
    fun isAvailableOffline(item: DownloadItem): Boolean {
        return validateDownloadItem(item) == OfflineValidationResult.AVAILABLE_OFFLINE
    }

    /**
     * Filters a list of DownloadItems, returning only validated, available items.
     */
    fun filterVerifiedOfflineItems(downloads: List<DownloadItem>): List<DownloadItem> {
        return downloads.filter { isAvailableOffline(it) }
    }

    /**
     * Sum up total actual file system size of all validated offline items.
     */
    fun calculateTotalOfflineStorageBytes(downloads: List<DownloadItem>): Long {
        return filterVerifiedOfflineItems(downloads).sumOf { item ->
            val uriStr = item.localUri ?: return@sumOf 0L
            val file = try {
                val uri = Uri.parse(uriStr)
                val path = uri.path
                if (!path.isNullOrBlank() && (uriStr.startsWith("file://") || uriStr.startsWith("/"))) {
                    File(path)
                } else {
                    File(uriStr)
                }
            } catch (e: Exception) {
                File(uriStr)
            }
            // The file is checked again after validation; one that is gone or shrank below the
            // minimum adds 0 rather than a stale length.
            if (file.exists() && file.length() >= MIN_VALID_VIDEO_BYTES) file.length() else 0L
        }
    }

    /**
     * Splits total offline storage capacity into breakdowns: Movies vs. Series episodes.
     */
    fun calculateStorageBreakdown(downloads: List<DownloadItem>): StorageBreakdown {
        val validated = filterVerifiedOfflineItems(downloads)

        var movieBytes = 0L
        var seriesBytes = 0L
        var movieCount = 0
        var episodeCount = 0

        // An item is an episode if it has a non-blank seriesId or a positive season or episode
        // number; everything else counts as a movie.
        validated.forEach { item ->
            val isSeries = !item.seriesId.isNullOrBlank() || item.seasonNumber > 0 || item.episodeNumber > 0

            // Prefer the physical file size; fall back to the item's recorded total size
            val fileSize = try {
                val uriStr = item.localUri ?: ""
                val uri = Uri.parse(uriStr)
                val path = uri.path
                val file = if (!path.isNullOrBlank() && (uriStr.startsWith("file://") || uriStr.startsWith("/"))) {
                    File(path)
                } else {
                    File(uriStr)
                }
                // A negative recorded totalBytes is clamped to 0 so it cannot reduce the sums.
                if (file.exists() && file.length() >= MIN_VALID_VIDEO_BYTES) file.length() else item.totalBytes.coerceAtLeast(0L)
            } catch (e: Exception) {
                item.totalBytes.coerceAtLeast(0L)
            }

            if (isSeries) {
                seriesBytes += fileSize
                episodeCount++
            } else {
                movieBytes += fileSize
                movieCount++
            }
        }

        // Because of the totalBytes fallback, this total can differ from
        // calculateTotalOfflineStorageBytes for the same list.
        return StorageBreakdown(
            totalBytes = movieBytes + seriesBytes,
            movieBytes = movieBytes,
            seriesBytes = seriesBytes,
            movieCount = movieCount,
            episodeCount = episodeCount
        )
    }

    /**
     * Converts byte amounts to clean, human-readable sizes (e.g. 1.2 GB, 420 MB).
     */
    fun formatBytes(bytes: Long): String {
        // Binary units: 1,610,612,736 bytes gives "1.5 GB" and 500,000 gives "488 KB".
        // String.format uses the default locale, so the decimal separator may be a comma.
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0

        return when {
            gb >= 1.0 -> String.format("%.1f GB", gb)
            mb >= 1.0 -> String.format("%.1f MB", mb)
            else -> String.format("%.0f KB", kb)
        }
    }
}
