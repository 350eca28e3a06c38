/*
 * Stand-in for androidx.media3.ui PlayerView and AspectRatioFrameLayout: a view that holds the
 * player it shows, whether the built-in controller is used, and how the video is fitted.
 */
package androidx.media3.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer

class PlayerView(context: Context) : FrameLayout(context) {
    var player: ExoPlayer? = null
    var useController: Boolean = true
    var resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_FIT
    var keepContentOnPlayerReset: Boolean = false

    /** The view the video is drawn on; nothing is drawn here, so there is none. */
    val videoSurfaceView: View? = null
}

class AspectRatioFrameLayout(context: Context) : FrameLayout(context) {
    companion object {
        const val RESIZE_MODE_FIT = 0
        const val RESIZE_MODE_FILL = 3
        const val RESIZE_MODE_ZOOM = 4
    }
}
