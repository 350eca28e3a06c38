/*
 * Stand-in for androidx.media3.session MediaSession and MediaSessionService: the session keeps the
 * player and the activity to open; the service hands it to controllers.
 */
package androidx.media3.session

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.media3.common.Player

class MediaSession private constructor(val player: Player, val sessionActivity: PendingIntent?) {
    class ControllerInfo

    class Builder(private val context: Context, private val player: Player) {
        private var sessionActivity: PendingIntent? = null
        fun setSessionActivity(pendingIntent: PendingIntent) = apply { sessionActivity = pendingIntent }
        fun build() = MediaSession(player, sessionActivity)
    }

    @Volatile var isReleased = false
        private set

    fun release() { isReleased = true }
}

abstract class MediaSessionService : Service() {
    abstract fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession?

    /** No controller process binds here; the session is reached through onGetSession. */
    override fun onBind(intent: Intent?): IBinder? = null
}
