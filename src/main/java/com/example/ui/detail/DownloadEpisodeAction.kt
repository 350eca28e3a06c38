/*
 * Handles a tap on an episode's download control: an already downloaded episode is played through
 * the same steps as PlayEpisodeAction, otherwise a download is requested. A request first asks for
 * notification permission on API 33 and up, then runs a quality through the entitlement check.
 * That check leads either to an upgrade prompt or to the repository download, the service start
 * and the banner. The caller owns every state object; this class only writes them.
 */
package com.example.ui.detail

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.RustBoxDownloadService
import com.example.data.RustBoxEntitlementManager
import com.example.data.RustBoxRepository
import com.example.model.Episode
import com.example.model.MediaItem

class DownloadEpisodeAction(
    private val isSheetEpDownloaded: Boolean,
    private val onPlayClick: (MediaItem, Episode, String) -> Unit,
    private val ep: Episode,
    private val context: Context,
    private val notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val onUpgradeClick: (String) -> Unit,
    private val showEpisodeBottomSheet: MutableState<Boolean>,
    private val isNavigatingToPlayer: MutableState<Boolean>,
    private val activeMedia: MutableState<MediaItem>,
    private val selectedDubLanguage: State<String>,
    private val bannerDownloadCount: MutableIntState,
    private val showDownloadingBanner: MutableState<Boolean>,
    private val seasonNumber: Int = 0
) {
    operator fun invoke() {
        if (isSheetEpDownloaded) {
            showEpisodeBottomSheet.value = false
            isNavigatingToPlayer.value = true
            onPlayClick(activeMedia.value, ep, selectedDubLanguage.value)
        } else {
            // --- Notification permission (Android 13+) ---
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The request is launched but not awaited, so the download below goes ahead
                // whether or not the user grants it.
                val granted = androidx.core.content.ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.POST_NOTIFICATIONS
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                if (!granted) {
                    notifPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                }
            }

            // --- Entitlement check: clamp quality, enforce download permission ---
            val clampedQuality = RustBoxEntitlementManager.clampQuality("480P")
            // A rejected quality runs only onUpgradeClick("PRO"); nothing is queued and the banner
            // stays hidden.
            if (!RustBoxEntitlementManager.canDownload(clampedQuality)) {
                onUpgradeClick("PRO")  // show upgrade nudge instead
            } else {
                // seasonNumber is passed as given, including its default of 0 when the caller
                // supplies none.
                RustBoxRepository.startDownload(
                    activeMedia.value,
                    clampedQuality,
                    ep,
                    seasonNumber = seasonNumber
                )
                // Start the download service
                RustBoxDownloadService.start(context)
                // --- Banner: set count and show ---
                bannerDownloadCount.intValue = 1
                // The count is fixed at 1 because each call queues exactly one episode.
                showDownloadingBanner.value = true
            }
        }
    }
}
