/*
 * Lists the two modes of the download screen, DOWNLOADS and OFFLINE.
 */
package com.example.ui.download

enum class DownloadScreenMode {
    DOWNLOADS,
    OFFLINE,
}
