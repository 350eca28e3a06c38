/*
 * Hosts a Media3 MediaSession around the shared player so that system media controls can reach it.
 */
package com.example.ui.player

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.example.MainActivity

class RustBoxMediaService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Retrieve the shared player instance
        val player = RustBoxPlayerManager.getOrCreatePlayer(this)
        
        // Intent that opens the app from the session's system UI
        val intent = Intent(this, com.example.MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new one when the session UI is tapped.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        mediaSession = MediaSession.Builder(this, player)
            .setSessionActivity(pendingIntent)
            .build()
    }

    /**
     * Every controller gets the same session; the result is null before onCreate and after
     * onDestroy.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        return mediaSession
    }

    override fun onDestroy() {
        // Only the session is released here, and the shared player from RustBoxPlayerManager is
        // left alone.
        mediaSession?.run {
            release()
            mediaSession = null
        }
        super.onDestroy()
    }
}
