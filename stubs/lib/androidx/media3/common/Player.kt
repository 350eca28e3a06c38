/*
 * Stand-in for androidx.media3.common.Player: the playback states and the listener that players
 * call as their state changes.
 */
package androidx.media3.common

import androidx.media3.common.text.CueGroup

interface Player {
    interface Listener {
        fun onTimelineChanged(timeline: Timeline, reason: Int) {}
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onTracksChanged(tracks: Tracks) {}
        fun onCues(cueGroup: CueGroup) {}
        fun onVideoSizeChanged(videoSize: VideoSize) {}
        fun onRenderedFirstFrame() {}
        fun onPlayerError(error: PlaybackException) {}
        fun onAudioSessionIdChanged(audioSessionId: Int) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0
        const val TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1
    }
}
