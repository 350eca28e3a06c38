/*
 * Picks an episode row's trailing indicator from two flags: a check mark when downloaded, a
 * progress ring while downloading, and a download arrow otherwise. The downloaded flag is tested
 * first, so it wins when both are true. epDownloadSheet may be null and only supplies the quality
 * label and progress.
 */
package com.example.ui.detail

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.DownloadItem
import com.example.ui.theme.brandCyan
import com.example.ui.theme.brandPrimary

class EpisodeDownloadIcon(
    private val isSheetEpDownloaded: Boolean,
    private val epDownloadSheet: DownloadItem?,
    private val isSheetEpDownloading: Boolean
) {
    @Composable
    operator fun invoke() {
        if (isSheetEpDownloaded) {
            // With no item, the description falls back to "Downloaded (HD)".
            Icon(
                Icons.Default.CheckCircle,
                contentDescription = "Downloaded (${epDownloadSheet?.quality ?: "HD"})",
                modifier = Modifier.size(20.dp),
                tint = brandPrimary
            )
        } else if (isSheetEpDownloading) {
            // Progress is clamped to 0..1, so 1.3 draws a full ring, and reads 0 when there is no
            // item.
            CircularProgressIndicator(
                progress = { epDownloadSheet?.progress?.coerceIn(0f, 1f) ?: 0f },
                modifier = Modifier.size(18.dp),
                color = brandCyan,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                Icons.Default.Download,
                contentDescription = "Download Episode",
                modifier = Modifier.size(20.dp),
                tint = brandCyan
            )
        }
    }
}
