package com.example.ui.download

import androidx.compose.runtime.Composable

import com.example.model.DownloadItem
import com.example.ui.detail.EpisodeDownloadIcon

/**
 * The face of an episode's download button: EpisodeDownloadIcon's check, progress ring or
 * download arrow.
 */
@Composable
fun DownloadStateIcon(isDownloaded: Boolean, download: DownloadItem?, isDownloading: Boolean) {
    EpisodeDownloadIcon(isDownloaded, download, isDownloading)()
}

@Composable
fun DownloadButtonIcon(isDownloaded: Boolean, itemDownload: DownloadItem?, isDownloading: Boolean) {
    EpisodeDownloadIcon(isDownloaded, itemDownload, isDownloading)()
}
