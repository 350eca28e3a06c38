/*
 * Turns the repository's downloads flow into two row lists and finds a row's download again
 * whenever an action needs it. Each flow remaps the whole list on every emission. The action
 * methods look the row up in RustBoxRepository.downloads.value, the list at the moment of the
 * call, and pass the item's id to RustBoxDownloadManager. The view model keeps no state of its
 * own, so a row that no longer matches any download leaves its action doing nothing.
 */
package com.example.ui.download

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.example.data.RustBoxDownloadManager
import com.example.data.RustBoxDownloadSizeCalculator
import com.example.data.RustBoxOfflineValidator
import com.example.data.RustBoxRepository
import com.example.data.local.DownloadEntity
import com.example.data.local.SeriesDownloadEntity
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The repository's downloads as the rows that DownloadManagerView and OfflineLibraryView list:
 * one DownloadEntity per download, one SeriesDownloadEntity per series with episodes. Each row
 * finds its download again by series code, season, episode and quality.
 */
class DownloadViewModel : ViewModel() {

    /**
     * There is one row per download, episodes included, so a series episode also appears here as
     * well as being counted in the series flow.
     */
    val allDownloadEntities: Flow<List<DownloadEntity>> =
        RustBoxRepository.downloads.map { list -> list.map { it.toEntity() } }

    /**
     * Only items with a season or episode above zero count as series episodes. groupBy keeps the
     * order in which each series first appears, so the ids follow that order and can change when
     * an earlier series leaves the list. Title and poster come from the group's first item. The
     * timestamp is the latest completedAt, or createdAt when unset, across the group: an episode
     * completed at 500 and another created at 700 but unfinished give 700.
     */
    val allSeriesDownloadEntities: Flow<List<SeriesDownloadEntity>> =
        RustBoxRepository.downloads.map { list ->
            list.filter { it.seasonNumber > 0 || it.episodeNumber > 0 }
                .groupBy { it.seriesCode() }
                .entries.mapIndexed { index, (code, episodes) ->
                    val first = episodes.first()
                    // Ids start at 1: id 0 is the views' mark of a series without a stored row.
                    SeriesDownloadEntity(
                        id = index + 1,
                        parentMovieCode = code,
                        parentMovieTitle = first.seriesTitle ?: first.title,
                        parentPosterUrl = first.seriesPosterUrl ?: first.posterUrl,
                        localPosterPath = "",
                        downloadedVideosCount = episodes.count { it.isCompleted || it.status == DownloadStatus.COMPLETED },
                        totalVideosCount = episodes.size,
                        downloadTimestamp = episodes.maxOf { it.completedAt ?: it.createdAt }
                    )
                }
        }

    /**
     * The first episode of the series by season and episode, as a video to play.
     */
    fun getPlayableVideo(series: SeriesDownloadEntity, onResult: (VideoUi?) -> Unit) {
        // Compares by season and then by episode, so S1E3 comes before S2E1. Any item whose series
        // code matches is a candidate, whatever its numbers.
        val first = RustBoxRepository.downloads.value
            .filter { it.seriesCode() == series.parentMovieCode }
            .minWithOrNull(compareBy<DownloadItem> { it.seasonNumber }.thenBy { it.episodeNumber })
        // The callback runs at once, before this method returns, with null when nothing matches.
        onResult(first?.toVideo())
    }

    /**
     * Plays the downloaded file when it is there and whole; otherwise the title streams online.
     */
    fun playOfflineVideo(local: DownloadEntity, onRetryOnline: (VideoUi) -> Unit = {}, onError: (String) -> Unit) {
        // When no download matches, onError gets "Download not found" and onRetryOnline is never
        // called.
        val item = findItem(local) ?: return onError("Download not found")
        // localUri is set only when the validator accepts the file, so a missing or incomplete
        // download reaches the callback with a null localUri.
        onRetryOnline(item.toVideo())
    }

    /**
     * If no download matches, this does nothing, and the same holds for resume and remove below.
     */
    fun requestPause(entity: DownloadEntity) {
        findItem(entity)?.let { RustBoxDownloadManager.pauseDownload(it.id) }
    }

    fun requestResume(entity: DownloadEntity) {
        findItem(entity)?.let { RustBoxDownloadManager.resumeDownload(it.id) }
    }

    fun removeDownload(entity: DownloadEntity) {
        findItem(entity)?.let { RustBoxDownloadManager.cancelAndDeleteDownload(it.id) }
    }

    /**
     * Uses the same episode filter as the series flow, so it removes exactly the items that series
     * row counted. A download with season and episode 0 under the same code is kept.
     */
    fun removeSeriesDownload(parentMovieCode: String) {
        RustBoxRepository.downloads.value
            .filter { it.seriesCode() == parentMovieCode && (it.seasonNumber > 0 || it.episodeNumber > 0) }
            .forEach { RustBoxDownloadManager.cancelAndDeleteDownload(it.id) }
    }

    /**
     * The rows hold plain poster addresses and local paths, so they are used as they are.
     */
    fun getEffectivePosterUrl(url: String): String = url

    /**
     * A new formatter is made on every call, because SimpleDateFormat is not safe to share across
     * threads. It uses the device's default locale and time zone, with the timestamp read as epoch
     * milliseconds.
     */
    fun formatDate(timestamp: Long): String =
        SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(timestamp))

    /**
     * The size of the file on the device, or null when it is not there.
     */
    fun checkLocalFileSize(localFilePath: String): String? {
        // A blank path means nothing was saved, so there is no size to show.
        if (localFilePath.isBlank()) return null
        // For a file URI the path part is used. When parsing yields no path, the string is taken
        // as a plain file path.
        val file = File(Uri.parse(localFilePath).path ?: localFilePath)
        // The byte count goes to the shared size formatter. A file that is gone gives null, the
        // same as a blank path.
        return if (file.exists()) RustBoxDownloadSizeCalculator.formatBytes(file.length()) else null
    }

    private fun findItem(entity: DownloadEntity): DownloadItem? =
        RustBoxRepository.downloads.value.firstOrNull {
            // Four fields must all match. If two downloads match, the first in the list wins.
            it.seriesCode() == entity.parentMovieCode &&
                it.seasonNumber == entity.seasonNumber &&
                it.episodeNumber == entity.episodeNumber &&
                it.quality == entity.quality
        }

    /**
     * A null or blank seriesId falls back to mediaId, so a movie with id "m1" and no series gets
     * "m1" as its code.
     */
    private fun DownloadItem.seriesCode(): String = seriesId?.takeIf { it.isNotBlank() } ?: mediaId

    private fun DownloadItem.toVideo() = VideoUi(
        mediaId = mediaId,
        title = title,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        localUri = localUri?.takeIf { RustBoxOfflineValidator.isAvailableOffline(this) }
    )

    /**
     * Completion is checked first, so a finished item maps to COMPLETED whatever its status says.
     */
    private fun DownloadItem.toEntity(): DownloadEntity {
        val isDone = isCompleted || status == DownloadStatus.COMPLETED
        return DownloadEntity(
            movieTitle = episodeTitle?.takeIf { it.isNotBlank() } ?: title,
            parentMovieCode = seriesCode(),
            parentMovieTitle = seriesTitle ?: title,
            parentPosterUrl = seriesPosterUrl ?: posterUrl,
            localPosterPath = "",
            thumbnailPathUrl = episodePosterUrl ?: posterUrl,
            localThumbnailPath = "",
            thumbnailPath = "",
            // The rows know five states: queued and resolving wait, verifying still downloads.
            status = when {
                isDone -> "COMPLETED"
                // Queued and resolving both map to PENDING, and verifying maps to DOWNLOADING.
                // Paused, failed and any other status keep their enum name.
                status == DownloadStatus.QUEUED || status == DownloadStatus.RESOLVING -> "PENDING"
                status == DownloadStatus.DOWNLOADING || status == DownloadStatus.VERIFYING -> "DOWNLOADING"
                else -> status.name
            },
            phaseName = statusLabel,
            progressPercent = (progress * 100).toInt(),
            downloadedMB = downloadedBytes / BYTES_PER_MB,
            totalMB = totalBytes / BYTES_PER_MB,
            ratePerSecond = if (status == DownloadStatus.DOWNLOADING) speed else "",
            timeLeft = "",
            fileSizeString = if (isDone) formattedSize else "",
            quality = quality,
            seasonNumber = seasonNumber,
            seasonName = "Season ${seasonNumber.coerceAtLeast(1)}",
            episodeNumber = episodeNumber,
            localFilePath = localUri ?: "",
            errorMessage = errorMessage ?: "",
            downloadTimestamp = completedAt ?: createdAt
        )
    }

    private companion object {
        /**
         * Dividing by 1024 × 1024 = 1,048,576 turns byte counts into mebibytes for downloadedMB
         * and totalMB. A progress of 0.456 likewise becomes a progressPercent of 45, because toInt
         * truncates.
         */
        const val BYTES_PER_MB = 1024L * 1024L
    }
}
