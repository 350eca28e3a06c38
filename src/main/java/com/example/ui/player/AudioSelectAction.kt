/*
 * Click handler that passes the chosen option's label to onAudioSelected when invoked.
 */
package com.example.ui.player

internal class AudioSelectAction(
    private val onAudioSelected: (String) -> Unit,
    private val opt: AudioLanguageOption
) : () -> Unit {
    override fun invoke() {
        onAudioSelected(opt.label)
    }
}
