/*
 * Stand-in for androidx.media3.common.PlaybackParameters: the playback speed.
 */
package androidx.media3.common

class PlaybackParameters(val speed: Float, val pitch: Float = 1f) {
    companion object {
        val DEFAULT = PlaybackParameters(1f)
    }
}
