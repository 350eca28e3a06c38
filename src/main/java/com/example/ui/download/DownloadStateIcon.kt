package com.example.ui.download

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.ui.theme.brandPrimary

/**
 * The download button's face for one episode: a check once its file is on the device, a progress
 * ring while it downloads, a pause mark while paused, else the download arrow.
 */
@Composable
fun DownloadStateIcon(isDownloaded: Boolean, download: DownloadItem?, isDownloading: Boolean) {
    when {
        isDownloaded -> Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = "Downloaded",
            tint = brandPrimary,
            modifier = Modifier.size(20.dp)
        )
        isDownloading && download != null -> CircularProgressIndicator(
            progress = { download.progress },
            modifier = Modifier.size(18.dp),
            color = brandPrimary,
            strokeWidth = 2.dp,
            trackColor = Color(0xFF34434D)
        )
        download?.status == DownloadStatus.PAUSED -> Icon(
            imageVector = Icons.Filled.Pause,
            contentDescription = "Download paused",
            tint = Color(0xFFFBBF24),
            modifier = Modifier.size(20.dp)
        )
        else -> Icon(
            imageVector = Icons.Filled.Download,
            contentDescription = "Download",
            tint = Color.White,
            modifier = Modifier.size(20.dp)
        )
    }
}

/**
 * The same face under the name the episode grid uses.
 */
@Composable
fun DownloadButtonIcon(isDownloaded: Boolean, itemDownload: DownloadItem?, isDownloading: Boolean) {
    DownloadStateIcon(isDownloaded, itemDownload, isDownloading)
}
