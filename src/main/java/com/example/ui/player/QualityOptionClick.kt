/*
 * Click handler for a quality option. A locked option closes the sheet first and then asks for an
 * upgrade to that quality. Any other option applies the quality and then closes.
 */
package com.example.ui.player

private class QualityOptionClick(
    private val isOptionLocked: Boolean,
    private val onDismiss: () -> Unit,
    private val onUpgradeClick: (String) -> Unit,
    private val quality: String,
    private val onQualitySelected: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isOptionLocked) {
            onDismiss()
            onUpgradeClick(quality)
        } else {
            onQualitySelected(quality)
            onDismiss()
        }
    }
}
