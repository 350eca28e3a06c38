/*
 * Lists the player's tabs, each carrying the text shown for it.
 */
package com.example.ui.player

enum class PlayTab(val label: String) {
    FOR_YOU("For you"),
    COMMENTS("Comments(99+)"),
}
