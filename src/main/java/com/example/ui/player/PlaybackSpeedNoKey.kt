/*
 * Key function that ignores the speed it is given and always returns null.
 */
package com.example.ui.player

object PlaybackSpeedNoKey : Function1<Any, Any?> {
    override fun invoke(speed: Any): Any? = null
}
