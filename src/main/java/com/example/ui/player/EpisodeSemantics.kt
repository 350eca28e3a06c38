/*
 * Accessibility semantics block for one episode. It marks the episode as a button and describes it
 * by its episode number. It adds a "Currently playing" state description only when the episode is
 * selected.
 */
package com.example.ui.player

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.stateDescription
import com.example.model.Episode

internal class EpisodeSemantics(
    private val ep: Episode,
    private val isSelected: Boolean
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
        semantics.contentDescription = "Episode ${ep.episodeNumber}"
        // When not selected, no state description is set here.
        if (isSelected) {
            semantics.stateDescription = "Currently playing"
        }
    }
}
