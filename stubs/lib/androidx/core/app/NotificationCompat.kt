/*
 * Stand-in for androidx.core.app.NotificationCompat / NotificationManagerCompat: hands on to
 * android.app.Notification and NotificationManager (API 35).
 */
package androidx.core.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Icon

object NotificationCompat {
    const val PRIORITY_DEFAULT: Int = Notification.PRIORITY_DEFAULT
    const val PRIORITY_HIGH: Int = Notification.PRIORITY_HIGH

    class Builder(private val context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setLargeIcon(bitmap: Bitmap?) = apply { builder.setLargeIcon(bitmap) }
        @Suppress("DEPRECATION")
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        /**
         * Takes only a non-null style here, while the library's
         * NotificationCompat.Builder.setStyle also accepts null to clear the style.
         */
        fun setStyle(style: Style) = apply { builder.setStyle(style.platform) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setOnlyAlertOnce(onlyAlertOnce: Boolean) = apply { builder.setOnlyAlertOnce(onlyAlertOnce) }
        fun setProgress(max: Int, progress: Int, indeterminate: Boolean) = apply { builder.setProgress(max, progress, indeterminate) }
        fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) = apply {
            builder.addAction(Notification.Action.Builder(Icon.createWithResource(context, icon), title, intent).build())
        }
        fun build(): Notification = builder.build()
    }

    abstract class Style { internal abstract val platform: Notification.Style }

    class BigTextStyle : Style() {
        override val platform = Notification.BigTextStyle()
        fun bigText(text: CharSequence?) = apply { platform.bigText(text) }
    }

    class BigPictureStyle : Style() {
        override val platform = Notification.BigPictureStyle()
        fun bigPicture(bitmap: Bitmap?) = apply { platform.bigPicture(bitmap) }
        fun setSummaryText(text: CharSequence?) = apply { platform.setSummaryText(text) }
    }
}

class NotificationManagerCompat private constructor(private val manager: NotificationManager) {
    fun areNotificationsEnabled(): Boolean = manager.areNotificationsEnabled()
    fun notify(id: Int, notification: Notification) = manager.notify(id, notification)

    companion object {
        @JvmStatic
        fun from(context: Context) =
            NotificationManagerCompat(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    }
}
