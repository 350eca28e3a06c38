/*
 * Stand-in for androidx.core.view.WindowCompat / WindowInsetsCompat: hands on to the framework's
 * WindowInsetsController (API 30+).
 */
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController

object WindowCompat {
    /**
     * Ignores view and wraps only the window's insets controller, which can be null, so every
     * getter then reads false and every setter and show do nothing; the library builds its
     * WindowInsetsControllerCompat from both the window and the view.
     */
    @JvmStatic
    fun getInsetsController(window: Window, view: View) = WindowInsetsControllerCompat(window.insetsController)
}

class WindowInsetsControllerCompat(private val controller: WindowInsetsController?) {
    var isAppearanceLightStatusBars: Boolean
        get() = appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        set(value) = setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, value)
    var isAppearanceLightNavigationBars: Boolean
        get() = appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        set(value) = setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, value)
    fun show(types: Int) { controller?.show(types) }

    private fun appearance(mask: Int) = ((controller?.systemBarsAppearance ?: 0) and mask) != 0
    private fun setAppearance(mask: Int, on: Boolean) { controller?.setSystemBarsAppearance(if (on) mask else 0, mask) }
}

object WindowInsetsCompat {
    object Type {
        @JvmStatic fun systemBars(): Int = WindowInsets.Type.systemBars()
    }
}
