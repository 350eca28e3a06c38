/*
 * Runs on a quality tap: a locked option closes the sheet, opens the invite screen, then reports
 * its label for upgrade; otherwise selects it and closes.
 */
package com.example.ui.player

internal class QualityOptionAction(
    val isOptionLocked: Boolean,
    val onDismiss: () -> Unit,
    val onNavigateToInvite: () -> Unit,
    val onUpgradeClick: (String) -> Unit,
    val optLabel: String,
    val onQualitySelected: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        if (isOptionLocked) {
            onDismiss()
            onNavigateToInvite()
            onUpgradeClick(optLabel)
            return
        }
        onQualitySelected(optLabel)
        onDismiss()
    }
}
