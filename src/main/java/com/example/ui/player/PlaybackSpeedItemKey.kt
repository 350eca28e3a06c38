/*
 * Turns a key function that takes a speed into a lookup that takes an index.
 */
package com.example.ui.player

class PlaybackSpeedItemKey(
    private val key: Function1<Float, Any?>,
    private val items: List<Float>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
