/*
 * Click handler that first passes the whole SubtitleOption to onSubtitleOptionSelected, then
 * passes only its language string to onSubtitleSelected, in that order.
 */
package com.example.ui.player

internal class SubtitleOptionSelectAction(
    private val onSubtitleOptionSelected: (SubtitleOption) -> Unit,
    private val sub: SubtitleOption,
    private val onSubtitleSelected: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSubtitleOptionSelected(sub)
        onSubtitleSelected(sub.language)
    }
}
