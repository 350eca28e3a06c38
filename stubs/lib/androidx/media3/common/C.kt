/*
 * Stand-in for androidx.media3.common.C: the constants the code reads, with Media3's values.
 */
package androidx.media3.common

object C {
    const val TIME_UNSET: Long = Long.MIN_VALUE + 1
    const val DATA_TYPE_MEDIA: Int = 1
    const val AUDIO_SESSION_ID_UNSET: Int = 0
    const val TRACK_TYPE_AUDIO: Int = 1
    const val TRACK_TYPE_VIDEO: Int = 2
    const val TRACK_TYPE_TEXT: Int = 3
    const val ROLE_FLAG_CAPTION: Int = 1 shl 6
    const val ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND: Int = 1 shl 10
}
