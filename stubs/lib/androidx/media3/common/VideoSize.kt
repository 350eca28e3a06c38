/*
 * Stand-in for androidx.media3.common.VideoSize.
 */
package androidx.media3.common

class VideoSize(val width: Int, val height: Int)
