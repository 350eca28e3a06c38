/*
 * Stand-in for Coil's coil.request.ImageRequest: keeps what the caller asks for.
 */
package coil.request

import android.content.Context

class ImageRequest private constructor(val data: Any?, val crossfade: Boolean) {
    class Builder(@Suppress("unused") private val context: Context) {
        private var data: Any? = null
        private var crossfade = false
        fun data(data: Any?) = apply { this.data = data }
        fun crossfade(enable: Boolean) = apply { crossfade = enable }
        fun crossfade(durationMillis: Int) = apply { crossfade = durationMillis > 0 }
        fun build() = ImageRequest(data, crossfade)
    }
}
