package com.example.data

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.R
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service that keeps the process alive while downloads run. Its one ongoing
 * notification, on RustBoxNotificationManager's downloads channel, shows their overall progress;
 * once no download is queued or running it stops itself. Completion and failure notifications come
 * from the download manager.
 */
class RustBoxDownloadService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var watchJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before the first post.
        RustBoxNotificationManager.init(this)
        startForeground(NOTIFICATION_ID, buildProgressNotification(activeDownloads(RustBoxRepository.downloads.value)))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (watchJob == null) {
            watchJob = scope.launch {
                RustBoxRepository.downloads.collect { downloads ->
                    val active = activeDownloads(downloads)
                    if (active.isEmpty()) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    } else if (RustBoxNotificationManager.hasNotificationPermission(this@RustBoxDownloadService)) {
                        NotificationManagerCompat.from(this@RustBoxDownloadService)
                            .notify(NOTIFICATION_ID, buildProgressNotification(active))
                    }
                }
            }
        }
        // The manager requeues interrupted downloads itself on the next start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun activeDownloads(downloads: List<DownloadItem>): List<DownloadItem> = downloads.filter {
        it.status == DownloadStatus.QUEUED || it.status == DownloadStatus.RESOLVING ||
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.VERIFYING
    }

    /**
     * One download shows its title and speed, several their count. The bar is the bytes of all of
     * them together, and turns indeterminate while no total is known yet.
     */
    private fun buildProgressNotification(active: List<DownloadItem>): android.app.Notification {
        val total = active.sumOf { it.totalBytes }
        val done = active.sumOf { it.downloadedBytes }
        val percent = if (total > 0L) (done * 100L / total).toInt().coerceIn(0, 100) else 0
        val title = when (active.size) {
            0 -> "Preparing downloads"
            1 -> "Downloading ${active.first().title}"
            else -> "Downloading ${active.size} videos"
        }
        val text = if (active.size == 1) "$percent% • ${active.first().speed}" else "$percent%"
        return NotificationCompat.Builder(this, RustBoxNotificationManager.CHANNEL_DOWNLOADS)
            .setSmallIcon(R.drawable.ic_rustbox_logo)
            .setContentTitle(title)
            .setContentText(text)
            .setProgress(100, percent, total <= 0L)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    companion object {
        private const val NOTIFICATION_ID = 7001

        fun start(context: Context) {
            val intent = Intent(context, RustBoxDownloadService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
