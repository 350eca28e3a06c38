/*
 * Click action that passes the option's label to the selection callback, then calls onDismiss.
 */
package com.example.ui.player

private class SelectLanguageAction(
    private val onLanguageSelected: (String) -> Unit,
    private val option: AudioLanguageOption,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onLanguageSelected(option.label)
        onDismiss()
    }
}
