package com.example.data

import android.util.Log
import com.example.model.DownloadStatus

/**
 * Automatic resumption of active downloads upon application restart.
 */
internal object AutoResumeActiveDownloads {
    /**
     * Resumes every download that is neither completed, paused, failed nor cancelled.
     */
    fun run() {
        // Takes one snapshot of the list. Completion and pause are separate flags from status, so
        // both are checked alongside the FAILED and CANCELLED statuses.
        val activeDownloads = RustBoxRepository.downloads.value.filter { 
            !it.isCompleted && !it.isPaused && it.status != DownloadStatus.FAILED && it.status != DownloadStatus.CANCELLED
        }
        for (item in activeDownloads) {
            Log.i("RustBoxDownload", "Auto-resuming active background download across app restart: ${item.id} (${item.title})")
            RustBoxDownloadManager.resumeDownload(item.id)
        }
    }
}
