/*
 * Hosts the whole app in one activity. It sets up the download, notification and config managers,
 * and registers a non-exported receiver that turns picture-in-picture and notification actions
 * into calls on RustBoxPlayerManager. It then composes a force-update screen, a maintenance screen
 * or RustBoxApp, depending on AppAvailability state. Intents from onCreate and onNewIntent are
 * kept in Compose state along with a timestamp trigger, so RustBoxApp recomposes on every
 * delivery. The lifecycle callbacks decide when playback pauses, enters PiP, or is stopped and
 * released, and key dispatch sends volume keys to the player only while its screen is shown
 * outside PiP or floating mode.
 */
package com.example

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.core.content.ContextCompat
import com.example.data.AppConfigManager
import com.example.data.RustBoxDownloadManager
import com.example.data.RustBoxEntitlementManager
import com.example.data.RustBoxNotificationManager
import com.example.data.status.AppAvailability
import com.example.data.status.AvailabilityState
import com.example.ui.maintenance.ForceUpdateScreen
import com.example.ui.maintenance.MaintenanceScreen
import com.example.ui.player.RustBoxPlayerManager
import com.example.ui.theme.RustBoxTheme

class MainActivity : ComponentActivity() {
    companion object {
        // True when the player detail screen is open.  Used to guard VOLUME key
        // interception so we don't break hardware volume buttons elsewhere in the app.
        var isPlayerScreenVisible: Boolean = false
    }

    /**
     * Held in Compose state so that assigning a new intent in onNewIntent recomposes RustBoxApp
     * with it.
     */
    private var latestIntent by mutableStateOf<Intent?>(null)
    /**
     * A wall-clock millisecond timestamp set on each delivery, so two identical intents in a row
     * still produce distinct values for RustBoxApp.
     */
    private var intentTrigger by mutableLongStateOf(0L)

    /**
     * Maps broadcast actions to player calls. Actions not listed in the when block fall through
     * without effect.
     */
    private val pipReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            intent ?: return
            when (intent.action) {
                "com.aistudio.moviebox.stream.ACTION_PIP_PLAY_PAUSE" -> {
                    RustBoxPlayerManager.togglePlayPause()
                    // Refreshes the PiP actions after the toggle so they reflect the new playing
                    // state.
                    RustBoxPlayerManager.updatePipActions(this@MainActivity)
                }
                "com.aistudio.moviebox.stream.ACTION_PIP_REWIND_10" -> {
                    // 10000 ms is a 10-second jump; forward uses the same magnitude with a
                    // positive sign.
                    RustBoxPlayerManager.seekRelative(-10000L)
                }
                "com.aistudio.moviebox.stream.ACTION_PIP_FORWARD_10" -> {
                    RustBoxPlayerManager.seekRelative(10000L)
                }
                "android.intent.action.SCREEN_OFF" -> {
                    // Pausing only when already playing avoids a redundant pause and a needless
                    // PiP action refresh.
                    if (RustBoxPlayerManager.isPlaying.value) {
                        RustBoxPlayerManager.pause()
                        RustBoxPlayerManager.updatePipActions(this@MainActivity)
                    }
                }
                "com.aistudio.moviebox.stream.ACTION_SELECT_QUALITY" -> {
                    val url = intent.getStringExtra("quality")
                    // A missing or blank quality extra is ignored rather than passed to
                    // selectQuality.
                    if (!url.isNullOrBlank()) {
                        RustBoxPlayerManager.selectQuality(url)
                    }
                }
                "com.aistudio.moviebox.stream.ACTION_RETRY_STREAM" -> {
                    RustBoxPlayerManager.retryPlayback(this@MainActivity)
                }
            }
        }
    }

    private fun shareInviteLink() {
        com.example.shareInviteLink(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent goes into the same state and trigger that onNewIntent later updates.
        latestIntent = intent
        intentTrigger = System.currentTimeMillis()

        // The managers are initialized before setContent, so composables that use them find them
        // ready.
        RustBoxDownloadManager.init(this)
        RustBoxNotificationManager.init(this)
        AppConfigManager.init(this)
        enableEdgeToEdge()

        // Register PiP broadcast receiver for notification actions
        val filter = android.content.IntentFilter().apply {
            addAction("com.aistudio.moviebox.stream.ACTION_PIP_PLAY_PAUSE")
            addAction("com.aistudio.moviebox.stream.ACTION_PIP_REWIND_10")
            addAction("com.aistudio.moviebox.stream.ACTION_PIP_FORWARD_10")
            addAction("android.intent.action.SCREEN_OFF")
            addAction("com.aistudio.moviebox.stream.ACTION_SELECT_QUALITY")
            addAction("com.aistudio.moviebox.stream.ACTION_RETRY_STREAM")
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from sending these custom actions to the
        // receiver. onDestroy unregisters it.
        ContextCompat.registerReceiver(this, pipReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val selectQualityUrl = intent.getStringExtra("select_quality")
        // A non-null savedInstanceState means recreation, such as after rotation, which would
        // replay the same launch intent. The guard stops quality selection and retry from running
        // a second time.
        if (savedInstanceState == null && !selectQualityUrl.isNullOrBlank()) {
            RustBoxPlayerManager.selectQuality(selectQualityUrl)
        }
        // Same recreation guard as above; the retry_stream extra defaults to false when absent.
        if (savedInstanceState == null && intent.getBooleanExtra("retry_stream", false)) {
            RustBoxPlayerManager.retryPlayback(this)
        }
        
        setContent {
            val currentDensity = LocalDensity.current
            val availabilityState by AppAvailability.state.collectAsState()
            val maintenanceInfo by AppAvailability.maintenanceInfo.collectAsState()
            val forceUpdateInfo by AppAvailability.forceUpdateInfo.collectAsState()

            // While a video is actively playing, skip the maintenance
            // overlay so ongoing playback is not interrupted.
            val isPlaying by RustBoxPlayerManager.isPlaying.collectAsState()
            val isFirstFrameRendered by RustBoxPlayerManager.isFirstFrameRendered.collectAsState()
            // Counts as actively playing only once a frame has rendered. A stream that is still
            // starting or is paused does not block the maintenance screen.
            val isVideoActivelyPlaying = isPlaying && isFirstFrameRendered

            // Caps font scale at 1.15 while keeping density. A system scale of 1.3 becomes 1.15,
            // and 1.0 is unchanged.
            CompositionLocalProvider(
                LocalDensity provides Density(
                    density = currentDensity.density,
                    fontScale = currentDensity.fontScale.coerceAtMost(1.15f)
                )
            ) {
                RustBoxTheme {
                    when {
                        // Force-update always takes priority
                        availabilityState == AvailabilityState.FORCE_UPDATE -> {
                            ForceUpdateScreen(info = forceUpdateInfo)
                        }
                        // Maintenance: only when there is no active video to disrupt
                        availabilityState == AvailabilityState.MAINTENANCE && !isVideoActivelyPlaying -> {
                            MaintenanceScreen(info = maintenanceInfo)
                        }
                        // Everything else: render the app normally
                        else -> {
                            RustBoxApp(latestIntent, intentTrigger)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only at launch, so config and entitlements
        // refresh after time in the background.
        AppConfigManager.triggerSync(this)
        RustBoxEntitlementManager.refreshEntitlementsAsync(this)
    }

    /**
     * Does nothing below API 26. Failures from RustBoxPlayerManager.enterPip are logged and not
     * rethrown, so callers are not interrupted.
     */
    fun enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                android.util.Log.i("RustBoxPiP", "MainActivity enterPipMode called: isPlaying=${RustBoxPlayerManager.isPlaying.value} isBuffering=${RustBoxPlayerManager.isBuffering.value} currentMedia=${RustBoxPlayerManager.currentMedia.value?.title}")
                val success = RustBoxPlayerManager.enterPip(this)
                android.util.Log.i("RustBoxPiP", "MainActivity enterPipMode success=$success")
            } catch (e: Exception) {
                android.util.Log.e("RustBoxPiP", "Failed to enter Picture-in-Picture: ${e.message}", e)
            }
        }
    }
    

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        android.util.Log.i("RustBoxPiP", "onUserLeaveHint: isPlaying=${RustBoxPlayerManager.isPlaying.value} isBuffering=${RustBoxPlayerManager.isBuffering.value} currentMedia=${RustBoxPlayerManager.currentMedia.value?.title}")
        // When the user presses Home or Recents while media is playing (or buffering), enter PiP mode.
        if (RustBoxPlayerManager.isPlaying.value || RustBoxPlayerManager.isBuffering.value) {
            if (RustBoxPlayerManager.currentMedia.value != null) {
                enterPipMode()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pause video when the activity is no longer visible and not changing configurations (like rotation)
        if (!isChangingConfigurations) {
            // On API 24 and later, stopping while in PiP returns early so the floating window
            // keeps playing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
                android.util.Log.i("RustBoxPiP", "onStop: In PiP mode, keeping playback alive")
                return
            }
            if (RustBoxPlayerManager.isPlaying.value) {
                RustBoxPlayerManager.pause()
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: android.content.res.Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        android.util.Log.i("RustBoxPiP", "onPictureInPictureModeChanged: isInPictureInPictureMode=$isInPictureInPictureMode")
        // Keeps the player's PiP flag in sync. dispatchKeyEvent reads it to decide whether volume
        // keys are intercepted.
        RustBoxPlayerManager.setPipMode(isInPictureInPictureMode)
        if (!isInPictureInPictureMode) {
            // When PiP is left, the player's PiP parameters are synced with the activity again.
            RustBoxPlayerManager.syncPipParams(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so later reads of intent see this delivery and not the
        // original launch intent.
        this.intent = intent
        latestIntent = intent
        intentTrigger = System.currentTimeMillis()
        // stop_playback is handled before the quality and retry extras, so an intent carrying
        // several extras stops playback first. There is no savedInstanceState guard here, because
        // onNewIntent only runs for a fresh delivery.
        if (intent.getBooleanExtra("stop_playback", false)) {
            RustBoxPlayerManager.stopAndClear()
        }
        val selectQualityUrl = intent.getStringExtra("select_quality")
        if (!selectQualityUrl.isNullOrBlank()) {
            RustBoxPlayerManager.selectQuality(selectQualityUrl)
        }
        if (intent.getBooleanExtra("retry_stream", false)) {
            RustBoxPlayerManager.retryPlayback(this)
        }
    }

    /**
     * Volume keys change the player's volume instead of the system volume only under the condition
     * below. In every other case the event goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action = event.action
        val keyCode = event.keyCode

        // Only intercept VOLUME keys when the player detail screen is open
        // and we are NOT in native PiP or App-Floating mode.
        if (isPlayerScreenVisible && !RustBoxPlayerManager.isInPipMode.value && !RustBoxPlayerManager.isInAppFloatingActive.value) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // Each DOWN event, including auto-repeats while the key is held, moves the
                    // volume by 0.05.
                    RustBoxPlayerManager.adjustVolume(0.05f) // +5%
                }
                // The UP event is consumed as well, so the system never receives half of a key
                // pair.
                return true // Consume both DOWN and UP
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (action == KeyEvent.ACTION_DOWN) {
                    RustBoxPlayerManager.adjustVolume(-0.05f) // -5%
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any exception thrown while unregistering is caught and ignored, so the rest of
            // onDestroy still runs.
            unregisterReceiver(pipReceiver)
        } catch (e: Exception) {}
        // Playback is stopped and released only when the activity is really finishing, not when it
        // is destroyed for a configuration change.
        if (isFinishing) {
            RustBoxPlayerManager.stopAndClear()
            RustBoxPlayerManager.release()
        }
    }
}
