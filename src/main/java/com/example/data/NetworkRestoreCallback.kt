/*
 * Reacts to a network becoming available by launching a coroutine on the download manager's scope.
 * It scans the repository's current downloads for FAILED ones with a network-style error and asks
 * the manager to resume each. onAvailable only starts that work and returns.
 */
package com.example.data

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import com.example.model.DownloadStatus
import kotlinx.coroutines.launch

/**
 * Simple listener for network restoration.
 */
class NetworkRestoreCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        Log.i("RustBoxDownload", "Network restored, checking for interrupted downloads to auto-resume")
        // Check if there are any errored downloads that were failing with Network errors
        RustBoxDownloadManager.scope.launch {
            val errored = RustBoxRepository.downloads.value.filter { 
                // Matching ignores case, and a null message never matches; for example,
                // "Connection reset" is picked but "Disk full" is not.
                it.status == DownloadStatus.FAILED && 
                (it.errorMessage?.contains("network", true) == true || 
                 it.errorMessage?.contains("connection", true) == true ||
                 it.errorMessage?.contains("timed out", true) == true ||
                 it.errorMessage?.contains("unreachable", true) == true)
            }
            for (item in errored) {
                Log.i("RustBoxDownload", "Auto-resuming interrupted download on network restore: ${item.id} (${item.title})")
                RustBoxDownloadManager.resumeDownload(item.id)
            }
        }
    }
}
