/*
 * Click handler forwarding its stored chip string to the callback.
 */
package com.example.ui.home

internal class FilterChipClick(
    private val onChipSelected: (String) -> Unit,
    private val chip: String
) : Function0<Unit> {
    override fun invoke() {
        onChipSelected(chip)
    }
}
