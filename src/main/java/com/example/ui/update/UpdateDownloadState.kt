/*
 * Models an update download as a closed set of states: idle, progress, verifying, a ready APK
 * file, or an error message.
 */
package com.example.ui.update

import java.io.File

sealed class UpdateDownloadState {
    object Idle : UpdateDownloadState()
    data class Downloading(
        val progressPercent: Int,
        val bytesDownloaded: Long,
        val totalBytes: Long,
    ) : UpdateDownloadState() {
        /**
         * Divides by 1,048,576, so 5,242,880 bytes gives 5.0.
         */
        val downloadedMb: Float get() = bytesDownloaded / (1024f * 1024f)
        val totalMb: Float    get() = totalBytes / (1024f * 1024f)
    }
    object Verifying : UpdateDownloadState()
    data class ReadyToInstall(val apkFile: File) : UpdateDownloadState()
    data class Error(val message: String) : UpdateDownloadState()
}
