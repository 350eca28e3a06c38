/*
 * Stand-in for androidx.media3.common.MimeTypes: the MIME type names the code compares against.
 */
package androidx.media3.common

object MimeTypes {
    const val APPLICATION_M3U8 = "application/x-mpegURL"
    const val APPLICATION_MPD = "application/dash+xml"
    const val APPLICATION_CEA608 = "application/cea-608"
    const val APPLICATION_CEA708 = "application/cea-708"
}
