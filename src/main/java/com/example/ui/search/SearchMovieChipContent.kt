/*
 * Renders one movie/series chip of a lazy list by index. It looks the chip up in the items array
 * and compares it with the current choice read from the shared MutableState. It then draws a 28 dp
 * rounded surface whose fill marks the selection and whose click runs a remembered select action
 * built around that same state.
 */
package com.example.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SearchMovieChipContent(
    private val items: Array<MovieSeriesChip>,
    private val selectedMovieSeriesChip: MutableState<MovieSeriesChip?>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val chip = items[index]
        val selected = searchScreenSelectedChip(selectedMovieSeriesChip) == chip
        val containerColor = if (selected) SearchSurfaceHigh else Color.Transparent
        val shape = RoundedCornerShape(14.dp)
        // Keyed on the state holder and the chip's ordinal, so recomposition reuses the same click
        // lambda and rebuilds it only when this slot shows a different chip.
        val onSelect = remember(selectedMovieSeriesChip, chip.ordinal) {
            SearchMovieChipSelectAction(
                chip = chip,
                selectedMovieSeriesChip = selectedMovieSeriesChip,
            )
        }
        Surface(
            modifier = Modifier
                .height(28.dp)
                .clickable(onClick = onSelect),
            shape = shape,
            color = containerColor,
            content = {
                SearchMovieChipLabel(
                    chip = chip,
                    selected = selected,
                )
            },
        )
    }
}
