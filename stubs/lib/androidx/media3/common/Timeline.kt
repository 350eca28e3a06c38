/*
 * Stand-in for androidx.media3.common.Timeline: handed to listeners when the item's length becomes
 * known; the code reads the length from the player, not from here.
 */
package androidx.media3.common

class Timeline(val isEmpty: Boolean) {
    companion object {
        val EMPTY = Timeline(true)
    }
}
