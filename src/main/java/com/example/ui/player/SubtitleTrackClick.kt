/*
 * Click handler for one subtitle track. It passes that track to the selection callback and then
 * calls onDismiss, in that order.
 */
package com.example.ui.player

internal class SubtitleTrackClick(
    private val onSubtitleTrackSelected: Function1<SubtitleOption, Unit>,
    private val track: SubtitleOption,
    private val onDismiss: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() {
        onSubtitleTrackSelected.invoke(track)
        onDismiss.invoke()
    }
}
