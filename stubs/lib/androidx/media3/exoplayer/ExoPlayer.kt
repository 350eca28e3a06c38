/*
 * Stand-in for androidx.media3.exoplayer.ExoPlayer. A player is a renderer: nothing is fetched or
 * decoded here. It keeps the state the app reads (the item, prepared/ready, playWhenReady and
 * isPlaying, position and duration, volume, speed, tracks) and calls its listeners as ExoPlayer
 * does. prepare() reaches READY on the main Looper; while playing, the position advances with the
 * clock at the playback speed, and the item ends when it reaches its length. Since no stream is
 * read, every item is taken to be NOMINAL_DURATION_MS long and to carry no tracks of its own.
 */
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.TextureView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.util.concurrent.CopyOnWriteArrayList

class ExoPlayer private constructor(context: Context) : Player {
    class Builder(private val context: Context) {
        fun build() = ExoPlayer(context)
    }

    /**
     * Always the main Looper, while ExoPlayer by default posts its callbacks on the Looper of the
     * thread that built it, falling back to the main Looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    private val analyticsListeners = CopyOnWriteArrayList<AnalyticsListener>()

    /** Bumped whenever a pending READY, or a pending END, must no longer happen. */
    @Volatile private var loadGeneration = 0
    @Volatile private var endGeneration = 0
    @Volatile private var positionBaseMs = 0L
    @Volatile private var positionBaseRealtimeMs = 0L
    @Volatile private var released = false

    @Volatile var currentMediaItem: MediaItem? = null
        private set
    @Volatile var playbackState: Int = Player.STATE_IDLE
        private set
    @Volatile var duration: Long = C.TIME_UNSET
        private set
    var currentTracks: Tracks = Tracks.EMPTY
        private set
    /**
     * Stays C.AUDIO_SESSION_ID_UNSET and onAudioSessionIdChanged is never called, whereas
     * ExoPlayer generates a session ID when it is built.
     */
    val audioSessionId: Int = C.AUDIO_SESSION_ID_UNSET
    var volume: Float = 1f
        set(value) { field = value.coerceIn(0f, 1f) }
    /**
     * Only stored here: it neither reselects tracks nor changes currentTracks, as it does in
     * ExoPlayer.
     */
    var trackSelectionParameters: TrackSelectionParameters = TrackSelectionParameters.DEFAULT
    var videoTextureView: TextureView? = null
        private set

    var playWhenReady: Boolean = false
        set(value) {
            if (field == value) return
            val wasPlaying = isPlaying
            rebasePosition()
            field = value
            onPlayingMaybeChanged(wasPlaying)
        }

    var playbackParameters: PlaybackParameters = PlaybackParameters.DEFAULT
        set(value) {
            rebasePosition()
            field = value
            scheduleEnd()
        }

    val isPlaying: Boolean get() = playWhenReady && playbackState == Player.STATE_READY

    val currentPosition: Long
        get() {
            if (!isPlaying) return positionBaseMs
            val elapsed = ((SystemClock.elapsedRealtime() - positionBaseRealtimeMs) * playbackParameters.speed).toLong()
            val position = positionBaseMs + elapsed
            return if (duration > 0) position.coerceAtMost(duration) else position
        }

    /** Everything is at hand once ready, so the whole item counts as buffered. */
    val bufferedPosition: Long
        get() = if (playbackState == Player.STATE_READY && duration > 0) duration else currentPosition

    fun addListener(listener: Player.Listener) { listeners.addIfAbsent(listener) }
    fun removeListener(listener: Player.Listener) { listeners.remove(listener) }
    fun addAnalyticsListener(listener: AnalyticsListener) { analyticsListeners.addIfAbsent(listener) }

    fun setMediaItem(mediaItem: MediaItem) = setMediaItem(mediaItem, 0L)

    fun setMediaItem(mediaItem: MediaItem, startPositionMs: Long) {
        loadGeneration++
        currentMediaItem = mediaItem
        positionBaseMs = startPositionMs.coerceAtLeast(0L)
        positionBaseRealtimeMs = SystemClock.elapsedRealtime()
        duration = C.TIME_UNSET
        currentTracks = Tracks.EMPTY
        listeners.forEach { it.onTimelineChanged(Timeline.EMPTY, Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) }
        // A prepared player loads the new item at once, as ExoPlayer does.
        if (playbackState != Player.STATE_IDLE) startLoading()
    }

    fun prepare() {
        if (released || currentMediaItem == null) return
        // An ended item is loaded again here, while ExoPlayer's prepare() returns at once unless
        // the player is idle.
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) startLoading()
    }

    fun play() { playWhenReady = true }
    fun pause() { playWhenReady = false }

    fun seekTo(positionMs: Long) {
        val wasPlaying = isPlaying
        val known = if (duration > 0) positionMs.coerceIn(0L, duration) else positionMs.coerceAtLeast(0L)
        positionBaseMs = known
        positionBaseRealtimeMs = SystemClock.elapsedRealtime()
        if (playbackState == Player.STATE_ENDED && (duration <= 0 || known < duration)) {
            setState(Player.STATE_READY, wasPlaying)
        }
        scheduleEnd()
    }

    fun setPlaybackSpeed(speed: Float) {
        // Builds fresh parameters with pitch 1, unlike ExoPlayer, which keeps the current pitch,
        // and makes no check for a speed above zero, which Media3's PlaybackParameters requires.
        playbackParameters = PlaybackParameters(speed)
    }

    fun stop() {
        if (playbackState == Player.STATE_IDLE) return
        loadGeneration++
        val wasPlaying = isPlaying
        rebasePosition()
        setState(Player.STATE_IDLE, wasPlaying)
    }

    fun clearMediaItems() {
        loadGeneration++
        val wasPlaying = isPlaying
        currentMediaItem = null
        positionBaseMs = 0L
        duration = C.TIME_UNSET
        currentTracks = Tracks.EMPTY
        listeners.forEach { it.onTimelineChanged(Timeline.EMPTY, Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) }
        // With nothing left to play, a prepared player ends.
        if (playbackState != Player.STATE_IDLE) setState(Player.STATE_ENDED, wasPlaying)
    }

    fun release() {
        stop()
        released = true
        listeners.clear()
        analyticsListeners.clear()
    }

    /**
     * Only holds the reference: no frames are drawn into the view, unlike ExoPlayer, which renders
     * video onto its surface.
     */
    fun setVideoTextureView(textureView: TextureView?) { videoTextureView = textureView }

    fun clearVideoTextureView(textureView: TextureView?) {
        if (videoTextureView === textureView) videoTextureView = null
    }

    private fun startLoading() {
        val wasPlaying = isPlaying
        rebasePosition()
        val loading = ++loadGeneration
        setState(Player.STATE_BUFFERING, wasPlaying)
        val item = currentMediaItem ?: return
        val load = item.localConfiguration?.let { LoadEventInfo(DataSpec(it.uri, 0L, -1L)) }
        load?.let { info -> analyticsListeners.forEach { it.onLoadStarted(eventTime(), info, MediaLoadData(C.DATA_TYPE_MEDIA)) } }
        handler.post {
            if (loadGeneration != loading || released) return@post
            duration = NOMINAL_DURATION_MS
            positionBaseMs = positionBaseMs.coerceAtMost(duration)
            load?.let { info -> analyticsListeners.forEach { it.onLoadCompleted(eventTime(), info, MediaLoadData(C.DATA_TYPE_MEDIA)) } }
            listeners.forEach { it.onTimelineChanged(Timeline(false), Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) }
            listeners.forEach { it.onTracksChanged(currentTracks) }
            setState(Player.STATE_READY, false)
            if (loadGeneration == loading) listeners.forEach { it.onRenderedFirstFrame() }
        }
    }

    private fun setState(state: Int, wasPlaying: Boolean) {
        positionBaseRealtimeMs = SystemClock.elapsedRealtime()
        if (playbackState != state) {
            playbackState = state
            listeners.forEach { it.onPlaybackStateChanged(state) }
        }
        onPlayingMaybeChanged(wasPlaying)
    }

    private fun onPlayingMaybeChanged(wasPlaying: Boolean) {
        positionBaseRealtimeMs = SystemClock.elapsedRealtime()
        if (isPlaying != wasPlaying) listeners.forEach { it.onIsPlayingChanged(isPlaying) }
        scheduleEnd()
    }

    /** Posts the end of the item for the moment the position reaches its length. */
    private fun scheduleEnd() {
        val due = ++endGeneration
        if (!isPlaying || duration <= 0) return
        val remainingMs = ((duration - currentPosition) / playbackParameters.speed.coerceAtLeast(0.01f)).toLong()
        handler.postDelayed({
            if (endGeneration == due && isPlaying) {
                rebasePosition()
                setState(Player.STATE_ENDED, true)
            }
        }, remainingMs.coerceAtLeast(0L))
    }

    private fun rebasePosition() {
        positionBaseMs = currentPosition
        positionBaseRealtimeMs = SystemClock.elapsedRealtime()
    }

    private fun eventTime() = AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), currentPosition)

    companion object {
        const val STATE_IDLE = Player.STATE_IDLE
        const val STATE_BUFFERING = Player.STATE_BUFFERING
        const val STATE_READY = Player.STATE_READY
        const val STATE_ENDED = Player.STATE_ENDED

        /** The length every item is taken to have, since the stream itself is never read. */
        const val NOMINAL_DURATION_MS = 45L * 60L * 1000L
    }
}
