/*
 * Stand-in for androidx.media3.common.MediaItem: the id, URI and MIME type of one item to play.
 */
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(
    val mediaId: String,
    val localConfiguration: LocalConfiguration?
) {
    class LocalConfiguration internal constructor(val uri: Uri, val mimeType: String?)

    class Builder {
        private var mediaId = ""
        private var uri: Uri? = null
        private var mimeType: String? = null

        fun setMediaId(mediaId: String) = apply { this.mediaId = mediaId }
        fun setUri(uri: String?) = apply { this.uri = uri?.let { Uri.parse(it) } }
        fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }
        fun build() = MediaItem(mediaId, uri?.let { LocalConfiguration(it, mimeType) })
    }

    companion object {
        fun fromUri(uri: String): MediaItem = Builder().setUri(uri).build()
    }
}
