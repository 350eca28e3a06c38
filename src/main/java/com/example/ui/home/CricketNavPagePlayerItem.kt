/*
 * Builds the item lambda for a lazy list of 170dp-wide player cards, with the selection held as an
 * index in a shared MutableIntState. Tapping a card writes its index. Each card compares that
 * index with its own to choose a dark fill, a 1.5dp brand border and selected content.
 */
package com.example.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.brandPrimary

/**
 * Selection follows position, not the player, so inserting or reordering players moves the
 * highlight to whichever card now holds that index. players must have at least as many entries as
 * the list's item count.
 */
@Composable
internal fun CricketNavPagePlayerItem(
    players: List<CricketPlayerOption>,
    selectedPlayerIndex: MutableIntState
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val player = players[index]
    val isSelected = selectedPlayerIndex.intValue == index
    Surface(
        modifier = Modifier
            .width(170.dp)
            .clickable(onClick = remember(index) { { selectedPlayerIndex.intValue = index } }),
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) Color(0xFF0F2620) else CardBg,
        border = BorderStroke(1.5.dp.takeIf { isSelected } ?: 1.dp, if (isSelected) brandPrimary else CardBorder)
    ) {
        CricketNavPagePlayerOptionContent(player = player, isSelected = isSelected)
    }
}
