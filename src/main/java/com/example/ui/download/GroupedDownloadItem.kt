/*
 * Splits download rows into a single movie item or a grouped series entry.
 */
package com.example.ui.download

import com.example.model.DownloadItem

sealed class GroupedDownloadItem {
    data class Movie(val item: DownloadItem) : GroupedDownloadItem()
    data class Series(val group: GroupedSeriesDownload) : GroupedDownloadItem()
}
