package com.example.data

/**
 * Worker body that executes a single download.
 */
internal object DownloadWorkerJob {
    /**
     * Executes the download with the given id, optionally refreshing its URL first.
     */
    suspend fun run(downloadId: String, forceRefreshUrl: Boolean) {
        // All work goes to the manager, with forceRefreshUrl passed through unchanged.
        RustBoxDownloadManager.executeDownload(downloadId, forceRefreshUrl)
    }
}
