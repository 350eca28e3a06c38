/*
 * Zero-argument callback that, when invoked, passes its stored episode to the selection handler.
 */
package com.example.ui.player

import com.example.model.Episode

internal class EpisodeSelectAction(
    private val onEpisodeSelected: (Episode) -> Unit,
    private val ep: Episode
) : () -> Unit {
    override fun invoke() {
        (onEpisodeSelected)(ep)
    }
}
