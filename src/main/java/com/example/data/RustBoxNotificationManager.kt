/*
 * Keeps the app's local notification logic in one singleton: it registers channels, stores the
 * user's notification settings and counters in one private SharedPreferences file, and builds and
 * posts notifications. Most posting paths first pass through isNotificationsEnabled and
 * isInQuietHours; the download notifications check only the OS permission. dispatchNotification
 * adds a daily cap, reserved under the object's lock through pendingDispatches, and a 24-hour
 * duplicate check before loading an image and posting on an IO coroutine.
 * triggerSmartContinueWatchingReminder feeds its result into dispatchNotification, and the
 * 75-minute recommendation timer feeds showRecommendationNotification. On API 26+, init must run
 * before any post so the target channels exist.
 */
package com.example.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.R
import com.example.model.MediaItem
import java.util.Calendar
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A single shared instance, so pendingDispatches and the object's monitor are shared by every
 * caller in the process.
 */
object RustBoxNotificationManager {

    /**
     * Channel ids passed to NotificationCompat.Builder; dispatchNotification can map a request
     * only to the first five, so the other ids are reached only through the dedicated show
     * methods.
     */
    const val CHANNEL_ANNOUNCEMENTS = "channel_announcements"
    const val CHANNEL_RELEASES = "channel_releases"
    const val CHANNEL_CONTINUE_WATCHING = "channel_continue_watching"
    const val CHANNEL_OFFERS = "channel_offers"
    const val CHANNEL_ACCOUNT = "channel_account"

    const val CHANNEL_RECOMMENDATIONS = "channel_recommendations"
    const val CHANNEL_UPDATES = "channel_updates"
    const val CHANNEL_DOWNLOADS = "rustbox_downloads_channel"

    /**
     * Intent extra keys: EXTRA_MEDIA_ID carries the target item id on recommendation and dispatch
     * taps, and EXTRA_ACTION_RETRY_DL carries the download id on the Retry action.
     */
    const val EXTRA_MEDIA_ID = "extra_target_media_id"
    const val EXTRA_ACTION_RETRY_DL = "extra_action_retry_download_id"
    private const val TAG = "RustBoxNotifMgr"

    /**
     * All settings live in this one private file, which also holds the per-day
     * "daily_count_yyyyMMdd" counters and the "dup_<hash>" duplicate timestamps.
     */
    private const val PREFS_NOTIF = "rustbox_notification_prefs"
    private const val KEY_NOTIF_ENABLED = "notifications_enabled"
    private const val KEY_DAILY_COUNT = "daily_recommendations_count"
    private const val KEY_LAST_NOTIF_TIME = "last_notification_time_ms"
    private const val KEY_QUIET_HOURS = "quiet_hours_enabled"
    private const val KEY_PERMISSION_ASKED = "has_asked_notification_permission"
    /**
     * Compared against the stored count for today plus in-flight dispatches, so at most this many
     * dispatchNotification posts are admitted per local calendar day.
     */
    private const val MAX_DAILY_NOTIFICATIONS = 10

    // Dispatches that passed the cap check but have not yet finished posting.
    private val pendingDispatches = java.util.concurrent.atomic.AtomicInteger(0)

    /**
     * On API 26+, a post only appears if its channel already exists, so call this before posting.
     * Re-creating an existing channel does not reset importance the user changed, so repeated
     * calls are harmless.
     */
    fun init(context: Context) {
        createNotificationChannels(context)
    }

    private fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the service is unavailable, the method returns without creating any channel.
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return

            // 1. Announcements
            val announcementChannel = NotificationChannel(
                CHANNEL_ANNOUNCEMENTS,
                "Announcements",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Official RustBox broadcasts and system announcements"
                setShowBadge(true)
            }

            // 2. New Releases
            val releasesChannel = NotificationChannel(
                CHANNEL_RELEASES,
                "New Releases",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Freshly added movies, web series, and episodes"
                setShowBadge(true)
            }

            // 3. Continue Watching
            val watchingChannel = NotificationChannel(
                CHANNEL_CONTINUE_WATCHING,
                "Continue Watching",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Reminders to resume incomplete movies and episodes"
                setShowBadge(true)
            }

            // 4. Premium / Offers
            val offersChannel = NotificationChannel(
                CHANNEL_OFFERS,
                "Premium / Offers",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Special VIP promotions, redeem codes, and pass rewards"
                setShowBadge(true)
            }

            // 5. Important Account Updates
            val accountChannel = NotificationChannel(
                CHANNEL_ACCOUNT,
                "Important Account Updates",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Critical security, device identity, and entitlement alerts"
                setShowBadge(true)
            }

            // Recommendations Channel Setup
            val recommendationsChannel = NotificationChannel(
                CHANNEL_RECOMMENDATIONS,
                "Daily Recommendations",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Daily trending movies and series recommendations"
                setShowBadge(true)
            }

            // Content Updates Channel Setup
            val updatesChannel = NotificationChannel(
                CHANNEL_UPDATES,
                "New Releases & Content",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Freshly added movies, series episodes, and special features"
                setShowBadge(true)
            }

            // Dedicated Download Status Channel
            val downloadsChannel = NotificationChannel(
                CHANNEL_DOWNLOADS,
                "Downloads",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                // IMPORTANCE_LOW on API 26+ decides how these alerts behave; the PRIORITY values
                // set on download builders take effect only on older releases.
                description = "Download progress, completion, and failure alerts"
            }

            manager.createNotificationChannel(announcementChannel)
            manager.createNotificationChannel(releasesChannel)
            manager.createNotificationChannel(watchingChannel)
            manager.createNotificationChannel(offersChannel)
            manager.createNotificationChannel(accountChannel)
            manager.createNotificationChannel(recommendationsChannel)
            manager.createNotificationChannel(updatesChannel)
            manager.createNotificationChannel(downloadsChannel)
        }
    }

    /**
     * Checks whether the app is currently allowed to post notifications.
     */
    fun hasNotificationPermission(context: Context): Boolean {
        // From API 33, posting needs the runtime POST_NOTIFICATIONS grant. Earlier releases fall
        // back to the app-wide enabled switch.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            // Prior to Android 13, POST_NOTIFICATIONS is granted implicitly on installation
            // unless the user has disabled all notifications for the application globally.
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    /**
     * Checks if we've already asked the user for notification permission before.
     */
    fun hasAskedPermissionBefore(context: Context): Boolean {
        // Defaults to false, so a fresh install reports that the user has not been asked yet.
        return context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
            .getBoolean(KEY_PERMISSION_ASKED, false)
    }

    /**
     * Marks that we've asked the user for notification permission.
     */
    fun markPermissionAsked(context: Context) {
        context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PERMISSION_ASKED, true)
            .apply()
    }

    /**
     * Gets if user has chosen to enable/disable the notification preference toggle.
     * Default is TRUE, but only effectively active if OS permission is granted.
     */
    fun isNotificationsEnabled(context: Context): Boolean {
        // The stored toggle defaults to true but is ANDed with the OS permission, so this returns
        // false whenever permission is missing, even if the toggle is on.
        return context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
            .getBoolean(KEY_NOTIF_ENABLED, true) && hasNotificationPermission(context)
    }

    /**
     * Sets notification settings switch state.
     */
    fun setNotificationsEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_NOTIF_ENABLED, enabled)
            .apply()
    }

    /**
     * Retrieves the stored daily recommendations limit (Default = 10, clamped to 1..10).
     */
    fun getDailyRecommendationsLimit(context: Context): Int {
        // Clamping on read as well as write keeps any stored value in range. For example, a stored
        // 0 reads back as 1 and a stored 25 as 10.
        return context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
            .getInt(KEY_DAILY_COUNT, 10)
            .coerceIn(1, 10)
    }

    /**
     * Updates the daily recommendations limit, clamped to 1..10.
     */
    fun setDailyRecommendationsLimit(context: Context, limit: Int) {
        context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_DAILY_COUNT, limit.coerceIn(1, 10))
            .apply()
    }

    /**
     * Checks if quiet hours are currently active (23:00 to 09:00 local time).
     */
    fun isInQuietHours(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
        // Quiet hours default to enabled when nothing has been stored.
        val quietHoursEnabled = prefs.getBoolean(KEY_QUIET_HOURS, true)
        if (!quietHoursEnabled) return false

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Uses the device's default time zone. The window wraps past midnight: hour 23 or hour 8
        // gives true, and hour 9 gives false.
        return hour >= 23 || hour < 9
    }

    /**
     * Checks if it's time to trigger a new recommendation notification.
     * Triggered at most once every 75 minutes.
     */
    fun triggerDailyRecommendationIfNeeded(context: Context) {
        // Does not consult the daily cap or the duplicate check; this path is limited only by the
        // 75-minute timer below.
        if (!isNotificationsEnabled(context) || isInQuietHours(context)) return

        val prefs = context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
        // A default of 0 makes the very first check pass, because now minus zero far exceeds the
        // window.
        val lastNotifTime = prefs.getLong(KEY_LAST_NOTIF_TIME, 0L)
        // The window is 75*60*1000 = 4,500,000 ms, which fits in Int before it is widened for the
        // Long comparison.
        val now = System.currentTimeMillis()

        // 75 minute notification cadence limit for show recommendations
        if (now - lastNotifTime >= 75 * 60 * 1000) {
            // Only items with a poster and a rating of at least 7.0 qualify, so the notification
            // always has an image URL to try.
            val trending = RustBoxRepository.mediaList.value.filter {
                it.posterUrl.isNotBlank() && it.rating >= 7.0
            }

            // When nothing qualifies, the timestamp is left unchanged, so the next call tries
            // again immediately instead of waiting 75 minutes.
            if (trending.isNotEmpty()) {
                val chosen = trending.random()
                showRecommendationNotification(context, chosen)

                // Written right after the asynchronous post is launched, so the 75-minute window
                // starts even if image loading or posting later fails.
                prefs.edit().putLong(KEY_LAST_NOTIF_TIME, now).apply()
            }
        }
    }

    /**
     * Shows a native recommendation notification with the media poster as large icon.
     */
    fun showRecommendationNotification(context: Context, item: MediaItem) {
        // Rechecked here because this is public and may be called directly, not only from the
        // timer path.
        if (!isNotificationsEnabled(context) || isInQuietHours(context)) return

        // Poster loading runs on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch {
            // Any failure in building or posting is only logged, so callers never see an exception
            // from this coroutine.
            try {
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra(EXTRA_MEDIA_ID, item.id)
                }
                val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                // The request code is the id's hash, so each item keeps its own PendingIntent, and
                // FLAG_UPDATE_CURRENT refreshes the extras when the same item is shown again.
                // FLAG_IMMUTABLE is required from API 31.
                val pendingIntent = PendingIntent.getActivity(
                    context, item.id.hashCode(), intent, pendingFlags
                )

                // The poster is fetched over the network on the IO thread. Any failure, or an
                // undecodable stream for which decodeStream returns null, leaves no large icon and
                // the notification is still posted.
                val bitmap = if (item.posterUrl.isNotBlank()) {
                    try {
                        val url = java.net.URL(item.posterUrl)
                        url.openConnection().getInputStream().use { android.graphics.BitmapFactory.decodeStream(it) }
                    } catch (e: Exception) {
                        null
                    }
                } else null

                val title = "Trending on RustBox: ${item.title}"
                val ratingVal = item.rating
                // The type is Any because it holds either the Int year or "New". For example,
                // rating 8.1, releaseYear 0 and genres [Drama, Crime, Thriller] give "★ 8.1 • New
                // • Drama, Crime".
                val yearVal = if (item.releaseYear > 0) item.releaseYear else "New"
                val genreStr = item.genres.take(2).joinToString(", ")
                val bodyText = "★ $ratingVal • $yearVal • $genreStr"

                val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_RECOMMENDATIONS)
                    .setSmallIcon(R.drawable.ic_rustbox_logo)
                    .setContentTitle(title)
                    .setContentText(bodyText)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(bodyText))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                if (bitmap != null) {
                    notificationBuilder.setLargeIcon(bitmap)
                }

                val nm = NotificationManagerCompat.from(context)
                // Permission may have been revoked while the poster loaded, and notify can then
                // throw on API 33+, so it is checked again right before posting.
                if (hasNotificationPermission(context)) {
                    // The notification id equals the request code, so showing the same item again
                    // replaces its earlier notification.
                    nm.notify(item.id.hashCode(), notificationBuilder.build())
                }
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Failed to display recommendation notification: ${e.message}")
            }
        }
    }

    /**
     * Shows a native notification for failed downloads with a Resume/Retry action.
     */
    fun showDownloadFailureNotification(context: Context, title: String, downloadId: String, reason: String = "Network error") {
        // Only the OS permission gates download alerts; the user toggle and quiet hours are not
        // consulted here.
        if (!hasNotificationPermission(context)) return

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_ACTION_RETRY_DL, downloadId)
        }

        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        // PendingIntent identity ignores extras. The +1 offset keeps this request code apart from
        // the completion intent (+2) built for the same download id.
        val pendingIntent = PendingIntent.getActivity(
            context, downloadId.hashCode() + 1, intent, pendingFlags
        )

        // The Retry action is the only intent attached; it carries the download id in
        // EXTRA_ACTION_RETRY_DL.
        val notification = NotificationCompat.Builder(context, CHANNEL_DOWNLOADS)
            .setSmallIcon(R.drawable.ic_rustbox_logo)
            .setContentTitle("Download Failed: $title")
            .setContentText(reason)
            .setStyle(NotificationCompat.BigTextStyle().bigText("$reason. Tap retry to resume from saved progress."))
            .setAutoCancel(true)
            .addAction(R.drawable.ic_rustbox_logo, "Retry", pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        val nm = NotificationManagerCompat.from(context)
        try {
            // This uses the bare hash while completion uses hash + 10, so for one download the two
            // notifications do not replace each other.
            nm.notify(downloadId.hashCode(), notification.build())
        } catch (e: SecurityException) {
            // OS rejected display
        }
    }

    /**
     * Shows a native notification when a background download has finished successfully.
     */
    fun showDownloadCompletionNotification(context: Context, title: String, downloadId: String) {
        if (!hasNotificationPermission(context)) return

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Completion opens the downloads screen instead of a specific item.
            putExtra("open_screen", "downloads")
        }

        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val pendingIntent = PendingIntent.getActivity(
            context, downloadId.hashCode() + 2, intent, pendingFlags
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_DOWNLOADS)
            .setSmallIcon(R.drawable.ic_rustbox_logo)
            .setContentTitle("Download Complete: $title")
            .setContentText("Ready for offline playback.")
            .setStyle(NotificationCompat.BigTextStyle().bigText("'$title' has finished downloading. Ready for offline playback."))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val nm = NotificationManagerCompat.from(context)
        try {
            // The +10 offset separates this notification id from the failure notification for the
            // same download.
            nm.notify(downloadId.hashCode() + 10, notification.build())
        } catch (e: SecurityException) {
            // OS rejected display
        }
    }

    /**
     * Daily dispatch counter must remain under 10 notifications.
     */
    fun canDispatchToday(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
        // The key changes at local midnight, so each day starts at zero; earlier days' keys remain
        // in the file.
        val dateStr = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val countKey = "daily_count_$dateStr"
        val count = prefs.getInt(countKey, 0)
        // In-flight dispatches count against the cap. For example, a stored 8 with 1 pending gives
        // 9 < 10, so the dispatch is allowed; a stored 8 with 2 pending gives 10, so it is
        // refused.
        return count + pendingDispatches.get() < MAX_DAILY_NOTIFICATIONS
    }

    /**
     * Increment daily dispatch counter.
     */
    @Synchronized
    fun incrementDailyDispatchCount(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
        val dateStr = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val countKey = "daily_count_$dateStr"
        val count = prefs.getInt(countKey, 0)
        // apply() updates the in-memory value at once and writes to disk later, so the next read
        // sees count + 1 straight away.
        prefs.edit().putInt(countKey, count + 1).apply()
    }

    /**
     * Returns true if the same key was recorded within the last 24 hours; otherwise records it now.
     */
    fun isDuplicateNotification(context: Context, key: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
        val lastTimeKey = "dup_$key"
        val lastTime = prefs.getLong(lastTimeKey, 0L)
        val now = System.currentTimeMillis()
        // The timestamp is written only when the key is not a duplicate, so repeats do not extend
        // the window. Recorded at T, a call at T+23h returns true; a call at T+25h returns false
        // and records the new time.
        if (now - lastTime < 24 * 60 * 60 * 1000L) {
            return true
        }
        // Recorded before the caller posts anything, so if the later post fails, the same text is
        // still suppressed for 24 hours.
        prefs.edit().putLong(lastTimeKey, now).apply()
        return false
    }

    /**
     * Core dispatcher for local notifications supporting deep-links, media-ids,
     * and optional image bitmap loading.
     */
    fun dispatchNotification(
        context: Context,
        title: String,
        body: String,
        channelId: String = CHANNEL_ANNOUNCEMENTS,
        imageUrl: String? = null,
        actionUrl: String? = null,
        mediaId: String? = null
    ) {
        // Disabled notifications and quiet hours return before any slot is reserved, so they use
        // no part of the cap.
        if (!isNotificationsEnabled(context) || isInQuietHours(context)) return
        
        // The check and the reservation happen together under the lock, so two callers cannot both
        // see 9 and both get past the cap.
        synchronized(this) {
            if (!canDispatchToday(context)) {
                android.util.Log.w(TAG, "Notification skipped: daily cap of $MAX_DAILY_NOTIFICATIONS reached")
                return
            }
            // This reservation must be released on every later path: on the duplicate return below
            // and in the coroutine's finally.
            pendingDispatches.incrementAndGet()
        }

        // Deduplication check using title+body hash
        val notificationKey = ("${title.trim()}_${body.trim()}").hashCode().toString()
        // The duplicate check runs after the slot is reserved, which is why the early return must
        // decrement the counter.
        if (isDuplicateNotification(context, notificationKey)) {
            android.util.Log.d(TAG, "Notification skipped: duplicate within 24 hours ($notificationKey)")
            pendingDispatches.decrementAndGet()
            return
        }

        // Each call launches in a new scope that nothing holds or cancels, so the post finishes
        // independently of the caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    // A media id takes precedence; actionUrl is used only when mediaId is blank.
                    // The "announcement" test runs first, so a URL containing both words opens
                    // announcements.
                    if (!mediaId.isNullOrBlank()) {
                        putExtra(EXTRA_MEDIA_ID, mediaId)
                    } else if (!actionUrl.isNullOrBlank()) {
                        putExtra("deep_link_url", actionUrl)
                        if (actionUrl.contains("announcement")) {
                            putExtra("open_screen", "announcements")
                        } else if (actionUrl.contains("invite")) {
                            putExtra("open_screen", "invite")
                        }
                    }
                }
     
                val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
     
                // Ranges from 100 to 100099 and repeats every 100 seconds. For example, a time
                // ending in 12345 ms gives 12445. Two dispatches in the same millisecond share an
                // id, and the second replaces the first.
                val notifId = (System.currentTimeMillis() % 100000).toInt() + 100
                val pendingIntent = PendingIntent.getActivity(
                    context, notifId, intent, pendingFlags
                )
     
                // The image is loaded the same way as the recommendation poster; any failure
                // leaves the notification without an image.
                val bitmap: android.graphics.Bitmap? = if (!imageUrl.isNullOrBlank()) {
                    try {
                        val url = java.net.URL(imageUrl)
                        url.openConnection().getInputStream().use { android.graphics.BitmapFactory.decodeStream(it) }
                    } catch (e: Exception) {
                        null
                    }
                } else null
     
                // Resolve valid channel ID
                val safeChannel = when (channelId.lowercase(java.util.Locale.ROOT)) {
                    "channel_releases", "releases", "new releases" -> CHANNEL_RELEASES
                    "channel_continue_watching", "continue watching" -> CHANNEL_CONTINUE_WATCHING
                    "channel_offers", "offers", "promo", "premium / offers" -> CHANNEL_OFFERS
                    "channel_account", "account", "important account updates" -> CHANNEL_ACCOUNT
                    else -> CHANNEL_ANNOUNCEMENTS
                }
     
                // safeChannel comes from a case-insensitive match against channel ids or display
                // names; for example, "Promo" maps to offers. Any other value, including the
                // recommendation, updates or downloads ids, falls back to announcements.
                val notificationBuilder = NotificationCompat.Builder(context, safeChannel)
                    .setSmallIcon(R.drawable.ic_rustbox_logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
     
                // With an image, the body becomes the big picture's summary; without one, the body
                // is shown as expanding text.
                if (bitmap != null) {
                    notificationBuilder.setLargeIcon(bitmap)
                    notificationBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setSummaryText(body)
                    )
                } else {
                    notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
                }
     
                val nm = NotificationManagerCompat.from(context)
                // If permission is gone, nothing is posted and nothing is counted; the reserved
                // slot is still released in finally.
                if (hasNotificationPermission(context)) {
                    nm.notify(notifId, notificationBuilder.build())
                    // Counting after notify means only real posts use up the daily cap.
                    incrementDailyDispatchCount(context)
                }
            } catch (e: Exception) {
                android.util.Log.w(TAG, "dispatchNotification failed: ${e.message}")
            } finally {
                // Released after the increment, so a concurrent cap check briefly overcounts
                // rather than undercounts.
                pendingDispatches.decrementAndGet()
            }
        }
    }

    /**
     * Smart local reminder scanning watch history for the first incomplete media
     * (5% to 90% watched) and pushing a resume reminder notification.
     */
    fun triggerSmartContinueWatchingReminder(context: Context) {
        // The cap check here is only an early exit without the lock; dispatchNotification repeats
        // all of these checks under its own rules.
        if (!isNotificationsEnabled(context) || isInQuietHours(context) || !canDispatchToday(context)) return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The first matching entry in the order getWatchHistory returns is used, not the
                // most recent or longest one.
                val history = com.example.data.DeviceUserManager.getWatchHistory(context)
                // find incomplete items (progress between 5% and 90%)
                val eligible = history.firstOrNull { entry ->
                    val percentage = if (entry.durationSeconds > 0f) {
                        (entry.progressSeconds / entry.durationSeconds) * 100f
                    } else 0f
                    // A zero duration gives 0% and is skipped. For example, 600 s of 3600 s is
                    // 16.7%, so that entry is eligible.
                    percentage in 5f..90f
                }

                if (eligible != null) {
                    val notifTitle = "Resume: ${eligible.title}"
                    // Whole minutes remaining, at least 1. For example, 3000 s left gives 50
                    // minutes, and 30 s left gives 0, which is raised to 1.
                    val remainingMin = if (eligible.durationSeconds > eligible.progressSeconds) {
                        ((eligible.durationSeconds - eligible.progressSeconds) / 60f).toInt().coerceAtLeast(1)
                    } else 15
                    val notifBody = "You left off watching '${eligible.title}'. Just $remainingMin min left—tap to jump right back in!"
                    // A blank poster becomes null, so dispatchNotification skips the image
                    // download.
                    val poster = eligible.posterUrl.ifBlank { null }

                    // The message text includes the remaining minutes, so an unchanged position
                    // produces the same title and body and is dropped as a duplicate within 24
                    // hours.
                    dispatchNotification(
                        context = context,
                        title = notifTitle,
                        body = notifBody,
                        channelId = CHANNEL_CONTINUE_WATCHING,
                        imageUrl = poster,
                        mediaId = eligible.mediaId
                    )
                }
            } catch (e: Exception) {
                android.util.Log.w(TAG, "triggerSmartContinueWatchingReminder failed: ${e.message}")
            }
        }
    }
}
