/*
 * Binds one episode to the click callback, so it can be invoked without arguments.
 */
package com.example.ui.detail

import com.example.model.Episode

internal class DetailEpisodeClick(
    private val onEpisodeClick: (Episode) -> Unit,
    private val episode: Episode
) : Function0<Unit> {
    override fun invoke() {
        onEpisodeClick(episode)
    }
}
