/*
 * Tests, in plain JUnit with no Android runtime, the rules the Downloads tab lists by.
 * groupDownloads gathers a series' episodes into one entry and orders the entries.
 * GroupedSeriesDownload works out a series' combined progress and its status summary. Items are
 * built by one helper that derives the season and completion from the episode number and status.
 */
package com.example.ui.download

import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the Downloads tab lists by: series grouping, order and a series' progress. */
class DownloadGroupingTest {
    /**
     * An episode number above 0 puts the item in season 1, and 0 makes it a movie; isCompleted
     * follows the status.
     */
    private fun download(id: String, mediaId: String, episode: Int, status: DownloadStatus, createdAt: Long, total: Long = 0, done: Long = 0) =
        DownloadItem(
            id = id, mediaId = mediaId, title = "T$mediaId", posterUrl = "", streamUrl = "", seasonNumber = if (episode > 0) 1 else 0,
            episodeNumber = episode, status = status, isCompleted = status == DownloadStatus.COMPLETED, createdAt = createdAt,
            totalBytes = total, downloadedBytes = done
        )

    @Test
    fun episodesGroupBySeriesAndActiveGroupsComeBeforeTheNewest() {
        // The series group holds a downloading episode, so it leads though it is oldest. The
        // movies follow newest first: new at 200, then old at 100.
        val grouped = groupDownloads(listOf(
            download("old", "1", 0, DownloadStatus.COMPLETED, createdAt = 100),
            download("e2", "2", 2, DownloadStatus.DOWNLOADING, createdAt = 60),
            download("e1", "2", 1, DownloadStatus.COMPLETED, createdAt = 50),
            download("new", "3", 0, DownloadStatus.COMPLETED, createdAt = 200)
        ))
        val names = grouped.map {
            when (it) {
                is GroupedDownloadItem.Movie -> it.item.id
                is GroupedDownloadItem.Series -> it.group.episodes.joinToString("+") { ep -> ep.id }
            }
        }
        // Episodes inside a group are listed by episode number, e1 then e2, though e2 was given
        // first.
        assertEquals(listOf("e1+e2", "new", "old"), names)
    }

    @Test
    fun aSeriesProgressCountsBytesWhenKnownElseFinishedEpisodes() {
        val sized = GroupedSeriesDownload("2", "T2", "", listOf(
            download("e1", "2", 1, DownloadStatus.COMPLETED, 1, total = 1000, done = 1000),
            download("e2", "2", 2, DownloadStatus.DOWNLOADING, 2, total = 1000, done = 250)
        ))
        // With sizes known, progress is the bytes done over the total: (1000 + 250) / 2000 =
        // 0.625.
        assertEquals(0.625f, sized.groupProgress, 0.0001f)
        val unsized = GroupedSeriesDownload("2", "T2", "", listOf(
            download("e1", "2", 1, DownloadStatus.COMPLETED, 1),
            download("e2", "2", 2, DownloadStatus.PAUSED, 2),
            download("e3", "2", 3, DownloadStatus.FAILED, 3),
            download("e4", "2", 4, DownloadStatus.QUEUED, 4)
        ))
        // With no sizes, it counts finished episodes: 1 completed of 4 = 0.25.
        assertEquals(0.25f, unsized.groupProgress, 0.0001f)
        // The summary names only completed and failed episodes; the paused and queued ones are not
        // counted.
        assertEquals("1 Completed · 1 Failed", unsized.statusSummary)
    }
}
